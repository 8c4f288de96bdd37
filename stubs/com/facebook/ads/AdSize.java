/*
 * Stand-in for the ad service (Audience Network): a plain stand-in with only the members the app
 * calls. It reaches no network and shows no ad.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
