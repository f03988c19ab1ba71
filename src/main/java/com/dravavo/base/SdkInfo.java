/*
 * Holds the SDK version string and a mutable debug flag.
 */
package com.dravavo.base;

public class SdkInfo {

    public static String sdkVersion = "2.3.1";
    public static Boolean debugEnabled=false;
}
