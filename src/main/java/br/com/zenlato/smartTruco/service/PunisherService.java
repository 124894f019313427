/*
 * Counts the punishment down one second at a time from the milliseconds saved in shared
 * preferences. After each tick it writes the new remainder back and sends a local "update_time"
 * broadcast. When the time runs out it clears the punishing flag and sends "end_time"; these are
 * the two actions PunishReceiver handles.
 */
package br.com.zenlato.smartTruco.service;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;

public class PunisherService extends IntentService {

    public PunisherService() {
        super(PunisherService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        synchronized (this) {
            long millisUntilFinished = SharedPrefsWrapper.getInstance().getLong(getString(R.string.remaining_time_key), 0);

            // The do-while always runs at least one tick. Example: 2500 ms stores 1500, then 500,
            // which is saved as 0 and ends the loop; a start of 0 ticks once and ends.
            do {
                try {
                    wait(1000);
                    // Skipped when wait is interrupted, so that tick does not count against the
                    // remaining time.
                    millisUntilFinished -= 1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (millisUntilFinished >= 1000) {
                    SharedPrefsWrapper.getInstance().putLong(getString(R.string.remaining_time_key), millisUntilFinished);
                } else {
                    SharedPrefsWrapper.getInstance().putLong(getString(R.string.remaining_time_key), 0);
                }

                Intent new_intent = new Intent("update_time");
                LocalBroadcastManager.getInstance(this).sendBroadcast(new_intent);
            } while (millisUntilFinished >= 1000);

            // Cleared only after the last tick, so the flag stays set for the whole countdown.
            SharedPrefsWrapper.getInstance().putBoolean(getString(R.string.leavers_punishing_key), false);
            Intent end_intent = new Intent("end_time");
            LocalBroadcastManager.getInstance(this).sendBroadcast(end_intent);
            stopSelf();
        }
    }
}
