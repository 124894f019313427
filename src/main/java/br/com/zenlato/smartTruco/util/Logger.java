/*
 * Debug logging gated by Log.isLoggable on the SmartTruco tag. Logger.log and DebugLog.log check
 * the shared debugLog instance. When logging is enabled, each line goes to logcat and is appended
 * with a timestamp to a file in the app's files folder.
 */
package br.com.zenlato.smartTruco.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import br.com.zenlato.smartTruco.MainApplication;

/**
 * The app's debug log: on when the "SmartTruco" log tag is enabled for DEBUG
 * (adb shell setprop log.tag.SmartTruco DEBUG); lines go to logcat and to debug_log.txt in the
 * app's files folder.
 */
public class Logger {

    private static final String TAG = "SmartTruco";

    public static final DebugLog debugLog = new DebugLog();

    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static class DebugLog {

        private static final String FILE_NAME = "debug_log.txt";

        public static void log(String tag, String message) {
            if (debugLog.isEnabled()) {
                // String.valueOf turns a null message into the text null instead of failing.
                Log.d(tag, String.valueOf(message));
                debugLog.write(tag, message);
            }
        }

        public boolean isEnabled() {
            return Log.isLoggable(TAG, Log.DEBUG);
        }

        public void print(String message) {
            Log.d(TAG, String.valueOf(message));
        }

        // Appends a line to the log file
        public synchronized void write(String tag, String message) {
            MainApplication application = MainApplication.instance;
            // Nothing is written before the application instance exists.
            if (application == null) {
                return;
            }
            File file = new File(application.getFilesDir(), FILE_NAME);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time + " " + tag + ": " + message + "\n");
            } catch (IOException e) {
                Log.w(TAG, "debug log not written", e);
            }
        }
    }
}
