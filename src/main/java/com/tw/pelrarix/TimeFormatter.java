package com.tw.pelrarix;

import android.view.View;

import java.util.concurrent.TimeUnit;

/**
 * Formats durations as the lists and the music panel show them, and hides or shows a view.
 */
public class TimeFormatter {

    /**
     * Minutes and seconds with minutes uncapped, e.g. 125000 ms gives "02:05" and 3725000 ms
     * gives "62:05".
     */
    public static String formatDuration(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        return String.format("%02d:%02d", minutes, TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes));
    }

    /**
     * INVISIBLE rather than GONE, so the view keeps its place and MainActivity's checks against
     * View.INVISIBLE hold.
     */
    public static void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
