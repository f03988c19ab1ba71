/*
 * Shows a full-screen splash ad in a container sized to the display, then closes itself. onCreate
 * reads the placement id from the launching intent. It builds an ATSplashAd with a Mintegral
 * request and a 5000 timeout, and passes the container size as local extras. It then either shows
 * an ad that is already ready or loads one. When loading succeeds the ad is shown, and a load
 * failure or a dismissal finishes the activity once.
 */
package com.lanteza.asmrcrushing3d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.mintegral.MintegralATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashExListener;
import com.lanteza.asmrcrushing3d.resources.R;

import java.util.HashMap;
import java.util.Map;

public class SplashAdShowActivity extends Activity implements ATSplashExListener {
    private static final String TAG = SplashAdShowActivity.class.getSimpleName();
    FrameLayout container;
    /**
     * Guards jumpToMainActivity so finish() runs only once, even if both a failure callback and a
     * dismissal callback arrive.
     */
    boolean hasHandleJump = false;
    ATSplashAd splashAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad_show);

        String placementID = getIntent().getStringExtra("placementId");

        container = findViewById(R.id.splash_ad_container);

        ViewGroup.LayoutParams lp = container.getLayoutParams();

        int ori = this.getResources().getConfiguration().orientation;     //获取屏幕方向
        // All three branches size the container to the full display width and height. Only the
        // requested orientation differs: landscape is held in sensor landscape, and portrait or
        // any other value in sensor portrait.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            lp.width = this.getResources().getDisplayMetrics().widthPixels;
            lp.height = this.getResources().getDisplayMetrics().heightPixels;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            lp.width = this.getResources().getDisplayMetrics().widthPixels;
            lp.height = this.getResources().getDisplayMetrics().heightPixels;
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            lp.width = this.getResources().getDisplayMetrics().widthPixels;
            lp.height = this.getResources().getDisplayMetrics().heightPixels;

        }


       ATMediationRequestInfo requestInfo = new MintegralATRequestInfo(
               "YOUR_MINTEGRAL_APP_ID",
               "YOUR_MINTEGRAL_APP_KEY",
               "YOUR_MINTEGRAL_PLACEMENT_ID",
               "YOUR_MINTEGRAL_UNIT_ID"
       );
       requestInfo.setAdSourceId("YOUR_AD_SOURCE_ID");
       // The last argument, 5000, is the timeout handed to the SDK for fetching the ad.
       splashAd = new ATSplashAd(this, placementID, requestInfo, this, 5000);

        Map<String, Object> localExtras = new HashMap<>();


        // These are the pixel sizes set on lp above; for example, a 1080x2340 display gives
        // key_width 1080 and key_height 2340.
        localExtras.put("key_width", lp.width);
        localExtras.put("key_height", lp.height);
        splashAd.setLocalExtra(localExtras);



        // A ready ad is shown at once; otherwise loadAd starts a request whose result comes back
        // through onAdLoaded or onNoAdError.
        if (splashAd.isAdReady()) {
            splashAd.show(this, container);
        } else {
            splashAd.loadAd();
        }

        ATSplashAd.checkSplashDefaultConfigList(this, placementID, null);
    }

    @Override
    public void onAdLoaded() {
        splashAd.show(this, container);
    }

    @Override
    public void onNoAdError(AdError adError) {
        jumpToMainActivity();
    }

    @Override
    public void onAdShow(ATAdInfo entity) {
        Log.i(TAG, "onAdShow:\n" + entity.toString());
    }

    @Override
    public void onAdClick(ATAdInfo entity) {
        Log.i(TAG, "onAdClick:\n" + entity.toString());
    }

    @Override
    public void onAdDismiss(ATAdInfo entity) {
        jumpToMainActivity();
    }

    /**
     * Finishing returns to the MainActivity that started this one, since MainActivity was not
     * finished when it launched the splash.
     */
    public void jumpToMainActivity() {
        if (!hasHandleJump) {
            hasHandleJump = true;
            finish();
        }
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the splash ad's SDK resources when the activity is destroyed.
        if (splashAd != null) {
            splashAd.onDestory();
        }
    }
}
