/*
 * Holds the bid request endpoint, overridable through a system property.
 */
package com.dravavo.device;

public class ApiConfig {
    public static final String rtbUrl;

    static {
        rtbUrl = System.getProperty("dravavo.rtb.url", "https://rtb.adnetwork.example/rtb/sa");
    }
}
