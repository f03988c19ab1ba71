package com.dravavo.http;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.dravavo.base.AppContextHolder;
import com.dravavo.device.CacheDirs;
import com.dravavo.device.ImageLoader;

/**
 * The image caches ImageLoader uses: a memory cache of bitmaps and a folder of downloaded files.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();
    /**
     * Sized in bytes: an eighth of the memory the app may use.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // This counts bytes, so the size limit and each entry's size share the same unit.
            return bitmap.getByteCount();
        }
    };

    public static CacheManager getInstance() {
        return instance;
    }

    public String getCacheDir() {
        // AppConfig.init or AppContextHolder.setContext must run first; before that, the context
        // is null.
        return CacheDirs.getImageDir(AppContextHolder.getContext());
    }

    public LruCache<String, Bitmap> getMemoryCache() {
        return memoryCache;
    }

    public void loadImage(String url, ImageView view, int loadingResId, int errorResId, HttpCallback listener) {
        ImageLoader.load(url, view, loadingResId, errorResId, listener);
    }
}
