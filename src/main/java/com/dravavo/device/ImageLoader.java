/*
 * Shows a bitmap for a URL in an ImageView, trying the memory cache, then the disk cache, then the
 * network, with loading and error resources or an optional HttpCallback in place of view updates.
 * Each load call makes a loader and tags it on the view, and later results are applied only while
 * the view still carries an equal loader. Downloads are deduplicated through the static
 * loadingUrls set. The first loader for a URL runs a DownloadTask on a shared pool and gets its
 * callbacks. Later loaders register in a weak list and are woken by notifyCallbacks, then read the
 * bitmap back from the disk cache.
 */
package com.dravavo.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.dravavo.http.CacheManager;
import com.dravavo.http.DownloadTask;
import com.dravavo.http.HttpCallback;
import com.dravavo.http.UrlHashUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader implements HttpCallback {
    /**
     * Held weakly so a pending load does not keep the view alive.
     */
    private WeakReference<ImageView> targetView;
    private String url;
    private int loadingResId = 0;
    private int errorResId = 0;
    /**
     * Set to 1 when a network load starts, 2 on success and 3 on failure; a new loader starts at
     * 0.
     */
    private int state = 0;

    /**
     * Set only by waitForDownload, and run by notifyCallbacks when the first download for the same
     * URL ends.
     */
    private LoadCallback callback;
    /**
     * When non-null, results go to this callback and the view gets neither a bitmap nor the error
     * resource.
     */
    private HttpCallback listener;

    private interface LoadCallback {
        void onResult(String url, boolean isSuccess);
    }

    private ImageLoader(String url) {
        this.url = url;
    }

    /**
     * One pool of six threads is shared by every loader, so at most six downloads run at once.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(6);
    /**
     * Weak references let dropped loaders be skipped as null. Copy-on-write lets onResult
     * unregister a loader while notifyCallbacks is iterating over the list.
     */
    private static CopyOnWriteArrayList<WeakReference<ImageLoader>> loaders = new CopyOnWriteArrayList<>();
    /**
     * add returns false when the URL is already downloading, which is what routes later loaders
     * into waiting.
     */
    private static Set<String> loadingUrls = Collections.newSetFromMap(new HashMap<String, Boolean>());

    public static Bitmap decodeFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap decodedBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
            // ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            decodedBitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        } catch (Exception e) {
        }
        // null for a missing file, a decode failure or any exception.
        return decodedBitmap;
    }
    private static void setLoaderToView(ImageView view, ImageLoader loader) {
        if (view == null) {
            return;
        }
        try {
            // fixed tag key under which the loader is kept on the view
            view.setTag(67108864, loader);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static ImageLoader getLoaderFromView(ImageView view) {
        if (view == null) {
            return null;
        }
        Object tagLoader = view.getTag(67108864);
        if (tagLoader != null && tagLoader instanceof ImageLoader) {
            return (ImageLoader) tagLoader;
        }
        return null;
    }

    // WeakReference does not compare its referents, so look the loader up by identity
    private static WeakReference<ImageLoader> findReference(ImageLoader loader) {
        for (WeakReference<ImageLoader> reference : loaders) {
            if (reference.get() == loader) {
                return reference;
            }
        }
        return null;
    }

    /**
     * The identity lookup keeps a loader from being registered twice.
     */
    public static synchronized void registerLoader(ImageLoader loader) {
        if (loaders == null) {
            return;
        }
        WeakReference<ImageLoader> regLoader = new WeakReference<>(loader);
        if (findReference(loader) == null) {
            loaders.add(regLoader);
        }
    }

    public static synchronized void unregisterLoader(ImageLoader loader) {
        if (loaders == null || loaders.isEmpty()) {
            return;
        }
        WeakReference<ImageLoader> regLoader = findReference(loader);
        if (regLoader != null) {
            loaders.remove(regLoader);
        }
    }

    public static void load(String url, ImageView view, int loadingResId, int errorResId, HttpCallback listener) {
        // Must run on the main thread, since it touches the view directly and shares the
        // unsynchronized loadingUrls set with the callbacks.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("You must call this method on the main thread");
        }
        Objects.requireNonNull(view, "View must not be null");

        ImageLoader newLoader = new ImageLoader(url);
        newLoader.loadingResId = loadingResId;
        newLoader.errorResId = errorResId;
        ImageLoader prevLoader = getLoaderFromView(view);
        // An equal loader on the view means the same URL and resource ids. If it is still loading
        // (state 1), only the loading image is shown and no second download starts. If it failed
        // (state 3), the error is reported again without a retry. States 0 and 2 fall through to a
        // fresh load.
        if (prevLoader != null && prevLoader.equals(newLoader)) {
            AlxLog.debug("AlxImageLoader", "prevLoader:state=" + prevLoader.state);
            if (prevLoader.state == 1) { //正在load，代表view已经是loading状态，只有显示loading图片
                view.setImageResource(loadingResId);
                return;
            } else if (prevLoader.state == 3) {
                if (listener != null) {
                    listener.onHttpError(url, 12, "load error");
                } else {
                    view.setImageResource(errorResId);
                }
                return;
            }
        }
        newLoader.targetView = new WeakReference<>(view);
        // Replacing the tag makes isViewValid false for any earlier loader that is not equal to
        // this one, so its late result is dropped.
        setLoaderToView(view, newLoader);

        if (TextUtils.isEmpty(url)) {//url为空
            if (listener != null) {
                listener.onHttpError(url, 12, "url is empty");
            } else {
                view.setImageResource(errorResId);
            }
            return;
        }
        Bitmap cacheBitmap = getFromMemoryCache(url);
        if (cacheBitmap != null) {//内存有缓存
            AlxLog.debug("AlxImageLoader", "memory cache");
            if (listener != null) {
                listener.onHttpSuccess(url, cacheBitmap);
            } else {
                view.setImageBitmap(cacheBitmap);
            }
            return;
        }
        // A disk hit is also put into memory so the next load finds it sooner.
        Bitmap fileBitmap = loadFromFile(url);
        if (fileBitmap != null) { //本地有文件缓存
            AlxLog.debug("AlxImageLoader", "file cache");
            if (listener != null) {
                listener.onHttpSuccess(url, fileBitmap);
            } else {
                view.setImageBitmap(fileBitmap);
            }
            cacheBitmap(url, fileBitmap);
            return;
        }
        view.setImageResource(loadingResId);
        // The listener is kept only on this path, because the cache and empty-URL paths answer at
        // once.
        newLoader.state = 1;
        newLoader.listener = listener;
        if (loadingUrls.add(url)) {
            AlxLog.debug("AlxImageLoader", "network download");
            DownloadTask task = new DownloadTask(url, newLoader);
            threadPool.execute(task);
        } else {
            AlxLog.debug("AlxImageLoader", "The same url isLoading");
            newLoader.waitForDownload();
        }

    }

    private static void notifyCallbacks(String url, boolean result) {
        if (loaders == null || loaders.isEmpty()) {
            return;
        }
        for (WeakReference<ImageLoader> weakLoader : loaders) {
            ImageLoader loader = weakLoader.get();
            if (loader == null) {
                continue;
            }
            // Matches null to null as well as equal strings.
            if (url == loader.url || (url != null && url.equals(loader.url))) {
                LoadCallback callback = loader.callback;
                if (callback != null) {
                    callback.onResult(url, result);
                }
            }
        }
    }

    /**
     * Equality, not identity, is checked, so a newer loader with the same URL and resource ids
     * still lets this loader's result through.
     */
    private boolean isViewValid() {
        final ImageView targetImageView = targetView.get();
        if (targetImageView == null) {
            return false;
        }
        final ImageLoader loader = getLoaderFromView(targetImageView);
        if (loader == null) {
            return false;
        }
        if (loader.equals(this)) {
            return true;
        }
        return false;

    }

    private static Bitmap loadFromFile(String url) {
        try {
            String fileDir = CacheManager.getInstance().getCacheDir();
            // The disk cache file is named by UrlHashUtils from the URL and placed under the
            // CacheManager directory; any exception yields null.
            String fileName = UrlHashUtils.getFileName(url);
            File file = new File(fileDir, fileName);
            if (!file.exists()) {
                return null;
            }
            return decodeFile(file);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onHttpError(String url, int errorCode, String errorMsg) {
        AlxLog.debug("AlxImageLoader", "onHttpError:" + errorCode + ";" + errorMsg + "-------" + url);
        handleError(url, errorCode, errorMsg, true);
    }

    /**
     * notifyRegLoader is false when a waiting loader handles its own result, so it does not wake
     * the other waiters again.
     */
    private void handleError(String url, int errorCode, String errorMsg, boolean notifyRegLoader) {
        // Code 1001 makes this loader wait on the registry instead of failing, still loading.
        if (errorCode == 1001) {//等待下载
            waitForDownload();
            return;
        }
        // The URL is freed so that a later load can try again.
        loadingUrls.remove(url);
        state = 3;
        if (!isViewValid()) {
            AlxLog.debug("AlxImageLoader", "onHttpError:validView4Callback=false");
            if (notifyRegLoader == true) {
                notifyCallbacks(url, false);
            }
            return;
        }
        if (targetView == null || targetView.get() == null) {
            AlxLog.debug("AlxImageLoader", "onHttpError:view is null");
            if (notifyRegLoader == true) {
                notifyCallbacks(url, false);
            }
            return;
        }
        final ImageView targetImageView = targetView.get();
        // The listener takes precedence; the error resource is shown only without one.
        if (listener != null) {
            listener.onHttpError(url, errorCode, errorMsg);
        } else {
            targetImageView.setImageResource(errorResId);
        }
        if (notifyRegLoader == true) {
            notifyCallbacks(url, false);
        }
    }

    @Override
    public void onHttpSuccess(String url, Bitmap bitmap) {
        AlxLog.debug("AlxImageLoader", "onHttpSuccess:" + url);
        handleSuccess(url, bitmap, true);
    }

    /**
     * Clears the URL from loadingUrls and sets state 2 before the view check, so a dropped view
     * still frees the URL and wakes the waiters.
     */
    private void handleSuccess(String url, Bitmap bitmap, boolean notifyRegLoader) {
        loadingUrls.remove(url);
        state = 2;
        if (!isViewValid()) {
            AlxLog.debug("AlxImageLoader", "onHttpSuccess:validView4Callback=false");
            if (notifyRegLoader == true) {
                notifyCallbacks(url, true);
            }
            return;
        }
        if (targetView == null || targetView.get() == null) {
            if (notifyRegLoader == true) {
                notifyCallbacks(url, true);
            }
            return;
        }

        final ImageView targetImageView = targetView.get();
        if (bitmap != null) {
            if (listener != null) {
                listener.onHttpSuccess(url, bitmap);
            } else {
                targetImageView.setImageBitmap(bitmap);
            }
            // The bitmap is cached under this loader's url, which can differ from the url argument
            // only when their spelling differs in the caller.
            cacheBitmap(this.url, bitmap);
            if (notifyRegLoader == true) {
                notifyCallbacks(url, true);
            }
        } else {
            // A null bitmap, for example a waiter that finds no disk file, is turned into error
            // 112 and the waiters are told the load failed.
            state = 3;
            if (listener != null) {
                listener.onHttpError(url, 112, "bitmap is empty");
            } else {
                targetImageView.setImageResource(errorResId);
            }
            if (notifyRegLoader == true) {
                notifyCallbacks(url, false);
            }
        }
    }

    private void waitForDownload() {
        // The callback is set before registration so notifyCallbacks never finds this loader
        // without one. It unregisters first, so each waiter handles a single result, and on
        // success it rereads the bitmap from the disk cache.
        setCallback(new LoadCallback() {
            @Override
            public void onResult(String url, boolean isSuccess) {
                try {
                    ImageLoader.unregisterLoader(ImageLoader.this);
                    if (isSuccess) {
                        Bitmap bitmap = loadFromFile(url);
                        handleSuccess(url, bitmap, false);
                    } else {
                        handleError(url, 11, "wait down error", false);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });
        registerLoader(this);
    }

    public static void cacheBitmap(String url, Bitmap bitmap) {
        LruCache<String, Bitmap> cache = CacheManager.getInstance().getMemoryCache();
        if (cache == null) {
            return;
        }
        // Locks on the cache object, and keeps the first bitmap stored for a URL instead of
        // replacing it; an empty URL or a null bitmap stores nothing.
        synchronized (cache) {
            try {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Bitmap oldBitmap = cache.get(url);
                if (oldBitmap != null) {
                    return;
                }
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getFromMemoryCache(String url) {
        LruCache<String, Bitmap> cache = CacheManager.getInstance().getMemoryCache();
        if (cache == null) {
            return null;
        }
        // load reaches this only with a non-empty URL, so the key is never null there.
        return cache.get(url);
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ImageLoader) {
            ImageLoader other = (ImageLoader) obj;
            // The URL is compared only when both are non-null; a loader with a null url equals one
            // for "a.png" if both resource ids match.
            if (other.url != null && this.url != null) {
                if (!other.url.equals(this.url)) {
                    return false;
                }
            }
            if (other.loadingResId != this.loadingResId) {
                return false;
            }
            if (other.errorResId != this.errorResId) {
                return false;
            }
            return true;
        }
        return false;
    }
}
