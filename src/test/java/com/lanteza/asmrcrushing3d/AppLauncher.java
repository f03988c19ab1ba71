package com.lanteza.asmrcrushing3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app under Robolectric (its host here) as Android would: launches MainActivity, follows
 * the activity it starts, lets the splash run to its end, calls UnityCallVibrate as the game engine
 * would, and prints the app's log and what each screen shows. Not a test; run it with
 * mvn -B -q test-compile exec:java -Dexec.mainClass=com.lanteza.asmrcrushing3d.AppLauncher
 */
public class AppLauncher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Robolectric leaves its sandbox threads running; end the JVM here as Android ends the app.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() {
            ShadowLog.stream = System.out;
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            show(main);
            Intent started = shadowOf(main).getNextStartedActivity();
            System.out.println("started " + started.getComponent().getShortClassName()
                    + " placementId=" + started.getStringExtra("placementId"));
            ActivityController<SplashAdShowActivity> splash =
                    Robolectric.buildActivity(SplashAdShowActivity.class, started).setup();
            show(splash.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            System.out.println("after 5 s the splash is finishing: " + splash.get().isFinishing());
            splash.pause().stop().destroy();
            show(main);
            main.UnityCallVibrate();
            Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
            System.out.println("UnityCallVibrate: vibrator ran " + shadowOf(vibrator).getMilliseconds() + " ms");
        }

        private static void show(Activity activity) {
            System.out.println("screen " + activity.getClass().getSimpleName() + ":");
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        }

        private static void print(View view, String indent) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + text);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
