/*
 * Stand-in for the ad service (Audience Network): a plain stand-in with only the members the app
 * calls. It reaches no network and shows no ad.
 */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
