/*
 * Collects device facts as strings through static helpers, each reading a platform service,
 * resource or system value. Several helpers turn a null answer into "", and the IMEI helper turns
 * any failure into "". The helpers share no state and can be called in any order.
 */
package com.dravavo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Reads device facts for the bid request and the event reports; a value that cannot be read is "".
 */
public class DeviceInfoUtils {

    public static String getStorageDir() {
        // Absolute path of the primary shared storage directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getCountry(Context context) {
        // Reads the first locale of the configuration's list, the one with highest priority; its
        // country is the ISO code, or "" when that locale has none.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getLanguage(Context context) {
        // Uses the same first locale as getCountry, so both answers describe one locale.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Total memory in MB.
     */
    public static String getRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes and the division truncates, e.g. 3,000,000,000 bytes gives "2861".
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    public static String getMccmmc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service gives a null manager, which ends as "" here rather
        // than a NullPointerException; the operator string is the MCC followed by the MNC.
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    public static String getCpu(Context context) {
        // The first supported ABI is the device's preferred one; an empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Apps without the privileged phone permission cannot read the IMEI; they get "".
     */
    public static String getImei(Context context) {
        // The catch also covers a null manager and a SecurityException for a caller without the
        // permission, both giving "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
