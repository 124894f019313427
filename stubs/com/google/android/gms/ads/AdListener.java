package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, which is not part of this build; since no ad loads,
 * it is never called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
