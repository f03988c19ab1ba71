/*
 * Drives a banner control through load, show, click and link handling on a Robolectric activity,
 * against the shared ad server. Listener callbacks are appended to events, and the server's hits
 * record which tracking paths the control requested. The await helper runs the main looper until a
 * condition holds, because callbacks and tracking arrive from background threads. Robolectric's
 * WebView draws nothing, so the test calls the page-finished and link callbacks itself.
 */
package com.dravavo.control.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dravavo.MainLooper;
import com.dravavo.R;
import com.dravavo.api.AlxBannerAD;

import adserver.StandInAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlxBannerControlTest {
    private StandInAdServer server;
    private Activity activity;
    /**
     * Callbacks in arrival order; the tests compare its toString with an expected list.
     */
    private final List<String> events = new ArrayList<>();

    private final BannerAdListener listener = new BannerAdListener() {
        @Override
        public void onAdLoaded(AlxBannerControl banner) {
            events.add("loaded");
        }

        @Override
        public void onAdError(AlxBannerControl banner, int code, String msg) {
            events.add("error " + code);
        }

        @Override
        public void onAdShow(AlxBannerControl banner) {
            events.add("show");
        }

        @Override
        public void onAdClicked(AlxBannerControl banner) {
            events.add("clicked");
        }
    };

    @Before
    public void setUp() {
        server = StandInAdServer.shared();
        // Empties the recorded hits so each test sees only its own tracking requests.
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // On timeout the message shows the events and hits collected so far.
        assertTrue("timed out; events " + events + ", hits " + server.hits(), MainLooper.runUntil(done));
    }

    @Test
    public void loadsShowsAndClicksABanner() throws Exception {
        AlxBannerControl banner = new AlxBannerControl(activity);
        activity.setContentView(banner);
        // SIZE_300_250 asks for a banner 300 by 250 dp.
        banner.load(activity, "banner-slot", listener, AlxBannerAD.DravaVoSize.SIZE_300_250);
        await(() -> events.contains("show"));
        assertEquals("[loaded, show]", events.toString());

        WebView webView = banner.findViewById(R.id.base_webview);
        float density = activity.getResources().getDisplayMetrics().density;
        // Dp are converted to pixels and truncated by the int cast, e.g. density 1.5 gives 450 by
        // 375.
        assertEquals((int) (300 * density), webView.getLayoutParams().width);
        assertEquals((int) (250 * density), webView.getLayoutParams().height);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The page HTML must reference the image sized for this slot.
        assertTrue(page.data, page.data.contains("/img/300x250.png"));
        // Robolectric's WebView renders nothing, so the test ends the page load as a browser would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        // The badge layout and its icon appear only after the page has finished loading.
        assertEquals(View.VISIBLE, banner.mAdReLayout.getVisibility());
        assertNotNull("badge icon has no art", banner.mAdIcon.getDrawable());
        // The impression is reported once the page is shown.
        await(() -> server.hits().contains("/track/banner/imp"));

        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP at (10, 10) is enough for the control to count a click.
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("clicked", events.get(events.size() - 1));
        await(() -> server.hits().contains("/track/banner/click"));

        // A link the page opens has no deep link here, so JumpUtils takes it to the browser.
        String link = server.url("/landing/banner");
        // True means the control handled the link itself rather than letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clickWithoutListenerIsStillReported() throws Exception {
        AlxBannerControl banner = new AlxBannerControl(activity);
        activity.setContentView(banner);
        // Loads with no listener and no size argument; clicks must still be tracked.
        banner.load(activity, "banner-slot", null);
        await(() -> server.hits().contains("/track/banner/imp"));
        WebView webView = banner.findViewById(R.id.base_webview);
        long now = SystemClock.uptimeMillis();
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> server.hits().contains("/track/banner/click"));
        // After the click the WebView is left invisible.
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void emptySlotGivesNoFillError() throws Exception {
        AlxBannerControl banner = new AlxBannerControl(activity);
        // An empty slot id gets no fill, reported once as error 1104 with no load or show.
        banner.load(activity, "", listener);
        await(() -> !events.isEmpty());
        assertEquals("[error 1104]", events.toString());
    }
}
