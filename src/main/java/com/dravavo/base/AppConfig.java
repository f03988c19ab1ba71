/*
 * Holds process-wide static values that ad requests and reports read: identifiers, an app
 * description, video slot settings, and device, user and regulation fields. Every field starts
 * with a default. init overwrites the app and device fields from the context, the Build constants
 * and the display metrics, so it has to run before any request that should carry them. Fields that
 * init does not touch keep their defaults until someone assigns them.
 */
package com.dravavo.base;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dravavo.device.CacheDirs;
import com.dravavo.util.DeviceInfoUtils;

/**
 * Values the ad requests and reports send. sid, token and appId are set by the SDK's caller;
 * init fills the device and app fields from the context.
 */
public class AppConfig {
    public static String sid = "";
    public static String token = "";
    public static String appId = "";
    public static String userId = "";
    public static String adId = "";
    public static String defaultAdId = "";
    public static String excludedPackageName = "";

    // app
    public static String appBundleId = "";
    public static String appName = "";
    public static String appCategory = "";
    public static String displayManager = "dravavo";
    /**
     * This is copied from SdkInfo.sdkVersion when the class is first loaded.
     */
    public static String displayManagerVersion = SdkInfo.sdkVersion;

    // video slot
    public static int instl = 1;
    public static int minDuration = 5;
    public static int maxDuration = 60;
    public static int startDelay = 0;
    public static int placement = 5;
    public static int linearity = 1;
    public static int skip = 1;
    public static int skipMin = 5;
    public static int skipAfter = 5;
    public static int boxingAllowed = 1;
    public static int playbackEnd = 1;
    public static int pos = 7;
    /**
     * These two are the only constants among the slot values. The other slot fields can be
     * reassigned before a request is built.
     */
    public static final int DEFAULT_WIDTH = 720;
    public static final int DEFAULT_HEIGHT = 1280;

    // device; 999 marks an unknown coordinate
    public static String userAgent = "";
    public static String imei = "";
    public static String androidId = "";
    public static String mac = "";
    public static String oaid = "";
    public static String advertisingId = "";
    public static double lat = 999;
    public static double lon = 999;
    public static String country = "";
    public static int deviceType = 4;
    public static String language = "";
    public static String os = "android";
    public static String osVersion = "";
    public static String brand = "";
    public static String model = "";
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;
    public static String carrierId = "";
    public static int wirelessNetworkType;

    // user and regulation
    public static String ip = "";
    public static String gender = "";
    public static int coppa = 0;
    public static int gdpr = 0;

    /**
     * Stores the context in AppContextHolder first, which also starts AlxDataReport, and then
     * reads each device value. Calling init again overwrites every field it sets. userAgent comes
     * from CacheDirs, which keeps the first value it gets for the life of the process.
     */
    public static void init(Context context) {
        AppContextHolder.setContext(context);
        appBundleId = context.getPackageName();
        // loadLabel returns a CharSequence, which String.valueOf turns into plain text.
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        userAgent = CacheDirs.getUserAgent(context);
        imei = DeviceInfoUtils.getImei(context);
        androidId = DeviceInfoUtils.getAndroidId(context);
        country = DeviceInfoUtils.getCountry(context);
        language = DeviceInfoUtils.getLanguage(context);
        osVersion = Build.VERSION.RELEASE;
        brand = Build.BRAND;
        model = Build.MODEL;
        // Width and height are the display's current pixel size, and densityDpi is the
        // dots-per-inch value. For example, a density of 2.75 gives a densityDpi of 440.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.densityDpi;
        carrierId = DeviceInfoUtils.getMccmmc(context);
    }
}
