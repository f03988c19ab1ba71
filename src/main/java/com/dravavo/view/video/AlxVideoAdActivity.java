/*
 * Runs a full-screen video ad described by an AlxVideoRealData parcelable from the launching
 * Intent, and reports playback events to a VideoAdListener that callers register by ad id in a
 * static map before launch. onCreate reads the intent and looks up the listener. initViews binds
 * the views and the end card, then initPlayer picks a cover, sizes the player, prefers a cached
 * file over the remote URL, and installs the progress and buffering callbacks. A Handler on the
 * main looper holds a 10-second buffering timeout that releases the player unless rendering starts
 * first. When playback ends or fails, the player is hidden and the end card with its close button
 * is shown, and clicks on the video or end card open the ad's first click URL.
 */
package com.dravavo.view.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavo.R;
import com.dravavo.base.AppConfig;
import com.dravavo.device.AlxLog;
import com.dravavo.device.CacheDirs;
import com.dravavo.device.JumpUtils;
import com.dravavo.device.LoadingDialog;
import com.dravavo.device.VideoAdListener;
import com.dravavo.report.ReportCodes;
import com.dravavo.report.ReportHelper;
import com.dravavo.util.ConfirmDialog;
import com.dravavo.util.ImageDecoder;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements VideoEventListener so AlxPlayer can deliver quartile, completion, impression and
 * error events to it, and View.OnClickListener so the close and voice buttons share one handler
 * that branches on the view id.
 */
public class AlxVideoAdActivity extends Activity implements VideoEventListener, View.OnClickListener {
    /**
     * Public, static and mutable: setTag rewrites it for every instance, so log lines from all ads
     * share whatever suffix was set last.
     */
    public static String TAG = "AlxVideoAdActivity";

    private AlxPlayer videoPlayer;
    private RelativeLayout endCard;
    private TextView countdownText;
    private RelativeLayout btnFrame;

    private TextView descText;
    private TextView titleText;
    private TextView downloadText;
    private ImageView iconView;
    private ImageView closeBtn;
    private ImageView endIcon;
    private TextView endTitle;
    private TextView endDesc;
    private TextView endDownloadText;

    private Handler mainHandler;
    private AlxVideoRealData videoData;
    private Context appContext;
    private VideoAdListener adListener;
    private Bitmap coverBitmap;
    /**
     * True when the intent's isReward extra is false or absent. It switches the countdown from a
     * plain number to a skip label after five seconds.
     */
    private boolean nonRewardMode = false; // 非激励模式
    /**
     * Set once the close button is revealed during reward playback. While true, a close click
     * opens a confirm dialog instead of finishing. onPlaySuccess and onPlayFailed clear it, so on
     * the end card the close button finishes directly.
     */
    private boolean closeShown = false;
    /**
     * Gates the reward-mode reveal of the close button once five seconds have played.
     */
    private boolean closeAllowed = false;
    /**
     * Set by onPlaySuccess and onPlayFailed; after that, onPause and onResume stop pausing and
     * resuming the player.
     */
    private boolean playEnded = false;
    private boolean progressVisible;
    /**
     * When true, initEndCard hides the end card's download text and title.
     */
    private boolean hideTexts = false;

    /**
     * True when the cached file for this ad id exists and is played. Local playback skips the
     * loading dialog and the buffering timeout.
     */
    private boolean localCached = false;

    /**
     * Keyed by ad id. registerListener must run before the activity starts, onCreate reads the
     * entry, and onDestroy removes it. ConcurrentHashMap rejects null keys and values with a
     * NullPointerException.
     */
    private static ConcurrentHashMap<String, VideoAdListener> listeners = new ConcurrentHashMap<>();
    private LoadingDialog loadingDialog;

    private ImageView voiceBtn;
    /**
     * Written by the touch listeners on the player and the end card. Those listeners return false,
     * so the click listeners still fire after them.
     */
    private float downX, downY, upX, upY;
    /**
     * Captured from the player or end card at click time, when layout has finished and the sizes
     * are real pixels.
     */
    private int viewWidth, viewHeight;
    /**
     * Static, so every instance shares it. initPlayer clears it, extractCover writes it, and
     * initPlayer reads it afterwards to size the player, so an earlier ad's size is never used.
     */
    private static String videoWidth = "";
    private static String videoHeight = "";

    //抽取视频封面图（暂取第一帧）
    public static Bitmap extractCover(String path, int scaleMode) throws IOException {
        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        Bitmap out = null;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")
                    || path.startsWith("widevine://")) {
                Log.d(TAG, "获取在线视频关键帧封面图片");
                mr.setDataSource(path, new Hashtable<String, String>());
            } else {
                Log.d(TAG, "获取本地视频关键帧封面图片");
                mr.setDataSource(path);
            }

            // 获取视频分辨率
            videoWidth = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // OPTION_CLOSEST_SYNC takes the nearest key frame instead of decoding an exact frame,
            // which is cheaper for a cover image.
            out = mr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "  获取落地封面图片出错");
            ex.printStackTrace();
        } finally {
            try {
                mr.release();
            } catch (RuntimeException ex) {
                Log.d(TAG, "释放retriever出错");
                ex.printStackTrace();
            }
        }

        if (out == null) {
            Log.d(TAG, " 落地封面图片为空");
            return null;
        }

        // Mode 1 caps the longer side at 512 px and keeps the aspect ratio. For example, 1920x1080
        // gives s = 512/1920 ≈ 0.2667 and a 512x288 result. Any other mode, or a frame already
        // within 512, is returned at full size.
        if (scaleMode == 1) {
            final int ow = out.getWidth();
            final int oh = out.getHeight();
            final int max = Math.max(ow, oh);
            if (max > 512) {
                final float s = 512f / max;
                out = Bitmap.createScaledBitmap(out, Math.round(ow * s), Math.round(oh * s), true);
            }
        }
        return out;
    }

    public static void setTag(String tag) {
        // Affects every instance, since TAG is static.
        TAG = "AlxVideoAdActivity-" + tag;
    }

    public static void registerListener(String adId, VideoAdListener listener) {
        listeners.put(adId, listener);
    }

    /**
     * Does nothing once the activity is finishing, so the dialog isn't shown or hidden on a window
     * that is going away.
     */
    private void setLoading(boolean loading) {
        if (loadingDialog == null || isFinishing()) {
            return;
        }
        if (loading) {
            loadingDialog.showLoading();
        } else {
            loadingDialog.hideLoading();
        }
    }

    /**
     * Each cleanup step has its own try, so a failure releasing the dialog still lets the player
     * and its controls be hidden. It is reached from onPlayFailed, onPlaySuccess and
     * onVideoComplete.
     */
    private void hidePlayer() {
        try {
            if (loadingDialog != null) {
                loadingDialog.hideLoading();
                loadingDialog.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (videoPlayer != null) {
                videoPlayer.setVisibility(View.GONE);
                // The control frame is hidden only when the player exists, together with it.
                btnFrame.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (voiceBtn != null) {
            voiceBtn.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化结束卡片
     */
    private void initEndCard() {
        endIcon = findViewById(R.id.ad_icon_end);
        endTitle = findViewById(R.id.ad_title_end);
        endDownloadText = findViewById(R.id.video_down_tx_end);
        endDesc = findViewById(R.id.ad_desc_end);

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // decodeFile returns null for a missing or unreadable icon. The icon is then shrunk to
            // 0x0 with a 10 dp margin, so the title and description move into its space.
            final Bitmap bitmap = BitmapFactory.decodeFile(videoData.iconPath, options);
            if (bitmap != null) {
                endIcon.setImageBitmap(bitmap);
                endIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                endIcon.setAdjustViewBounds(true);
            } else {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
                lp.setMargins(dp2px(10), dp2px(10), 0, 0);
                endIcon.setLayoutParams(lp);
            }
        } catch (Exception e) {
            AlxLog.error(TAG, "video icon image error:" + e.getMessage());
        }

        endTitle.setText(videoData.title);
        // A null description falls back to the title, so the text line is never left blank.
        if (videoData.desc != null) {
            endDesc.setText(videoData.desc);
        } else {
            endDesc.setText(videoData.title);
        }

        // Builds the white rounded button background with a 1 px blue stroke. The eight radius
        // values are x and y pairs for the four corners, 10 px each.
        GradientDrawable btnDrawable = new GradientDrawable();
        if (hideTexts) {
            endDownloadText.setVisibility(View.GONE);
            endTitle.setVisibility(View.GONE);
        }
        btnDrawable.setShape(GradientDrawable.RECTANGLE);
        btnDrawable.setStroke(1, Color.BLUE);
        // 四个角都设置成圆弧
        btnDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        btnDrawable.setColor(Color.WHITE);

        endDownloadText.setTextColor(Color.BLUE);
        endDownloadText.setGravity(Gravity.CENTER);
        endDownloadText.setBackgroundDrawable(btnDrawable);
        endDownloadText.setTextSize(10);
        try {
            endDownloadText.setText(R.string.alx_video_click_btn);
        } catch (Exception e) {
            endDownloadText.setText(R.string.alx_video_click_btn);
            e.printStackTrace();
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // The static size is cleared before any cover work, so only a resolution that extractCover
        // reads for this ad can be used for sizing below.
        videoPlayer.showSurface();
        videoWidth = "";
        videoHeight = "";

        try {
            // The server cover image is tried first. If it is missing or fails to decode, a frame
            // is taken from the cached file when present, otherwise from the remote URL, scaled to
            // 512 px. Any failure here is only logged and leaves the end card without a
            // background.
            if (!TextUtils.isEmpty(videoData.coverImage)) {
                coverBitmap = ImageDecoder.decode(videoData.coverImage);
            }

            if (coverBitmap == null) {
                // Cached videos are stored in the video directory under the ad id. Playback below
                // checks the same path.
                final File file = new File(CacheDirs.getVideoDir(this) + videoData.id);
                String path = videoData.videoUrl;
                // 若本地缓存存在，则抽取本地缓存对应关键帧作为封面图
                if (file.exists()) {
                    path = CacheDirs.getVideoDir(this) + videoData.id;
                }
                coverBitmap = extractCover(path, 1);
            }

            if (coverBitmap != null) {
                // The cover becomes the end card background, which shows after playback ends or
                // fails.
                final BitmapDrawable bm = new BitmapDrawable(coverBitmap);
                endCard.setBackgroundDrawable(bm);
            }

        } catch (Exception e) {
            AlxLog.error(TAG, e.getMessage());
        }

        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // A local icon file is preferred. Without one, the cover bitmap stands in, and the
            // icon stays empty if there is no cover either.
            bitmap = BitmapFactory.decodeFile(videoData.iconPath, options);

            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setAdjustViewBounds(true);// 设置imageview的尺寸是自动适应content
            if (bitmap != null) {
                AlxLog.info(TAG, "设置本地资源icon图片");
                iconView.setImageBitmap(bitmap);
            } else {
                AlxLog.info(TAG, "设置落地页封面icon图片");
                if (coverBitmap != null) {
                    iconView.setImageBitmap(coverBitmap);
                }
            }
        } catch (Exception e) {
            AlxLog.error(TAG, "video icon image error:" + e.getMessage());
        }

        try {
            // Size priority is the metadata read by extractCover, then the width and height
            // strings from videoData, then AppConfig defaults. If the cover came from coverImage,
            // extractCover never ran and the fields are still "", so the server values apply. A
            // null or non-numeric string makes parseInt throw and selects the defaults.
            if (!TextUtils.isEmpty(videoWidth) && !TextUtils.isEmpty(videoHeight)) {
                videoPlayer.setVideoSize(Integer.parseInt(videoWidth), Integer.parseInt(videoHeight));
            } else {
                videoPlayer.setVideoSize(Integer.parseInt(videoData.width), Integer.parseInt(videoData.height));
            }
        } catch (Exception e) {
            videoPlayer.setVideoSize(AppConfig.DEFAULT_WIDTH, AppConfig.DEFAULT_HEIGHT);
        }
        // 优先播放本地缓存文件
        File file = new File(CacheDirs.getVideoDir(this) + videoData.id);
        // A cached file is played from disk and marks localCached. Otherwise the remote URL is
        // streamed.
        if (file.exists()) {
            localCached = true;
            videoPlayer.setUrl(file.getAbsolutePath());
        } else {
            if (TextUtils.isEmpty(videoData.videoUrl)) {
                if (adListener!= null) {
                    adListener.onVideoAdPlayFailed(1007, "5:请查看SDK文档查询错误信息或者联系对接人员!");
                    return;
                }
            } else {
                videoPlayer.setUrl(videoData.videoUrl);
            }
        }
        // Only streamed playback gets the loading dialog and the 10-second timeout. onRenderStart
        // cancels both once frames arrive.
        if (!localCached) {
            if (loadingDialog != null) {
                startBufferTimeout();
                Log.d(TAG, "播放在线视频    展示loading弹窗，请等待...");
                loadingDialog.showLoading();
            }
        }

        videoPlayer.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(int currentSecond) {
                // The offset goes to the listener before the UI work is posted, so the listener
                // sees every tick even if the UI run is delayed.
                if (adListener != null) {
                    adListener.onVideoAdPlayOffset(currentSecond);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownText.setVisibility(View.VISIBLE);
                        progressVisible = true;
                        // Seconds left come from integer division of the duration. With 30500 ms
                        // the duration is 30 s, and at second 30 timeLeft reaches 0 and
                        // onPlaySuccess runs. onPlaySuccess also detaches this listener.
                        int timeLeft = (videoPlayer.getDuration() / 1000) - currentSecond;
                        if (timeLeft < 1) {
                            onPlaySuccess();
                        }
                        // In reward mode the countdown shows the bare number. With closeAllowed,
                        // the close button appears from second 5 while time remains, and clicks on
                        // it go to onClick.
                        if (!nonRewardMode) {
                            countdownText.setText("" + timeLeft);
                            if (closeAllowed) {
                                // 展示关闭按钮
                                if (timeLeft > 0 && currentSecond >= 5) {// 至少展示5秒
                                    Log.d(TAG, "close btn Visible");
                                    closeBtn.setVisibility(View.VISIBLE);
                                    closeBtn.setEnabled(true);
                                    closeShown = true;
                                    closeBtn.setOnClickListener(AlxVideoAdActivity.this);
                                    closeBtn.setImageDrawable(getResources().getDrawable(R.drawable.alx_ad_close_icon));
                                }

                            }

                        } else {
                            // In non-reward mode the first five seconds show the plain number.
                            // After that the label widens to 80x30 dp and reads "N | skip".
                            // Tapping it releases the player, the same action the buffering
                            // timeout takes.
                            if (timeLeft > 0 && currentSecond < 5) {
                                countdownText.setText("" + timeLeft);
                            }
                            if (currentSecond >= 5 && timeLeft > 0) {
                                RelativeLayout.LayoutParams countdownLp = new RelativeLayout.LayoutParams(dp2px(80), dp2px(30));
                                countdownLp.setMargins(0, dp2px(16), dp2px(16), 0);
                                countdownText.setLayoutParams(countdownLp);
                                countdownText.setText(timeLeft + " | " + getString(R.string.alx_video_skip));

                                countdownText.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (videoPlayer != null) {
                                            videoPlayer.release();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void onRenderStart() { // 视频缓冲成功
                // Removing every pending Handler callback cancels the buffering timeout posted by
                // startBufferTimeout.
                Log.d(TAG, "视频缓冲成功，移除延时操作");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mainHandler.removeCallbacksAndMessages(null);
                            setLoading(false);
                        } catch (Exception e) {
                            AlxLog.error(TAG, "onBufferingEnd:" + e.getMessage());
                        }

                    }
                });
            }

            @Override
            public void onBufferingStart() { // 视频缓冲
                // Each stall restarts the 10-second timeout and shows the loading dialog. A stall
                // longer than that releases the player.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startBufferTimeout();
                        setLoading(true);
                    }
                });
            }
        });

        videoPlayer.setOnVideoEventListener(this);
        // Returns false so the touch is not consumed and the click listener still fires.
        videoPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    AlxLog.debug(TAG, "X ACTION_DOWN：" + downX + " Y ACTION_DOWN：" + downY);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    upX = motionEvent.getX();
                    upY = motionEvent.getY();
                    AlxLog.debug(TAG, "X ACTION_UP ：" + upX + " Y ACTION_UP：" + upY);
                }
                return false;
            }
        });
        // A View keeps only one OnClickListener, so the listener that onCreate sets after
        // initPlayer replaces this size-capturing one.
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity 绘制完毕,获取宽高,单位 PX  准确的值
                viewWidth = videoPlayer.getWidth();
                viewHeight = videoPlayer.getHeight();
                AlxLog.debug(TAG, "Ad Width：" + viewWidth + " Ad Height：" + viewHeight);
            }
        });
        // onCreate sets these listeners again, so the buttons respond even if initPlayer threw
        // before reaching this point.
        closeBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
    }

    private void initViews() {
        videoPlayer = findViewById(R.id.videoView);
        countdownText = findViewById(R.id.video_time);
        closeBtn = findViewById(R.id.video_close_btn);
        voiceBtn = findViewById(R.id.voice_btn);
        btnFrame = findViewById(R.id.btn_frame);

        final RelativeLayout endCardBtnFrame = findViewById(R.id.btn_frame_end);
        downloadText = findViewById(R.id.video_down_tx);
        titleText = findViewById(R.id.ad_title);

        // The dialog cannot be dismissed by the back key or an outside touch, so only render
        // start, setLoading or hidePlayer remove it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setIcon(R.drawable.alx_ad_loading);
        loadingDialog.setMessage(getString(R.string.alx_ad_video_loading));
        loadingDialog.setBackKeyEnabled(false); // 设置返回键无作用
        loadingDialog.setOutsideTouchEnabled(false); // 设置点击外部无效

        descText = findViewById(R.id.ad_desc);
        descText.setText(videoData.desc);

        titleText.setText(videoData.title);
        // initEndCard touches only its own views, so it can run before endCard is looked up below.
        initEndCard();

        endCard = findViewById(R.id.end_card_private);
        endCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    AlxLog.debug(TAG, "EndCard " + " X ACTION_DOWN：" + downX + "EndCard " + " Y ACTION_DOWN：" + downY);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    upX = motionEvent.getX();
                    upY = motionEvent.getY();
                    AlxLog.debug(TAG, "EndCard X ACTION_UP：" + upX + "EndCard Y ACTION_UP：" + upY);
                }
                return false;
            }
        });
        // An end card click records the card's size and then opens the click URL through
        // videoClick, the same path as a click on the video.
        endCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity 绘制完毕,获取宽高,单位 PX  准确的值
                viewWidth = endCard.getWidth();
                viewHeight = endCard.getHeight();
                videoClick(view);
            }
        });

        iconView = findViewById(R.id.ad_icon);
        titleText.setText(videoData.title);
        if (videoData.desc != null) {
            descText.setText(videoData.desc);
        } else {
            descText.setText(videoData.title);
        }


        GradientDrawable btnDrawable = new GradientDrawable();

        btnDrawable.setShape(GradientDrawable.RECTANGLE);
        btnDrawable.setStroke(1, Color.BLUE);
        // 四个角都设置成圆弧
        btnDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        btnDrawable.setColor(Color.WHITE);

        downloadText.setTextColor(Color.BLUE);
        downloadText.setGravity(Gravity.CENTER);
        downloadText.setBackgroundDrawable(btnDrawable);
        downloadText.setTextSize(10);
        try {
            downloadText.setText(getString(R.string.alx_video_click_btn));
        } catch (Exception e) {
            downloadText.setText(getString(R.string.alx_video_click_btn));
            e.printStackTrace();
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending runnable on mainHandler, so at most
     * one timeout is pending. This holds because this Handler is used only for the timeout.
     */
    private void startBufferTimeout() {
        //取消延时操作
        Log.d(TAG, "视频缓冲中，埋入延时操作");
        mainHandler.removeCallbacksAndMessages(null);

        //埋入延时操作，10000毫秒后视频退出播放
        int bufferTimeoutTime = 10000;//10000毫秒
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "视频缓冲缓冲超时，执行延时操作，超时时间为" + bufferTimeoutTime + "毫秒");
                if (videoPlayer!=null) {
                    videoPlayer.release();
                }
            }
        }, bufferTimeoutTime);
    }

    public int dp2px(float dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onVideoMidpoint() {
        if (adListener != null) {
            adListener.onVideoAdPlayMiddlePoint();
        }
        AlxLog.debug(TAG, "report midPoint: ");
    }

    @Override
    public void onPlayProgress(int percent, int secondsLeft, int duration) {
        if (adListener != null) {
            adListener.onVideoAdPlayProgress(secondsLeft);
        }
    }

    @Override
    public void onVideoFirstQuartile() {
        if (adListener != null) {
            adListener.onVideoAdPlayOneQuarter();
        }
        AlxLog.debug(TAG, "report firstQuartile: ");
    }

    /**
     * May be called off the UI thread, so hidePlayer and the visibility change of closeBtn and
     * countdownText are posted.
     */
    @Override
    public void onVideoComplete() {
        AlxLog.debug(TAG, "report complete: ");
        if (adListener != null) {
            adListener.onVideoAdPlayEnd();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidePlayer();
                closeBtn.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onVideoThirdQuartile() {
        if (adListener != null) {
            adListener.onVideoAdPlayThreeQuarter();
        }
        AlxLog.debug(TAG, "report thirdQuartile: ");
    }

    @Override
    public void onVideoStart() {
        if (adListener != null) {
            adListener.onVideoAdPlayStart();
        }
        AlxLog.debug(TAG, "report start: ");
    }

    @Override
    public void onVideoImpression() {
        if (adListener != null) {
            adListener.onVideoAdPlayShow();
        }
    }

    @Override
    public void onReleasedBeforePlay() {
        if (adListener != null) {
            adListener.onVideoAdPlayStop();
            onPlayFailed();
            adListener.onVideoAdPlayFailed(1007,"3:请查看SDK文档查询错误信息或者联系对接人员!");
        }
    }

    @Override
    public void onVideoError() {
        // The failure is reported when a listener exists, but the end card is shown in either
        // case.
        if (adListener != null) {
            adListener.onVideoAdPlayFailed(1007,"4:请查看SDK文档查询错误信息或者联系对接人员!");
        }
        onPlayFailed();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Hides the player, marks playback ended and shows the end card with its close button. The
     * cleared closeShown makes the next close click finish at once.
     */
    protected void onPlayFailed() {
        AlxLog.error(TAG, "playFailed");
        hidePlayer();
        playEnded = true;
        closeShown = false;
        endCard.setVisibility(View.VISIBLE);
        btnFrame.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
    }

    protected void onPlaySuccess() {
        // The listener is detached first so progress ticks arriving later don't re-run this
        // method.
        videoPlayer.setProgressListener(null);
        AlxLog.error(TAG, "playSuccess");
        playEnded = true;
        closeShown = false;
        endCard.setVisibility(View.VISIBLE);
        btnFrame.setVisibility(View.VISIBLE);
        hidePlayer();
        closeBtn.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(final View v) {
        // While closeShown is true, a close click shows a confirm dialog: confirming dismisses it
        // and playback continues, any other result finishes the activity. onVideoAdClosed is
        // reported after either branch, right after the dialog is shown or the finish is
        // requested.
        if (v.getId() == R.id.video_close_btn) {
            Log.d(TAG, "Clock Close btn");
            if (closeShown) {
                final ConfirmDialog dialog = new ConfirmDialog(this, R.style.alx_dialog,
                        getResources().getString(R.string.alx_home_dialog_content), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(final Dialog dialog, final boolean confirm) {
                        if (confirm) {
                            Log.d(TAG, "Clock Close btn ok");
                            dialog.dismiss();
                        } else {
                            Log.d(TAG, "Clock Close btn close");
                            closeActivity();
                        }
                    }

                });
                dialog.setTitleText(getResources().getString(R.string.alx_home_dialog_title)).show();
                // The window width is changed after show() so the dialog spans the full display
                // width.
                Window win = dialog.getWindow();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width = display.getWidth(); // 设置宽度
                win.setAttributes(lp);
            } else {
                closeActivity();
            }
            if (adListener != null) {
                adListener.onVideoAdClosed();
            }
        } else if (v.getId() == R.id.voice_btn) {
            // Toggles according to the player's current voice state and swaps the icon to match.
            if (videoPlayer.getVoiceStatus() == AlxPlayer.VoiceStatus.on) {
                videoPlayer.mute();
                voiceBtn.setImageDrawable(getResources().getDrawable(R.drawable.alx_voice_off));
            } else {
                videoPlayer.unmute();
                voiceBtn.setImageDrawable(getResources().getDrawable(R.drawable.alx_voice_on));
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        final View decorView = this.getWindow().getDecorView();
        // Hides the status bar before the layout is set. The Handler is bound to the main looper
        // so the timeout runs on the UI thread.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.alx_activity_video_ad);
        mainHandler = new Handler(appContext.getMainLooper());

        try {
            final Intent intent = getIntent();
            if (intent == null) {
                AlxLog.error(TAG, "onCreate error intent is null");
                finish();
                return;
            }

            videoData = intent.getParcelableExtra("videoData");
            // A missing isReward extra counts as false, which selects non-reward mode.
            if (intent.getBooleanExtra("isReward", false)) {
                nonRewardMode = false;
            } else {
                nonRewardMode = true;
            }
            if (videoData == null) {
                finish();
                return;
            }
        } catch (Exception e) {
            AlxLog.error(TAG, "VideoDate is null: " + e.getMessage());
            finish();
            return;
        }

        if (videoData != null) {
            adListener = listeners.get(videoData.id);
        }
        // Without a video URL there is nothing to play, so the failure is reported and the
        // activity finishes before any views are built.
        if (TextUtils.isEmpty(videoData.videoUrl)) { // 没有播放视频地址需要关闭页面
            if (adListener != null) {
                adListener.onVideoAdPlayFailed(1007,"url is empty");
            }
            finish();
            return;
        }

        // Failures in initViews and initPlayer are reported with distinct message prefixes 1 and
        // 2, but the activity stays open.
        try {
            initViews();
        } catch (Throwable ex) {
            AlxLog.error(TAG, "onCreate initView error:" + ex.getMessage());
            if (adListener != null) {
                adListener.onVideoAdPlayFailed(1007,"1:请查看SDK文档查询错误信息或者联系对接人员!");
            }
        }
        try {
            initPlayer();
        } catch (Throwable e) {
            AlxLog.debug(TAG, "initVideoPlayer:" + e.getMessage());
            if (adListener != null) {
                adListener.onVideoAdPlayFailed(1007,"2:请查看SDK文档查询错误信息或者联系对接人员!");
            }
        }

        // Replaces the size-capturing listener from initPlayer, so a click on the video opens the
        // click URL.
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                videoClick(v);
            }
        });

        closeBtn.setOnClickListener(this);

        voiceBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the player before recycling the cover, then drops the listener entry so the
        // static map doesn't hold it after this ad.
        try {
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }

            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            coverBitmap = null;

            listeners.remove(videoData.id);

            if (adListener != null) {
                adListener = null;
            }

            if (mainHandler != null) {
                // Cancels any pending buffering timeout so it cannot release a player after
                // destruction.
                mainHandler.removeCallbacksAndMessages(null);
            }

            if (loadingDialog != null) {
                loadingDialog.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() { // 暂停切后台
        super.onPause();
        try {
            // Once playback has ended the player is already hidden, so only live playback is
            // paused here and resumed in onResume.
            if (!playEnded && videoPlayer != null) {
                videoPlayer.pause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() { // 回到activity后继续播放视频
        super.onResume();
        try {
            if (!playEnded && videoPlayer != null) {
                videoPlayer.resume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void videoClick(final View v) {
        // Notifies the player via onBufferStart, then reports the click even when the first URL is
        // null. Only a non-null URL is opened, together with the deep link, and counted as a
        // report event.
        videoPlayer.onBufferStart();
        final String clickUrl = videoData.clickUrls.get(0);
        if(adListener != null){
            adListener.onVideoAdPlayClicked();
        }
        if (clickUrl == null) {
            return;
        }

        AlxLog.info(TAG, "Click Url: " + clickUrl);
        JumpUtils.jump(this, clickUrl, videoData.deepLink);
        ReportHelper.countEvent(ReportCodes.reportCode30006);
    }

}
