package com.dravavo.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View.MeasureSpec;

import com.dravavo.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlxPlayerTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private ShadowMediaPlayer shadow;
    private Activity activity;

    @Before
    public void setUp() {
        // As on a device, a new player plays at full volume and a released one throws on calls
        // such as isPlaying.
        ShadowMediaPlayer.setCreateListener((player, s) -> {
            shadow = s;
            player.setVolume(1f, 1f);
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/v.mp4"), new MediaInfo(15000, 0));
    }

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
    }

    /** Builds a player in code, as a host may, and plays url once its surface exists. */
    private AlxPlayer open(String url, VideoEventListener listener) {
        AlxPlayer player = new AlxPlayer(activity);
        player.setOnVideoEventListener(listener);
        player.setUrl(url);
        player.showSurface();
        player.surfaceCreated(((SurfaceView) player.getChildAt(0)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void muteBeforeTheSurfaceAndReleaseBeforeIt() {
        AlxPlayer unplayed = new AlxPlayer(activity);
        unplayed.setUrl("/v.mp4");
        unplayed.release();
        AlxPlayer player = new AlxPlayer(activity, null);
        player.mute();
        player.setUrl("/v.mp4");
        player.showSurface();
        player.surfaceCreated(((SurfaceView) player.getChildAt(0)).getHolder());
        assertEquals(0f, shadow.getLeftVolume(), 0f);
    }

    @Test
    public void playsWithoutEventListenerAndReleasesAfterAnEarlyEnd() throws Exception {
        AlxPlayer player = open("/v.mp4", null);
        player.setProgressListener(recorder(ProgressListener.class));
        assertTrue(MainLooper.runUntil(() -> events.contains("onProgress")));
        player.setOnVideoEventListener(recorder(VideoEventListener.class));
        shadow.invokeCompletionListener();
        assertTrue(events.contains("onVideoError"));
        player.release();
    }

    @Test
    public void failuresBeforePlaybackAreReportedAsSuch() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("/gone.mp4"), new FileNotFoundException());
        open("/gone.mp4", recorder(VideoEventListener.class));
        assertEquals(1, events.size());
        events.clear();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/stalls.mp4"), new MediaInfo(15000, -1));
        open("/stalls.mp4", recorder(VideoEventListener.class));
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("[onVideoError]", events.toString());
    }

    @Test
    public void surfaceFollowsAChangeOfHeightAlone() {
        AlxSurfaceView surface = new AlxSurfaceView(activity);
        surface.setVideoSize(640, 360);
        surface.setVideoSize(640, 480);
        surface.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY));
        assertEquals(480, surface.getMeasuredHeight());
    }
}
