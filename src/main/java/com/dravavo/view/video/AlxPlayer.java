/*
 * A FrameLayout that plays a video ad by wiring a MediaPlayer to a SurfaceView it creates itself.
 * The order is setUrl, optional mute and listeners, then showSurface; surfaceCreated builds the
 * player and prepares it asynchronously, and onPrepared starts playback and spawns a thread that
 * polls the position once a second. That thread reports start, impression, each percent and the
 * quartiles to the VideoEventListener, and the seconds to the ProgressListener, until playState
 * becomes 7. playState, quartileStage and keepCacheFile are shared between the main thread and the
 * polling thread, and release and onCompletion use them to choose the final callback and to decide
 * whether the file at url is deleted.
 */
package com.dravavo.view.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravavo.device.AlxLog;
import com.dravavo.device.VideoAdListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 播放器
 */
public class AlxPlayer extends FrameLayout implements
        SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnBufferingUpdateListener {

    private Context context;
    private MediaPlayer mediaPlayer;
    private String url;
    /**
     * Values used: -1 before playback, 5 playing, 6 paused, 7 ended or released. It is volatile
     * because the main thread writes it while the polling thread's loop reads it.
     */
    private volatile int playState = -1;
    private SurfaceHolder surfaceHolder;
    private AlxSurfaceView surfaceView;
    /**
     * Remembered so that mute or unmute called before the player exists still takes effect when
     * initMediaPlayer runs.
     */
    private VoiceStatus voiceStatus = VoiceStatus.on;
    private VideoEventListener eventListener;
    private ProgressListener progressListener;

    //四分位
    private int quartileStage = 0;
    //已播放的时间
    private int currentSecond = 0;
    /**
     * Total length in milliseconds, taken in onPrepared; it stays 0 until then.
     */
    int duration;
    /**
     * Turns true once the polling thread has reported start and impression. From then on release
     * keeps the file and reports an error unless playback completed.
     */
    private boolean keepCacheFile = false;
    /**
     * Highest percent already dispatched; -1 means none. reportPercent fills every step between
     * this and the new value.
     */
    private int lastPercent = -1;

    private void dispatchProgress(int percent, int positionSeconds, int durationSeconds) {
        // For example, a 30 s video at position 12 leaves 18 seconds.
        final int secondsLeft = durationSeconds - positionSeconds;
        if (eventListener != null)
            eventListener.onPlayProgress(percent, secondsLeft, durationSeconds);
    }

    /*构造函数*/
    public AlxPlayer(Context context) {
        super(context);
        this.context = context;
    }

    public AlxPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        try {
            // Only the first call builds the player; a later surfaceCreated just attaches the new
            // holder to the existing player.
            if (mediaPlayer == null) {
                // With no url, no player is made and no listener is called.
                if (TextUtils.isEmpty(url)) {
                    AlxLog.error(TAG, "initMediaPlayer: url is empty");
                    return;
                }
                currentSecond = 0;
                mediaPlayer = new MediaPlayer();
                //缓冲信息监听
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Muting is applied before the data source is set, so playback starts silent.
                if (voiceStatus == VoiceStatus.off) {
                    mute();
                }
                mediaPlayer.setDisplay(surfaceHolder);
                //设置播放器始终处于唤醒状态
                mediaPlayer.setScreenOnWhilePlaying(true);
                // 为播放器添加监听器
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                // 为播放器添加缓冲进度监听
                mediaPlayer.setOnBufferingUpdateListener(this);
                // 设置播放的文件
                AlxLog.debug(TAG, "initMediaPlayer:" + url);
                mediaPlayer.setDataSource(url);
                //开始准备
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        } catch (Exception e) {
            AlxLog.error(TAG, "initMediaPlayer:" + e.getMessage());
            // A setup failure releases the player. Because keepCacheFile is still false, this
            // deletes the file and sends onReleasedBeforePlay.
            release();
        }
    }

    private static final String TAG = "AlxPlayer";

    /**
     * 设置视频的尺寸，以在视图中正确显示视频内容
     *
     * @param videoWidth  视频宽
     * @param videoHeight 视频高
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // surfaceView exists only after showSurface, so this must not be called before it.
        surfaceView.setVideoSize(videoWidth, videoHeight);
    }

    /**
     * 设置url
     *
     * @param url 视频url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    enum VoiceStatus {
        on,
        off
    }

    /**
     * 静音
     */
    public void mute() {
        // Before the player exists only the status is kept; initMediaPlayer applies it.
        if (mediaPlayer != null) {
            // Muting sets both channels to 0; unmute restores them to 0.5, not to full volume.
            mediaPlayer.setVolume(0f, 0f);
        }
        voiceStatus = VoiceStatus.off;
    }

    /**
     * 绘制
     */
    public void showSurface() {
        // Call this after setUrl, because adding the surface leads to surfaceCreated, which builds
        // the player from url.
        createSurfaceView();
    }


    /**
     * @return 时间
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @return 音量状态
     */
    public VoiceStatus getVoiceStatus() {
        return voiceStatus;
    }

    /**
     * 取消静音
     */
    public void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.5f, 0.5f);
        }
        voiceStatus = VoiceStatus.on;
    }

    /**
     * 暂停
     */
    public void pause() {
        AlxLog.debug(TAG, "pause");
        try {
            // Pausing only works while playing, and state 6 is what resume checks for.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                onPlaybackStop();
                playState = 6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放
     */
    public void release() {
        AlxLog.debug(TAG, "释放视频播放器的资源");
        //播放停止
        onPlaybackStop();
        // Releasing after playback started and before onCompletion reports a video error, then
        // drops the listener so no more events follow.
        if (quartileStage != 4 && keepCacheFile && eventListener != null) {
            eventListener.onVideoError();
            eventListener = null;
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Setting 7 ends the polling loop after its current one-second sleep.
                playState = 7;
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                // Already released, by onCompletion after an early end or by an earlier release.
                e.printStackTrace();
            }
        }
        // The file at url is deleted only if playback never started; the released-before-play
        // callback is then sent once, in place of the video error above.
        if (!keepCacheFile) {
            // url is treated here as a local file path.
            File file = new File(url);
            if (file.exists()) {
                file.delete();
            }
            if (eventListener != null) {
                eventListener.onReleasedBeforePlay();
                eventListener = null;
            }
        }

    }

    private void onPlaybackStop() {

    }

    public static void setVideoEventListener(VideoAdListener listener) {
        WeakReference<VideoAdListener> videoEventListener = new WeakReference<>(listener);
    }

    public void onBufferStart() {
        //缓冲开始
    }

    private void onPlayStarted() {
        //开始播放
    }


    /**
     * 恢复
     */
    public void resume() {
        // Resuming works only from the paused state 6. playState returns to 5 even if start threw,
        // so polling continues.
        if (mediaPlayer != null && playState == 6) {
            try {
                mediaPlayer.start();
                onPlayStarted();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            playState = 5;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // onCompletion is also reached after onError, because onError returns false.
        AlxLog.debug(TAG, "onCompletion");
        //记录播放状态
        quartileStage = 4;
        // Stage 4 tells release that playback finished, and state 7 stops the polling loop.
        playState = 7;
        //播放停止
        onPlaybackStop();
        try {
            if (eventListener != null) {
                // Playback ending within 2 s of the duration counts as complete, e.g. 28 s reached
                // on a 30000 ms video. The duration stays 0 until onPrepared, so an error while
                // preparing is no completion.
                if (duration > 0 && currentSecond * 1000 >= duration - 2000) {
                    //播放完成
                    eventListener.onVideoComplete();
                } else {
                    try {
                        // After an early end the player is stopped and released here, so a later
                        // release() meets the IllegalStateException it catches.
                        this.mediaPlayer.stop();
                        this.mediaPlayer.release();
                        //播放错误  如果播放时长不足设定的值，则播放结束，上报播放错误相关事件
                        eventListener.onVideoError();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AlxLog.debug(TAG, "onError:" + what + "-" + extra);
        // Returning false makes MediaPlayer call onCompletion, so errors reach the same
        // complete-or-error decision as a normal end.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        AlxLog.debug(TAG, "onPrepared");
        //start
        this.mediaPlayer.start();
        //获取总时长(毫秒)
        duration = this.mediaPlayer.getDuration();
        // Setting 5 before the thread starts lets the first loop pass poll at once.
        playState = 5;
        // A new polling thread starts for each preparation; it ends only when playState becomes 7.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runProgressLoop();
            }
        }).start();
    }


    /**
     * 轮询播放进度
     */
    private void runProgressLoop() {
        // Reset so that a new run reports progress from 0 again.
        lastPercent = -1;
        //上报开始播放
        if (eventListener != null)
            eventListener.onVideoStart();
        // Set after start and impression are reported, so release treats playback as begun from
        // here on.
        keepCacheFile = true;
        if (eventListener != null)
            eventListener.onVideoImpression();
        // While paused, the loop only sleeps.
        while (playState != 7) {
            //循环监听播放进度
            if (playState == 5) {
                try {
                    // Whole seconds rounded down, plus 1: 0 to 999 ms gives 1, and 12400 ms gives
                    // 13.
                    currentSecond = mediaPlayer.getCurrentPosition() / 1000 + 1;
                    if (progressListener != null) {
                        progressListener.onProgress(currentSecond);
                    }
                    reportPercent();
                    // Because of the else-if chain, at most one quartile is reported per tick. For
                    // example, with duration 30000 and currentSecond 8, the ratio is 0.267, which
                    // reports the first quartile; a jump to 80% reports the three quartiles over
                    // three ticks.
                    if (currentSecond * 1000.0 / duration >= 0.25 && quartileStage < 1) {
                        quartileStage = 1;
                        //上报播放到首四分位事件
                        if (eventListener != null)
                            eventListener.onVideoFirstQuartile();
                    } else if (currentSecond * 1000.0 / duration >= 0.5 && quartileStage < 2) {
                        quartileStage = 2;
                        //上报播放到中点事件
                        if (eventListener != null)
                            eventListener.onVideoMidpoint();
                    } else if (currentSecond * 1000.0 / duration >= 0.75 && quartileStage < 3) {
                        quartileStage = 3;
                        //上报播放到末四分位事件
                        if (eventListener != null)
                            eventListener.onVideoThirdQuartile();
                    }
                } catch (IllegalStateException e) {
                    //本轮跳过
                }
            }
            try {
                // Progress is sampled once a second, so percents between samples are filled in by
                // reportPercent.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        AlxLog.debug(TAG, "onVideoSizeChanged:width=" + width + ";height=" + height);
    }

    public void setOnVideoEventListener(VideoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }


    /**
     * Buffering start and render start are forwarded to the ProgressListener; buffering end and
     * any other code are only logged. Each case returns true.
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    AlxLog.info(TAG, "onInfo——> what：" + what + " 缓冲开始   展示loading弹窗，请等待...");
                    if (progressListener != null) {
                        progressListener.onBufferingStart();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    AlxLog.info(TAG, "onInfo——> what：" + what + " 缓冲结束   结束loading弹窗");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    AlxLog.info(TAG, "onInfo——> what：" + what + " 渲染开始  结束loading弹窗");
                    if (progressListener != null) {
                        progressListener.onRenderStart();
                    }
                    break;
                default:
                    AlxLog.info(TAG, "onInfo——> what：" + what);
                    break;
            }
            return true;
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        AlxLog.debug(TAG, "surfaceCreated");
        //初始化播放器
        this.surfaceHolder = surfaceHolder;
        initMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        AlxLog.debug(TAG, "video-surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        AlxLog.debug(TAG, "video-surfaceDestroyed");
    }

    /**
     * 创建surface视图并绑定回调
     */
    private void createSurfaceView() {
        // Each call adds another surface and registers this class as its callback again.
        surfaceView = new AlxSurfaceView(context);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        addView(surfaceView, layoutParams);
        // surfaceCreated arrives once the surface is attached and ready, and that is what starts
        // playback setup.
        surfaceView.getHolder().addCallback(this);
    }


    private void reportPercent() {
        // The position is read again here in milliseconds, separately from currentSecond.
        int curMs = mediaPlayer.getCurrentPosition();
        int totalMs = mediaPlayer.getDuration();
        if (totalMs == 0) return;
        // For example, 15400 of 30000 ms rounds to 51; with lastPercent 48, the loop below sends
        // 49, 50 and 51 in order.
        int percent = Math.round(curMs * 100f / totalMs);
        int totalSs = totalMs / 1000;
        int currentSs = (curMs / 1000) + 1;
        if (percent >= 0 && percent > lastPercent) {
            //补报全部需要上报的百分比
            for (int i = lastPercent + 1; i <= percent; i++) {
                // Percents above 100 are never sent.
                if (i > 100) return;
                dispatchProgress(i, currentSs, totalSs);
            }
            lastPercent = percent;
        }
        //100%百分比补报
        if (percent != 100 && currentSs == totalSs) {
            if (lastPercent > 100) return;
            for (int i = lastPercent + 1; i <= 100; i++) {
                dispatchProgress(i, currentSs, totalSs);
            }
            lastPercent = 100;
        }
    }

}
