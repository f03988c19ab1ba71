// Stand-in for the ad mediation SDK (no registry serves it): only the members the app calls.
// Its ad is a placeholder view that ends on "Skip" or after a 5 s countdown.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private static final String TAG = "ATSplashAd";
    private static final long COUNTDOWN_MS = 5000;

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable countdown = this::dismiss;
    private final ATAdInfo adInfo;
    private ATSplashExListener listener;
    private Map<String, Object> localExtra;
    private boolean ready;
    private View adView;

    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo,
                      ATSplashExListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.listener = listener;
        this.adInfo = new ATAdInfo(placementId);
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (ATSDK.appId != null && placementId != null && !placementId.isEmpty()) {
                ready = true;
                listener.onAdLoaded();
            } else {
                listener.onNoAdError(new AdError("SDK not initialised or no placement id"));
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready || listener == null) {
            return;
        }
        ready = false;
        FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.rgb(255, 143, 0));
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        ad.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button skip = new Button(activity);
        skip.setText("Skip");
        skip.setBackgroundColor(Color.DKGRAY);
        skip.setTextColor(Color.WHITE);
        skip.setOnClickListener(v -> dismiss());
        ad.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick(adInfo);
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adView = ad;
        listener.onAdShow(adInfo);
        handler.postDelayed(countdown, COUNTDOWN_MS);
    }

    private void dismiss() {
        if (adView == null) {
            return;
        }
        handler.removeCallbacks(countdown);
        ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
        if (listener != null) {
            listener.onAdDismiss(adInfo);
        }
    }

    public static void checkSplashDefaultConfigList(Context context, String placementId,
                                                    Map<String, Object> defaultConfig) {
        Log.i(TAG, "checkSplashDefaultConfigList: no default splash config for " + placementId);
    }

    public void onDestory() {
        handler.removeCallbacks(countdown);
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView = null;
        }
        listener = null;
        ready = false;
    }
}
