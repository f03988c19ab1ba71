/*
 * Checks a single ad request end to end against the shared ad server under Robolectric, and also
 * checks response parsing on its own. Each request blocks on a latch that either callback
 * releases, so the result is in success or failure before any assertion runs. The cases are a fill
 * that parses into an item, an empty slot answered as no fill, a missing network, empty location
 * fields in the built request, and a reply without fill.
 */
package com.dravavo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import adserver.StandInAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DravaVoRequestTest {
    private Context context;
    /**
     * Set by the callback of the request the current test made; JUnit makes a new instance per
     * test, so no value carries over between tests.
     */
    private DravaVoResponse success;
    private String failure;

    @Before
    public void setUp() {
        StandInAdServer.shared();
        context = RuntimeEnvironment.getApplication();
    }

    private void request(String slotId) throws InterruptedException {
        // One count: whichever callback comes first releases the wait.
        final CountDownLatch done = new CountDownLatch(1);
        // 2002 is the ad type this request carries; the fill test reads it back from the response.
        DravaVoRequest request = new DravaVoRequest(context, slotId, 2002);
        request.setRequestJson(DravaVoParams.getParams(DravaVoParams.getBannerParams(slotId, 320, 50, 1)));
        request.requestAd(new AdCallback() {
            @Override
            public void onSuccess(DravaVoResponse response) {
                success = response;
                done.countDown();
            }

            @Override
            public void onFailure(DravaVoResponse response, int errorCode, String errorMsg) {
                failure = errorCode + " " + errorMsg;
                done.countDown();
            }
        });
        // Fails the test if neither callback arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void fillReachesTheCallbackAndParses() throws Exception {
        request("banner-slot");
        assertNotNull(success.json);
        assertEquals(2002, success.adType);

        // parseAdItem records in jumpUrl whether the ad JSON held a "banner_ad" key, so the test
        // can see what the parser passed in.
        BaseAd ad = new BaseAd() {
            @Override
            protected void parseAdItem(DravaVoItemBean itemBean, JSONObject adJsonObj) {
                itemBean.jumpUrl = "seen " + adJsonObj.has("banner_ad");
            }
        };
        // Parses the raw JSON of the fill again; 1000 is the code of a fill.
        DravaVoResponse parsed = ad.parseResponse(success.json, true);
        assertEquals(1000, parsed.code);
        assertTrue(parsed.item.adId.startsWith("ad-"));
        assertEquals("seen true", parsed.item.jumpUrl);
        assertEquals(new JSONObject(success.json).getString("id"), parsed.id);
    }

    @Test
    public void emptySlotIsNoFill() throws Exception {
        request("");
        // errorCode 1104 and message "204 No fill!" are joined with one space.
        assertEquals("1104 204 No fill!", failure);
    }

    @Test
    public void noNetworkFailsAtOnce() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails with 1101 instead of reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        request("banner-slot");
        assertEquals("1101 network is not connected!", failure);
    }

    @Test
    public void unknownLocationGoesOutEmpty() throws Exception {
        // Builds banner parameters without making a request; with no known location, lat and lon
        // go out as empty strings.
        JSONObject geo = new JSONObject(DravaVoParams.getParams(DravaVoParams.getBannerParams("banner-slot", 320, 50, 1)))
                .getJSONObject("device").getJSONObject("geo");
        assertEquals("", geo.getString("lat"));
        assertEquals("", geo.getString("lon"));
    }

    @Test
    public void answerWithoutFillHasNoItem() throws Exception {
        DravaVoResponse parsed = new BaseAd() {
        }.parseResponse("{\"code\":1104,\"msg\":\"no ad\"}", true);
        assertEquals(1104, parsed.code);
        assertEquals("no ad", parsed.msg);
        assertEquals(null, parsed.item);
    }
}
