/*
 * Handles a tap on an app notification off the main thread. A background task marks the
 * notification read in the database, opens its URL or the app, and records the click in analytics.
 * When the app is opened by its plain launch intent and the notification belongs on the
 * notifications screen, a toast follows on the main thread. A timer logs an event if the
 * background work runs past five seconds.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.database.AppDatabase;
import br.com.zenlato.smartTruco.persistence.database.Notification;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;
import br.com.zenlato.smartTruco.util.NotificationUtils;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smartTruco.widget.toast.Toaster;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationClickTask task = new NotificationClickTask(context, intent);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class NotificationClickTask extends AsyncTask<String, Integer, String> {

        /**
         * Holds the application context, which lives as long as the process.
         */
        private WeakReference<Context> contextRef;
        private Intent intent;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private boolean showAccessToast;
        private Timer timer;

        public NotificationClickTask(Context context, Intent intent) {
            contextRef = new WeakReference<>(context.getApplicationContext());
            this.intent = intent;
        }

        // Detect ANRs (Application Not Responding problems)
        private void startAnrTimer() {
            timer = new Timer();
            // One-shot task after 5000 ms; it logs only if cancelAnrTimer has not run by then.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventLogger.logEvent("notification_anr", "Notification Click");
                }
            }, 5000);
        }

        private void cancelAnrTimer() {
            timer.cancel();
        }

        @Override
        protected String doInBackground(String... strings) {
            Context context = contextRef.get();
            startAnrTimer();
            Notification notification =
                    (Notification) intent.getExtras().get("notification");
            notification.setRead(true);
            AppDatabase.getInstance().getNotificationDao().update(notification);

            Intent intentToOpen;
            String url = notification.getUrl();
            // A non-empty URL takes priority and is opened with a VIEW intent; otherwise the app
            // itself is opened.
            if (url != null && !url.isEmpty()) {
                intentToOpen = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                // When interstitials are allowed, HomeActivity receives the notification and flags
                // saying whether to show the notifications screen and whether the game screen was
                // up; otherwise the plain launch intent is used and the toast tells the user
                // instead.
                if (MainApplication.isInterstitialAllowed()) {
                    intentToOpen = new Intent(context, HomeActivity.class);
                    intentToOpen.putExtra("notification", notification);
                    intentToOpen.putExtra("show_notifications_screen",
                            NotificationUtils.shouldShowNotificationsScreen(notification));
                    intentToOpen.putExtra("app_opened",
                            MainApplication.isGameScreenShown());
                } else {
                    if (NotificationUtils.shouldShowNotificationsScreen(notification)) {
                        showAccessToast = true;
                    }
                    intentToOpen = context.getPackageManager().getLaunchIntentForPackage(
                            context.getPackageName());
                }
            }
            // Needed because the activity is started from an application context, not an activity.
            intentToOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentToOpen);
            // Report event on analytics.
            String label = String.format(Locale.US, "type: %s; message:\"%s\"",
                    notification.getOrigin().toString(), notification.getMessage());
            AnalyticsTracker.getInstance().trackEvent("notification", "clicked", label);
            cancelAnrTimer();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (showAccessToast) {
                // The application context is held, which stays reachable for the whole process.
                Context context = contextRef.get();
                Toaster.makeText(context,
                        context.getString(R.string.notification_access_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
