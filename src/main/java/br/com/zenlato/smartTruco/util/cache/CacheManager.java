/*
 * Holds the application context given at construction and an AppComponent given later through
 * setAppComponent; the component stays null until that setter is called.
 */
package br.com.zenlato.smartTruco.util.cache;

import android.content.Context;

import br.com.zenlato.smartTruco.util.AppComponent;

/**
 * The application's cache, bound to the shared AppComponent.
 */
public class CacheManager {

    private final Context mContext;
    private AppComponent mAppComponent;

    public CacheManager(Context context) {
        mContext = context;
    }

    public void setAppComponent(AppComponent appComponent) {
        mAppComponent = appComponent;
    }
}
