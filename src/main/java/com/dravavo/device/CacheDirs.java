package com.dravavo.device;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.File;

/**
 * Cache folders of the SDK (each path ends with a separator, used as dir + fileName) and the
 * user agent its HTTP requests send.
 */
public class CacheDirs {
    private static String userAgent;

    public static String getUserAgent(Context context) {
        // The user agent is computed once per process, so later contexts get the first answer.
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }

    public static String getImageDir(Context context) {
        return dir(context, "alx_image");
    }

    public static String getVideoDir(Context context) {
        return dir(context, "alx_video");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // This also makes missing parent folders, and leaves a folder that already exists as it
        // is.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
