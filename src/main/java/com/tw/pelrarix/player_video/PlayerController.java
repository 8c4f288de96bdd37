package com.tw.pelrarix.player_video;

import android.app.Activity;

/**
 * Belongs to one player screen and holds the callback that hears when its playback starts or
 * stops.
 */
public class PlayerController {
    private final Activity activity;
    private PlayerCallback callback;

    public PlayerController(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public interface PlayerCallback {
        void onPlaybackStarted();

        void onPlaybackStopped();
    }
}
