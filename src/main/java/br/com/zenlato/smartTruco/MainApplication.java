/*
 * Application subclass that publishes itself through a static field, tracks the front activity and
 * how many activities are started, and builds shared helper, component and cache objects lazily.
 * onCreate stores the instance and then registers ActivityLifecycleListener. That listener records
 * each resumed activity in a weak reference and keeps a started-activity counter. Companion
 * queries read this state to report whether the app is in the foreground, whether a game screen is
 * shown and whether an interstitial may appear. The cache manager's factory calls getUtils, so
 * building the cache also builds the AppComponent first.
 */
package br.com.zenlato.smartTruco;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import br.com.zenlato.smartTruco.core.online.OnlineConfig;
import br.com.zenlato.smartTruco.core.online.OnlineServices;
import br.com.zenlato.smartTruco.core.online.OnlineSessionManager;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothCreateGameActivity;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothWaitingPlayersActivity;
import br.com.zenlato.smartTruco.ui.activities.PlainActivity;
import br.com.zenlato.smartTruco.ui.activities.online.OnlineWaitingPlayersActivity;
import br.com.zenlato.smartTruco.ui.activities.BaseActivity2;
import br.com.zenlato.smartTruco.util.ActivityDialogs;
import br.com.zenlato.smartTruco.util.AppComponent;
import br.com.zenlato.smartTruco.util.AppHelper;
import br.com.zenlato.smartTruco.util.NotificationScheduler;
import br.com.zenlato.smartTruco.util.ProfileBitmapLoader;
import br.com.zenlato.smartTruco.util.RewardController;
import br.com.zenlato.smartTruco.util.SimpleActivityLifecycleCallbacks;
import br.com.zenlato.smartTruco.util.StartupInitializer;
import br.com.zenlato.smartTruco.util.cache.CacheManager;

import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MainApplication extends Application {

    /**
     * Set in onCreate and null before then; static callers that need a value should use
     * Companion.requireInstance.
     */
    public static MainApplication instance;
    public static final Companion Companion = new Companion();

    /**
     * Each Kotlin lazy runs its provider on the first getValue call and returns the same object
     * afterwards. Kotlin's default lazy mode is synchronized, so concurrent first calls still
     * build only one object.
     */
    private final Lazy helpersLazy;
    private final Lazy utilsLazy;
    private final Lazy cacheLazy;
    /**
     * Weak, so the application does not keep a finished activity alive; reading it can give null
     * once the activity is collected.
     */
    private WeakReference<Activity> currentActivityRef;
    /**
     * Goes up on each onActivityStarted and down on each onActivityStopped. For example, A
     * starting gives 1, B starting gives 2 and A stopping gives 1, which still counts as
     * foreground.
     */
    private int startedActivities;

    public MainApplication() {
        this.helpersLazy = LazyKt.lazy(new HelperProvider());
        this.utilsLazy = LazyKt.lazy(UtilsProvider.INSTANCE);
        this.cacheLazy = LazyKt.lazy(new CacheProvider());
    }

    private final class ActivityLifecycleListener implements SimpleActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            SimpleActivityLifecycleCallbacks.DefaultImpls.onActivityCreated(this, activity, savedInstanceState);

            // These calls run on every activity creation, not only the first one.
            OnlineConfig.INSTANCE.load();
            OnlineSessionManager.INSTANCE.check();
            OnlineServices.INSTANCE.start();
            ProfileBitmapLoader.INSTANCE.setPhotoSize(activity.getResources().getDimension(R.dimen.profile_photo_height));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            SimpleActivityLifecycleCallbacks.DefaultImpls.onActivityDestroyed(this, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

            SimpleActivityLifecycleCallbacks.DefaultImpls.onActivityPaused(this, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {

            // Only resumed activities become current. Pausing or stopping does not clear the
            // reference, so it keeps pointing at the last resumed activity.
            setActivityRef(MainApplication.this, new WeakReference<>(activity));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            SimpleActivityLifecycleCallbacks.DefaultImpls.onActivitySaveInstanceState(this, activity, outState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;

            RewardController.INSTANCE.refresh();
            // requireInstance cannot throw here, because onCreate assigns instance before it
            // registers this listener.
            NotificationScheduler.schedule(Companion.requireInstance(), 9999L);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;

            RewardController.INSTANCE.refresh();
        }
    }


    private final class HelperProvider extends Lambda<AppHelper> implements Function0<AppHelper> {

        HelperProvider() {
            super(0);
        }

        @Override
        public final AppHelper invoke() {

            return new AppHelper(MainApplication.this);
        }
    }

    private final class CacheProvider extends Lambda<CacheManager> implements Function0<CacheManager> {

        CacheProvider() {
            super(0);
        }

        @Override
        public final CacheManager invoke() {

            return MainApplication.this.createCacheManager();
        }
    }

    /**
     * Runs through CacheProvider. Calling getUtils here creates the shared AppComponent if it does
     * not exist yet.
     */
    private final CacheManager createCacheManager() {
        CacheManager cacheManager = new CacheManager(this);
        cacheManager.setAppComponent(getUtils());
        return cacheManager;
    }

    public final Activity getCurrentActivity() {
        WeakReference<Activity> reference = currentActivityRef;
        return reference != null ? reference.get() : null;
    }

    public final void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned before the listener and initializers below, so any later code that reads the
        // static field finds it.
        instance = this;

        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        FlurryAgent.setReportLocation(false);
        ActivityDialogs.INSTANCE.init(this);
        StartupInitializer.initialize();

        h.b.a.a.g_2.b builder = new h.b.a.a.g_2.b(this);

        builder.a(getString(R.string.truco_app_name));
        builder.b(R.mipmap.icon);
        builder.c();

    }

    public static final boolean isGameScreenShown() {
        return Companion.isGameScreenShown();
    }

    public static final boolean isInterstitialAllowed() {
        return Companion.isInterstitialAllowed();
    }

    public final AppHelper getHelpers() {

        return (AppHelper) helpersLazy.getValue();
    }

    public final AppComponent getUtils() {

        return (AppComponent) utilsLazy.getValue();
    }

    public final AppComponent getAppComponent() {
        return getUtils();
    }

    public final AppHelper getAppConfigManager() {
        return getHelpers();
    }

    /**
     * Logs the event with no parameters by passing a null map to the three-argument overload.
     */
    public static void sendEventToFlurry(Context context, String event) {
        sendEventToFlurry(context, event, null);
    }

    public static void sendEventToFlurry(Context context, String event, Map<String, String> parameters) {
        FlurryAgent.logEvent(event, parameters);
    }

    public final CacheManager getCacheManager() {

        return (CacheManager) cacheLazy.getValue();
    }

    public static final class Companion {

        private Companion() {
        }

        public final MainApplication getInstance() {
            return MainApplication.getInstance();
        }

        public final boolean isInForeground() {
            MainApplication application = getInstance();
            // Gives false before onCreate has run, because the instance is still null.
            return application != null && application.startedActivities > 0;
        }

        public final MainApplication requireInstance() {
            MainApplication application = getInstance();
            if (application != null) {
                return application;
            } else {
                // Thrown when onCreate has not yet stored the instance.
                Intrinsics.throwUninitializedPropertyAccessException("instance");
                throw null;
            }
        }

        public final boolean isGameScreenShown() {
            // Throws through requireInstance if the application does not exist yet; otherwise
            // reads the last resumed activity.
            WeakReference reference = getActivityRef(requireInstance());
            Activity activity = reference != null ? (Activity) reference.get() : null;

            // True only for a PlainActivity that reports a game on screen; a null or collected
            // activity gives false.
            return activity instanceof PlainActivity && ((PlainActivity) activity).isShowingGame();
        }

        public final boolean isInterstitialAllowed() {
            // getInstance is checked first so that the later requireInstance calls cannot throw.
            // The result is true when there is no application or no recorded activity. It is also
            // true when the activity is a BaseActivity2 other than OnlineWaitingPlayersActivity,
            // BluetoothWaitingPlayersActivity or BluetoothCreateGameActivity. For example, a
            // BluetoothCreateGameActivity gives false.
            return getInstance() == null
                    || requireInstance().getCurrentActivity() == null
                    || (requireInstance().getCurrentActivity() instanceof BaseActivity2
                    && !(requireInstance().getCurrentActivity() instanceof OnlineWaitingPlayersActivity)
                    && !(requireInstance().getCurrentActivity() instanceof BluetoothWaitingPlayersActivity)
                    && !(requireInstance().getCurrentActivity() instanceof BluetoothCreateGameActivity));
        }

    }

    /**
     * Static accessors that let the inner listener and Companion read and write the private field.
     */
    private static WeakReference getActivityRef(MainApplication application) {
        return application.currentActivityRef;
    }

    private static void setActivityRef(MainApplication application, WeakReference reference) {
        application.currentActivityRef = reference;
    }

    public static MainApplication getInstance() {
        return instance;
    }
}
