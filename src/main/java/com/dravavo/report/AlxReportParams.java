/*
 * Collects app and device attributes into static fields and turns them into JSON report strings.
 * init() fills empty fields from the Context in AppContextHolder, then calls initDiviceInfo, which
 * reads further values from that Context and from Build. Most fields are filled only while empty,
 * but Cha and ApsSDKVersion are reassigned on every run. getAdmData and getErrorData each build a
 * fresh common object through getCommonJson, which nests getDeviceInfo, and then add one message
 * object. A report made before init() therefore carries empty strings.
 */
package com.dravavo.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.dravavo.base.AppConfig;
import com.dravavo.base.AppContextHolder;
import com.dravavo.base.SdkInfo;
import com.dravavo.device.JumpUtils;
import com.dravavo.device.ReferrerReader;
import com.dravavo.util.DeviceInfoUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AlxReportParams implements Serializable {

    /**
     * Falls back to AppConfig.defaultAdId in init when empty, and is sent twice: as "sdkId" in the
     * common object and as "adid" in deviceInfo.
     */
    public static String Adid = "";
    public static String GP = "";//0/1 1:集成谷歌商店
    public static String Cha = "";//渠道信息
    public static String VerCode = "";//APP version code
    public static String VerName = "";//APP version name
    public static String Country = "";//国家信息
    public static String Language = "";//语言
    public static String OsVersion = "";//os version
    /**
     * Holds Build.VERSION.SDK, the API level as text, and is sent under the key "osname".
     */
    public static String SDKVersion = "";//sdk version
    public static String Brand = "";//品牌 华为 oppo 三星
    public static String Model = "";//设备型号
    public static String Screen = "";//屏幕信息
    public static String Ram = "";//ram
    public static String Mccmmc = "";//sim卡
    public static String Cpu = "";//cpu信息
    public static String IMEI = "";//imei
    /**
     * Sent under the JSON key "ifa", not "android_id".
     */
    public static String android_id = "";//android id
    public static String appName = "";// app name
    public static String pkgName = ""; // app 包名
    public static String PaySDKVersion = "";
    /**
     * Reassigned from SdkInfo.sdkVersion on every initDiviceInfo run, before the Context check,
     * and not written into any JSON built here.
     */
    private static String ApsSDKVersion = "";


    /**
     * Returns the common object plus "admMessage"; for example getAdmData(1, null) adds
     * {"admType":1,"adm":""}. If adding fails, the trace is printed and the common fields are
     * still returned.
     */
    public static String getAdmData(int admType,String adm){

        JSONObject jsonObject = getCommonJson();
        try {
            jsonObject.put("admMessage",getAdmMessage(admType,adm));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }

    /**
     * A null adm is replaced by "" because org.json's put drops a key whose value is null, so this
     * keeps "adm" in the output.
     */
    private static JSONObject  getAdmMessage(int admType,String adm){

        JSONObject jsonObject = new JSONObject();

        //判断非空安全
        if (adm==null){
            adm = "";
        }

        try {
            jsonObject.put("admType",admType);
            jsonObject.put("adm",adm);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return  jsonObject;
    }


    /**
     * Rebuilt on each report, so the timestamp and static fields are read at call time. The
     * timestamp is in whole seconds, e.g. 1700000123456 ms / 1000 = 1700000123.
     */
    private static JSONObject getCommonJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sdkId", Adid);
            jsonObject.put("timestamp", (System.currentTimeMillis()/1000));
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("appName", appName);
            jsonObject.put("ifa", android_id);
            jsonObject.put("deviceInfo",getDeviceInfo());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  jsonObject;

    }

    /**
     * Also reads AppConfig.sid, token and appId at call time, so values set there after init()
     * still appear.
     */
    private static JSONObject getDeviceInfo(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("adid", Adid);
            jsonObject.put("gp", GP);
            jsonObject.put("channel", Cha);
            jsonObject.put("versioncode", VerCode);
            jsonObject.put("versionname", VerName);
            jsonObject.put("country", Country);
            jsonObject.put("language", Language);
            jsonObject.put("osversion", OsVersion);
            // "osname" carries the API level (SDKVersion), while "osversion" above carries the
            // release string.
            jsonObject.put("osname", SDKVersion);
            jsonObject.put("brand", Brand);
            jsonObject.put("model", Model);
            jsonObject.put("screen", Screen);
            jsonObject.put("ram", Ram);
            jsonObject.put("mccmmc", Mccmmc);
            jsonObject.put("cpu", Cpu);
            jsonObject.put("imei", IMEI);
            jsonObject.put("sid", AppConfig.sid);
            jsonObject.put("token", AppConfig.token);
            jsonObject.put("app_id", AppConfig.appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  jsonObject;
    }


    /**
     * Same shape as getAdmData but adds "logMessage"; errType and errmsg may be null.
     */
    public static String getErrorData(int errno,String errType,String errmsg){

        JSONObject jsonObject = getCommonJson();
        try {
            jsonObject.put("logMessage",getLogMessage(errno,errType,errmsg));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

    /**
     * Null strings become "" so both keys stay in the object; errno is an int and is put as is.
     */
    private static JSONObject getLogMessage(int errno,String errType,String errmsg){
        JSONObject jsonObject = new JSONObject();


        //判断非空安全
        if (errType==null){
            errType = "";
        }

        if (errmsg==null){
            errmsg = "";
        }

        try {
            jsonObject.put("errno",errno);
            jsonObject.put("errType",errType);
            jsonObject.put("errmsg",errmsg);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return  jsonObject;
    }


    /**
     * Can be called repeatedly, since each field is filled only while empty. An exception in this
     * block, such as NameNotFoundException from getApplicationInfo, skips the rest of the block,
     * but initDiviceInfo still runs.
     */
    public static void init(){
        if (TextUtils.isEmpty(Adid)){
            Adid = AppConfig.defaultAdId;
        }
        try {
            Context cx = AppContextHolder.getContext();
            if (null!= cx){
                if (TextUtils.isEmpty(pkgName)){
                    pkgName = cx.getPackageName();
                }
                // If this throws, appName and android_id stay unset on this call, while pkgName
                // may already have been set.
                ApplicationInfo applicationInfo = cx.getPackageManager().getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA);
                if(TextUtils.isEmpty(appName)){
                    // loadLabel also reads a label given as a plain string (labelRes 0).
                    appName = String.valueOf(applicationInfo.loadLabel(cx.getPackageManager()));
                }
                if (TextUtils.isEmpty(android_id)){
                    android_id = DeviceInfoUtils.getAndroidId(cx);
                }
            }
        }catch (Exception ex){}


        // Runs even when no Context is held; in that case it only refreshes ApsSDKVersion.
        initDiviceInfo();
    }



    private static void initDiviceInfo(){
        try {
            Context cx = AppContextHolder.getContext();

            ApsSDKVersion = SdkInfo.sdkVersion;
            if (null == cx){
                return;
            }

            // VerName is read only when VerCode is empty. A failed lookup stores "unknown" in
            // both, which is non-empty, so later calls do not retry.
            if (TextUtils.isEmpty(VerCode)){
                try {
                    //获取当前 APP 版本号
                    VerCode = ""+cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionCode;
                    //获取当前 APP 版本名
                    VerName = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    VerCode = "unknown";
                    VerName = "unknown";
                }
            }

            // Cha is recomputed on every call, unlike the guarded fields below.
            String referClient =  ReferrerReader.readReferrer(cx,"ReferClient");
            String referReceiver =  ReferrerReader.readReferrer(cx,"ReferReceiver");

            // ReferClient wins, then ReferReceiver, otherwise "org". Only the text "null" counts
            // as absent; TextUtils.equals treats a Java null as unequal to it, so a null result is
            // stored in Cha.
            if (!TextUtils.equals(referClient,"null")){
                Cha = referClient;
            }else if (!TextUtils.equals(referReceiver,"null")){
                Cha = referReceiver;
            }else {
                Cha = "org";
            }

            if (TextUtils.isEmpty(Country)){
                Country = DeviceInfoUtils.getCountry(cx);
            }

            if (TextUtils.isEmpty(Language)){
                Language = DeviceInfoUtils.getLanguage(cx);
            }

            if (TextUtils.isEmpty(OsVersion)){
                OsVersion = Build.VERSION.RELEASE;
            }

            if (TextUtils.isEmpty(SDKVersion)){
                // Build.VERSION.SDK is the API level as a string, e.g. "30".
                SDKVersion = Build.VERSION.SDK;
            }
            if (TextUtils.isEmpty(Brand)){
                Brand = Build.BRAND;
            }

            if (TextUtils.isEmpty(Model)){
                Model = Build.MODEL;
            }

            if (TextUtils.isEmpty(Screen)){
                Screen = DeviceInfoUtils.getScreen(cx);
            }
            if (TextUtils.isEmpty(Ram)){
                Ram = DeviceInfoUtils.getRam(cx);
            }
            if (TextUtils.isEmpty(Mccmmc)){
                Mccmmc = DeviceInfoUtils.getMccmmc(cx);
            }
            if (TextUtils.isEmpty(Cpu)){
                Cpu = DeviceInfoUtils.getCpu(cx);
            }
            if (TextUtils.isEmpty(IMEI)){
                IMEI = DeviceInfoUtils.getImei(cx);
            }

            if (TextUtils.isEmpty(GP)){
                // Set to "1" when the com.android.vending package is installed, otherwise "0".
                GP = JumpUtils.isPackageInstalled(cx,"com.android.vending")?"1":"0";
            }
        }catch (Exception ex){}



    }

}
