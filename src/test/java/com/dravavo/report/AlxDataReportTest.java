/*
 * Tests the event reporter and the error payload. The first test records counted and repeated
 * events, advances the reporter's looper past its 3 s batch delay, and checks the batch JSON. It
 * then cuts the network so that the next batch is saved to a file, restores the network, and
 * checks that the saved batch is sent and its file removed. The second test builds error data and
 * checks the app, device and error fields.
 */
package com.dravavo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.dravavo.base.AppConfig;
import com.dravavo.base.AppContextHolder;

import adserver.StandInAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlxDataReportTest {
    private StandInAdServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInAdServer.shared();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void eventsGoOutInOneBatchAndSavedBatchesFollowOnceOnline() throws Exception {
        AppConfig.init(app); // every SDK entry does this; it starts the reporter
        // The server's records are cleared after init so that the reports counted below come only
        // from this test.
        server.clear();
        ReportHelper.countEvent(ReportCodes.reportCode20000);
        ReportHelper.countEvent(ReportCodes.reportCode20000);
        ReportHelper.repeatEvent(ReportCodes.reportCode20005, "errcode:1");
        ReportHelper.repeatEvent(ReportCodes.reportCode20005, "errcode:2");
        flushBatch();
        JSONObject batch = new JSONObject(awaitReports(1).get(0));
        assertEquals("generic", batch.getString("rpt_pps"));
        // Two countEvent calls are sent as one entry whose v is the count, "2". Repeated events
        // keep each value, in order, as an array.
        assertEquals("2", batch.getJSONObject("T_20000").getString("v"));
        assertEquals("[\"errcode:1\",\"errcode:2\"]", batch.getJSONObject("T_20005").getJSONArray("v").toString());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // While the network reads as disconnected, the next batch is saved to the files directory
        // instead of being sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ReportHelper.countEvent(ReportCodes.reportCode20001);
        flushBatch();
        // Exactly one saved batch file is expected, with a name starting with L-alx.
        assertEquals(1, app.getFilesDir().list((dir, name) -> name.startsWith("L-alx")).length);

        shadowOf(cm).setActiveNetworkInfo(online);
        ReportHelper.countEvent(ReportCodes.reportCode20002);
        flushBatch();
        // Three reports in total means the first batch plus two more, which together must carry
        // the saved 20001 event and the new 20002 one.
        String sent = String.join("\n", awaitReports(3));
        assertTrue(sent, sent.contains("T_20001") && sent.contains("T_20002"));
        // A saved batch file is removed once its batch has been sent.
        assertEquals(0, app.getFilesDir().list((dir, name) -> name.startsWith("L-alx")).length);
    }

    @Test
    public void errorDataHoldsPackageNameAndErrorFields() throws Exception {
        // ANDROID_ID is set here so that the ifa field has a known value to compare against.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        AppContextHolder.setContext(app);
        // The context is set before init so that init can read the app's details.
        AlxReportParams.init();
        JSONObject data = new JSONObject(AlxReportParams.getErrorData(30001, "load", "no fill"));
        assertEquals(app.getPackageName(), data.getString("pkgName"));
        // The app has no label resource: its label falls back to the package name.
        assertEquals(app.getPackageName(), data.getString("appName"));
        assertEquals("android-1", data.getString("ifa"));
        assertEquals("org", data.getJSONObject("deviceInfo").getString("channel")); // no referrer stored
        JSONObject log = data.getJSONObject("logMessage");
        assertEquals(30001, log.getInt("errno"));
        assertEquals("load", log.getString("errType"));
        assertEquals("no fill", log.getString("errmsg"));
    }

    /** Runs the 3 s batch delay on the reporter's own looper. */
    private static void flushBatch() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The reporter's looper is found by its thread being an AlxDataReport. Only that
            // looper's clock is advanced.
            if (looper.getThread() instanceof AlxDataReport) {
                shadowOf(looper).idleFor(Duration.ofSeconds(3));
            }
        }
    }

    private List<String> awaitReports(int count) throws InterruptedException {
        // Polls for up to 100 × 50 ms = 5 s. The assertion after it requires the exact count, so
        // extra reports fail as well.
        for (int i = 0; i < 100 && server.reports().size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, server.reports().size());
        return server.reports();
    }
}
