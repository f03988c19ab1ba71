/*
 * Callbacks for one video ad: load success or error, then playback from show and start through the
 * quarter, middle, three-quarter and end points, plus progress, offsets, clicks, stops, failures
 * and closing.
 */
package com.dravavo.device;

/**
 * Load and playback events of a video ad (InterstitialAd and AlxVideoAdActivity).
 */
public interface VideoAdListener {

    void onVideoAdLoaded();

    void onVideoAdLoaderError(int code, String message);

    void onVideoAdPlayProgress(int secondsLeft);

    void onVideoAdPlayShow();

    void onVideoAdPlayStart();

    void onVideoAdPlayOneQuarter();

    void onVideoAdPlayMiddlePoint();

    void onVideoAdPlayThreeQuarter();

    void onVideoAdPlayEnd();

    void onVideoAdPlayClicked();

    void onVideoAdPlayStop();

    void onVideoAdPlayFailed(int code, String message);

    void onVideoAdPlayOffset(int offset);

    void onVideoAdClosed();
}
