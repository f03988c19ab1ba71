/*
 * Tests the video interstitial from load through playback to the end card and close, under
 * Robolectric with the shared ad server. loadAndPlay loads the video slot and takes the intent
 * that showAd starts. It lets the test change the cover image, then opens the screen through
 * VideoHost with a 15 s cached video. Playback advances only when playFor moves the main looper's
 * clock, and await runs the looper until callbacks or views reach the wanted state. The media
 * player shadow captured at creation lets tests read the volume.
 */
package com.dravavo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavo.MainLooper;
import com.dravavo.R;
import com.dravavo.VideoHost;
import com.dravavo.view.video.AlxVideoAdActivity;
import com.dravavo.view.video.AlxVideoRealData;

import adserver.StandInAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdControlTest {
    private StandInAdServer server;
    private Activity activity;
    private ShadowMediaPlayer mediaPlayer;
    /**
     * Synchronized because callbacks can come from a thread the test starts, not only from the
     * main thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final InterstitialAdListener listener = new InterstitialAdListener() {
        public void onInterstitialAdLoaded() { events.add("loaded"); }
        public void onInterstitialAdLoadFail(int code, String msg) { events.add("fail " + code); }
        public void onInterstitialAdShow() { events.add("show"); }
        public void onInterstitialAdVideoStart() { events.add("start"); }
        public void onInterstitialAdVideoEnd() { events.add("end"); }
        public void onInterstitialAdClicked() { events.add("clicked"); }
        public void onInterstitialAdVideoStop() { events.add("stop"); }
        public void onInterstitialAdVideoError(int code, String msg) { events.add("error " + code); }
        public void onInterstitialAdClose() { events.add("close"); }
    };

    @Before
    public void setUp() {
        server = StandInAdServer.shared();
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps the shadow of the most recently created player, which is the one the screen plays
        // with.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out; events " + events + ", hits " + server.hits(), MainLooper.runUntil(done));
    }

    private void playFor(int seconds) {
        // Moves the looper clock forward and runs each task due by then, so playback timers fire
        // as if that many seconds had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Loads the video slot, shows it and lets the opened screen start the cached 15 s video. */
    private AlxVideoAdActivity loadAndPlay() throws InterruptedException {
        return loadAndPlay(null);
    }

    private AlxVideoAdActivity loadAndPlay(String coverImage) throws InterruptedException {
        InterstitialAdControl control = new InterstitialAdControl();
        control.loadAd(activity, "video-slot", listener);
        await(() -> events.contains("loaded"));
        assertTrue(control.isReady());
        // showAd returns true when it starts the video screen; the test takes that intent instead
        // of letting it run.
        assertTrue(control.showAd(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AlxVideoRealData data = intent.getParcelableExtra("videoData");
        // Null leaves the ad without a cover; the changed data replaces the extra before the
        // screen opens.
        data.coverImage = coverImage;
        AlxVideoAdActivity screen = VideoHost.open(intent.putExtra("videoData", data));
        await(() -> events.contains("show"));
        return screen;
    }

    @Test
    public void loadsAndPlaysAVideoAdToTheEndCard() throws Exception {
        AlxVideoAdActivity screen = loadAndPlay();
        // The video start is reported before the show.
        assertEquals("[loaded, start, show]", events.toString());
        View endCard = screen.findViewById(R.id.end_card_private);
        // With 14 of 15 s played the end card shows; two more seconds pass the end and give "end".
        playFor(14);
        await(() -> endCard.getVisibility() == View.VISIBLE);
        playFor(2);
        await(() -> events.contains("end"));
        endCard.performClick();
        // The end card click opens the ad's landing page.
        assertEquals(server.url("/landing/video"), shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.video_close_btn).performClick();
        assertTrue(screen.isFinishing());
        // The full callback order of one ad, from load to close.
        assertEquals("[loaded, start, show, end, clicked, close]", events.toString());
    }

    @Test
    public void emptySlotGivesNoFill() throws Exception {
        InterstitialAdControl control = new InterstitialAdControl();
        control.loadAd(activity, "", listener);
        await(() -> !events.isEmpty());
        assertEquals("[fail 1104]", events.toString());
        assertFalse(control.isReady());
    }

    @Test
    public void voiceButtonMutesAndSkipLabelEndsPlaybackAfterFiveSeconds() throws Exception {
        AlxVideoAdActivity screen = loadAndPlay();
        ImageView voice = screen.findViewById(R.id.voice_btn);
        // The first tap mutes and shows the off icon; the second tap sets the volume to 0.5.
        voice.performClick();
        assertEquals(0f, mediaPlayer.getLeftVolume(), 0f);
        assertEquals(R.drawable.alx_voice_off, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals(0.5f, mediaPlayer.getLeftVolume(), 0f);

        TextView countdown = screen.findViewById(R.id.video_time);
        playFor(5);
        // After 5 s the countdown label gains "skip" and reads "9 | skip".
        await(() -> countdown.getText().toString().contains("skip"));
        assertEquals("9 | skip", countdown.getText().toString());
        // Skipping reports error 1007 and shows the end card.
        countdown.performClick();
        assertEquals("error 1007", events.get(events.size() - 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.end_card_private).getVisibility());
    }

    @Test
    public void completionReportedOffTheUiThreadHidesThePlayer() throws Exception {
        AlxVideoAdActivity screen = loadAndPlay();
        // Calls onVideoComplete on a new thread and waits for it to return; the UI changes show up
        // once the main looper runs.
        FutureTask<Void> complete = new FutureTask<>(screen::onVideoComplete, null);
        new Thread(complete).start();
        complete.get();
        await(() -> screen.findViewById(R.id.video_close_btn).getVisibility() == View.VISIBLE);
        // The button frame is gone and the close button is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_frame).getVisibility());
    }

    @Test
    public void adWithACoverImageIsSizedByItsOwnVideoNotAnEarlierOne() throws Exception {
        // An earlier ad's cover frame came from a portrait 360x640 video; this ad's video is 640x360.
        ShadowMediaMetadataRetriever.addMetadata("/earlier.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata("/earlier.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        // Leaves the cover extract of the earlier portrait video behind before this ad opens.
        AlxVideoAdActivity.extractCover("/earlier.mp4", 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4 by 4 PNG in Base64 serves as this ad's cover image.
        AlxVideoAdActivity screen = loadAndPlay(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        View surface = ((ViewGroup) screen.findViewById(R.id.videoView)).getChildAt(0);
        // The surface must be landscape, sized from this ad's video and not from the earlier
        // 360x640 one.
        assertTrue(surface.getWidth() > surface.getHeight());
    }
}
