package com.dravavo.http;

import com.dravavo.util.FileNameUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL text helpers.
 */
public class UrlHashUtils {

    public static String encode(String text) throws UnsupportedEncodingException {
        // This is form encoding, so spaces become + rather than %20.
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * Cache file name of a URL: the same name the VAST loader caches its files under.
     */
    public static String getFileName(String url) {
        return FileNameUtil.fromUrl(url);
    }
}
