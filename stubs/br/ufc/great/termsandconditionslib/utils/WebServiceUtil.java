// Stand-in for the terms-and-conditions library's web service client (fetches the terms and
// privacy texts and versions from the library's server). There is no such server here: every
// request fails, so the app keeps its stored texts and versions.
package br.ufc.great.termsandconditionslib.utils;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class WebServiceUtil {

    public WebServiceUtil(Context context) {
    }

    public Future<String> getTermsVersion() {
        return unavailable();
    }

    public Future<String> getPrivacyVersion() {
        return unavailable();
    }

    public Future<String> getTerms(String language, String appName) {
        return unavailable();
    }

    public Future<String> getPrivacy(String language, String appName) {
        return unavailable();
    }

    public void shutDown() {
    }

    private static Future<String> unavailable() {
        CompletableFuture<String> future = new CompletableFuture<>();
        future.completeExceptionally(new IOException("terms server not available"));
        return future;
    }
}
