/*
 * Builds a banner ad request sized from the chosen DravaVoSize, sends it, turns the server's
 * "banner_ad" JSON into a bean and renders its HTML snippet into a WebView. The constructor sets
 * up the request, the context and a main-thread Handler. load stores the listener and gives the
 * request a BannerResponseHandler. On a usable response the handler stores it in the shared
 * response field and posts two tasks to the main thread in order: the loaded notice first, then
 * the rendered notice followed by the HTML load. Impression trackers fire when the HTML is loaded,
 * and click trackers fire only through reportClick.
 */
package com.dravavo.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dravavo.api.AlxBannerAD;
import com.dravavo.base.AdCallback;
import com.dravavo.base.DravaVoItemBean;
import com.dravavo.base.DravaVoParams;
import com.dravavo.base.DravaVoRequest;
import com.dravavo.base.DravaVoResponse;
import com.dravavo.base.BaseAd;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAd extends BaseAd {

    DravaVoRequest request;

    Handler mainHandler;

    Context context;

    /**
     * Stays null until a response parses with code 1000 and an item, so getResponse returns null
     * and both tracker reports do nothing before that.
     */
    DravaVoResponse response = null;

    public AlxBannerAdListener listener;

    public BannerAd(Context context, String slotId, AlxBannerAD.DravaVoSize adSize) {

        // Any size other than the two named ones, null included, keeps the 320x50 default;
        // SIZE_320_480, for example, gives width 320 and height 480.
        int width = 320, height = 50;
        if (adSize == AlxBannerAD.DravaVoSize.SIZE_300_250) {
            width = 300;
            height = 250;
        } else if (adSize == AlxBannerAD.DravaVoSize.SIZE_320_480) {
            width = 320;
            height = 480;
        }

        // The last argument is the closeType that getBannerParams receives.
        buildRequest(context, slotId, width, height, 1);
    }

    private void buildRequest(Context context, String slotId, int width, int height,
                             int closeType) {
        this.context = context;
        // Bound to the context's main looper so that the listener tasks posted by the response
        // handler, and the WebView load, run on the UI thread.
        mainHandler = new Handler(this.context.getMainLooper());
        // 2002 is passed unchanged to DravaVoRequest.
        request = new DravaVoRequest(context, slotId, 2002);
        // The params object is serialized to a string and attached to the request, which sends it
        // later when load calls requestAd.
        JSONObject jsonObject = DravaVoParams.getBannerParams(slotId, width, height, closeType);
        String json = DravaVoParams.getParams(jsonObject);
        AlxLog.debug(TAG, "AlxBannerAD request json:" + json);
        request.setRequestJson(json);
    }

    // display the html to the webView.
    private void loadHtml(WebView webview, DravaVoResponse response) {
        try {
            // html stays null when any link of the chain is missing; the string concatenation
            // below then writes the text "null" into the body.
            String html = null;
            if (response != null) {
                if (response.item != null) {
                    if (response.item.bannerAd != null) {
                        html = response.item.bannerAd.htmlSnippet;
                    }
                }
            }
            // Impression trackers are reported on every call, before the WebView starts loading.
            reportImpression();
            String baseUrl = "about:blank";
            // The viewport meta pins the page to the device width and turns off user zoom.
            String baseCode = "<meta charset=\"utf-8\"> <meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">";
            String code = baseCode + "<body style=\"margin: 0; text-align: center; \">\n" + html + "</body>";
            webview.loadDataWithBaseURL(baseUrl, code, "text/html", "utf8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportImpression() {
        if (response != null && response.item != null && response.item.bannerAd != null) {
            reportUrls(response.item.bannerAd.impTrackers);
        }
    }

    /**
     * get  response data
     *
     * @return DravaVoResponse
     */
    public DravaVoResponse getResponse() {
        return response;
    }

    /**
     * send request to server side.
     *
     * @param listener
     */
    public void load(WebView view, AlxBannerAdListener listener) {
        // The listener is stored before the request starts so callbacks can reach it; with no
        // request, nothing is sent and the listener is never called.
        this.listener = listener;
        if (request != null)
            request.requestAd(new BannerResponseHandler(this, view));
    }

    @Override
    protected void parseAdItem(DravaVoItemBean itemBean, JSONObject adJsonObj) throws JSONException {
        DravaVoItemBean.BannerAdBean bean = new DravaVoItemBean.BannerAdBean();
        JSONObject obj = adJsonObj.getJSONObject("banner_ad");
        bean.htmlSnippet = obj.optString("html_snippet", "");
        bean.imgUrl = obj.optString("img_url", "");
        bean.width = obj.optInt("width", 0);
        bean.height = obj.optInt("height", 0);
        bean.impTrackers = jsonArrayToList(obj.optJSONArray("imptrackers"));
        bean.clickTrackers = jsonArrayToList(obj.optJSONArray("clicktrackers"));
        bean.deeplink = obj.optString("deeplink", "");
        bean.dlTrackers = jsonArrayToList(obj.optJSONArray("dltrackers"));
        bean.dlErrTrackers = jsonArrayToList(obj.optJSONArray("dlerrtrackers"));
        itemBean.bannerAd = bean;
    }

    /**
     * Does nothing until a successful response is stored.
     */
    public void reportClick() {
        if (response != null && response.item != null && response.item.bannerAd != null) {
            reportUrls(response.item.bannerAd.clickTrackers);
        }
    }

    //handle the response data.
    static class BannerResponseHandler implements AdCallback {

        final BannerAd ad;

        final WebView view;

        BannerResponseHandler(BannerAd ad, WebView webView) {
            this.ad = ad;
            this.view = webView;
        }

        @Override
        public void onSuccess(DravaVoResponse dravaVoResponse) {
            AlxLog.debug(ad.TAG, "begin onAdLoaded");
            int errorCode = 1102;
            DravaVoResponse adResponse = null;
            try {
                if (dravaVoResponse == null) {
                    ad.listener.onAdError(dravaVoResponse, errorCode, "error:No fill, null response!");
                } else if (TextUtils.isEmpty(dravaVoResponse.json)) {
                    ad.listener.onAdError(dravaVoResponse, errorCode, "error:Server error, json is null!");
                } else {
                    try {
                        errorCode = 1103;
                        adResponse = ad.parseResponse(dravaVoResponse.json, true);
                        // If parseResponse returned null, this line throws, and the inner catch
                        // reports 1103 together with the raw JSON.
                        if (adResponse.code != 1000 || adResponse.item == null) {
                            ad.listener.onAdError(dravaVoResponse, errorCode, "error:" + adResponse.msg);
                        } else {
                            // The parsed response takes its requestId from the raw response before
                            // it is stored.
                            adResponse.requestId = dravaVoResponse.requestId;
                            ad.response = adResponse;
                            if (ad.listener != null && ad.response != null) {
                                // The Handler runs posts in order, so onAdLoaded always comes
                                // before onAdRendered and the HTML load.
                                ad.mainHandler.post(new NotifyLoadedTask(this));
                                ad.mainHandler.post(new NotifyRenderedTask(this));
                            }

                        }
                    } catch (Exception e) {
                        AlxLog.error(ad.TAG, "parse json error2: " + e.getMessage());
                        ad.listener.onAdError(dravaVoResponse, errorCode, "Parse ad error : " + dravaVoResponse.json);
                        // Returning here keeps the outer catch from reporting the same failure a
                        // second time.
                        return;
                    }
                }
            } catch (Exception e) {
                AlxLog.error(ad.TAG, "parse json error3: " + e.getMessage());
                ad.listener.onAdError(dravaVoResponse, 1105,
                        "error:" + e.getMessage());
            }
        }

        @Override
        public void onFailure(final DravaVoResponse response, final int errorCode, final String errorMsg) {
            AlxLog.debug(ad.TAG, "errorCode: " + errorCode + " errorMsg: " + errorMsg);
            // error callback
            ad.listener.onAdError(response, errorCode, errorMsg);
        }

        static class NotifyLoadedTask implements Runnable {

            final BannerResponseHandler handler;

            NotifyLoadedTask(BannerResponseHandler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                // Reads ad.response when the task runs, not when it was posted, so a later stored
                // response replaces the one seen here.
                handler.ad.listener.onAdLoaded(handler.ad.response);
            }
        }

        static class NotifyRenderedTask implements Runnable {

            final BannerResponseHandler handler;

            NotifyRenderedTask(BannerResponseHandler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                handler.ad.listener.onAdRendered(handler.ad.response);
                // Runs on the main thread, right after onAdRendered, with the response stored at
                // run time.
                handler.ad.loadHtml(handler.view, handler.ad.response);
            }
        }
    }


}
