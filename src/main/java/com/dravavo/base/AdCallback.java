package com.dravavo.base;

/**
 * Result of one ad request, called on a TaskExecutor thread.
 */
public interface AdCallback {

    void onSuccess(DravaVoResponse response);

    /**
     * InterstitialAd hands errorCode and errorMsg straight to its listener's error callback.
     */
    void onFailure(DravaVoResponse response, int errorCode, String errorMsg);
}
