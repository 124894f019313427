/*
 * Watches for the app's own process to disappear and, when it does, flags the player as a leaver
 * and starts the punishment without a dialog. onStartCommand clears the stop flag before the
 * queued intent reaches onHandleIntent on the worker thread. That thread polls the running-process
 * list every two seconds, and stop() ends the polling at the next check.
 */
package br.com.zenlato.smartTruco.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.LeaverPunisher;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;

public class KillService extends IntentService {
    /**
     * Set by stop() and read by the polling loop; wait() is never notified, so the loop notices
     * the change up to two seconds later.
     */
    private boolean stopService;

    public KillService() {
        super(KillService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        stopService = false;
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized(this) {
            // Poll until the app process is gone or the service is stopped

            while(!stopService && isAppRunning(getPackageName())) {

                try {
                    wait(2000); // 2 seconds
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Rechecked because the loop also exits on stop(), and punishment applies only when
            // the process is really gone; the punishing flag is saved before the punisher starts.
            if(!isAppRunning(getPackageName())) {
                SharedPrefsWrapper mSharedPrefUtils = SharedPrefsWrapper.getInstance();
                mSharedPrefUtils.putBoolean(getString(R.string.leavers_punishing_key), true);
                LeaverPunisher.getInstance(this).setLeaverReason(LeaverPunisher.LeaverReason.JUST_QUIT);
                LeaverPunisher.getInstance(this).startPunishmentWithoutDialog();
            }

            stop();
            stopSelf();
        }
    }

    /**
     * Linear scan comparing each running process name with the package name, returning true on the
     * first match.
     */
    private boolean isAppRunning(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            if (packageName.equals(processInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        stopService = true;
    }

}
