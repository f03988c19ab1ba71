/*
 * Builds one InterstitialAd per loadAd call, sized for the current screen orientation, and
 * forwards the ad's video callbacks to a caller-supplied InterstitialAdListener. showAd and
 * isReady work on the most recently built ad, so they return false until loadAd has run. release
 * destroys the current ad if one exists.
 */
package com.dravavo.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public class InterstitialAdControl {
    /**
     * Last ad built by loadAd; null until the first load.
     */
    private InterstitialAd interstitialAd;

    public void release() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public void loadAd(Context context, String placementId, final InterstitialAdListener listener) {
        // Orientation is read once, at load time, so rotating afterwards does not rebuild the ad.
        // Portrait requests 720 by 1280; any other value, landscape or undefined, requests 1280 by
        // 720.
        int configurationOrientation = context.getResources().getConfiguration().orientation;
        if (configurationOrientation == Configuration.ORIENTATION_PORTRAIT) {
            AlxLog.i("AlxInterstitialADControl", "竖屏播放");
            int w = 720;
            int h = 1280;
            //广告请求
            interstitialAd = new InterstitialAd.Builder(context, placementId)
                    .setAdSize(w, h)
                    .setRewarded(false)
                    .setAdType("interstital").build();

        } else {
            AlxLog.i("AlxInterstitialADControl", "横屏播放");
            int w = 1280;
            int h = 720;

            interstitialAd = new InterstitialAd.Builder(context, placementId)
                    .setAdSize(w, h)
                    .setRewarded(false)
                    .setAdType("interstital").build();
        }

        // Load, show, start, end, click, stop, play failure and close are forwarded. Progress,
        // quartile and offset callbacks are dropped. Each forward is skipped when the listener is
        // null.
        interstitialAd.setVideoAdListener(new VideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
                if (listener != null) {
                    listener.onInterstitialAdLoaded();
                }
            }

            @Override
            public void onVideoAdLoaderError(int code, String message) {
                // The load failure code and message reach the listener unchanged.
                if (listener != null) {
                    listener.onInterstitialAdLoadFail(code, message);
                }
            }

            @Override
            public void onVideoAdPlayProgress(int secondsLeft) {

            }

            @Override
            public void onVideoAdPlayShow() {
                if (listener != null) {
                    listener.onInterstitialAdShow();
                }

            }

            @Override
            public void onVideoAdPlayStart() {
                if (listener != null) {
                    listener.onInterstitialAdVideoStart();
                }
            }

            @Override
            public void onVideoAdPlayOneQuarter() {

            }

            @Override
            public void onVideoAdPlayMiddlePoint() {

            }

            @Override
            public void onVideoAdPlayThreeQuarter() {

            }

            @Override
            public void onVideoAdPlayEnd() {
                if (listener != null) {
                    listener.onInterstitialAdVideoEnd();
                }
            }

            @Override
            public void onVideoAdPlayClicked() {
                if (listener != null) {
                    listener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onVideoAdPlayStop() {
                if (listener != null) {
                    listener.onInterstitialAdVideoStop();
                }
            }

            @Override
            public void onVideoAdPlayFailed(int code, String message) {
                if (listener != null) {
                    listener.onInterstitialAdVideoError(code, message);
                }
            }

            @Override
            public void onVideoAdPlayOffset(int offset) {

            }


            @Override
            public void onVideoAdClosed() {
                if (listener != null) {
                    listener.onInterstitialAdClose();
                }
            }
        });
    }

    /**
     * Shows only when an ad exists and reports ready. The return value says whether show was
     * called, not whether the ad was displayed.
     */
    public boolean showAd(Activity activity) {
        if (interstitialAd != null) {
            if (interstitialAd.isReady()) {
                interstitialAd.show(activity, false, "interstitial");
                return true;
            }
        }
        return false;
    }

    /**
     * The same readiness check showAd uses, without showing anything.
     */
    public boolean isReady() {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        } else {
            return false;
        }
    }
}
