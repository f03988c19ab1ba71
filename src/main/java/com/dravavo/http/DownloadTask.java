/*
 * Runs on a worker thread. It downloads one URL with GET into the image cache folder, under a name
 * derived from the URL, and waits for the result. When the status is 2xx it decodes the saved
 * file. It then posts the outcome to the main looper, so the callback can touch views.
 */
package com.dravavo.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dravavo.device.ImageLoader;

import java.io.File;

/**
 * Downloads one image into CacheManager's folder, decodes it and answers on the main thread.
 */
public class DownloadTask implements Runnable {
    private final String url;
    private final HttpCallback callback;

    public DownloadTask(String url, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        String dir = CacheManager.getInstance().getCacheDir();
        String fileName = UrlHashUtils.getFileName(url);
        HttpRequest request = new HttpRequest.Builder(url).setMethod(AlxHttpMethod.GET).setDownloadDir(dir).build();
        HttpTask task = new HttpTask(request, null);
        task.setFileName(fileName);
        final AlxHttpResponse response = task.execute();
        // Decoding happens here, off the main thread. Whatever decodeFile returns is passed to
        // onHttpSuccess without a check.
        final Bitmap bitmap = response.isOk() ? ImageLoader.decodeFile(new File(dir + fileName)) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.isOk()) {
                    callback.onHttpSuccess(url, bitmap);
                } else {
                    // The code is -1 when no HTTP answer came or the download was cancelled. The
                    // message is then the status text, the exception text or "canceled".
                    callback.onHttpError(url, response.responseCode, response.responseMsg);
                }
            }
        });
    }
}
