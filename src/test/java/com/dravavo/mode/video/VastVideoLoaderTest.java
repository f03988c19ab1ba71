package com.dravavo.mode.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravavo.base.DravaVoItemBean;
import com.dravavo.device.CacheDirs;
import com.dravavo.util.TimeUtil;
import com.dravavo.view.video.AlxVideoRealData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class VastVideoLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * parse must run before load, because load reads the parsed documents. The item's deeplink
     * ends up in the video data's deepLink, and failures are read back through the loader's error
     * getters rather than thrown.
     */
    private VastVideoLoader load(String xml) {
        VastParser parser = new VastParser(context, xml);
        parser.parse();
        DravaVoItemBean item = new DravaVoItemBean();
        item.deeplink = "app://video";
        VastVideoLoader loader = new VastVideoLoader(context);
        loader.load(parser, item);
        return loader;
    }

    @Test
    public void wrapperLeadsToInlineWhoseVideoIsCachedAndWhoseDataJoinsBothDocuments() {
        StandInAdServer s = StandInAdServer.shared();
        VastVideoLoader loader = load(s.wrapperVast("ad-vast"));

        assertNull(loader.getErrorMessage());
        AlxVideoRealData data = loader.getVideoData();
        assertEquals("ad-vast", data.id);
        // The video is cached under the video directory with the ad id as its file name, and the
        // file must not be empty.
        assertTrue(new File(CacheDirs.getVideoDir(context) + data.id).length() > 0);
        assertTrue(new File(data.iconPath).exists());
        assertEquals(s.url("/video/ad-vast.mp4"), data.videoUrl);
        assertEquals("640", data.width);
        assertEquals("360", data.height);
        assertEquals("app://video", data.deepLink);
        assertEquals(Arrays.asList(s.url("/landing/video")), data.clickUrls);
        assertEquals(s.url("/landing/companion"), data.companionClickThroughUrl);
        // In every merged list the inline (vast) URL comes before the wrapper's.
        assertEquals(Arrays.asList(s.url("/track/vast/imp"), s.url("/track/wrapper/imp")), data.impressionUrls);
        assertEquals(Arrays.asList(s.url("/track/vast/error"), s.url("/track/wrapper/error")), data.errorUrls);
        assertEquals(Arrays.asList(s.url("/track/vast/click"), s.url("/track/wrapper/click")), data.clickTrackingUrls);
        assertEquals(Arrays.asList(s.url("/track/vast/start"), s.url("/track/wrapper/start")), data.startUrls);
        // Only the inline document supplies a complete tracker here, so the list has a single
        // entry.
        assertEquals(Arrays.asList(s.url("/track/vast/complete")), data.completeUrls);
        // Both documents' 00:00:05 progress share one entry; the 10% one has no offset in seconds.
        assertEquals(1, data.progressList.size());
        // 00:00:05 parses to 5 seconds, and the entries from both documents are grouped under that
        // one offset.
        assertEquals(5, data.progressList.get(0).offset);
        assertEquals(Arrays.asList(s.url("/track/vast/progress-5s"), s.url("/track/wrapper/progress-5s")),
                data.progressList.get(0).urls);
    }

    /**
     * Builds a minimal inline ad with one media file and no tracking or images, so that only the
     * media file decides the outcome.
     */
    private static String inline(String mediaType, String mediaUrl) {
        return "<VAST version=\"3.0\"><Ad id=\"ad-err\"><InLine><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile type=\"" + mediaType + "\">" + mediaUrl + "</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    @Test
    public void failuresKeepTheirCodes() {
        // Unparseable XML gives 1106. An flv-only media file and a document with no MediaFiles
        // both give 1009, while an mp4 entry with an empty URL gives 1010.
        assertEquals(1106, load("<VAST><InLine>not closed").getErrorCode());
        assertEquals(1009, load(inline("video/x-flv", "http://127.0.0.1:9/a.flv")).getErrorCode());
        assertEquals(1010, load(inline("video/mp4", "")).getErrorCode());
        // The built document is a single line, so the greedy pattern removes the whole MediaFiles
        // block.
        assertEquals(1009, load(inline("video/mp4", "v").replaceFirst("<MediaFiles>.*</MediaFiles>", "")).getErrorCode());
    }

    @Test
    public void wrapperWithoutCreativesOrWithTrackingOutsideThemStillLoads() {
        StandInAdServer s = StandInAdServer.shared();
        // With the wrapper's Creatives removed, the load still succeeds, and the impressions from
        // both documents are still merged.
        VastVideoLoader loader = load(s.wrapperVast("ad-bare").replaceFirst("<Creatives>.*</Creatives>", ""));
        assertNull(loader.getErrorMessage());
        assertEquals(Arrays.asList(s.url("/track/vast/imp"), s.url("/track/wrapper/imp")),
                loader.getVideoData().impressionUrls);
        // Tracking inside AdVerifications, outside any creative, must not make the load fail.
        assertNull(load(s.wrapperVast("ad-verified").replace("<Creatives>", "<AdVerifications><Verification><TrackingEvents>"
                + "<Tracking event=\"verificationNotExecuted\">" + s.url("/track/verify") + "</Tracking>"
                + "</TrackingEvents></Verification></AdVerifications><Creatives>")).getErrorMessage());
    }

    @Test
    public void cachedIconKeepsItsPathWhenOnlyTheLandingImageIsDownloaded() {
        StandInAdServer s = StandInAdServer.shared();
        AlxVideoRealData first = load(s.inlineVast("ad-icon")).getVideoData();
        // Deleting the landing image forces the second load to download it again. The icon is
        // still cached, so it keeps the same path.
        assertTrue(new File(first.landImagePath).delete());
        assertEquals(first.iconPath, load(s.inlineVast("ad-icon")).getVideoData().iconPath);
    }

    @Test
    public void clearingPriceKeepsItsCurrency() {
        VastParser parser = new VastParser(context, inline("video/mp4", "v").replace("</InLine>",
                "<Extensions><Extension><ClearingPrice currency=\"USD\">1.5</ClearingPrice></Extension></Extensions></InLine>"));
        parser.parse();
        // The currency attribute is read back from the first Extension item after parsing.
        assertEquals("USD", parser.getInlineAd().extensions.items.get(0).details.clearingPrice.currency);
    }

    @Test
    public void wrapperThatLeadsToItselfStopsAfterFiveLevels() throws Exception {
        // Port 0 lets the system pick a free port. The served wrapper's tag URI points back at
        // /loop, so each level fetches the same wrapper again.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String self = "http://127.0.0.1:" + server.getAddress().getPort() + "/loop";
        byte[] loop = StandInAdServer.shared().wrapperVast("ad-loop")
                .replaceFirst("<VASTAdTagURI>.*</VASTAdTagURI>", "<VASTAdTagURI>" + self + "</VASTAdTagURI>").getBytes();
        server.createContext("/loop", ex -> {
            ex.sendResponseHeaders(200, loop.length);
            ex.getResponseBody().write(loop);
            ex.close();
        });
        server.start();
        try {
            VastParser parser = new VastParser(context, new String(loop));
            parser.parse();
            assertNull(parser.getInlineAd());
            // No inline ad is ever reached, and exactly five wrappers are kept before following
            // stops.
            assertEquals(5, parser.getWrappers().size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void offsetsAreSecondsAndOtherwiseNegative() {
        // 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725. The .500 fraction is dropped.
        assertEquals(3725, TimeUtil.parseOffset("01:02:05.500"));
        // Offsets that are not clock times, such as a percentage or free text, come back negative.
        assertTrue(TimeUtil.parseOffset("10%") < 0);
        assertTrue(TimeUtil.parseOffset("soon") < 0);
    }
}
