package com.dravavo.api;

/**
 * Banner ad sizes, in dp.
 */
public class AlxBannerAD {

    /**
     * Each name reads width by height in dp, e.g. SIZE_300_250 is 300 by 250.
     */
    public enum DravaVoSize {
        SIZE_320_50, SIZE_300_250, SIZE_320_480
    }
}
