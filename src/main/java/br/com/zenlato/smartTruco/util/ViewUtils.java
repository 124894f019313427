/*
 * Keeps one static Resources object from which every screen query reads its configuration and
 * metrics, so loadDimensions should be called before the answers are relied on. The one-shot
 * layout helper removes its listener after one run. The layout-change listeners stay until the
 * caller removes the returned listener. Size and margin setters forward to ViewUtils2.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Screen queries and layout helpers for views. The screen queries read the resources given to
 * loadDimensions (the system's until then).
 */
public class ViewUtils {

    /**
     * The system resources describe the screen but not the app's own resource configuration.
     */
    private static Resources sResources = Resources.getSystem();

    public static void loadDimensions(Resources resources) {
        // Replacing the resources changes the answers of every query below, for all callers.
        sResources = resources;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return sResources.getDisplayMetrics();
    }

    private static Configuration getConfiguration() {
        return sResources.getConfiguration();
    }

    private static int getScreenSize() {
        // The size bits of screenLayout, compared below with LARGE and XLARGE; small and normal
        // screens give false to both.
        return getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isTablet() {
        // Tablet detection comes from ScreenUtils, not from the size bits read here.
        return ScreenUtils.isTablet();
    }

    public static boolean isTabletLayout() {
        return isTablet();
    }

    public static boolean isLargeScreen() {
        return getScreenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isExtraLargeScreen() {
        return getScreenSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    // A "long" screen in Android's terms: wider than the classic aspect ratios
    public static boolean isWideScreen() {
        // Only the long bits of screenLayout are compared.
        return (getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK)
                == Configuration.SCREENLAYOUT_LONG_YES;
    }

    public static boolean isPortrait() {
        // An undefined orientation gives false to both isPortrait and isLandscape.
        return getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtl() {
        return getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static Point getScreenLocation(View view) {
        int[] location = new int[2];
        // Screen coordinates add the window's own offset, so they differ from window coordinates
        // whenever the window does not start at the screen's corner.
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    // Position of the view in its window
    public static Point getPosition(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    public static void setWidth(View view, int width) {
        ViewUtils2.setWidth(view, width);
    }

    public static void setSpacing(View view, int left, int top, int right, int bottom) {
        ViewUtils2.setMargins(view, left, top, right, bottom);
    }

    public static void setClickAction(View view, Runnable action) {
        // The clicked view is not passed to the action.
        view.setOnClickListener(v -> action.run());
    }

    /**
     * Runs the action once, after the view's next layout pass.
     */
    public static void runOnLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before running the action, so an action that causes
                // another layout does not run twice.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
        // A layout is requested so that the listener fires even when the view has no layout
        // pending.
        view.requestLayout();
    }

    /**
     * Runs the action on every layout change of the view; the listener is returned so that it
     * can be removed.
     */
    public static View.OnLayoutChangeListener addLayoutChangeListener(View view, final Runnable action) {
        View.OnLayoutChangeListener listener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                action.run();
        view.addOnLayoutChangeListener(listener);
        // This is the listener to pass to removeOnLayoutChangeListener; nothing here removes it.
        return listener;
    }

    // Runs the action on every layout change of the activity's content
    public static View.OnLayoutChangeListener doOnLayoutChange(Activity activity, Runnable action) {
        // android.R.id.content is the parent of the activity's own layout.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return addLayoutChangeListener(content, action);
    }
}
