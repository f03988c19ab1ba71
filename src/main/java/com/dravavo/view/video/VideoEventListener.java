/*
 * Declares the callbacks a player raises for ad playback: start, impression, quartile marks,
 * completion, error, release before play, and progress as percent, seconds left and duration.
 */
package com.dravavo.view.video;

/**
 * Playback events AlxPlayer sends to its screen.
 */
public interface VideoEventListener {

    void onVideoStart();

    void onVideoImpression();

    void onVideoFirstQuartile();

    void onVideoMidpoint();

    void onVideoThirdQuartile();

    void onVideoComplete();

    void onVideoError();

    void onReleasedBeforePlay();

    void onPlayProgress(int percent, int secondsLeft, int duration);
}
