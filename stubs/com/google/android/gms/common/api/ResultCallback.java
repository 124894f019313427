package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' result callback, which is not part of this build.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
