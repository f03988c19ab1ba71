/*
 * Posts a prepared ad request JSON to the RTB endpoint on a background task and reports the raw
 * response or an error code through AdCallback. The caller constructs it, sets the body with
 * setRequestJson, then calls requestAd; the body is read only when the task runs.
 */
package com.dravavo.base;

import android.content.Context;
import android.text.TextUtils;
import com.dravavo.device.AlxLog;
import com.dravavo.device.ApiConfig;
import com.dravavo.util.AlxUrlLoader;

public class DravaVoRequest {


    String requestJson;
    Context context;
    int adType;

    public DravaVoRequest(Context context, String adSlotId, int adType) {
        this.context = context;
        this.adType = adType;
        AppConfig.init(context);
    }

    public void setRequestJson(String json) {
        requestJson = json;
    }

    public void requestAd(final AdCallback callback) {
        if (callback == null) {
            return;
        }
        // Without a network connection the request fails at once with code 1101 and no task is
        // queued.
        if (!AlxUrlLoader.isNetworkConnected(context)) {
            callback.onFailure(null, 1101, "network is not connected!");
            return;
        }
        // sid and token are appended to ApiConfig.rtbUrl as query parameters without URL encoding.
        final String url = String.format("%s?sid=%s&token=%s", ApiConfig.rtbUrl, AppConfig.sid, AppConfig.token);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AlxLog.info("DravaVoRequest", "request url:" + url);
                AlxLog.info("DravaVoRequest", "request json:" + requestJson);
                String json = AlxUrlLoader.postJson(context, url, requestJson);
                AlxLog.info("DravaVoRequest", "response json:" + json);
                try {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            {
                                // The response is handed over unparsed, as raw json tagged with
                                // adType. Because onSuccess runs inside the inner try, an
                                // exception thrown by the callback is reported as code 1103.
                                DravaVoResponse adResponse = new DravaVoResponse();
                                adResponse.json = json;
                                adResponse.adType = adType;


                                callback.onSuccess(adResponse);
                            }
                        } catch (Exception e) {
                            callback.onFailure(null, 1103, "Parse ad error : " + json);
                        }
                    } else {
                        // An empty body counts as no fill and a null body as a server error; both
                        // use code 1104.
                        if (json != null && json.equals("")) {
                            callback.onFailure(null, 1104, "204 No fill!");
                        } else {
                            callback.onFailure(null, 1104, "Sever error! json is null");
                        }
                    }
                } catch (Exception e) {
                    callback.onFailure(null, 1104, "Sever exception! json is null ");
                }
            }
        });
    }



}
