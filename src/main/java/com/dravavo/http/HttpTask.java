/*
 * Opens one HttpURLConnection with 10-second connect and read timeouts, sets the method and an
 * optional User-Agent, and copies the body in 8 KB chunks to a file or to memory. A non-2xx status
 * keeps its code, while exceptions and cancellation leave the code at -1. When the request has a
 * download dir, setFileName has to be called before execute.
 */
package com.dravavo.http;

import android.text.TextUtils;

import com.dravavo.device.AlxLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HttpRequest on the calling thread. When the request has a download dir, a successful
 * body is saved to downloadDir + fileName; otherwise it is returned as text in responseMsg.
 */
public class HttpTask {
    private static final String TAG = "HttpTask";
    private HttpRequest request;
    private String fileName;
    /**
     * volatile so that a cancel from another thread is seen by the read loop.
     */
    private volatile boolean canceled = false;

    /**
     * The result comes back from execute(); the callers pass no callback.
     */
    public HttpTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Stops a download in progress: execute() then ends without success.
     */
    public void cancel() {
        canceled = true;
    }

    public AlxHttpResponse execute() {
        AlxHttpResponse response = new AlxHttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(request.method.name());
            if (!TextUtils.isEmpty(request.userAgent)) {
                conn.setRequestProperty("User-Agent", request.userAgent);
            }
            // Blocks until the status line arrives, bounded by the timeouts. A non-2xx answer
            // returns with that code and no body read.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                response.responseCode = code;
                response.responseMsg = conn.getResponseMessage();
                return response;
            }
            InputStream in = conn.getInputStream();
            OutputStream out;
            File file = null;
            // The file is created before any byte is read, overwriting an earlier file of the same
            // name. A download that fails or is cancelled can therefore leave a partial file at
            // that path.
            if (request.downloadDir != null) {
                file = new File(request.downloadDir + fileName);
                out = new FileOutputStream(file);
            } else {
                out = new ByteArrayOutputStream();
            }
            byte[] buffer = new byte[8192];
            int len;
            // canceled is checked before each read, so a cancel takes effect after at most one
            // more 8 KB chunk, or once a blocked read returns.
            while (!canceled && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // A cancelled run returns code -1 with "canceled", so isOk is false even though the
            // server answered 2xx.
            if (canceled) {
                response.responseMsg = "canceled";
                return response;
            }
            response.responseCode = code;
            // For a download, responseMsg is the saved path: a dir of "/cache/alx_image/" and name
            // "a.png" give "/cache/alx_image/a.png". Otherwise it is the body decoded as UTF-8.
            response.responseMsg = file != null ? file.getPath() : ((ByteArrayOutputStream) out).toString("UTF-8");
        } catch (Exception e) {
            AlxLog.error(TAG, request.url + " " + e.getMessage());
            // Timeouts, bad URLs and I/O errors end here with code -1. getMessage can be null for
            // some exceptions.
            response.responseMsg = e.getMessage();
        } finally {
            // The connection is released on every path, including early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
