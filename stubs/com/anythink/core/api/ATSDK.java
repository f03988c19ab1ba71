// Stand-in for the ad mediation SDK (no registry serves it): only the members the app calls.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    /** The app id and key given to init; null until init is called. */
    public static String appId;
    public static String appKey;

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }
}
