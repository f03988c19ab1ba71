/*
 * Callbacks for one interstitial ad: the load result, showing, video start, end, stop and error,
 * clicks, and closing. Both failure methods carry a numeric code and a message.
 */
package com.dravavo.device;

/**
 * Events of an interstitial ad, from loading to closing.
 */
public interface InterstitialAdListener {

    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(int code, String msg);

    void onInterstitialAdShow();

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdClicked();

    void onInterstitialAdVideoStop();

    void onInterstitialAdVideoError(int code, String msg);

    void onInterstitialAdClose();
}
