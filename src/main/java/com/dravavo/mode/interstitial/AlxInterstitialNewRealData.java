/*
 * Carries one ready native interstitial across an Intent by implementing Parcelable. writeToParcel
 * and the Parcel constructor handle the same eighteen fields in the same order: strings, ints, two
 * string lists and a nested AlxVideoRealData. A field added to one method must go at the same
 * position in the other, or every later field reads the wrong bytes. CREATOR is what Android calls
 * to rebuild the object on the receiving side.
 */
package com.dravavo.mode.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravavo.view.video.AlxVideoRealData;

import java.util.List;

/**
 * One loaded native interstitial, handed to AlxInterstitialAdActivity as the "data" extra.
 */
public class AlxInterstitialNewRealData implements Parcelable {
    public String id;
    public String adId;
    public List<String> impTrackers;
    public List<String> clickTrackers;
    /**
     * 1 image, 2 video.
     */
    public int creativeType;
    public String title;
    public String desc;
    public String iconUrl;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String imagePath;
    public String iconPath;
    public String clickUrl;
    public String deeplink;
    public AlxVideoRealData videoData;
    public String imageContent;
    public String iconContent;

    /**
     * Used when building the data in code. Fields start as null or 0.
     */
    public AlxInterstitialNewRealData() {
    }

    protected AlxInterstitialNewRealData(Parcel in) {
        id = in.readString();
        adId = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so a null list
        // comes back as null.
        impTrackers = in.createStringArrayList();
        clickTrackers = in.createStringArrayList();
        creativeType = in.readInt();
        title = in.readString();
        desc = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        imagePath = in.readString();
        iconPath = in.readString();
        clickUrl = in.readString();
        deeplink = in.readString();
        // The class loader of AlxVideoRealData is passed so the nested object's class can be
        // found. A null videoData is written and read back as null.
        videoData = in.readParcelable(AlxVideoRealData.class.getClassLoader());
        imageContent = in.readString();
        iconContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(adId);
        dest.writeStringList(impTrackers);
        dest.writeStringList(clickTrackers);
        dest.writeInt(creativeType);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(imagePath);
        dest.writeString(iconPath);
        dest.writeString(clickUrl);
        dest.writeString(deeplink);
        // flags are passed on to the nested object's writeToParcel.
        dest.writeParcelable(videoData, flags);
        dest.writeString(imageContent);
        dest.writeString(iconContent);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<AlxInterstitialNewRealData> CREATOR = new Creator<AlxInterstitialNewRealData>() {
        @Override
        public AlxInterstitialNewRealData createFromParcel(Parcel in) {
            return new AlxInterstitialNewRealData(in);
        }

        @Override
        public AlxInterstitialNewRealData[] newArray(int size) {
            return new AlxInterstitialNewRealData[size];
        }
    };
}
