package com.lanteza.asmrcrushing3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startOpensTheSplashWithThePlacementId() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashAdShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("YOUR_TOPON_PLACEMENT_ID", started.getStringExtra("placementId"));
    }

    @Test
    public void unityCallVibrateVibratesFor400Ms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.UnityCallVibrate();

        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
    }
}
