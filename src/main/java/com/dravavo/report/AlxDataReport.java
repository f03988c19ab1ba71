/*
 * Collects analytics events on a dedicated looper thread, groups them by a purpose string into
 * ReportHandler objects, and uploads each group as a JSON payload. The public static calls wrap a
 * ReportItem in a Message and post it to the Handler created in run(). dispatchMessage then routes
 * each message by its code to add an item, add a parameter or flush every handler. A new item
 * schedules a delayed flush only if none is queued, so events that arrive inside the delay go out
 * in one batch. A flush first resends handlers that were serialized to app-private files when an
 * earlier upload could not be made, then reports every live handler; uploads run on a thread pool,
 * and a failed upload saves the serialized handler instead. init must run first: until run()
 * assigns the Handler, every event call drops its event.
 */
package com.dravavo.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dravavo.base.AppConfig;
import com.dravavo.device.AlxLog;
import com.dravavo.util.AlxUrlLoader;
import com.dravavo.util.DeviceInfoUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlxDataReport extends Thread {
    /**
     * Sole instance, created in the static block. init and run() also use it as the monitor for
     * the start-up handshake.
     */
    private static AlxDataReport instance;
    /**
     * Set by init. It is used for network checks, for opening files during restore and for saving
     * report files.
     */
    private static Context appContext;
    private static String sdkName;
    /**
     * Bundle key that carries the purpose string in each message, because the message obj already
     * holds the ReportItem.
     */
    private static String purposeKey;
    private static String paramNameKey;
    private static String paramValueKey;
    private static boolean debugLogEnabled;
    /**
     * Delay before a flush. scheduleReport multiplies it by 1000, so the value 3 gives a 3000 ms
     * delay.
     */
    private static int reportDelaySeconds;
    /**
     * Each ReportHandler constructor copies this field and the device and app fields below it into
     * its paramMap. A change made after a handler exists does not reach that handler.
     */
    public static String cpu;
    public static String imei;
    public static String googlePlay;
    public static String appName;
    public static String channel;
    public static String packageName;
    public static String versionCode;
    public static String versionName;
    public static String country;
    public static String language;
    public static String osVersion;
    public static String osName;
    public static String brand;
    public static String model;
    public static String screen;
    public static String ram;
    public static String mccMnc;
    public static String guid;
    public static String adId;
    /**
     * Live handlers keyed by purpose. Only the looper thread reads or writes this map, through
     * dispatchMessage, so it has no locking.
     */
    private HashMap<String, ReportHandler> handlers;
    private ReportHandlerWrapper handlerWrapper;
    /**
     * Ten worker threads for uploads, so network I/O never blocks the looper thread that batches
     * events.
     */
    private static Executor threadPool;
    /**
     * Bound to the reporter thread's looper. It stays null until run() creates it, and every
     * public entry point checks for null and drops its work until then.
     */
    private static Handler handler;
    /**
     * Seeded with the current time. It supplies the random suffix in report file names.
     */
    public static Random random;
    /**
     * When non-empty, replaces sdkName in saved file names and in the restore filter. It is empty
     * by default.
     */
    private static String sdkNameOverride;


    private static boolean isEnabled() {
        return true;
    }

    /**
     * Save and restore must both call this, because files saved under one name are not found by a
     * filter built from another. With the override empty, files are named "L-alx-…".
     */
    private static String currentSdkName() {
        if (!TextUtils.isEmpty(sdkNameOverride)) {
            return sdkNameOverride;
        } else {
            return defaultSdkName();
        }
    }

    private static String defaultSdkName() {
        return sdkName;
    }

    /**
     * Private; only the static block creates the single instance.
     */
    private AlxDataReport() {
        handlerWrapper = null;
        handlers = new HashMap<String, ReportHandler>();
    }

    /**
     * Hands the reporter the context; the first call starts its thread and waits until the
     * handler exists.
     */
    public static void init(Context context) {
        // Holding the instance's lock is required to call wait. It also means run() cannot reach
        // its notifyAll until wait has released the lock, so the notification cannot be missed.
        synchronized (instance) {
            appContext = context;
            // Only the first call starts the thread, since starting a Thread twice throws
            // IllegalThreadStateException. Later calls only replace the context.
            if (instance.getState() == State.NEW) {
                instance.start();
                // Looping on the handler field guards against spurious wakeups. The loop ends once
                // run() has assigned the Handler and notified.
                while (handler == null) {
                    try {
                        instance.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early. The handler may then still be null,
                        // and events are dropped until run() sets it.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shorthand for a count of 1 under the "generic" purpose.
     */
    public static AlxDataReport countEvent(String eventId) {
        countEvent(eventId, 1, "generic");
        return instance;
    }

    /**
     * Passes the count on as a string; addItem parses it back to an int before summing.
     */
    public static AlxDataReport countEvent(String eventId, int count, String purpose) {
        if (isEnabled() && handler != null) {
            ReportItem reportItem = new ReportItem(eventId, count + "", ReportItem.ITYPE.CNT);
            Message msg = handler.obtainMessage(88, reportItem);
            sendToHandler(msg, purpose);
        }
        return instance;
    }

    /**
     * Runs on the looper thread for code-88 messages. Every item calls requestReport, so the first
     * item after a flush starts the delay window.
     */
    private void handleItemMessage(Message message) {
        if (message != null) {
            Bundle bundle = message.getData();
            String purpose = bundle.getString(purposeKey);
            ReportHandler handler = getOrCreateHandler(purpose);
            ReportItem reportItem = (ReportItem) message.obj;
            handler.addItem(reportItem);
            requestReport();
        }
    }

    /**
     * The purpose travels in the Bundle because message.obj is already taken by the item.
     */
    private static void sendToHandler(Message message, String purpose) {
        Bundle bundle = new Bundle();
        bundle.putString(purposeKey, purpose);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private static void logDebug(String tag, String msg) {
        if (debugLogEnabled)
            Log.d(tag, msg);
    }

    /**
     * A null or empty purpose falls back to "generic", so countEvent(id, 1, null) shares a handler
     * with repeatEvent. Each distinct purpose gets its own handler, created on first use and kept
     * afterwards.
     */
    private ReportHandler getOrCreateHandler(String purpose) {
        ReportHandler rh;
        if (TextUtils.isEmpty(purpose)) {
            purpose = "generic";
        }
        if (handlers.containsKey(purpose)) {
            rh = handlers.get(purpose);
        } else {
            rh = createHandler(purpose);
            handlers.put(purpose, rh);

        }
        return rh;
    }

    /**
     * The address comes from the "dravavo.report.url" system property when it is set, otherwise
     * from the built-in default.
     */
    private static String getReportUrl(boolean useUu) {
        return System.getProperty("dravavo.report.url", "https://d-s.report-server.example/alx/commit2");
    }

    /**
     * Handles code-99 messages. A parameter name that already exists in the handler's paramMap has
     * its value replaced.
     */
    private void handleParamMessage(Message msg) {
        if (msg != null) {
            String purpose = msg.getData().getString(purposeKey);
            String paramName = msg.getData().getString(paramNameKey);
            String paramValue = msg.getData().getString(paramValueKey);
            ReportHandler handler = getOrCreateHandler(purpose);
            handler.addParam(paramName, paramValue);
        }
    }

    /**
     * The sdkname parameter is added only when a handler wrapper is set.
     */
    private ReportHandler createHandler(String purpose) {
        ReportHandler reportHandler = new ReportHandler(purpose);
        if (handlerWrapper != null) {
            handlerWrapper.wrapHandler(reportHandler, purpose);
            reportHandler.addParam("sdkname", sdkName);
        }
        return reportHandler;
    }

    /**
     * A null or empty value is ignored. Values for the same id join into one RPT item, separated
     * by "^", until the next flush. These events always go to the "generic" handler.
     */
    public static AlxDataReport repeatEvent(String eventId, String value) {
        if (isEnabled() && handler != null) {
            if (!TextUtils.isEmpty(value)) {
                ReportItem reportItem = new ReportItem(eventId, value, ReportItem.ITYPE.RPT);
                Message message = handler.obtainMessage(88, reportItem);
                sendToHandler(message, "generic");
            }
        }
        return instance;
    }

    /**
     * Code 66 flushes all handlers, 88 adds an item and 99 adds a parameter; any other code is
     * ignored.
     */
    private void dispatchMessage(Message message) {
        switch (message.what) {
            case 66:
                reportAll(message);
                break;
            case 88:
                handleItemMessage(message);
                break;
            case 99:
                handleParamMessage(message);
                break;

        }
    }

    /**
     * The hasMessages check keeps later items from pushing the flush back, so the flush time is
     * fixed by the first item in a batch.
     */
    private void requestReport() {
        if (handler != null) {
            if (!handler.hasMessages(66)) {
                scheduleReport();
            }

        }
    }

    /**
     * Handles code-66 messages. The iterator is taken before the saved handlers are restored, and
     * the restored handlers are reported directly without being added to the map.
     */
    private void reportAll(Message message) {
        if (message != null) {
            Iterator<Map.Entry<String, ReportHandler>> iterator = this.handlers.entrySet()
                    .iterator();
            logDebug("AlxDataReport", "handlerList size = " + this.handlers.size());
            // Reports saved while offline are read back and sent along once there is network.
            if (AlxUrlLoader.isNetworkConnected(appContext)) {
                // Each restored handler uploads at once through report(). If that upload fails,
                // reportImpl saves it again under a fresh file name, while deSerializeParam has
                // already deleted its old file.
                for (ReportHandler saved : ReportHandler.deSerializeParam(appContext)) {
                    saved.report();
                }
            }
            // Live handlers stay in the map after reporting. report() clears their items but keeps
            // their params, so each handler is reused for the next batch.
            while (iterator.hasNext()) {
                iterator.next().getValue().report();
            }
        }
    }

    /**
     * Public, so callers can start a flush window themselves. A flush already queued is never
     * duplicated or postponed.
     */
    public static void scheduleReport() {
        if (handler != null) {
            if (!handler.hasMessages(66)) {
                handler.sendMessageDelayed(handler.obtainMessage(66), reportDelaySeconds * 1000);
            }
        }
    }

    static {
        // The instance is built here, before init can run, so init always has a non-null object to
        // synchronize on.
        instance = new AlxDataReport();
        appContext = null;
        sdkName = "alx";
        purposeKey = "purpose";
        paramNameKey = "MsgParamName";
        paramValueKey = "MsgParamValue";
        debugLogEnabled = true;
        reportDelaySeconds = 3;
        cpu = "";
        imei = "";
        googlePlay = "";
        appName = "";
        channel = "";
        packageName = "";
        versionCode = "";
        versionName = "";
        country = "";
        language = "";
        osVersion = "";
        osName = "";
        brand = "";
        model = "";
        screen = "";
        ram = "";
        mccMnc = "";
        guid = "";
        adId = "";

        handler = null;
        threadPool = Executors.newFixedThreadPool(10);

        random = new Random(System.currentTimeMillis());
        sdkNameOverride = "";
        String path = DeviceInfoUtils.getStorageDir();
        // The marker path is the storage folder, the platform separator and the name "00000000".
        String markerPath = path + File.separator + "00000000";
        File markerFile = new File(markerPath);
        // a marker file named 00000000 in the storage folder turns on debug logging
        if (markerFile.exists()) {
            debugLogEnabled = true;
        }

    }

    @Override
    public void run() {
        // Looper.prepare must come first, so the no-argument Handler binds to this thread's
        // looper.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AlxDataReport.this.dispatchMessage(msg);
            }
        };
        // Notifies only after the handler field is assigned, so init's wait loop sees a non-null
        // handler when it wakes.
        synchronized (this) {
            this.notifyAll();
        }
        // A first flush soon after start sends what was saved in an earlier run.
        scheduleReport();
        // Blocks here for the thread's lifetime, delivering each message to dispatchMessage.
        Looper.loop();
    }

    /**
     * One reported value. nType sets how repeated input merges: CNT sums, STS replaces and RPT
     * appends. It is Serializable because it is stored inside a serialized ReportHandler.
     */
    public static class ReportItem implements Serializable {
        private String nID = "";
        private int nType = 0;
        private String strValue = "";

        interface ITYPE {
            int CNT = 1;
            int STS = 2;
            int RPT = 3;
        }

        /**
         * The separator is stored twice: as the literal used when appending, and escaped for
         * String.split, because "^" on its own is a regex anchor.
         */
        private static final String REPEAT_SEP = "^";
        private static final String REG_REPEAT_SEP = "\\^";

        ReportItem(String id, String value, int nType) {
            // Ids are stored with the "T_" prefix. rpItems is keyed by the prefixed id, and
            // addStateItem compares against "T_" plus uuItemId.
            this.nID = "T_" + id;
            this.strValue = value;
            this.nType = nType;
        }

        public void addRepeatItemData(String data) {
            this.strValue += REPEAT_SEP + data;
        }

        public void addStateItemData(String data) {
            this.strValue = data;
        }

        /**
         * Produces {"t": type, "v": value}, with "v" as an array for RPT. For example, values "a"
         * then "b" give strValue "a^b" and then {"t":3,"v":["a","b"]}. A value that itself
         * contains "^" is split into extra array entries.
         */
        public JSONObject toJsonObject() {
            JSONObject itemObj = null;
            try {
                itemObj = new JSONObject();
                itemObj.put("t", nType);

                if (nType == ITYPE.RPT)
                {
                    String arrData[] = strValue.split(REG_REPEAT_SEP);
                    JSONArray arrValues = new JSONArray();
                    for (int i = 0; i < arrData.length; ++i)
                        arrValues.put(i, arrData[i]);
                    itemObj.put("v", arrValues);
                } else {
                    itemObj.put("v", strValue);
                }

            } catch (JSONException e) {
                // On a JSONException the partly filled object is returned, not null.
                e.printStackTrace();
            }

            return itemObj;
        }

    }

    /**
     * Holds one purpose's parameters and pending items. It is Serializable so the whole handler,
     * parameters included, can be saved to a file and later restored and resent.
     */
    public static class ReportHandler implements Serializable {

        /**
         * Static, so it is not part of the serialized state.
         */
        private static String uuItemId = "UU";
        private HashMap<String, String> paramMap = new HashMap<String, String>(20);
        private boolean uuReporting = false;
        /**
         * Pending items keyed by prefixed id. report() empties this map once the payload has been
         * built.
         */
        private HashMap<String, ReportItem> rpItems = new HashMap<String, ReportItem>();
        private String mPurpose = "generic";

        /**
         * Takes a snapshot of the static device and app fields plus the AppConfig values at
         * construction time.
         */
        public ReportHandler(String purpose) {
            this.setPurpose(purpose);
            paramMap.put("type", "act");
            paramMap.put("guid", guid);
            // An empty adId is filled from AppConfig and stored in the static field, so later
            // handlers reuse the same value.
            if (TextUtils.isEmpty(adId)) {
                adId = AppConfig.adId;
            }
            paramMap.put("adid", adId);
            paramMap.put("gp", googlePlay);
            paramMap.put("appname", appName);
            paramMap.put("channel", channel);
            paramMap.put("packet", packageName);
            paramMap.put("versioncode", versionCode);
            paramMap.put("versionname", versionName);
            paramMap.put("country", country);
            paramMap.put("language", language);
            paramMap.put("osversion", osVersion);
            paramMap.put("osname", osName);
            paramMap.put("brand", brand);
            paramMap.put("model", model);
            paramMap.put("screen", screen);
            paramMap.put("ram", ram);
            paramMap.put("mccmmc", mccMnc);
            paramMap.put("cpu", cpu);
            paramMap.put("imei", imei);
            paramMap.put("sid", AppConfig.sid);
            paramMap.put("token", AppConfig.token);
            paramMap.put("app_id", AppConfig.appId);
            paramMap.put("ext", "{}");

        }

        /**
         * Restores handlers saved in the app files folder. The filter matches the "L-<sdk>-…"
         * prefix and the ".AlxLog" suffix that getReportFileName produces. It returns an empty
         * array, not null, when nothing is restored.
         */
        private static ReportHandler[] deSerializeParam(Context context) {
            synchronized (ReportHandler.class) {
                ReportHandler[] result = new ReportHandler[0];
                ObjectInputStream ois = null;
                String[] fileNames = new File(context.getFilesDir().getAbsolutePath()).list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("L-" + currentSdkName()) && name.endsWith("AlxLog");
                    }
                });
                ArrayList<ReportHandler> list = new ArrayList<ReportHandler>();
                for (String fileName : fileNames) {
                    // loaded decides whether the file is deleted. Every exception path takes
                    // continue, so the deletion step below is skipped and the file stays for a
                    // later flush.
                    boolean loaded;
                    try {
                        FileInputStream fis = context.openFileInput(fileName);
                        ois = new ObjectInputStream(fis);
                        Object obj = ois.readObject();
                        if (obj instanceof ReportHandler) {
                            list.add((ReportHandler) obj);
                            loaded = true;
                        } else {
                            loaded = false;
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    } catch (OptionalDataException e) {
                        e.printStackTrace();
                        continue;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // a restored report file is removed so it is not read again
                    if (loaded) {
                        String path = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                        new File(path).delete();
                    }
                }
                if (list.size() > 0) {
                    result = new ReportHandler[list.size()];
                    list.toArray(result);
                }
                return result;
            }
        }

        private String getCurrentTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
            return sdf.format(new Date(System.currentTimeMillis()));
        }

        /**
         * Builds one flat JSON object: every param as a string, then "rpt_pps" set to the purpose,
         * then each item under its prefixed id. For example, an item "open" counted twice under
         * "generic" adds "rpt_pps":"generic" and "T_open":{"t":1,"v":"2"}. Because items are put
         * after params, an item key equal to a param name replaces that param. Any exception
         * leaves the result as "", which makes reportImpl skip the report.
         */
        private String getRawJsonStr() {

            String strRet = "";
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }


                if (!TextUtils.isEmpty(mPurpose)) {
                    json.put("rpt_pps", mPurpose);
                }

                for (Map.Entry<String, ReportItem> entry : rpItems.entrySet()) {
                    ReportItem item = entry.getValue();
                    String strKey = entry.getKey();
                    JSONObject jsonItem = item.toJsonObject();
                    json.put(strKey, jsonItem);
                    logDebug("DPK_QA", strKey + " : " + jsonItem.toString());
                }
                strRet = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                logDebug("AlxDataReport", e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return strRet;
        }

        /**
         * Produces names such as L-<sdk>-<millis>-<random>.AlxLog. The random part keeps two saves
         * in the same millisecond from sharing a file.
         */
        private String getReportFileName() {
            StringBuilder sb = new StringBuilder();
            sb.append("L-");
            sb.append(currentSdkName());
            sb.append("-");
            sb.append(System.currentTimeMillis());
            sb.append("-");
            sb.append(Math.abs(random.nextInt()));
            sb.append(".AlxLog");
            return sb.toString();
        }

        /**
         * Tries the POST up to three times: the loop body runs while tryTimes is 3, 2 and 1, so
         * the log shows 2, 1 and 0. A 200 reply stops it. Any other reply retries, while an
         * exception leaves the loop at once. In the finally block, bos is saved to a file whenever
         * no attempt succeeded.
         */
        private void postdata(ByteArrayOutputStream bos, byte[] data, boolean buu) {
            int postResponseCode;
            DataOutputStream dataOutputStream = null;
            String reportUrl = "";
            boolean sent = false;
            try {
                if (data != null) {
                    logDebug("AlxDataReport", "buu = " + buu);
                    reportUrl = getReportUrl(buu);
                    int tryTimes = 3;
                    while (tryTimes-- > 0) {
                        logDebug("AlxDataReport", "send data tryTimes = " + tryTimes);
                        URL url = new URL(reportUrl);
                        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setConnectTimeout(5000);
                        httpConn.setReadTimeout(5000);
                        httpConn.setDoInput(true);
                        httpConn.setDoOutput(true);
                        httpConn.setUseCaches(false);
                        httpConn.setRequestMethod("POST");
                        httpConn.setRequestProperty("encoding", "UTF-8");
                        dataOutputStream = new DataOutputStream(httpConn.getOutputStream());
                        dataOutputStream.write(data, 0, data.length);
                        dataOutputStream.flush();
                        postResponseCode = httpConn.getResponseCode();
                        if (postResponseCode == 200) {
                            sent = true;
                            AlxLog.debug("AlxDataReport", "post data success");
                            break;
                        }
                    }
                } else {
                    logDebug("AlxDataReport", "reportImpl data is null");
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dataOutputStream != null) {
                        dataOutputStream.close();
                    }
                    if (!sent) {
                        saveStreamData(bos);
                        logDebug("AlxDataReport", "post data failed");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    logDebug("AlxDataReport", "finally exception");
                }
            }

        }

        /**
         * The handler is serialized and its JSON built synchronously, before report() clears
         * rpItems, so both the upload and the saved copy still hold the items.
         */
        private void reportImpl() {
            ByteArrayOutputStream baos = serializeToOutputStream();
            String strJson = getRawJsonStr();
            final String  encoded;
            if (!TextUtils.isEmpty(strJson)) {
                logDebug("AlxDataReport", "will report, length = " + strJson.length());
                encoded = ReportEncoder.encodeBase64Url(strJson);
                // When there is no network, the serialized copy is stored so a later restore can
                // send it. When there is network, the upload runs on the pool, and the copy is
                // stored if the upload fails.
                if (AlxUrlLoader.isNetworkConnected(appContext)) {
                    // The Runnable captures the encoded string and the serialized bytes, so later
                    // changes to this handler do not affect the upload.
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {

                            String reportUrl = getReportUrl(false);
                            // A false result covers a non-200 reply, a network exception or null
                            // data; in each case the serialized copy is written to a file for the
                            // next restore.
                            if (!postFormData(reportUrl,encoded)) {
                                saveStreamData(baos);
                            }

                        }
                    });
                } else {
                    try {
                        saveStreamData(baos);

                    } catch (Exception e) {
                        e.printStackTrace();
                        logDebug("AlxDataReport", "saveStreamData failed");
                    }
                }


            } else {
                logDebug("AlxDataReport", "report failed, strJson is empty");
            }
        }

        /**
         * Writes the serialized bytes to a new app-private file. A null stream is ignored, and any
         * exception is printed and swallowed, so those bytes are then not kept.
         */
        private void saveStreamData(ByteArrayOutputStream stream) {


            if (stream != null) {
                try {
                    String fileName = getReportFileName();
                    FileOutputStream fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    if (fos != null) {
                        stream.writeTo(fos);
                        fos.close();
                    }
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Serializes the whole handler, params and items, into memory. On an IOException it
         * returns whatever bytes were written so far.
         */
        private ByteArrayOutputStream serializeToOutputStream() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(this);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos;
        }

        /**
         * Adds to an existing count. For example, a stored "3" plus cnt 2 becomes "5". If the
         * stored value is not numeric, the count stays unchanged; int overflow wraps around.
         */
        public void addCountItem(String id, int cnt) {

            if (rpItems.containsKey(id)) {
                ReportItem ri = rpItems.get(id);
                try {
                    ri.strValue = Integer.parseInt(ri.strValue) + cnt + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    logDebug("AlxDataReport", "addCountItem exception");
                }
            } else {
                rpItems.put(id, new ReportItem(id, cnt + "", ReportItem.ITYPE.CNT));
            }
        }


        /**
         * A CNT item's value came from count + "", so the parse succeeds. An item of any other
         * type is ignored.
         */
        public void addItem(ReportItem reportItem) {
            switch (reportItem.nType) {
                case ReportItem.ITYPE.STS:
                    this.addStateItem(reportItem.nID, reportItem.strValue);
                    break;
                case ReportItem.ITYPE.CNT:
                    this.addCountItem(reportItem.nID, Integer.parseInt(reportItem.strValue));
                    break;
                case ReportItem.ITYPE.RPT:
                    this.addRepeatItem(reportItem.nID, reportItem.strValue);
                    break;
            }
        }

        /**
         * Stores the int as its decimal string.
         */
        public ReportHandler addParam(String name, int value) {
            paramMap.put(name, value + "");
            return this;
        }

        public ReportHandler addParam(String name, String value) {
            paramMap.put(name, value);
            return this;
        }

        /**
         * Appends to an existing RPT item under this id, or creates one with the data as its first
         * value.
         */
        public void addRepeatItem(String id, String data) {
            if (rpItems.containsKey(id)) {
                ReportItem reportItem = rpItems.get(id);
                if (reportItem != null) {
                    reportItem.addRepeatItemData(data);
                }
                rpItems.put(id, reportItem);
            } else {
                rpItems.put(id, new ReportItem(id, data, ReportItem.ITYPE.RPT));
            }

        }


        /**
         * A state item with id "T_UU" triggers a report of the pending items first. The UU item is
         * then reported on its own, so it always goes out in a payload of its own. Any other id
         * simply replaces its previous value.
         */
        public void addStateItem(String id, String value) {
            if (("T_" + uuItemId).equals(id)) {
                report();
                uuReporting = true;
                rpItems.put(id, new ReportItem(id, value, ReportItem.ITYPE.STS));
                report();
                uuReporting = false;
            } else {
                rpItems.put(id, new ReportItem(id, value, ReportItem.ITYPE.STS));
            }
        }
        /**
         * Sends "data=<encoded>" as a form-encoded POST and returns true only on a 200 reply. Null
         * data and any exception both return false, which makes the caller save the report.
         */
        public boolean postFormData(String reportUrl, String data) {

            HttpURLConnection conn = null;
            OutputStream out = null;
            try {
                if (data == null) {
                    return false;
                }

                String param = "data=" + data;
                URL url = new URL(reportUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", param.length() + "");
                conn.setDoOutput(true);

                out = conn.getOutputStream();
                out.write(param.getBytes());
                AlxLog.info("AlxDataReport","post ret code: " + conn.getResponseCode());
                int resCode = conn.getResponseCode();
                if (resCode == 200){
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        /**
         * Does nothing when there are no items, so parameters alone are never sent. rpItems can be
         * cleared right after reportImpl because the payload and the serialized copy are already
         * built.
         */
        public ReportHandler report() {
            if (rpItems.size() > 0) {
                reportImpl();
                rpItems.clear();
            }
            return this;
        }

        /**
         * A null or empty purpose keeps the current one, which starts as "generic".
         */
        public ReportHandler setPurpose(String purpose) {
            if (!TextUtils.isEmpty(purpose)) {
                this.mPurpose = purpose;
            }

            return this;
        }
    }


}
