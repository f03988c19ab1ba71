/*
 * Carries one video ad between screens as a Parcelable: text and URL fields, tracking URL lists
 * per playback event, and progress trackers. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, because a Parcel holds values without names. A field added to
 * one side but not the other, or moved, shifts every later value. Null strings and null lists come
 * back as null after the round trip. Tests fetch it from an intent under the key "videoData" and
 * put an edited copy back.
 */
package com.dravavo.view.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A loaded video ad as VastVideoLoader fills it and AlxVideoAdActivity shows it.
 */
public class AlxVideoRealData implements Parcelable {
    /**
     * VideoHost finds the cached video file by appending this id to the video cache directory, so
     * the id names that file.
     */
    public String id;
    public String title;
    public String desc;
    /**
     * Width, height and duration are kept as text, not as numbers.
     */
    public String width;
    public String height;
    public String duration;
    public String deepLink;
    public String videoUrl;
    public String iconUrl;
    public String iconPath;
    public String landImageUrl;
    public String landImagePath;
    /**
     * The tests set this to a PNG encoded as Base64 text, or to null, before the screen opens.
     */
    public String coverImage;
    public String companionClickThroughUrl;
    public String companionClickTrackingUrl;
    /**
     * Each list holds the URLs of one tracking event; any list may be null or empty.
     */
    public List<String> clickUrls;
    public List<String> impressionUrls;
    public List<String> clickTrackingUrls;
    public List<String> errorUrls;
    public List<String> startUrls;
    public List<String> firstQuartileUrls;
    public List<String> midpointUrls;
    public List<String> thirdQuartileUrls;
    public List<String> completeUrls;
    public List<String> muteUrls;
    public List<String> unmuteUrls;
    public List<String> pauseUrls;
    public List<String> resumeUrls;
    /**
     * One entry per progress offset, each with its own URL list.
     */
    public List<ProgressReportData> progressList;

    public AlxVideoRealData() {
    }

    /**
     * The read order must stay identical to writeToParcel: strings first, then string lists, then
     * the typed progress list.
     */
    protected AlxVideoRealData(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        width = in.readString();
        height = in.readString();
        duration = in.readString();
        deepLink = in.readString();
        videoUrl = in.readString();
        iconUrl = in.readString();
        iconPath = in.readString();
        landImageUrl = in.readString();
        landImagePath = in.readString();
        coverImage = in.readString();
        companionClickThroughUrl = in.readString();
        companionClickTrackingUrl = in.readString();
        clickUrls = in.createStringArrayList();
        impressionUrls = in.createStringArrayList();
        clickTrackingUrls = in.createStringArrayList();
        errorUrls = in.createStringArrayList();
        startUrls = in.createStringArrayList();
        firstQuartileUrls = in.createStringArrayList();
        midpointUrls = in.createStringArrayList();
        thirdQuartileUrls = in.createStringArrayList();
        completeUrls = in.createStringArrayList();
        muteUrls = in.createStringArrayList();
        unmuteUrls = in.createStringArrayList();
        pauseUrls = in.createStringArrayList();
        resumeUrls = in.createStringArrayList();
        // Uses the nested CREATOR, so each entry is rebuilt through ProgressReportData's own
        // Parcel constructor.
        progressList = in.createTypedArrayList(ProgressReportData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(duration);
        dest.writeString(deepLink);
        dest.writeString(videoUrl);
        dest.writeString(iconUrl);
        dest.writeString(iconPath);
        dest.writeString(landImageUrl);
        dest.writeString(landImagePath);
        dest.writeString(coverImage);
        dest.writeString(companionClickThroughUrl);
        dest.writeString(companionClickTrackingUrl);
        dest.writeStringList(clickUrls);
        dest.writeStringList(impressionUrls);
        dest.writeStringList(clickTrackingUrls);
        dest.writeStringList(errorUrls);
        dest.writeStringList(startUrls);
        dest.writeStringList(firstQuartileUrls);
        dest.writeStringList(midpointUrls);
        dest.writeStringList(thirdQuartileUrls);
        dest.writeStringList(completeUrls);
        dest.writeStringList(muteUrls);
        dest.writeStringList(unmuteUrls);
        dest.writeStringList(pauseUrls);
        dest.writeStringList(resumeUrls);
        // Writes a count and then each entry through its own writeToParcel, which
        // createTypedArrayList reads back in the constructor.
        dest.writeTypedList(progressList);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    /**
     * Parcel and Intent readers look up this static field by name to rebuild the object, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<AlxVideoRealData> CREATOR = new Creator<AlxVideoRealData>() {
        @Override
        public AlxVideoRealData createFromParcel(Parcel in) {
            return new AlxVideoRealData(in);
        }

        @Override
        public AlxVideoRealData[] newArray(int size) {
            return new AlxVideoRealData[size];
        }
    };

    /**
     * The progress tracking URLs of one offset (in seconds).
     */
    public static class ProgressReportData implements Parcelable {
        /**
         * Offset in seconds at which these URLs apply.
         */
        public int offset;
        public List<String> urls;

        public ProgressReportData() {
        }

        /**
         * Reads offset and then urls, the same order writeToParcel uses.
         */
        protected ProgressReportData(Parcel in) {
            offset = in.readInt();
            urls = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(offset);
            dest.writeStringList(urls);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ProgressReportData> CREATOR = new Creator<ProgressReportData>() {
            @Override
            public ProgressReportData createFromParcel(Parcel in) {
                return new ProgressReportData(in);
            }

            @Override
            public ProgressReportData[] newArray(int size) {
                return new ProgressReportData[size];
            }
        };
    }
}
