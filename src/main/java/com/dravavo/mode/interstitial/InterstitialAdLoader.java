/*
 * Loads one interstitial ad and turns the server reply into an AlxInterstitialNewRealData that
 * callers read through getData. The constructor only builds the request; the network call starts
 * when setListener runs. On success the JSON goes through parseResponse, which calls back into
 * parseExtension to fill item.interstitialAd, and then into handleResponse. handleResponse picks
 * an image or a VAST video creative, downloads the image and icon or resolves the video, and then
 * reports loaded or failed to the listener. The shared fields response, realData, errorCode,
 * errorMessage and loaded are written along this path in that order.
 */
package com.dravavo.mode.interstitial;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.dravavo.base.DravaVoItemBean;
import com.dravavo.base.DravaVoResponse;
import com.dravavo.base.AlxInterstitialNewAdBean;
import com.dravavo.base.AdCallback;
import com.dravavo.base.DravaVoParams;
import com.dravavo.base.DravaVoRequest;
import com.dravavo.base.BaseAd;
import com.dravavo.device.AlxLog;
import com.dravavo.device.CacheDirs;
import com.dravavo.device.InterstitialAdListener;
import com.dravavo.http.AlxHttpMethod;
import com.dravavo.http.AlxHttpResponse;
import com.dravavo.http.HttpRequest;
import com.dravavo.http.HttpTask;
import com.dravavo.mode.video.VastParser;
import com.dravavo.mode.video.VastVideoLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdLoader extends BaseAd {
    Context context;
    DravaVoRequest request;
    /**
     * Assigned only in onSuccess, after the reply code is 1000 and item is non-null;
     * handleResponse and parseAsset read it afterwards.
     */
    DravaVoResponse response = null;
    /**
     * Recreated on each handleResponse that gets past the no-fill checks, so getData returns null
     * until then.
     */
    private AlxInterstitialNewRealData realData;
    public InterstitialAdListener listener;
    /**
     * Volatile so that isLoaded, called from another thread, sees the write made at the end of
     * handleResponse.
     */
    volatile boolean loaded = false;

    /**
     * Result of the latest parseAsset call, read only by the video branch of handleResponse.
     */
    private int errorCode;
    private String errorMessage;

    /**
     * Builds the request only; nothing is fetched until setListener is called.
     */
    public InterstitialAdLoader(Context context, String placementId) {
        init(context, placementId);
    }

    /**
     * Null-checks the listener so that failures reported before or without a listener are dropped
     * silently.
     */
    private void notifyLoadFail(final int code, final String msg) {
        if (listener != null) {
            listener.onInterstitialAdLoadFail(code, msg);
        }
    }

    private void init(Context context, String placementId) {
        Objects.requireNonNull(context, "context is a null object");
        this.context = context;
        loaded = false;
        // Portrait keeps 720x1280; any other orientation swaps to 1280x720, so a landscape device
        // asks for a 1280-wide, 720-high creative.
        int width = 720;
        int height = 1280;
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            AlxLog.i(TAG, "竖屏播放");
        } else {
            width = 1280;
            height = 720;
            AlxLog.i(TAG, "横屏播放");
        }
        request = new DravaVoRequest(context, placementId, 2003);
        String jsonStr = DravaVoParams.getParams(DravaVoParams.getInterstitialNewParams(placementId, width, height));
        AlxLog.i(TAG, "AlxInterstitialNewAD width :" + width + " height: " + height);
        AlxLog.i(TAG, "AlxInterstitialNewAD request json:" + jsonStr);
        // The request JSON must be in place before setListener calls requestAd.
        request.setRequestJson(jsonStr);
    }

    /**
     * parse vast xml
     */
    private void parseAsset(AlxInterstitialNewAdBean.AlxAssetsBean assetsBean) {
        // Reset on each call so that an earlier asset's failure is not reported for this one.
        errorCode = 0;
        errorMessage = null;
        VastParser vastParser = new VastParser(context, assetsBean.vastTag);
        vastParser.parse();
        // A VAST document with no inline ad yields code 1106, and videoData stays unset.
        if (vastParser.getInlineAd() == null) {
            errorCode = 1106;
            errorMessage = "Parse Vast Xml error";
            return;
        }
        VastVideoLoader vastLoader = new VastVideoLoader(context);
        // handleResponse has already checked that response and item are non-null.
        vastLoader.load(vastParser, response.item);
        String errMsg = vastLoader.getErrorMessage();
        // A non-null message from the loader marks failure; only on success is videoData stored,
        // so the video branch of handleResponse can test it for null.
        if (errMsg != null) {
            errorCode = vastLoader.getErrorCode();
            errorMessage = errMsg;
        } else {
            realData.videoData = vastLoader.getVideoData();
        }
    }

    /**
     * Returns early through notifyLoadFail on no fill; otherwise it finishes with either a failure
     * callback or loaded set to true followed by onInterstitialAdLoaded.
     */
    private void handleResponse() {
        if (response == null || response.item == null
                || response.item.interstitialAd == null) {
            notifyLoadFail(1106, "error:No fill, null response!");
            return;
        }
        if (response.item.interstitialAd == null || response.item.interstitialAd.assets == null
                || response.item.interstitialAd.assets.isEmpty()) {
            notifyLoadFail(1106, "error:No fill");
            return;
        }
        AlxInterstitialNewAdBean adm = response.item.interstitialAd;
        realData = new AlxInterstitialNewRealData();
        realData.id = response.id;
        realData.adId = response.item.adId;
        realData.clickUrl = adm.targetUrl;
        realData.impTrackers = adm.impTrackers;
        realData.clickTrackers = adm.clickTrackers;
        //默认是图片
        realData.creativeType = 1;

        // Assets are merged in order, so a later non-empty title or data value overwrites an
        // earlier one; with titles "A" then "B", the title becomes "B".
        for (AlxInterstitialNewAdBean.AlxAssetsBean assetsBean : adm.assets) {
            if (!TextUtils.isEmpty(assetsBean.title)) {
                realData.title = assetsBean.title;
            }
            if (!TextUtils.isEmpty(assetsBean.dataValue)) {
                realData.desc = assetsBean.dataValue;
            }
            // Asset id 2 supplies the icon and asset id 3 the main image with its size; other ids
            // add only title, text or video.
            if (assetsBean.id == 2) {
                realData.iconUrl = assetsBean.url;
            } else if (assetsBean.id == 3) {
                realData.imageUrl = assetsBean.url;
                realData.imageWidth = assetsBean.width;
                realData.imageHeight = assetsBean.height;
            }

            // Any asset with a VAST tag switches the whole ad to video (type 2), even if an image
            // asset is present too.
            if (!TextUtils.isEmpty(assetsBean.vastTag)) {
                //video
                realData.creativeType = 2;
                parseAsset(assetsBean);
            }
        }
        // Image ads need an image URL. A failed download does not fail the load; it just leaves
        // imageContent or iconContent unset.
        if (realData.creativeType == 1) {
            if (TextUtils.isEmpty(realData.imageUrl)) {
                listener.onInterstitialAdLoadFail(1102, "error:No fill, null response!");
                return;
            }
            String userAgent = CacheDirs.getUserAgent(context);
            HttpRequest imageRequest = new HttpRequest.Builder(realData.imageUrl).setMethod(AlxHttpMethod.GET).setUserAgent(userAgent).build();
            // execute returns the response directly, so this method waits for both downloads
            // before it reports the ad as loaded.
            AlxHttpResponse imageResponse = new HttpTask(imageRequest, null).execute();
            if (imageResponse.isOk() && !TextUtils.isEmpty(imageResponse.responseMsg)) {
                realData.imageContent = imageResponse.responseMsg;
            }
            if (!TextUtils.isEmpty(realData.iconUrl)) {
                //icon
                HttpRequest iconRequest = new HttpRequest.Builder(realData.iconUrl).setMethod(AlxHttpMethod.GET).setUserAgent(userAgent).build();
                AlxHttpResponse iconResponse = new HttpTask(iconRequest, null).execute();
                if (iconResponse.isOk() && !TextUtils.isEmpty(iconResponse.responseMsg)) {
                    realData.iconContent = iconResponse.responseMsg;
                }
            }
        } else if (realData.creativeType == 2) {
            // Video ads fail unless some VAST asset produced videoData. The error from the last
            // parseAsset call is reported when there is one, otherwise code 1102.
            if (realData.videoData == null) {
                String msg;
                int code;
                if (!TextUtils.isEmpty(errorMessage)) {
                    msg = errorMessage;
                    code = errorCode;
                } else {
                    msg = "error: No fill, null response!";
                    code = 1102;
                }
                listener.onInterstitialAdLoadFail(code, msg);
                return;
            }
        }
        // Set before the callback, so isLoaded already returns true inside onInterstitialAdLoaded.
        loaded = true;
        if (listener != null) {
            listener.onInterstitialAdLoaded();
        }
    }

    public AlxInterstitialNewRealData getData() {
        return realData;
    }

    /**
     * Reads the ad from ext's "native_ad" object; getJSONObject throws JSONException when that key
     * is missing. When "assets" is absent or empty, adm.assets is never assigned, and
     * handleResponse then reports no fill.
     */
    @Override
    protected void parseExtension(DravaVoItemBean itemBean, JSONObject ext) throws JSONException {
        AlxInterstitialNewAdBean adm = new AlxInterstitialNewAdBean();
        JSONObject json = ext.getJSONObject("native_ad");
        adm.targetUrl = json.optString("target_url", null);
        adm.impTrackers = jsonArrayToList(json.optJSONArray("imptrackers"));
        adm.clickTrackers = jsonArrayToList(json.optJSONArray("clicktrackers"));
        JSONArray assets = json.optJSONArray("assets");
        if (assets != null && assets.length() > 0) {
            List<AlxInterstitialNewAdBean.AlxAssetsBean> assetsBeans = new ArrayList<>();
            for (int i = 0; i < assets.length(); i++) {
                AlxInterstitialNewAdBean.AlxAssetsBean assetsBean = new AlxInterstitialNewAdBean.AlxAssetsBean();
                JSONObject obj = assets.optJSONObject(i);
                // Missing numeric fields default to -1, which matches neither the icon id 2 nor
                // the image id 3.
                assetsBean.id = obj.optInt("id", -1);
                assetsBean.required = obj.optInt("required", -1);
                JSONObject imgObj = obj.optJSONObject("img");
                if (imgObj != null) {
                    assetsBean.width = imgObj.optInt("width", -1);
                    assetsBean.height = imgObj.optInt("height", -1);
                    assetsBean.url = imgObj.optString("url", null);
                }

                JSONObject textObj = obj.optJSONObject("title");
                if (textObj != null) {
                    assetsBean.title = textObj.optString("title", null);
                }
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj != null) {
                    assetsBean.dataValue = dataObj.optString("value", null);
                }
                JSONObject videoObj = obj.optJSONObject("video");
                if (videoObj != null) {
                    assetsBean.vastTag = videoObj.optString("vasttag", null);
                }
                assetsBeans.add(assetsBean);
            }
            adm.assets = assetsBeans;
        }
        itemBean.interstitialAd = adm;
    }

    /**
     * Also sends the ad request, so each call starts a new load and replaces the listener that
     * later callbacks reach.
     */
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
        request.requestAd(new AdCallback() {
            @Override
            public void onSuccess(DravaVoResponse adResponse) {
                AlxLog.i(TAG, "begin onAdLoaded");
                // Parse and handling errors are caught by the inner block with code 1103; the
                // outer block with 1105 catches anything thrown outside it.
                try {
                    if (adResponse == null) {
                        notifyLoadFail(1102, "error:No fill, null response!");
                        return;
                    }

                    if (TextUtils.isEmpty(adResponse.json)) {
                        notifyLoadFail(1102, "error:Server error, json is null!");
                        return;
                    }
                    try {
                        DravaVoResponse response = parseResponse(adResponse.json, true);
                        // Only reply code 1000 with a non-null item counts as a fill; anything
                        // else reports the server's msg under code 1103.
                        if (response.code != 1000 || response.item == null) {
                            notifyLoadFail(1103, "error:" + response.msg);
                            return;
                        }
                        response.requestId = adResponse.requestId;
                        InterstitialAdLoader.this.response = response;
                        handleResponse();
                    } catch (Exception e) {
                        AlxLog.e(TAG, e.getMessage());
                        notifyLoadFail(1103, "Parse ad error : " + e.getMessage());
                    }
                } catch (Exception e) {
                    AlxLog.e(TAG, e.getMessage());
                    notifyLoadFail(1105, "error:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(DravaVoResponse adResponse, int errorCode, String errorMsg) {
                notifyLoadFail(errorCode, errorMsg);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

}
