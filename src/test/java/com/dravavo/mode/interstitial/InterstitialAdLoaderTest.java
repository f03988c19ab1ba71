package com.dravavo.mode.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavo.MainLooper;
import com.dravavo.R;
import com.dravavo.device.InterstitialAdListener;
import com.dravavo.view.interstitial.AlxInterstitialAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdLoaderTest {
    /**
     * The shared server instance builds the landing URL that the click is expected to open.
     */
    private final StandInAdServer server = StandInAdServer.shared();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the events; the load result comes on a pool thread. */
    static class Listener implements InterstitialAdListener {
        /**
         * Success and failure both count the latch down, so await returns for either. The events
         * list is copy-on-write because a pool thread appends to it while the test thread reads
         * it.
         */
        final CountDownLatch loadDone = new CountDownLatch(1);
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onInterstitialAdLoaded() { events.add("loaded"); loadDone.countDown(); }
        public void onInterstitialAdLoadFail(int code, String msg) { events.add("fail " + code); loadDone.countDown(); }
        public void onInterstitialAdShow() { events.add("show"); }
        public void onInterstitialAdVideoStart() { events.add("videoStart"); }
        public void onInterstitialAdVideoEnd() { events.add("videoEnd"); }
        public void onInterstitialAdClicked() { events.add("clicked"); }
        public void onInterstitialAdVideoStop() { events.add("videoStop"); }
        public void onInterstitialAdVideoError(int code, String msg) { events.add("videoError"); }
        public void onInterstitialAdClose() { events.add("close"); }
    }

    @Test
    public void loadedAdIsShownAndReportsClickAndClose() throws Exception {
        Listener listener = new Listener();
        InterstitialAdLoader loader = new InterstitialAdLoader(context, "native-slot");
        loader.setListener(listener);
        // await gives up after 10 s, and the assertion fails if neither load callback came in that
        // time.
        assertTrue(listener.loadDone.await(10, TimeUnit.SECONDS));
        assertTrue(loader.isLoaded());
        AlxInterstitialNewRealData data = loader.getData();

        // The activity reports show, click and close to the listener registered for this id, so
        // registration has to come before the activity is built.
        AlxInterstitialAdActivity.registerAdListener(data.id, listener);
        Intent intent = new Intent(context, AlxInterstitialAdActivity.class).putExtra("data", data);
        AlxInterstitialAdActivity activity = Robolectric.buildActivity(AlxInterstitialAdActivity.class, intent).setup().get();
        ImageView pic = activity.findViewById(R.id.alx_ad_interstitial_pic);
        ImageView icon = activity.findViewById(R.id.alx_icon);
        // Both images load asynchronously, so the texts and the click are checked only after both
        // are drawn.
        MainLooper.runUntil(() -> pic.getDrawable() != null && icon.getDrawable() != null);
        assertNotNull(pic.getDrawable());
        assertNotNull(icon.getDrawable());
        assertEquals("Stand-in ad " + data.adId, ((TextView) activity.findViewById(R.id.alx_title)).getText().toString());
        assertEquals("Description of " + data.adId, ((TextView) activity.findViewById(R.id.alx_desc)).getText().toString());

        activity.findViewById(R.id.alx_ad_layout).performClick();
        // The click opens the landing page as a started activity whose data is the server's
        // landing URL.
        assertEquals(server.url("/landing/native"), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.interstitial_close).performClick();
        assertTrue(activity.isFinishing());
        // Exact equality means that a missing, repeated or extra callback fails the test, not only
        // a wrong order.
        assertEquals(Arrays.asList("loaded", "show", "clicked", "close"), listener.events);
    }

    @Test
    public void emptySlotIdFailsWith1104() throws Exception {
        Listener listener = new Listener();
        new InterstitialAdLoader(context, "").setListener(listener);
        assertTrue(listener.loadDone.await(10, TimeUnit.SECONDS));
        // An empty slot id must produce a single failure callback with code 1104 and no loaded
        // event.
        assertEquals(Arrays.asList("fail 1104"), listener.events);
    }
}
