/*
 * Stand-in for the ad service (Audience Network): a plain stand-in with only the members the app
 * calls. It reaches no network and shows no ad.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
