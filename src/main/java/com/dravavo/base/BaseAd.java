/*
 * Turns the ad server's JSON answer into a DravaVoResponse and lets each ad type fill its own part
 * through two hooks. It also fires tracking URL lists on the TaskExecutor pool. parseResponse
 * calls parseAdItem and then parseExtension, both on the same item. Subclasses override only the
 * hooks they need.
 */
package com.dravavo.base;

import com.dravavo.device.AlxLog;
import com.dravavo.util.AlxUrlLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of every ad type: reads the ad server's answer and sends tracking URLs.
 * An answer is {"code":1000,"msg":"...","id":"...","data":{"ad_id":"...","jump_url":"...",
 * "deeplink":"...", <the ad type's own object>}}; code 1000 with data is a fill.
 */
public abstract class BaseAd {
    protected String TAG = getClass().getSimpleName();

    /**
     * Missing top-level fields fall back to defaults: code -1, msg "" and id null. The item is
     * built only when parseItem is true, code is 1000 and data is an object. Any other answer
     * leaves item null, which callers treat as no fill.
     */
    public DravaVoResponse parseResponse(String json, boolean parseItem) throws JSONException {
        JSONObject obj = new JSONObject(json);
        DravaVoResponse response = new DravaVoResponse();
        response.json = json;
        response.code = obj.optInt("code", -1);
        response.msg = obj.optString("msg", "");
        response.id = obj.optString("id", null);
        JSONObject adObj = obj.optJSONObject("data");
        if (parseItem && response.code == 1000 && adObj != null) {
            DravaVoItemBean item = new DravaVoItemBean();
            item.adId = adObj.optString("ad_id", "");
            item.jumpUrl = adObj.optString("jump_url", null);
            item.deeplink = adObj.optString("deeplink", "");
            // The hooks run after the common fields are set. A JSONException thrown by a hook
            // aborts the whole parse, and no response is returned.
            parseAdItem(item, adObj);
            parseExtension(item, adObj);
            response.item = item;
        }
        return response;
    }

    protected void parseAdItem(DravaVoItemBean itemBean, JSONObject adJsonObj) throws JSONException {
    }

    protected void parseExtension(DravaVoItemBean itemBean, JSONObject adJsonObj) throws JSONException {
    }

    /**
     * A null array gives an empty list, never null.
     */
    protected static List<String> jsonArrayToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Returns at once on a null or empty list. Otherwise a single pool task GETs each URL in order
     * and ignores the result. The list is not copied, and it is read later on that thread.
     */
    protected void reportUrls(final List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    AlxLog.d(TAG, "report url:" + url);
                    AlxUrlLoader.load(AppContextHolder.getContext(), url);
                }
            }
        });
    }
}
