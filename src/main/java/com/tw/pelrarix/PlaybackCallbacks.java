package com.tw.pelrarix;

/**
 * What MusicPlayBackService reports to the screen that shows its playback.
 */
public interface PlaybackCallbacks {
    /**
     * duration is in milliseconds.
     */
    void onTrackChanged(int duration, String trackName, String artistName);

    void updateProgress(int position, boolean playing);

    void closeActivity();
}
