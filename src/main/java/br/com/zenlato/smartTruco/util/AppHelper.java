/*
 * Lazily loads the app configuration from the assets file app_config.json with Gson and keeps the
 * parsed AppConfig for later calls. The Context given at construction is used only to reach the
 * assets.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;

import br.com.zenlato.smartTruco.model.AppConfig;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Holds the app's configuration (model.AppConfig), read once from assets/app_config.json.
 */
public class AppHelper {

    private final Context mContext;
    private AppConfig mAppConfig;

    public AppHelper(Context context) {
        mContext = context;
    }

    public synchronized AppConfig getAppConfig() {
        // Parsed on the first call only; the method is synchronized, so two threads calling at
        // once still read the file once and share one instance.
        if (mAppConfig == null) {
            try (Reader reader = new InputStreamReader(mContext.getAssets().open("app_config.json"), "UTF-8")) {
                mAppConfig = new Gson().fromJson(reader, AppConfig.class);
            } catch (IOException e) {
                throw new IllegalStateException("app_config.json is missing", e);
            }
        }
        return mAppConfig;
    }
}
