/*
 * Loads and shows one video ad. setVideoAdListener sends a type-2004 request, then works on the
 * request thread: it parses the answer, which stores vastXml through parseExtension, parses that
 * VAST with VastParser and hands it to VastVideoLoader. Each step that fails reports a code to the
 * listener and stops. On success, videoData and loaded are set. show then registers the listener
 * with AlxVideoAdActivity under the video id and starts it with videoData as an extra.
 */
package com.dravavo.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravavo.base.AdCallback;
import com.dravavo.base.BaseAd;
import com.dravavo.base.DravaVoItemBean;
import com.dravavo.base.DravaVoParams;
import com.dravavo.base.DravaVoRequest;
import com.dravavo.base.DravaVoResponse;
import com.dravavo.mode.video.VastParser;
import com.dravavo.mode.video.VastVideoLoader;
import com.dravavo.view.video.AlxVideoAdActivity;
import com.dravavo.view.video.AlxVideoRealData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video ad: setVideoAdListener sends the request, reads the VAST answer and caches the video;
 * show opens AlxVideoAdActivity. Listener load callbacks come from the request thread.
 */
public class InterstitialAd extends BaseAd {
    private final Context context;
    private final String placementId;
    private final int width;
    private final int height;
    private final boolean rewarded;
    private VideoAdListener listener;
    /**
     * parseExtension sets this during parseResponse, and VastParser reads it in the same onSuccess
     * call.
     */
    private String vastXml;
    private AlxVideoRealData videoData;
    /**
     * Written on the request thread and read by isReady on the caller's thread, hence volatile.
     */
    private volatile boolean loaded = false;

    private InterstitialAd(Builder builder) {
        context = builder.context;
        placementId = builder.placementId;
        width = builder.width;
        height = builder.height;
        rewarded = builder.rewarded;
    }

    /**
     * Every call stores the listener and starts a new request, so calling it twice loads twice.
     * Errors: 1103 for bad JSON or no fill, 1106 when the VAST has no inline ad, or the loader's
     * own code.
     */
    public void setVideoAdListener(VideoAdListener videoAdListener) {
        listener = videoAdListener;
        // 2004 is the video ad type, next to banner 2002 and native 2003.
        DravaVoRequest request = new DravaVoRequest(context, placementId, 2004);
        // The last argument is true only when height exceeds width. For example, 720x1280 gives
        // true, while 1280x720 and the 0x0 default give false.
        String json = DravaVoParams.getParams(DravaVoParams.getVideoParams(placementId, width, height, rewarded, height > width));
        AlxLog.debug(TAG, "video request json:" + json);
        request.setRequestJson(json);
        request.requestAd(new AdCallback() {
            @Override
            public void onSuccess(DravaVoResponse dravaVoResponse) {
                DravaVoResponse response;
                try {
                    // The body is parsed again here with parseItem true, which runs parseExtension
                    // and fills vastXml as a side effect.
                    response = parseResponse(dravaVoResponse.json, true);
                } catch (JSONException e) {
                    notifyError(1103, "Parse ad error : " + dravaVoResponse.json);
                    return;
                }
                // Any code other than 1000, or a 1000 without a data object, is reported as 1103
                // with the server's message.
                if (response.code != 1000 || response.item == null) {
                    notifyError(1103, "error:" + response.msg);
                    return;
                }
                VastParser parser = new VastParser(context, vastXml);
                parser.parse();
                if (parser.getInlineAd() == null) {
                    notifyError(1106, "Parse Vast Xml error");
                    return;
                }
                VastVideoLoader loader = new VastVideoLoader(context);
                // The error message is checked right after load returns. A non-null message means
                // failure, and the loader's code is passed on unchanged.
                loader.load(parser, response.item);
                if (loader.getErrorMessage() != null) {
                    notifyError(loader.getErrorCode(), loader.getErrorMessage());
                    return;
                }
                // videoData is written before the volatile loaded flag, so a thread that sees
                // isReady return true also sees videoData.
                videoData = loader.getVideoData();
                loaded = true;
                if (listener != null) {
                    listener.onVideoAdLoaded();
                }
            }

            @Override
            public void onFailure(DravaVoResponse response, int errorCode, String errorMsg) {
                notifyError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The listener runs on whichever thread reports the error, here the request thread.
     */
    private void notifyError(int code, String msg) {
        AlxLog.error(TAG, "video ad load error:" + code + " " + msg);
        if (listener != null) {
            listener.onVideoAdLoaderError(code, msg);
        }
    }

    @Override
    protected void parseExtension(DravaVoItemBean itemBean, JSONObject ad) throws JSONException {
        vastXml = ad.getJSONObject("video_ad").getString("vast_xml");
    }

    public boolean isReady() {
        return loaded;
    }

    /**
     * Does nothing until a load has succeeded. The listener is registered under the video id so
     * that AlxVideoAdActivity can find it once the Intent starts the activity.
     */
    public void show(Activity activity, boolean isReward, String tag) {
        if (videoData == null) {
            return;
        }
        AlxVideoAdActivity.registerListener(videoData.id, listener);
        if (!TextUtils.isEmpty(tag)) {
            AlxVideoAdActivity.setTag(tag);
        }
        Intent intent = new Intent(activity, AlxVideoAdActivity.class);
        intent.putExtra("videoData", videoData);
        intent.putExtra("isReward", isReward);
        activity.startActivity(intent);
    }

    /**
     * Clears the load state, so isReady returns false and show does nothing. A listener that show
     * already registered with AlxVideoAdActivity is not removed here.
     */
    public void destroy() {
        loaded = false;
        videoData = null;
        listener = null;
    }

    /**
     * Width and height default to 0 and rewarded to false until they are set.
     */
    public static class Builder {
        private final Context context;
        private final String placementId;
        private int width;
        private int height;
        private boolean rewarded;
        private String adType;

        public Builder(Context context, String placementId) {
            this.context = context;
            this.placementId = placementId;
        }

        public Builder setAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRewarded(boolean rewarded) {
            this.rewarded = rewarded;
            return this;
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public InterstitialAd build() {
            return new InterstitialAd(this);
        }
    }
}
