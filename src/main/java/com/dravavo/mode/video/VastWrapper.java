/*
 * Data model for one VAST wrapper document, filled by VastParser's wrapper handler: ad-level
 * strings, impression URLs and a list of creatives, each holding tracking events and click
 * trackings. Every collection and nested part is created with its owner, so the handler can append
 * without null checks.
 */
package com.dravavo.mode.video;

import java.util.ArrayList;
import java.util.List;

public class VastWrapper {
    public String version;
    public String adId;
    public String vastAdTagUri;
    public String adSystem;
    public String error;
    /**
     * Capacity 5 only presizes the list; more impressions still fit.
     */
    public List<String> impressions = new ArrayList<String>(5);
    public WrapperCreatives creatives = new WrapperCreatives();

    public static class WrapperClickTracking {
        public String url;
    }

    public static class WrapperVideoClicks {
        public List<WrapperClickTracking> clickTrackings = new ArrayList<WrapperClickTracking>(5);
    }

    public static class WrapperTracking {
        public String event;
        public String url;
        public String offset;
    }

    public static class WrapperTrackingEvents {
        public List<WrapperTracking> trackings = new ArrayList<WrapperTracking>(5);
    }

    public static class WrapperLinear {
        public WrapperTrackingEvents trackingEvents = new WrapperTrackingEvents();
        public WrapperVideoClicks videoClicks = new WrapperVideoClicks();
    }

    public static class WrapperCreative {
        /**
         * Created with each creative, so tracking appended for any creative lands here even
         * without a Linear element.
         */
        public WrapperLinear linear = new WrapperLinear();
    }

    public static class WrapperCreatives {
        public List<WrapperCreative> creatives = new ArrayList<WrapperCreative>(5);
    }
}
