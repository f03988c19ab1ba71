package com.dravavo.device;

import com.dravavo.base.DravaVoResponse;

/**
 * BannerAd listener class
 */
public interface AlxBannerAdListener {

    /**
     * Ad was loaded.
     */
     void onAdLoaded(DravaVoResponse response);


    /**
     * Failed to load the Ad.
     */
     void onAdError(DravaVoResponse response, int errorCode, String msg);

    /**
     * Called right before the ad html is loaded into the view.
     */
    void onAdRendered(DravaVoResponse response);


}
