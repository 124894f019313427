package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, which is not part of this build; it carries
 * nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
