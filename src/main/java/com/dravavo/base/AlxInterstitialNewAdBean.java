/*
 * Describes the native interstitial part of an ad answer: a landing URL, impression and click
 * tracker lists, and assets that each carry an id, a size, and text, a media URL or a VAST tag.
 */
package com.dravavo.base;

import java.util.List;

/**
 * The "native_ad" part of an answer, as InterstitialAdLoader.parseExtension reads it.
 */
public class AlxInterstitialNewAdBean {
    public String targetUrl;
    public List<String> impTrackers;
    public List<String> clickTrackers;
    public List<AlxAssetsBean> assets;

    public static class AlxAssetsBean {
        public int id;
        public int required;
        public int width;
        public int height;
        public String url;
        public String title;
        public String dataValue;
        public String vastTag;
    }
}
