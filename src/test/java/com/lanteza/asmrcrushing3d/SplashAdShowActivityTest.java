package com.lanteza.asmrcrushing3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.lanteza.asmrcrushing3d.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdShowActivityTest {
    /** Counts finish() calls, to see the splash end only once. */
    public static class CountingSplash extends SplashAdShowActivity {
        int finishes;

        @Override
        public void finish() {
            finishes++;
            super.finish();
        }
    }

    private CountingSplash start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountingSplash.class)
                .putExtra("placementId", "YOUR_TOPON_PLACEMENT_ID");
        return Robolectric.buildActivity(CountingSplash.class, intent).setup().get();
    }

    @Test
    public void showsTheAdFullScreenAndFinishesOnceOnDismiss() {
        ATSDK.init(RuntimeEnvironment.getApplication(), "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        CountingSplash splash = start();

        ViewGroup container = splash.findViewById(R.id.splash_ad_container);
        DisplayMetrics screen = splash.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, container.getLayoutParams().width);
        assertEquals(screen.heightPixels, container.getLayoutParams().height);
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

        ((Button) ad.getChildAt(1)).performClick();
        assertEquals(1, splash.finishes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        splash.onNoAdError(null);
        assertEquals(1, splash.finishes);
    }

    @Test
    public void finishesOnceWhenNoAdComesBecauseTheSdkIsNotInitialised() {
        ATSDK.appId = null;
        CountingSplash splash = start();
        assertEquals(1, splash.finishes);

        splash.onAdDismiss(null);
        assertEquals(1, splash.finishes);
    }
}
