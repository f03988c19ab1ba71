/*
 * Tests ImageLoader's three sources for one URL: one download shared by views waiting at the same
 * time, the saved file when memory is empty, and then the memory cache. The main looper is run
 * until a bitmap appears, because downloads finish on background threads. A second test checks
 * that an HTTP error code reaches the given callback.
 */
package com.dravavo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravavo.MainLooper;
import com.dravavo.base.AppContextHolder;
import com.dravavo.http.CacheManager;
import com.dravavo.http.HttpCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final StandInAdServer server = StandInAdServer.shared();
    private final Context context = RuntimeEnvironment.getApplication();
    /** Held here: a loader answers only while its view is alive. */
    private ImageView view;

    @Before
    public void setUp() {
        // Gives the SDK's shared context holder the application before any load.
        AppContextHolder.setContext(context);
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Null until the loader sets a drawable; a drawable that is set is expected to be a
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void idleUntilSet(ImageView view) throws InterruptedException {
        // The runUntil result is not checked here; a timeout shows up in the size assertions that
        // follow.
        MainLooper.runUntil(() -> bitmapOf(view) != null);
    }

    @Test
    public void oneDownloadServesWaitingViewsThenFileThenMemory() throws Exception {
        // The path asks for a 31 by 17 pixel image, which the width and height checks rely on.
        String path = "/img/31x17.png";
        String url = server.url(path);
        ImageView first = new ImageView(context);
        ImageView second = new ImageView(context);
        ImageLoader.load(url, first, 0, 0, null);
        // Both loads start before the download ends; the hit count at the end shows they shared
        // one request.
        ImageLoader.load(url, second, 0, 0, null);
        idleUntilSet(first);
        idleUntilSet(second);
        assertEquals(17, bitmapOf(first).getHeight());
        assertEquals(17, bitmapOf(second).getHeight());

        // With the memory cache emptied the saved file answers at once, and is put in memory.
        CacheManager.getInstance().getMemoryCache().evictAll();
        ImageView third = new ImageView(context);
        ImageLoader.load(url, third, 0, 0, null);
        // Checked with no looper run, so the file answer arrives during the load call itself.
        assertEquals(31, bitmapOf(third).getWidth());
        ImageView fourth = new ImageView(context);
        ImageLoader.load(url, fourth, 0, 0, null);
        // Same Bitmap object: the fourth load was served from the memory entry the third one made.
        assertSame(bitmapOf(third), bitmapOf(fourth));
        assertEquals(1, Collections.frequency(server.hits(), path));
    }

    @Test
    public void failedDownloadReachesTheListener() throws Exception {
        final int[] code = {0};
        // Stored in the field so the view stays reachable until the callback arrives.
        view = new ImageView(context);
        ImageLoader.load(server.url("/missing.png"), view, 0, 0, new HttpCallback() {
            @Override
            public void onHttpError(String url, int errorCode, String msg) {
                code[0] = errorCode;
            }

            @Override
            public void onHttpSuccess(String url, Bitmap bitmap) {
                code[0] = 200;
            }
        });
        MainLooper.runUntil(() -> code[0] != 0);
        // The server answers the missing path with 404, which is passed as errorCode.
        assertEquals(404, code[0]);
    }
}
