package com.dravavo.base;

import java.util.List;

/**
 * The ad object of an answer; the ad type's own part is filled by the BaseAd hooks.
 */
public class DravaVoItemBean {
    public String adId;
    public String jumpUrl;
    /**
     * parseResponse sets this to "" when it is absent, while jumpUrl stays null.
     */
    public String deeplink;
    public BannerAdBean bannerAd;
    public AlxInterstitialNewAdBean interstitialAd;

    public static class BannerAdBean {
        public String htmlSnippet;
        public String imgUrl;
        public int width;
        public int height;
        public List<String> impTrackers;
        public List<String> clickTrackers;
        public String deeplink;
        public List<String> dlTrackers;
        public List<String> dlErrTrackers;
    }
}
