/*
 * Stand-in for the ad service (Audience Network): a plain stand-in with only the members the app
 * calls. It reaches no network and shows no ad.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
