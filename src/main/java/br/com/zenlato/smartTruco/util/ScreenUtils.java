/*
 * Static helpers for the device screen. They hide the system bars on phone-sized screens, read the
 * navigation bar height and whether the bar is present, classify large and extra-large screens as
 * tablets, convert dp to pixels and log density information. The system UI flags are chosen by API
 * level, with the sticky immersive flag only from API 19.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

/**
 * Classe utilitária para mexer com informações do tamanho e modos de tela do aparelho
 */
public class ScreenUtils {
    // LAYOUT_STABLE + LAYOUT_HIDE_NAVIGATION + LAYOUT_FULLSCREEN + HIDE_NAVIGATION
    // + FULLSCREEN + IMMERSIVE_STICKY
    private static final int IMMERSIVE_FLAGS_API_19_EARLIER = 5894;
    // Mesmas flags, sem IMMERSIVE_STICKY
    private static final int IMMERSIVE_FLAGS_API_16_TO_19 = 256+1024+512+6; // 1798
    private static final String TAG = ScreenUtils.class.getName();

    public static void setImmersiveMode(Activity activity) {
        setImmersiveMode(activity.getWindow());
    }

    /**
     * On large or extra-large screens this returns before anything is applied, so those screens
     * neither hide the bars nor keep the screen on. Below API 16 no visibility flags are set, but
     * the screen is still kept on.
     */
    public static void setImmersiveMode(Window window) {
        // Despite the name, this holds the screen-size bucket from screenLayout, not a width
        // value.
        int smallestWidth = window.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Telas grandes não entram em modo imersivo
        if (smallestWidth == Configuration.SCREENLAYOUT_SIZE_LARGE || smallestWidth == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return;
        if (Build.VERSION.SDK_INT >= 19)
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS_API_19_EARLIER);
        else if (Build.VERSION.SDK_INT >= 16)
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS_API_16_TO_19);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the same flags setImmersiveMode applies, or 0 below API 16, but without the
     * large-screen check, so tablets get the phone flags here.
     */
    public static int getImmersiveModeFlag() {
        int flag = 0;

        if (Build.VERSION.SDK_INT >= 19) {

            flag = IMMERSIVE_FLAGS_API_19_EARLIER;

        } else if (Build.VERSION.SDK_INT >= 16) {

            flag = IMMERSIVE_FLAGS_API_16_TO_19;
        }

        return flag;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name; when the platform does not define it, the id
        // is 0 and the method returns 0. The value does not reflect whether the bar is actually
        // shown.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {

            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasSoftNavigationBar(Context context) {
        int resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool",
                "android");
        // Reads the framework's own config flag, and reports false when that resource is not
        // found.
        return resourceId > 0 && context.getResources().getBoolean(resourceId);
    }

    // Large and extra-large screens count as tablets, as in setImmersiveMode
    public static boolean isTablet() {
        // Resources.getSystem() reflects the system configuration, not any configuration override
        // applied to the app's context.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static float dpToPixel(float dp) {

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The product is truncated to an int before being returned as a float; for example,
        // density 1.5 and 3 dp give 4.5, which becomes 4.0. It uses the system display metrics.
        return (int) (metrics.density * dp);
    }

    public static void logScreenInfo(Resources resource) {

        DisplayMetrics metrics = resource.getDisplayMetrics();
        float density = metrics.density;
        Log.d(TAG, "Density: " + density);

        int screenConfig = resource.getConfiguration().screenLayout & Configuration.
                SCREENLAYOUT_SIZE_MASK;

        // Despite the "Density" text, these labels report the screen-size bucket; an undefined
        // bucket logs only the density value.
        switch (screenConfig) {

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Log.d(TAG, "Density: Large");
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.d(TAG, "Density: Small");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Log.d(TAG, "Density: Normal");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Log.d(TAG, "Density: XLarge");
                break;
        }
    }
}
