/*
 * Runs fixed vibration patterns for game events, one pattern per public method, through a
 * stateless single instance. Every method goes through vibrate, which fires only when the vibrate
 * preference is on (it defaults to on) and DeviceStateMonitor allows vibration.
 */
package br.com.zenlato.smartTruco.util.multimedia;

import android.content.Context;
import android.os.Vibrator;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;

public class VibrateManager {
    /**
     * Patterns alternate wait and vibrate times in milliseconds, starting with a wait. This one
     * gives three 100 ms pulses 200 ms apart, starting at once.
     */
    private static final long[] TRUCO_VIBRATION = {
        0, 100, 200, 100, 200, 100
    };

    private static final long[] SHORT_VIBRATION = {
        0, 100
    };

    /**
     * Two 80 ms pulses with a 100 ms gap between them.
     */
    private static final long[] FAIL_VIBRATION = {
        0, 80, 100, 80
    };

    private static final long[] TURNED_ON_VIBRATION = {
        0, 100
    };

    private static VibrateManager sInstance;

    public static VibrateManager getInstance() {
        if (sInstance == null) {
            sInstance = new VibrateManager();
        }
        return sInstance;
    }

    private VibrateManager() {
    }

    public void cardHideFailVibration() {
        vibrate(FAIL_VIBRATION);
    }

    public void cardHideVibration() {
        vibrate(SHORT_VIBRATION);
    }

    public void playerTurn() {
        vibrate(SHORT_VIBRATION);
    }

    public void trucoVibration() {
        vibrate(TRUCO_VIBRATION);
    }

    public void turnedOnVibration() {
        vibrate(TURNED_ON_VIBRATION);
    }

    private void vibrate(long... vibrationLength) {
        if (SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.options.vibrate", true)
                    && DeviceStateMonitor.getInstance().canVibrate()) {
            Vibrator vibrator = (Vibrator) MainApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // Repeat index -1 plays the pattern once instead of looping.
            vibrator.vibrate(vibrationLength, -1);
        }
    }
}
