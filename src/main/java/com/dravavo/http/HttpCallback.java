package com.dravavo.http;

import android.graphics.Bitmap;

/**
 * Result of an image download.
 */
public interface HttpCallback {

    /**
     * code is -1 when no HTTP status came back.
     */
    void onHttpError(String url, int code, String msg);

    void onHttpSuccess(String url, Bitmap bitmap);
}
