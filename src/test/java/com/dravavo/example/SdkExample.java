package com.dravavo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavo.MainLooper;
import com.dravavo.R;
import com.dravavo.VideoHost;
import com.dravavo.api.AlxBannerAD;
import com.dravavo.base.AppConfig;
import com.dravavo.control.banner.AlxBannerControl;
import com.dravavo.control.banner.BannerAdListener;
import com.dravavo.device.InterstitialAdControl;
import com.dravavo.device.InterstitialAdListener;
import com.dravavo.mode.interstitial.InterstitialAdLoader;
import com.dravavo.view.interstitial.AlxInterstitialAdActivity;
import com.dravavo.view.video.AlxVideoAdActivity;

import adserver.StandInAdServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * What an app using the ad SDK does, run under Robolectric (the host) against the stand-in ad
 * server: a banner, a native interstitial, a video interstitial and the event report they cause.
 * Not a test: `main` runs it once and prints each callback and what the server received.
 */
public class SdkExample {

    public static void main(String[] args) {
        // Run needs the Robolectric runner for its Android classes, so it is started through
        // JUnitCore rather than called directly.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getTrace());
        }
        // The exit status is 0 only when the run had no failures, so a script can tell whether the
        // example worked.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        /**
         * Callbacks can be delivered off the test thread. The field is volatile so that the wait
         * conditions, evaluated on the test thread, see the newest value.
         */
        private volatile String last = "";

        /**
         * Each wait condition looks only at the latest line. If a later callback arrives before
         * the condition is checked, the condition sees that later line instead.
         */
        private void say(String line) {
            System.out.println(line);
            last = line;
        }

        /**
         * One factory serves both interstitials. The name prefix keeps their lines apart, and the
         * video waits below match the full prefixed text exactly.
         */
        private InterstitialAdListener interstitialListener(final String name) {
            return new InterstitialAdListener() {
                public void onInterstitialAdLoaded() { say(name + ": onInterstitialAdLoaded"); }
                public void onInterstitialAdLoadFail(int code, String msg) { say(name + ": onInterstitialAdLoadFail " + code + " " + msg); }
                public void onInterstitialAdShow() { say(name + ": onInterstitialAdShow"); }
                public void onInterstitialAdClicked() { say(name + ": onInterstitialAdClicked"); }
                public void onInterstitialAdClose() { say(name + ": onInterstitialAdClose"); }
                public void onInterstitialAdVideoStart() { say(name + ": onInterstitialAdVideoStart"); }
                public void onInterstitialAdVideoEnd() { say(name + ": onInterstitialAdVideoEnd"); }
                public void onInterstitialAdVideoStop() { say(name + ": onInterstitialAdVideoStop"); }
                public void onInterstitialAdVideoError(int code, String msg) { say(name + ": onInterstitialAdVideoError " + code); }
            };
        }

        @Test
        public void run() throws Exception {
            // Settings: the SDK's bid and report URLs point at the stand-in server on this machine.
            StandInAdServer server = StandInAdServer.shared();
            AppConfig.sid = "example-sid";
            AppConfig.token = "example-token";
            AppConfig.appId = "example-app";
            // setup() takes the activity through create, start and resume, so it can host the
            // banner view and start other activities.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            // Banner
            AlxBannerControl banner = new AlxBannerControl(activity);
            activity.setContentView(banner);
            BannerAdListener bannerListener = new BannerAdListener() {
                public void onAdLoaded(AlxBannerControl b) { say("banner: onAdLoaded"); }
                public void onAdError(AlxBannerControl b, int code, String msg) { say("banner: onAdError " + code + " " + msg); }
                public void onAdShow(AlxBannerControl b) { say("banner: onAdShow"); }
                public void onAdClicked(AlxBannerControl b) { say("banner: onAdClicked"); }
            };
            banner.load(activity, "example-banner", bannerListener, AlxBannerAD.DravaVoSize.SIZE_320_50);
            // The wait ends on either show or error, so a failed banner load still lets the
            // example go on to the interstitials.
            MainLooper.runUntil(() -> last.startsWith("banner: onAdShow") || last.startsWith("banner: onAdError"));
            // Robolectric's WebView renders nothing, so the page load is ended here as a browser would.
            android.webkit.WebView bannerPage = banner.findViewById(R.id.base_webview);
            shadowOf(bannerPage).getWebViewClient().onPageFinished(bannerPage, null);
            // The badge and icon are read only after onPageFinished has been delivered.
            System.out.println("banner badge: " + (banner.mAdReLayout.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", icon " + (banner.mAdIcon.getDrawable() != null ? "drawn" : "missing"));

            // Native interstitial: load, then open its screen with the loaded data.
            InterstitialAdListener nativeListener = interstitialListener("native");
            InterstitialAdLoader loader = new InterstitialAdLoader(activity, "example-native");
            loader.setListener(nativeListener);
            MainLooper.runUntil(loader::isLoaded);
            // The condition is checked again so that the native screen is skipped when the load
            // did not complete.
            if (loader.isLoaded()) {
                // The screen receives only the data through its intent. It reports show, click and
                // close to the listener registered under that ad id, so registration has to happen
                // before the activity is built.
                AlxInterstitialAdActivity.registerAdListener(loader.getData().id, nativeListener);
                Intent intent = new Intent(activity, AlxInterstitialAdActivity.class).putExtra("data", loader.getData());
                AlxInterstitialAdActivity screen = Robolectric.buildActivity(AlxInterstitialAdActivity.class, intent).setup().get();
                ImageView image = screen.findViewById(R.id.alx_ad_interstitial_pic);
                // The picture is loaded asynchronously, and the text is printed only once it is
                // drawn.
                MainLooper.runUntil(() -> image.getDrawable() != null);
                System.out.println("native screen: " + ((TextView) screen.findViewById(R.id.alx_title)).getText()
                        + " / " + ((TextView) screen.findViewById(R.id.alx_desc)).getText());
                // The click on the ad layout comes first, so the close callback is the last one
                // recorded.
                screen.findViewById(R.id.alx_ad_layout).performClick();
                screen.findViewById(R.id.interstitial_close).performClick();
            }

            // Video interstitial: load, show, and let the video play to its end.
            InterstitialAdControl control = new InterstitialAdControl();
            control.loadAd(activity, "example-video", interstitialListener("video"));
            MainLooper.runUntil(control::isReady);
            // showAd returns whether it started the video screen. VideoHost.open then builds that
            // started intent into a running activity.
            if (control.showAd(activity)) {
                AlxVideoAdActivity screen = VideoHost.open(shadowOf(activity).getNextStartedActivity());
                MainLooper.runUntil(() -> last.equals("video: onInterstitialAdShow"));
                View endCard = screen.findViewById(R.id.end_card_private);
                // idleFor moves the main looper's fake clock forward so that the screen's delayed
                // steps run. The first 14 s lead to the end card, and the 2 s after it lead to the
                // video-end callback.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
                MainLooper.runUntil(() -> endCard.getVisibility() == View.VISIBLE);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                MainLooper.runUntil(() -> last.equals("video: onInterstitialAdVideoEnd"));
                System.out.println("video screen: end card shown");
                screen.findViewById(R.id.video_close_btn).performClick();
            }

            // Event reports: the reporter sends its batch of the events above 3 s after the first.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper is skipped because only the other loopers, including the
                // reporter's own, hold the delayed batch send.
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idleFor(Duration.ofSeconds(3));
                }
            }
            MainLooper.runUntil(() -> !server.reports().isEmpty());
            // At least one report has arrived at this point. The short sleep gives requests that
            // are still in flight time to reach the server before the lists are printed.
            Thread.sleep(500);

            System.out.println("stand-in server received:");
            for (String hit : server.hits()) {
                System.out.println("  GET " + hit);
            }
            for (String report : server.reports()) {
                System.out.println("  report " + report);
            }
        }
    }
}
