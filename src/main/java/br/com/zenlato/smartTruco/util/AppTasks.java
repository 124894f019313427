/*
 * Static hooks for the app's start and exit: the first setup copies the ads flag from the app
 * configuration into AdManager, and the stop hook stops the music only when the home activity is
 * finishing.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.content.Context;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.model.AppConfig;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;

/**
 * Tasks of the app's first run and of its leaving.
 */
public class AppTasks {

    /**
     * The first run (off the main thread): ads follow the app's configuration.
     */
    public static void runFirstSetup(Context context) {
        AppConfig config = MainApplication.instance.getHelpers().getAppConfig();
        AdManager.setAdsEnabled(config.isAdsEnabled());
    }

    /**
     * The home screen stopped: when it is finishing, the app is being left and the music stops.
     */
    public static void onAppStopped(Activity activity) {
        // isFinishing is false when the activity is merely stopped, for example when it is sent to
        // the background, so the music keeps playing then.
        if (activity.isFinishing()) {
            MusicManager.getInstance().stop();
        }
    }
}
