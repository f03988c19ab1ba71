/*
 * Sends blocking HTTP requests through HttpURLConnection with 10-second timeouts, adding a
 * User-Agent from CacheDirs when a context is given. postJson and load both go through request,
 * which returns the body as UTF-8 text, "" for 204, or null for any other status or error. Android
 * rejects network calls on the main thread, so callers run these on a worker thread, as
 * BaseAd.reportUrls does through TaskExecutor.
 */
package com.dravavo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravavo.device.AlxLog;
import com.dravavo.device.CacheDirs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the SDK: the bid request, tracking URLs and VAST documents.
 */
public class AlxUrlLoader {
    private static final String TAG = "AlxUrlLoader";

    /**
     * Returns false when there is no ConnectivityManager, no active network, or an active network
     * that is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns the answer body, "" for 204 (no fill), or null when the request fails.
     */
    public static String postJson(Context context, String url, String json) {
        return request(context, url, "POST", json);
    }

    /**
     * GET; returns the body of a 200 answer, else null.
     */
    public static String load(Context context, String url) {
        return request(context, url, "GET", null);
    }

    private static String request(Context context, String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            // With a null context, HttpURLConnection sends its own default agent.
            if (context != null) {
                conn.setRequestProperty("User-Agent", CacheDirs.getUserAgent(context));
            }
            // Only POST bodies enable output. The body has to be written before getResponseCode,
            // which sends the request.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            // 204 is tested before 200, so no fill gives "" while codes such as 201 or 404 give
            // null.
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return "";
            }
            if (code != HttpURLConnection.HTTP_OK) {
                AlxLog.e(TAG, method + " " + url + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Every exception, including timeouts and unknown hosts, is logged and returned as
            // null, the same result as a non-200 status.
            AlxLog.e(TAG, method + " " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
