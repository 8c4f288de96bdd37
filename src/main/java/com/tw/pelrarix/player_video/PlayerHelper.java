package com.tw.pelrarix.player_video;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Holds the track selector that PlayerActivity builds for its player.
 */
public class PlayerHelper {
    private final DefaultTrackSelector trackSelector;

    public PlayerHelper(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }
}
