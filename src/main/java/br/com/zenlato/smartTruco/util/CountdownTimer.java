/*
 * Wraps an Android CountDownTimer that rewrites a TextView every second with the message's time
 * placeholder filled in, and runs an optional action at zero. start cancels any running timer
 * first, so it can be called again to restart from the full duration. stop and cancel end the
 * timer without running the action.
 */
package br.com.zenlato.smartTruco.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows a countdown in a text view, second by second: the message's "%1$s" is filled with the
 * remaining time (h:mm:ss, or mm:ss under an hour). When it ends the finish action runs.
 */
public class CountdownTimer {

    private static final long TICK = 1000L;

    private final TextView textView;
    private final long millis;
    private final Runnable onFinish;
    /**
     * Not final: setMessage changes the text used from the next tick on.
     */
    private String message;
    private CountDownTimer timer;

    public CountdownTimer(TextView textView, String message, long millis, Runnable onFinish) {
        this.textView = textView;
        this.message = message;
        this.millis = millis;
        this.onFinish = onFinish;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void start() {
        stop();
        // Shows the full time at once instead of waiting for the first tick.
        show(millis);
        timer = new CountDownTimer(millis, TICK) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        }.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void cancel() {
        stop();
    }

    private void show(long remaining) {
        String text = String.format(message, formatTime(remaining));
        textView.setText(text);
        // Also set as the content description, so accessibility services read the same time.
        textView.setContentDescription(text);
    }

    /**
     * Example: 3,661,500 ms rounds up to 3662 s, which is 1 h, 1 min and 2 s, giving 1:01:02.
     * Negative input is clamped to 0 and gives 00:00.
     */
    public static String formatTime(long millis) {
        // Rounded up, so the last second shows 00:01 and not 00:00
        long seconds = (Math.max(millis, 0) + 999) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
