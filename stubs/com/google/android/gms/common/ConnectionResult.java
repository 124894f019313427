package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result, which is not part of this build: the
 * sign-in stand-in is never signed in, so a result only tells that sign-in is required and offers
 * no resolution.
 */
public final class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /**
     * Always throws, where Play services would start the resolution's intent for a result.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
