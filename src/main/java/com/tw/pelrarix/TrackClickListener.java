/*
 * Receives a tapped track row's view and its adapter position.
 */
package com.tw.pelrarix;

import android.view.View;

public interface TrackClickListener {
    void onTrackClick(View v, int position);
}
