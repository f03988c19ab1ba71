package com.dravavo.view.video;

/**
 * Per-second progress and buffering state AlxPlayer sends to its screen.
 */
public interface ProgressListener {

    /**
     * currentSecond is the playback position in whole seconds.
     */
    void onProgress(int currentSecond);

    void onBufferingStart();

    void onRenderStart();
}
