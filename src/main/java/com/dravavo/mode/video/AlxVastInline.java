/*
 * Holds the contents of a parsed VAST inline ad as plain public fields, with nested static classes
 * that mirror the VAST element tree. Creatives sit in adList, each an InlineCreative whose
 * createAdType says which of its linear, companion or non-linear parts applies. Extension data
 * sits in extensions. Most nested holders are created when their parent is constructed, so readers
 * of a fresh object find empty objects rather than null. The only logic is two string tests: one
 * classifies a media file as video, the other accepts static content as an image by its URL.
 */
package com.dravavo.mode.video;

import java.util.ArrayList;
import java.util.List;

public class AlxVastInline {
    public String vastVersion;
    public String adId;
    public String adSystem;
    public String adTitle;
    public String description;
    public String advertiser;
    public String impressionUrl;
    public String errorUrl;
    public String clickUrl;
    /**
     * List form of the impression URLs, kept beside the single impressionUrl field; both start
     * empty or null.
     */
    public List<String> impressions = new ArrayList<>();
    public AdList adList = new AdList();
    /**
     * Despite the type name, this is the list of InlineExtension entries, not of media files.
     */
    public MediaList extensions = new MediaList();

    public static class Impression {
        public String url;
    }


    public static class Text {
        public String text;
    }

    public static class Resource {
        public String url;
    }

    public static class HtmlResource {
        public String content;
    }


    /**
     * Every attribute is kept as raw text, so width, height and bitrate need parsing by whoever
     * uses them.
     */
    public static class InlineMediaFile {
        public String id;
        public String delivery; // 投递方式
        public String type;
        public String width;
        public String height;
        public String bitrate;
        public String scalable;
        public String maintainAspectRatio;
        public String url;

        /**
         * Case-insensitive substring test on the MIME type. "video/MP4" lowercases to "video/mp4"
         * and contains "mp4", so it returns true; a null type returns false.
         */
        public boolean isVideo() {
            if (type == null) {
                return false;
            }
            String lowerType = type.toLowerCase();
            return lowerType.contains("mp4") || lowerType.contains("3gp") || lowerType.contains("webm")
                    || lowerType.contains("mkv") || lowerType.contains("ts");
        }
    }

    public static class InlineTracking {
        public String vendor;
        public String resource;
        public String parameters;
    }

    /**
     * offset is kept as text exactly as read, alongside the event name and URL.
     */
    public static class Tracking {
        public String event; // 事件类型
        public String url;   // 上报链接
        public String offset;
    }

    public static class Extensions {
        public Extensions() {
            new ArrayList<>();
        }
    }

    public static class ClickTracking {
        public String id;
        public String url;
    }

    public static class ClickInfo {
        public String id;
        public String url;
    }

    public static class StaticResource {
        public String content;
        public String url;  // 资源链接
        public String creativeType;

        public String getUrl() {
            return url;
        }

        /**
         * Returns content only when the lowercased URL contains one of the listed image
         * extensions. A URL ending ".PNG" lowercases to ".png" and passes; a null URL or one
         * without a listed extension returns null, whatever content holds.
         */
        public String getImageContent() {
            if (url == null) {
                return null;
            }
            String lowerCaseUrl = url.toLowerCase();
            if (lowerCaseUrl.contains("png") || lowerCaseUrl.contains("jpg")
                    || lowerCaseUrl.contains("gif") || lowerCaseUrl.contains("jpeg")
                    || lowerCaseUrl.contains("webp") || lowerCaseUrl.contains("heif")
                    || lowerCaseUrl.contains("bmp")) {
                return content;
            }
            return null;
        }
    }

    public static class TrackingEvent {
        public String event; // 事件类型
        public String url;   // 上报链接
    }

    public static class AltText {
        public String text;
    }


    public static class VastAd {
        public String id;
        public String sequence;

        public Tracking creative = new Tracking();
        public Impression impression = new Impression();
    }

    public static class Verifications {
        public List<InlineTracking> verifications = new ArrayList<>();
    }

    public static class Extras {
        public List<InlineClickTracking> extensions = new ArrayList<>();
        public List<InlineClickThrough> errors = new ArrayList<>();
    }

    public static class InlineClickTracking {
        public String text;
    }

    public static class InlineClickThrough {
        public String url;
    }

    /**
     * All nested holders are created up front, so fields such as staticResource.url can be read
     * without a null check and are simply null when unset.
     */
    public static class InlineCompanion {
        public String id;
        public String duration;
        public String skipOffset;
        public String width;
        public String height;
        public String assetWidth;
        public String assetHeight;

        public Text textFile = new Text();
        public Resource resource = new Resource();
        public HtmlResource htmlResource = new HtmlResource();
        public Resource iFrameResource = new Resource();
        public InlineClickThrough clickThrough = new InlineClickThrough();
        public ClickTracking clickTracking = new ClickTracking();
        public ClickInfo clickInfo = new ClickInfo();
        public StaticResource staticResource = new StaticResource();
    }

    public static class InlineNonLinear {
        public String id;
        public String width;
        public String height;
        public String type;
        public String scalable;
        public String maintainAspectRatio;

        public StaticResource staticResource = new StaticResource();
        public ClickTracking nonLinearClickTracking = new ClickTracking();
        public InlineClickThrough nonLinearClickThrough = new InlineClickThrough();
        public AltText altText = new AltText();
        public TrackingEvent trackingEvent = new TrackingEvent();
    }

    public static class InlineIcon {
        public String id;
        public String width;
        public String height;
        public Resource resource = new Resource();
        public Text text = new Text();
        public StaticResource staticResource = new StaticResource();
        public HtmlResource htmlResource = new HtmlResource();
        public Resource iFrameResource = new Resource();
    }

    public static class Icons {
        public List<InlineIcon> icons = new ArrayList<>();
    }

    public static class TrackingEvents {
        public List<Tracking> trackings = new ArrayList<>();
    }

    public static class VideoClicks {
        public List<ClickTracking> clickTrackings = new ArrayList<>();
        public List<InlineClickThrough> clickThroughs = new ArrayList<>();
    }

    public static class NonLinears {
        public List<InlineIcon> nonLinears = new ArrayList<>();
    }

    public static class InlineCompanions {
        public List<InlineCompanion> companions = new ArrayList<>();
    }

    public static class InlineNonLinearAds {
        public List<InlineNonLinear> nonLinears = new ArrayList<>();
    }

    /**
     * Tells which of InlineCreative's linear, companionAds or nonLinearAds fields describes the
     * creative.
     */
    public enum AlxCreateAdType {
        LINEAR, COMPANION, NON_LINEAR
    }

    /**
     * Groups a linear creative's media files, tracking events, clicks, icons and verifications,
     * each created empty with its owner.
     */
    public static class InlineLinear {
        public String id;
        public String duration;

        public MediaFiles mediaFileList = new MediaFiles();
        public TrackingEvents trackingEvents = new TrackingEvents();
        public VideoClicks videoClicks = new VideoClicks();
        public Icons icons = new Icons();
        public Verifications verifications = new Verifications();

        public Extras extras = new Extras();
        public NonLinears nonLinearList = new NonLinears();
    }

    public static class MediaFiles {
        public List<InlineMediaFile> files = new ArrayList<>();
    }

    /**
     * Each extension carries its own VastAd and ExtensionDetails, created empty with it.
     */
    public static class InlineExtension {
        public String type;
        public String url;
        public String content;
        public String country;
        public String bandwidth;
        public String bandwidthKbps;

        public VastAd vastContent = new VastAd();
        public ExtensionDetails details = new ExtensionDetails();

        public InlineExtension() {
            new Extensions();
        }
    }

    public static class ExtensionDetails {
        public String impressionId;
        public String creativeId;
        public ClearingPrice clearingPrice = new ClearingPrice();
        public ClickInfo identifier = new ClickInfo();
    }

    /**
     * Price and currency stay as text, with no numeric conversion in this class.
     */
    public static class ClearingPrice {
        public String value;
        public String currency;
    }

    /**
     * Unlike most holders here, linear, companionAds and nonLinearAds start null; readers should
     * check createAdType or test for null before use.
     */
    public static class InlineCreative {
        public String id;
        public String sequence;
        public String adId;

        public AlxCreateAdType createAdType;
        public InlineLinear linear;
        public InlineCompanions companionAds;
        public InlineNonLinearAds nonLinearAds;
    }

    /**
     * Ordered list of creatives; it starts empty, never null.
     */
    public static class AdList {
        public List<InlineCreative> items = new ArrayList<>();
    }

    /**
     * Ordered list of extensions; it starts empty, never null.
     */
    public static class MediaList {
        public List<InlineExtension> items = new ArrayList<>();
    }
}
