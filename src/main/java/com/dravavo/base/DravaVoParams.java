/*
 * Builds the JSON body of an ad request from the static fields of AppConfig plus an ad slot object
 * supplied by the caller. A caller first builds the slot with one of the public slot builders
 * (native interstitial, banner or video). Each builder starts from the shared adslot_id, instl and
 * display manager fields. The caller then passes the slot to getParams, which wraps it with app,
 * user, device and regs sections and serialises the result. Each builder catches its own
 * exceptions and logs them through AlxLog, so a failure yields a partly filled object; only
 * getParams turns a failure into a null return.
 */
package com.dravavo.base;

import com.dravavo.device.AlxLog;
import org.json.JSONArray;
import org.json.JSONObject;

public class DravaVoParams {
    /**
     * Assembles the top-level request in a fixed key order: id, app, adslot, user, device, regs.
     * The adSlot object is embedded as given, with no check of its contents.
     */
    public static String getParams(JSONObject adSlot) {
        String jsonData = null;
        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            // The request id joins the user id and the current epoch milliseconds with a pipe, for
            // example user "u1" at 1712 ms gives "u1|1712". A null userId becomes the text "null"
            // through string concatenation.
            String id = AppConfig.userId + "|" + timestamp;
            JSONObject json = new JSONObject();
            json.put("id", id);
            JSONObject app = getApp();
            json.put("app", app);
            json.put("adslot", adSlot);
            JSONObject user = getUser();
            json.put("user", user);
            JSONObject device = getDevice();
            json.put("device", device);
            JSONObject reg = getRegs();
            json.put("regs", reg);
            jsonData = json.toString();
        } catch (Exception e) {
            // On any exception jsonData stays null, so callers receive null rather than a partial
            // string.
            AlxLog.error("DravaVoParams", "getParams():error:" + e.getMessage());
        }
        return jsonData;
    }

    private static JSONObject getApp() {
        JSONObject app = new JSONObject();
        try {
            app.put("app_id", AppConfig.appId);
            app.put("app_bundle_id", AppConfig.appBundleId);
            app.put("app_name", AppConfig.appName);
            // The store link is derived rather than configured: the bundle id is appended,
            // unencoded, as the id query parameter of the Google Play details page.
            String url = "https://play.google.com/store/apps/details?id=" + AppConfig.appBundleId;
            app.put("store_url", url);
            app.put("app_category", AppConfig.appCategory);
        } catch (Exception e) {
            AlxLog.error("DravaVoParams", "getApp():error:" + e.getMessage());
            e.printStackTrace();
        }
        return app;
    }


    /**
     * Creates the fields every slot type shares. Besides the slot id, instl is the only value set
     * per call: the native and banner builders pass 0, while the video builder passes
     * AppConfig.instl.
     */
    private static JSONObject getAdvertCommonParams(String adSlotId, int instl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adslot_id", adSlotId);
            jsonObject.put("instl", instl);
            jsonObject.put("displaymanagerver", AppConfig.displayManagerVersion);
            jsonObject.put("displaymanager", AppConfig.displayManager);
        } catch (Exception e) {
            AlxLog.error("DravaVoParams", "getAdvertCommonParams():error:" + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Interstitial Native
     */
    public static JSONObject getInterstitialNewParams(String adSlotId, int width, int height) {
        JSONObject adSlotJson = getAdvertCommonParams(adSlotId, 0);
        try {
            JSONObject nativeObj = new JSONObject();
            nativeObj.put("plcmttype", 1);
            // Five assets are added with ids 1 to 5: title, icon, main image, description text and
            // video. The first four are marked required (1) and only the video is optional (0).
            JSONArray assetsArray = new JSONArray();
            {
                JSONObject titleObj = new JSONObject();
                titleObj.put("id", 1);
                titleObj.put("required", 1);

                JSONObject titleReqObj = new JSONObject();
                titleReqObj.put("len", 256);
                titleObj.put("title", titleReqObj);

                assetsArray.put(titleObj);
            }
            {
                JSONObject iconObj = new JSONObject();
                iconObj.put("id", 2);
                iconObj.put("required", 1);

                JSONObject iconReqObj = new JSONObject();
                iconReqObj.put("type", 1);//1：icon图标  3：主图
                iconReqObj.put("width", 80);//请根据实际情况合理设置icon宽高
                iconReqObj.put("height", 80);//请根据实际情况合理设置icon宽高
                iconObj.put("image", iconReqObj);

                assetsArray.put(iconObj);
            }
            {
                JSONObject imageObj = new JSONObject();
                imageObj.put("id", 3);
                imageObj.put("required", 1);

                JSONObject imageReqObj = new JSONObject();
                imageReqObj.put("type", 3);//1：icon图标  3：主图
                // Only the main image and the video take their size from the caller; the icon
                // stays fixed at 80x80 whatever width and height are passed.
                imageReqObj.put("width", width);
                imageReqObj.put("height", height);

                imageObj.put("image", imageReqObj);

                assetsArray.put(imageObj);
            }
            {
                JSONObject descriptionObj = new JSONObject();
                descriptionObj.put("id", 4);
                descriptionObj.put("required", 1);

                JSONObject descriptionReqObj = new JSONObject();
                descriptionReqObj.put("type", 2);
                descriptionReqObj.put("len", 256);

                descriptionObj.put("data", descriptionReqObj);

                assetsArray.put(descriptionObj);
            }
            {
                JSONObject videoObj = new JSONObject();
                videoObj.put("id", 5);
                videoObj.put("required", 0);

                JSONObject videoReqObj = new JSONObject();
                // The native video asset fixes its duration range at 10 to 60, unlike
                // getVideoParams, which reads minDuration and maxDuration from AppConfig.
                videoReqObj.put("minduration", 10);
                videoReqObj.put("maxduration", 60);
                // This protocol list and the mime list match those in getVideoParams; edit both
                // together.
                JSONArray protocolsArray = new JSONArray();
                protocolsArray.put(2);
                protocolsArray.put(3);
                protocolsArray.put(5);
                protocolsArray.put(6);
                protocolsArray.put(7);
                protocolsArray.put(8);
                videoReqObj.put("protocols", protocolsArray);
                JSONArray mimesArray = new JSONArray();
                mimesArray.put("video/mp4");
                mimesArray.put("video/webm");
                mimesArray.put("video/3gp");
                mimesArray.put("video/3gpp");
                mimesArray.put("video/mkv");
                videoReqObj.put("mimes", mimesArray);

                videoReqObj.put("w", width);
                videoReqObj.put("h", height);

                videoObj.put("video", videoReqObj);

                assetsArray.put(videoObj);
            }
            nativeObj.put("assets", assetsArray);

            // The native object is attached only after all assets are built. An exception inside
            // any asset block therefore returns the slot with just the common fields and no native
            // key.
            adSlotJson.put("native", nativeObj);
        } catch (Exception e) {
            AlxLog.error("DravaVoParams", "getInterstitialNewParams():error:" + e.getMessage());
        }
        return adSlotJson;
    }

    /**
     * Banner slots always send instl 0 and accept only static image types (JPEG, GIF, PNG);
     * position is passed through unchanged.
     */
    public static JSONObject getBannerParams(String adSlotId, int width, int height, int position) {
        JSONObject adSlotJson = getAdvertCommonParams(adSlotId, 0);
        try {
            JSONObject banner = new JSONObject();
            banner.put("width", width);
            banner.put("height", height);
            banner.put("position", position);
            JSONArray mimes = new JSONArray();
            mimes.put("image/jpeg");
            mimes.put("image/gif");
            mimes.put("image/png");
            banner.put("mimes", mimes);

            // Added last, so a failure while building leaves the slot without a banner key.
            adSlotJson.put("banner", banner);
        } catch (Exception e) {
            AlxLog.error("DravaVoParams", "getBannerParams():error:" + e.getMessage());
        }
        return adSlotJson;
    }

    /**
     * The isPortrait flag picks a 320x480 portrait or 480x320 landscape companion size; reward goes
     * in ext.rewarded.
     */
    public static JSONObject getVideoParams(String adSlotId, int width, int height, boolean reward, boolean isPortrait) {
        // Video slots take instl from AppConfig instead of a fixed 0, so the value sent follows
        // configuration.
        JSONObject adSlotJson = getAdvertCommonParams(adSlotId, AppConfig.instl);
        {
            try {
                JSONObject videoJson = new JSONObject();
                //	mimes
                JSONArray mimes = new JSONArray();
                mimes.put("video/mp4");
                mimes.put("video/webm");
                mimes.put("video/3gp");
                mimes.put("video/3gpp");
                mimes.put("video/mkv");
                videoJson.put("mimes", mimes);
                // minduration
                videoJson.put("minduration", AppConfig.minDuration);
                // maxduration
                videoJson.put("maxduration", AppConfig.maxDuration);
                //	Protocols[]

                JSONArray protocols = new JSONArray();
                protocols.put(2);
                protocols.put(3);
                protocols.put(5);
                protocols.put(6);
                protocols.put(7);
                protocols.put(8);
                videoJson.put("protocols", protocols);

                videoJson.put("w", width);
                videoJson.put("h", height);

                // Start delay, placement, linearity and the skip settings are copied straight from
                // AppConfig with no range checks, so whatever values it holds are sent as they
                // are.
                videoJson.put("startdelay", AppConfig.startDelay);

                videoJson.put("placement", AppConfig.placement);

                videoJson.put("linearity", AppConfig.linearity);

                videoJson.put("skip", AppConfig.skip);

                videoJson.put("skipmin", AppConfig.skipMin);

                videoJson.put("skipafter", AppConfig.skipAfter);

                videoJson.put("boxingallowed", AppConfig.boxingAllowed);

                // Exactly one playback method, 1, is offered; the value is fixed rather than
                // configured.
                JSONArray playbackmethodArray = new JSONArray();
                playbackmethodArray.put(1);
                videoJson.put("playbackmethod", playbackmethodArray);

                videoJson.put("playbackend", AppConfig.playbackEnd);

                videoJson.put("pos", AppConfig.pos);

                JSONArray companionadArray = new JSONArray();
                {
                    JSONObject admObj = new JSONObject();
                    admObj.put("id", "1");//请按照实际填写
                    // The companion is a single entry with the string id "1". isPortrait only
                    // swaps its dimensions, e.g. true gives w 320 and h 480, and is independent of
                    // the width and height passed for the video itself.
                    if (isPortrait) {
                        admObj.put("w", 320);//请按照实际填写
                        admObj.put("h", 480);//请按照实际填写
                    } else {
                        admObj.put("w", 480);//请按照实际填写
                        admObj.put("h", 320);//请按照实际填写
                    }
                    companionadArray.put(admObj);
                }
                videoJson.put("companionad", companionadArray);

                JSONArray companionTypeArray = new JSONArray();
                companionTypeArray.put(1);//1：static resource；2：HTML resource；3：iframe resource
                videoJson.put("companiontype", companionTypeArray);

                JSONObject extObj = new JSONObject();
                // The reward flag travels as a boolean under ext.rewarded rather than as a
                // top-level video field.
                extObj.put("rewarded", reward);
                videoJson.put("ext", extObj);


                // Attached last, so any earlier failure leaves the slot without a video key.
                adSlotJson.put("video", videoJson);
            } catch (Exception e) {
                AlxLog.error("DravaVoParams", "getVideoParams():error:" + e.getMessage());
            }
        }
        return adSlotJson;
    }

    private static JSONObject getDevice() {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("user_agent", AppConfig.userAgent);

            // Four device ids are always listed in the same order, with types 1 to 4 carrying
            // imei, androidId, mac and oaid respectively. An entry is added even when its
            // AppConfig value is empty.
            JSONArray deviceIdsJsonArray = new JSONArray();
            {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("type", 1);
                deviceObj.put("id", AppConfig.imei);
                deviceIdsJsonArray.put(deviceObj);
            }
            {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("type", 2);
                deviceObj.put("id", AppConfig.androidId);
                deviceIdsJsonArray.put(deviceObj);
            }
            {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("type", 3);
                deviceObj.put("id", AppConfig.mac);
                deviceIdsJsonArray.put(deviceObj);
            }
            {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("type", 4);
                deviceObj.put("id", AppConfig.oaid);
                deviceIdsJsonArray.put(deviceObj);
            }
            deviceJson.put("device_id", deviceIdsJsonArray);

            JSONObject advertObj = new JSONObject();
            // The advertising id is sent as its own object with type 4, outside the device_id
            // array.
            advertObj.put("type", 4);
            advertObj.put("id", AppConfig.advertisingId);
            deviceJson.put("advertising_id", advertObj);


            {
                JSONObject geoJson = new JSONObject();
                // 999 marks an unknown coordinate
                String lat = AppConfig.lat == 999 ? "" : "" + AppConfig.lat;
                geoJson.put("lat", lat);
                String lon = AppConfig.lon == 999 ? "" : "" + AppConfig.lon;
                geoJson.put("lon", lon);
                geoJson.put("country", AppConfig.country);
                deviceJson.put("geo", geoJson);
            }
            // The remaining device fields are copied from AppConfig in this order; none is
            // validated here.
            deviceJson.put("device_type", AppConfig.deviceType);
            deviceJson.put("language", AppConfig.language);
            deviceJson.put("os", AppConfig.os);
            deviceJson.put("os_version", AppConfig.osVersion);
            deviceJson.put("brand", AppConfig.brand);
            deviceJson.put("model", AppConfig.model);
            deviceJson.put("screen_width", AppConfig.screenWidth);
            deviceJson.put("screen_height", AppConfig.screenHeight);
            deviceJson.put("screen_density", AppConfig.screenDensity);
            deviceJson.put("carrier_id", AppConfig.carrierId);
            deviceJson.put("wireless_network_type", AppConfig.wirelessNetworkType);
        } catch (Exception e) {
            AlxLog.error("DravaVoParams", "getDevice():error:" + e.getMessage());
            e.printStackTrace();
        }
        return deviceJson;
    }


    private static JSONObject getRegs() {
        JSONObject reg = new JSONObject();
        try {
            // Only the COPPA and GDPR flags from AppConfig are sent in this section.
            reg.put("coppa", AppConfig.coppa);
            reg.put("gdpr", AppConfig.gdpr);
        } catch (Exception e) {
            AlxLog.error("DravaVoParams", "getRegs():error:" + e.getMessage());
            e.printStackTrace();
        }
        return reg;
    }

    /**
     * The same userId is also the prefix of the request id built in getParams.
     */
    private static JSONObject getUser() {
        // Sends the user id, IP and gender exactly as AppConfig holds them. Like the other section
        // builders, it returns whatever was put before an exception.
        JSONObject user = new JSONObject();
        try {
            user.put("user_id", AppConfig.userId);
            user.put("ip", AppConfig.ip);
            user.put("gender", AppConfig.gender);
        } catch (Exception e) {
            AlxLog.error("DravaVoParams", "getUser():error:" + e.getMessage());
            e.printStackTrace();
        }
        return user;
    }
}
