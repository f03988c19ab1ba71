/*
 * Builds an AlxVideoRealData from a parsed VAST response and an ad item. It takes the first linear
 * creative that has a video media file, copies that file's metadata, and picks icon, landing-image
 * and companion click URLs. It then caches the video and images on background threads while the
 * calling thread waits on a latch, and finally collects impression, click, error and tracking URLs
 * from the inline ad and every wrapper. load does all of this synchronously; callers then read
 * getVideoData, getErrorCode and getErrorMessage. Failures set errorCode and errorMessage and
 * return early, so videoData can be partly filled or null when an error is set.
 */
package com.dravavo.mode.video;

import android.content.Context;
import android.text.TextUtils;

import com.dravavo.base.DravaVoItemBean;
import com.dravavo.base.TaskExecutor;
import com.dravavo.device.AlxLog;
import com.dravavo.device.CacheDirs;
import com.dravavo.http.AlxHttpMethod;
import com.dravavo.http.HttpRequest;
import com.dravavo.http.HttpTask;
import com.dravavo.util.FileNameUtil;
import com.dravavo.util.TimeUtil;
import com.dravavo.view.video.AlxVideoRealData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class VastVideoLoader {

    /**
     * Timeouts are in seconds, because the latch wait uses TimeUnit.SECONDS.
     */
    public static int defaultTimeout = 45;
    public static int maxTimeout = 120;
    /**
     * Static, so it is shared by every loader; adjustWaitTime raises it and nothing lowers it
     * again.
     */
    public static int waitTime = defaultTimeout;
    private final String tag = VastVideoLoader.class.getSimpleName();
    /**
     * Stays 0 unless a parse or download step sets one of the codes 1106, 1009, 1010 or 1008.
     */
    private int errorCode;
    private String errorMessage;
    private Context context;
    private DravaVoItemBean adItem = null;
    private VastParser parser = null;
    private AlxVideoRealData videoData = null;

    public VastVideoLoader(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread for up to waitTime seconds whenever the video or images are not
     * already cached.
     */
    public void load(VastParser vastParser, DravaVoItemBean adItemBean) {
        adItem = adItemBean;
        parser = vastParser;
        parseVast();
    }

    /**
     * Each early return leaves its error code set and skips the URL collection at the end, so the
     * tracking lists stay unset on any failure.
     */
    private void parseVast() {
        if (parser == null || adItem == null) {
            errorCode = 1106;
            errorMessage = "Parse Vast Xml error";
            return;
        }

        // Created before the inline checks, so after a 1106 from the checks below getVideoData
        // returns an empty object; it stays null only when parser or adItem is null.
        videoData = new AlxVideoRealData();
        long startTickTime = System.currentTimeMillis();
        AlxVastInline inlineObj = parser.getInlineAd();
        if (inlineObj == null || inlineObj.adList == null || inlineObj.adList.items == null
                || inlineObj.adList.items.isEmpty()) {
            errorCode = 1106;
            errorMessage = "Parse Vast Xml error";
            return;
        }

        //获取视频素材节点
        AlxVastInline.InlineLinear linearObj = null;
        // Takes the first LINEAR creative whose linear node is non-null; any later linear
        // creatives are ignored.
        for (AlxVastInline.InlineCreative creative : inlineObj.adList.items) {
            if (AlxVastInline.AlxCreateAdType.LINEAR != creative.createAdType) {
                continue;
            }
            if (creative.linear != null) {
                linearObj = creative.linear;
                break;
            }
        }
        if (linearObj == null) {
            errorCode = 1106;
            errorMessage = "Parse Vast Xml error";
            return;
        }
        videoData.duration = linearObj.duration;
        videoData.deepLink = adItem.deeplink;

        //解析开始

        //视频
        AlxVastInline.InlineMediaFile mediaFileObj = null;
        boolean hasVideo = false;
        // The first media file for which isVideo is true wins, whatever its size or position among
        // the other files.
        for (AlxVastInline.InlineMediaFile mediaFile : linearObj.mediaFileList.files) {
            if (mediaFile.isVideo()) {
                mediaFileObj = mediaFile;
                hasVideo = true;
                break;
            }
        }
        if (!hasVideo) {
            errorCode = 1009;
            errorMessage = "This video format is not supported,Parse Vast Xml error";
            return;
        }
        videoData.id = inlineObj.adId;
        videoData.desc = inlineObj.description;
        videoData.title = inlineObj.adTitle;
        videoData.width = mediaFileObj.width;
        videoData.height = mediaFileObj.height;
        videoData.videoUrl = mediaFileObj.url;

        //Start...
        String[] urls = extractUrls(inlineObj);
        if (urls != null && urls.length >= 4) {
            videoData.iconUrl = urls[0];
            videoData.landImageUrl = urls[1];
            videoData.companionClickThroughUrl = urls[2];
            videoData.companionClickTrackingUrl = urls[3];
        }
        // On false, downloadMedia has already set the error code, and none of the tracking URLs
        // are gathered.
        if (!downloadMedia(inlineObj, startTickTime)) {
            return;
        }
        //...end

        //收集数据
        List<String> impressionUrls = new ArrayList<>();
        List<String> clickTrackingUrls = new ArrayList<>();
        List<String> clickThroughUrls = new ArrayList<>();
        List<String> errorUrls = new ArrayList<>();

        //Inline
        impressionUrls.addAll(inlineObj.impressions);
        // One error URL is added for the inline ad and one per wrapper, so with two wrappers
        // errorUrls has three entries.
        errorUrls.add(inlineObj.errorUrl);
        for (AlxVastInline.ClickTracking item : linearObj.videoClicks.clickTrackings) {
            clickTrackingUrls.add(item.url);
        }
        for (AlxVastInline.InlineClickThrough click : linearObj.videoClicks.clickThroughs) {
            clickThroughUrls.add(click.url);
        }
        // Each tracking event is routed by its name into the matching per-event list on videoData.
        for (AlxVastInline.Tracking track : linearObj.trackingEvents.trackings) {
            addTrackingEvent(track.event, track.url, track.offset, videoData);
        }

        //Wrapper
        for (VastWrapper wrapper : parser.getWrappers()) {
            impressionUrls.addAll(wrapper.impressions);
            errorUrls.add(wrapper.error);
            if (wrapper.creatives.creatives.isEmpty()) {
                continue;
            }
            VastWrapper.WrapperLinear wrapperLinear = wrapper.creatives.creatives.get(0).linear;
            for (VastWrapper.WrapperClickTracking item : wrapperLinear.videoClicks.clickTrackings) {
                clickTrackingUrls.add(item.url);
            }
            for (VastWrapper.WrapperTracking track : wrapperLinear.trackingEvents.trackings) {
                addTrackingEvent(track.event, track.url, track.offset, videoData);
            }
        }

        videoData.impressionUrls = impressionUrls;
        videoData.clickTrackingUrls = clickTrackingUrls;
        videoData.clickUrls = clickThroughUrls;
        videoData.errorUrls = errorUrls;
    }

    /**
     * Returns true when everything is cached, when downloads finish, and also when the video
     * download times out or fails, in which case videoData keeps only the remote videoUrl. Returns
     * false only for an empty URL, a cache path outside the video directory, or a download
     * reported as successful whose file is missing.
     */
    private boolean downloadMedia(AlxVastInline inlineObj, long startTimeMillis) {
        if (videoData == null || TextUtils.isEmpty(videoData.videoUrl)) {
            errorCode = 1010;
            errorMessage = "video url error";
            return false;
        }
        AlxLog.info(tag, "video-url:" + videoData.videoUrl);
        boolean isVideoDown = true;
        // The ad id becomes the cache file name, so an id whose path resolves outside the video
        // directory, for example one with ".." segments, is refused with 1010.
        String videoName = inlineObj.adId;
        File videoCacheFile = new File(CacheDirs.getVideoDir(context) + videoName);
        if (!isInsideDir(CacheDirs.getVideoDir(context), videoCacheFile)) {
            errorCode = 1010;
            errorMessage = "video url error";
            return false;
        }
        // An existing file is reused as-is; its size and content are not checked.
        if (videoCacheFile.exists()) {
            isVideoDown = false;
        }

        String iconName = null;
        String landName = null;
        File landCacheFile = null;
        File iconCacheFile = null;
        boolean isIconDown = false;
        boolean isLandDown = false;
        // The landing image is cached under a name derived from its URL by FileNameUtil.fromUrl;
        // if that file exists, its path is used without a download.
        if (!TextUtils.isEmpty(videoData.landImageUrl)) {
            landName = FileNameUtil.fromUrl(videoData.landImageUrl);
            landCacheFile = new File(CacheDirs.getImageDir(context) + landName);
            if (!landCacheFile.exists()) {
                isLandDown = true;
            } else {
                videoData.landImagePath = landCacheFile.getPath();
            }
        }
        // When the icon and landing URLs match, only the landing image is fetched and the icon
        // reuses its path, either now from the cache or later in the landPage branch below.
        if (videoData.iconUrl != null && videoData.iconUrl.equals(videoData.landImageUrl)) {
            if (!TextUtils.isEmpty(videoData.landImagePath)) {
                videoData.iconPath = videoData.landImagePath;
            }
        } else {
            if (!TextUtils.isEmpty(videoData.iconUrl)) {
                iconName = FileNameUtil.fromUrl(videoData.iconUrl);
                iconCacheFile = new File(CacheDirs.getImageDir(context) + iconName);
                if (!iconCacheFile.exists()) {
                    isIconDown = true;
                } else {
                    videoData.iconPath = iconCacheFile.getPath();
                }
            }
        }

        // Counts runnables, not files: the video has its own runnable, and icon plus landing image
        // share one. A missing video, icon and landing image therefore give a count of 2.
        int downCount = 0;
        if (isVideoDown) {
            downCount++;
        }
        // icon and landing image are downloaded by one shared runnable
        if (isIconDown || isLandDown) {
            downCount++;
        }

        //存在视频资源 直接展示
        if (downCount < 1) {
            // 视频资源存在 直接回调onVideoAdLoaded
            AlxLog.info(tag, "downNum==0   视频资源存在 直接回调onVideoAdLoaded");
            return true;
        }
        AlxLog.info(tag, "cache-file-downCount: waitTime=" + waitTime + ";isVideoDown=" + isVideoDown + ";isIconDown=" + isIconDown + ";isLandImage=" + isLandDown);
        // Each runnable counts down once, after all of its tasks end, so await returns early only
        // when every runnable has finished.
        CountDownLatch latch = new CountDownLatch(downCount);
        DownloadTask videoTask = null;
        DownloadRunnable videoRunnable = null;
        if (isVideoDown) {
            videoTask = new DownloadTask();
            videoTask.type = 3;
            videoTask.url = videoData.videoUrl;
            videoTask.dir = CacheDirs.getVideoDir(context);
            videoTask.fileName = videoName;
            videoRunnable = new DownloadRunnable(latch, videoTask);
            TaskExecutor.getInstance().execute(videoRunnable);
        }
        List<DownloadTask> imageTasks = new ArrayList<>();
        if (isIconDown) {
            DownloadTask iconTask = new DownloadTask();
            iconTask.type = 1;
            iconTask.url = videoData.iconUrl;
            iconTask.dir = CacheDirs.getImageDir(context);
            iconTask.fileName = iconName;
            imageTasks.add(iconTask);
        }
        if (isLandDown) {
            DownloadTask landTask = new DownloadTask();
            landTask.type = 2;
            landTask.url = videoData.landImageUrl;
            landTask.dir = CacheDirs.getImageDir(context);
            landTask.fileName = landName;
            imageTasks.add(landTask);
        }

        if (imageTasks.size() > 0) {
            // Icon and landing image download one after the other on this single runnable.
            TaskExecutor.getInstance().execute(new DownloadRunnable(latch, imageTasks));
        }
        try {
            // The boolean result of await is ignored; the success flags checked below decide what
            // happens after either completion or timeout.
            latch.await(waitTime, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            AlxLog.error(tag, "cache-file-await-error:" + e.getMessage());
        }
        // Elapsed time is measured from the start of parseVast, so parsing time counts toward the
        // adaptive timeout as well.
        adjustWaitTime(startTimeMillis);
        //视频资源校验
        if (isVideoDown && videoTask != null) {
            // A true flag with no file on disk is treated as a failed download and makes the load
            // fail with 1008.
            if (videoTask.success.get()) {
                AlxLog.error(tag, "下载成功，回调onVideoAdLoaded  实现本地播放");
                if (!videoCacheFile.exists()) {
                    AlxLog.info(tag, "cache-file-end: file is empty. time-duration=" + (System.currentTimeMillis() - startTimeMillis));
                    errorCode = 1008;
                    errorMessage = "video download error";
                    return false;
                }
            } else {
                // A false flag means the download failed or was still running at timeout; the
                // partial file is removed and the running HTTP tasks are cancelled, while the load
                // still succeeds.
                if (videoCacheFile.exists()) {
                    videoCacheFile.delete();
                }
                if (videoRunnable != null) {
                    videoRunnable.cancel();
                }
                AlxLog.error(tag, "下载超时，回调onVideoAdLoaded  实现在线播放，超时时间为" + defaultTimeout + "秒");
            }
        }
        //图片&落地页 校验
        if (imageTasks.size() > 0) {
            // Image failures are never fatal; they only decide whether iconPath and landImagePath
            // get set.
            for (DownloadTask task : imageTasks) {
                switch (task.type) {
                    case 1://icon
                        if (task.success.get()) {
                            // iconCacheFile is non-null here because a type 1 task is only created
                            // when isIconDown was set together with that file.
                            if (iconCacheFile.exists()) {
                                videoData.iconPath = iconCacheFile.getPath();
                            } else if (!TextUtils.isEmpty(videoData.landImagePath)) {
                                videoData.iconPath = videoData.landImagePath;
                            }
                        } else {
                            if (iconCacheFile.exists()) {
                                iconCacheFile.delete();
                            }
                        }
                        break;
                    case 2://landPage
                        if (task.success.get()) {

                            if (landCacheFile.exists()) {
                                videoData.landImagePath = landCacheFile.getPath();
                                // Fills iconPath for the shared-URL case, where no icon task was
                                // queued.
                                if (videoData.iconUrl != null && videoData.iconUrl.equals(videoData.landImageUrl)) {
                                    videoData.iconPath = landCacheFile.getPath();
                                }
                            }
                        } else {
                            if (landCacheFile.exists()) {
                                landCacheFile.delete();
                            }
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. Appending the separator
     * stops a sibling such as ".../video2/x" from matching a base of ".../video".
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    /**
     * Integer seconds are used. Example: with waitTime 45, a 40 s load gives 40 > 35, so waitTime
     * becomes 55. Steps of 10 apply only while the result stays below maxTimeout, so from 45 it
     * stops at 115.
     */
    private void adjustWaitTime(long startTimeMillis) {
        long duration = (System.currentTimeMillis() - startTimeMillis) / 1000;
        if (duration > waitTime - 10) {
            int timeout = waitTime + 10;
            if (timeout < maxTimeout) {
                waitTime = timeout;
            }

        }
    }

    /**
     * Scans every creative. The icon comes from the first static resource among a linear node's
     * icons. The landing image, click-through and click-tracking come from the first non-empty
     * value found among all companions, so the three may come from different companions or
     * creatives.
     */
    private String[] extractUrls(AlxVastInline inlineObj) {
        String[] urls = new String[]{null, null, null, null};
        if (inlineObj == null || inlineObj.adList == null || inlineObj.adList.items == null
                || inlineObj.adList.items.isEmpty()) {
            return urls;
        }
        String iconUrl = null;
        String landPageUrl = null;
        String nonLinearUrl = null;
        String clickThroughUrl = null;
        String clickTrackingUrl = null;
        for (AlxVastInline.InlineCreative item : inlineObj.adList.items) {
            if (TextUtils.isEmpty(iconUrl)) {
                //解析Icon
                if (item.linear != null && item.linear.icons != null && item.linear.icons.icons != null
                        && !item.linear.icons.icons.isEmpty()) {
                    for (AlxVastInline.InlineIcon icon : item.linear.icons.icons) {
                        if (TextUtils.isEmpty(iconUrl) && icon != null && icon.staticResource != null) {
                            String staticUrl = icon.staticResource.getUrl();
                            if (!TextUtils.isEmpty(staticUrl)) {
                                iconUrl = staticUrl;
                                break;
                            }
                        }
                    }
                }
            }
            // Companions are read on every creative even after all three values are found; the
            // isEmpty guards keep the first value found.
            if (item.companionAds != null && item.companionAds.companions != null && !item.companionAds.companions.isEmpty()) {
                for (AlxVastInline.InlineCompanion companion : item.companionAds.companions) {
                    AlxVastInline.StaticResource adImage = companion.staticResource;
                    AlxVastInline.InlineClickThrough clickThrough = companion.clickThrough;
                    AlxVastInline.ClickTracking clickTrack = companion.clickTracking;
                    if (TextUtils.isEmpty(landPageUrl) && adImage != null) {
                        String staticUrl = adImage.getUrl();
                        if (!TextUtils.isEmpty(staticUrl)) {
                            landPageUrl = staticUrl;
                        }
                    }
                    if (TextUtils.isEmpty(clickThroughUrl) && clickThrough != null && !TextUtils.isEmpty(clickThrough.url)) {
                        clickThroughUrl = clickThrough.url;
                    }
                    if (TextUtils.isEmpty(clickTrackingUrl) && clickTrack != null && !TextUtils.isEmpty(clickTrack.url)) {
                        clickTrackingUrl = clickTrack.url;
                    }
                }
            }
            // Non-linear static resources are used only as a fallback for the landing image.
            if (TextUtils.isEmpty(nonLinearUrl)) {
                if (item.nonLinearAds != null && item.nonLinearAds.nonLinears != null
                        && !item.nonLinearAds.nonLinears.isEmpty()) {
                    for (AlxVastInline.InlineNonLinear nonLinear : item.nonLinearAds.nonLinears) {
                        if (TextUtils.isEmpty(nonLinearUrl)) {
                            if (nonLinear.staticResource != null) {
                                String staticUrl = nonLinear.staticResource.getUrl();
                                if (!TextUtils.isEmpty(staticUrl)) {
                                    nonLinearUrl = staticUrl;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Fallback chain: landing image from the non-linear URL, then icon from the landing image.
        // Example: no icons or companions and one non-linear URL U gives [U, U, null, null].
        if (TextUtils.isEmpty(landPageUrl)) {
            if (!TextUtils.isEmpty(nonLinearUrl)) {
                landPageUrl = nonLinearUrl;
            }
        }
        if (TextUtils.isEmpty(iconUrl)) {
            if (!TextUtils.isEmpty(landPageUrl)) {
                iconUrl = landPageUrl;
            }
        }

        urls[0] = iconUrl;
        urls[1] = landPageUrl;
        urls[2] = clickThroughUrl;
        urls[3] = clickTrackingUrl;

        return urls;
    }

    /**
     * Event names match case-sensitively; unknown names are ignored. Each list is created only
     * when its first URL arrives, so an absent event leaves its field null.
     */
    private void addTrackingEvent(String eventName, String url, String offset, AlxVideoRealData videoData) {
        if (eventName == null || videoData == null) {
            return;
        }
        List<String> list = null;
        switch (eventName) {
            case "start":
                if (videoData.startUrls == null) {
                    videoData.startUrls = new ArrayList<>();
                }
                list = videoData.startUrls;
                break;
            case "firstQuartile":
                if (videoData.firstQuartileUrls == null) {
                    videoData.firstQuartileUrls = new ArrayList<>();
                }
                list = videoData.firstQuartileUrls;
                break;
            case "midpoint":
                if (videoData.midpointUrls == null) {
                    videoData.midpointUrls = new ArrayList<>();
                }
                list = videoData.midpointUrls;
                break;
            case "thirdQuartile":
                if (videoData.thirdQuartileUrls == null) {
                    videoData.thirdQuartileUrls = new ArrayList<>();
                }
                list = videoData.thirdQuartileUrls;
                break;
            case "complete":
                if (videoData.completeUrls == null) {
                    videoData.completeUrls = new ArrayList<>();
                }
                list = videoData.completeUrls;
                break;
            case "mute":
                if (videoData.muteUrls == null) {
                    videoData.muteUrls = new ArrayList<>();
                }
                list = videoData.muteUrls;
                break;
            case "unmute":
                if (videoData.unmuteUrls == null) {
                    videoData.unmuteUrls = new ArrayList<>();
                }
                list = videoData.unmuteUrls;
                break;
            case "pause":
                if (videoData.pauseUrls == null) {
                    videoData.pauseUrls = new ArrayList<>();
                }
                list = videoData.pauseUrls;
                break;
            case "resume":
                if (videoData.resumeUrls == null) {
                    videoData.resumeUrls = new ArrayList<>();
                }
                list = videoData.resumeUrls;
                break;
            // Progress events need their offset, so they are grouped separately in progressList
            // rather than kept in a flat list.
            case "progress":
                addProgress(url, offset, videoData);
                return;
        }
        if (list == null) {
            return;
        }
        list.add(url);
    }

    /**
     * Offsets are converted to seconds by TimeUtil.parseOffset; an empty or negative result drops
     * the tracker. Trackers whose offsets parse to the same value, such as two that both yield 5,
     * share one ProgressReportData that holds both URLs.
     */
    private void addProgress(String url, String offset, AlxVideoRealData videoData) {
        if (TextUtils.isEmpty(offset)) {
            return;
        }
        int offsetSeconds = TimeUtil.parseOffset(offset);
        if (offsetSeconds < 0) {
            return;
        }
        if (videoData.progressList == null) {
            videoData.progressList = new ArrayList<>();
        }
        List<AlxVideoRealData.ProgressReportData> list = videoData.progressList;
        AlxVideoRealData.ProgressReportData progressTemp = null;
        boolean isNew = true;
        if (!list.isEmpty()) {
            for (AlxVideoRealData.ProgressReportData item : list) {
                if (item.offset == offsetSeconds) {
                    progressTemp = item;
                    isNew = false;
                    break;
                }
            }
        }
        if (progressTemp == null) {
            progressTemp = new AlxVideoRealData.ProgressReportData();
            progressTemp.offset = offsetSeconds;
        }
        if (progressTemp.urls == null) {
            progressTemp.urls = new ArrayList<>();
        }
        progressTemp.urls.add(url);
        if (isNew) {
            videoData.progressList.add(progressTemp);
        }
    }

    /**
     * Read this after load returns; 0 means no error code was set.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Null if load was never called or parser or adItem was null.
     */
    public AlxVideoRealData getVideoData() {
        return videoData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * An inner class so it can use the loader's tag. It keeps every HttpTask it starts so the
     * waiting thread can cancel them after a timeout.
     */
    class DownloadRunnable implements Runnable {

        private CountDownLatch latch;
        private List<DownloadTask> tasks;
        private List<HttpTask> httpTasks = new ArrayList<>();

        /**
         * A null task leaves tasks null; run then only counts down the latch.
         */
        public DownloadRunnable(CountDownLatch latch, DownloadTask task) {
            this.latch = latch;
            if (task != null) {
                tasks = new ArrayList<>();
                tasks.add(task);
            }
        }

        public DownloadRunnable(CountDownLatch latch, List<DownloadTask> tasks) {
            this.latch = latch;
            this.tasks = tasks;
        }

        /**
         * 终止所有下载任务
         */
        public void cancel() {
            try {
                if (httpTasks == null || httpTasks.isEmpty()) {
                    return;
                }
                for (HttpTask httpTask : httpTasks) {
                    if (httpTask == null) {
                        continue;
                    }
                    httpTask.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                AlxLog.info(tag, "cache-file-Runnable:" + Thread.currentThread().getName());
                if (tasks == null || tasks.isEmpty()) {
                    latch.countDown();
                    return;
                }
                // Tasks run one after another on this thread, and each success flag is set as soon
                // as its request returns.
                for (DownloadTask task : tasks) {
                    HttpRequest request = new HttpRequest.Builder(task.url).setMethod(AlxHttpMethod.GET)
                            .setDownloadDir(task.dir).build();
                    HttpTask httpTask = new HttpTask(request, null);
                    httpTask.setFileName(task.fileName);
                    httpTasks.add(httpTask);

                    boolean isOk = httpTask.execute().isOk();//响应状态
                    task.success.set(isOk);
                    if (!isOk) {
                        // The path is built by string concatenation, matching how the loader
                        // builds its cache file paths from the same directory strings.
                        File file = new File(task.dir + task.fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                // Counts down only after every task. If any task throws, the catch below skips
                // this, and the loader waits the full waitTime.
                latch.countDown();
            } catch (Exception e) {
                AlxLog.error(tag, "cache-file-Runnable-error:" + e.getMessage());
            }
        }
    }

    /**
     * One download job. Its success flag is written by the download thread and read by the loading
     * thread after the latch wait, which is why it is an AtomicBoolean.
     */
    private class DownloadTask implements Serializable {
        public String url;
        public String dir;
        public String fileName;
        public AtomicBoolean success = new AtomicBoolean(false);

        public int type;//1：icon，2: landPage,3: 视频

    }
}
