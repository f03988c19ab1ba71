/*
 * Runs the Unity player activity and, at creation, initialises the ad SDK with the app id and key,
 * then opens the splash-ad activity with the placement id as an extra. It also lets Unity request
 * a short vibration.
 */
package com.lanteza.asmrcrushing3d;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.anythink.core.api.ATSDK;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity  {
    // 这里的内容需要根据自己注册后申请的需要替换
    String TopOnAppID = "YOUR_TOPON_APP_ID";
    String TopOnAppKey = "YOUR_TOPON_APP_KEY";
    String TopOnPlacementId = "YOUR_TOPON_PLACEMENT_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the splash activity starts, so it is ready when that
        // activity requests an ad.
        ATSDK.init(getApplicationContext(), TopOnAppID, TopOnAppKey);
        Intent launchIntent = new Intent(this, SplashAdShowActivity.class);

        launchIntent.putExtra("placementId", TopOnPlacementId);
        startActivity(launchIntent);

    }

    /**
     * Vibrates for a fixed 400 milliseconds through this activity's system vibrator service.
     */
    public void UnityCallVibrate()
    {
        Vibrate(this,400);
    }

    public static void Vibrate(Activity activity, long milliseconds)
    {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }



}
