package com.dravavo;

import android.content.Intent;
import android.view.SurfaceView;

import com.dravavo.device.CacheDirs;
import com.dravavo.view.video.AlxPlayer;
import com.dravavo.view.video.AlxVideoAdActivity;
import com.dravavo.view.video.AlxVideoRealData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * For tests and the example: the host's part of opening the video screen. Its media player gets
 * the cached file as a 15 s video, and its surface is created, which Robolectric does not do.
 */
public final class VideoHost {

    public static AlxVideoAdActivity open(Intent intent) {
        AlxVideoRealData data = intent.getParcelableExtra("videoData");
        // Directory and id are joined with no separator added, so this path is right only if
        // getVideoDir ends with one.
        String cached = new File(CacheDirs.getVideoDir(RuntimeEnvironment.getApplication()) + data.id).getAbsolutePath();
        // This registers the file with the shadow player as 15000 ms long with no preparation
        // delay. It must happen before the activity is built so the player knows the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(15000, 0));
        AlxVideoAdActivity screen = Robolectric.buildActivity(AlxVideoAdActivity.class, intent).setup().get();
        AlxPlayer player = screen.findViewById(R.id.videoView);
        // The cast relies on the player's first child being a SurfaceView.
        player.surfaceCreated(((SurfaceView) player.getChildAt(0)).getHolder());
        return screen;
    }
}
