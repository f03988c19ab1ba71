package com.dravavo.device;

import android.content.Context;

/**
 * Reads a referrer kept in the app's SharedPreferences; the text "null" when none is stored.
 */
public class ReferrerReader {

    public static String readReferrer(Context context, String key) {
        // This reads the app's default preferences file. When the key is absent, the result is the
        // four letters "null", not a null reference.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString(key, "null");
    }
}
