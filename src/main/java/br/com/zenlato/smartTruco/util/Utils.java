/*
 * Static helpers without state; each reads only its arguments, the system build values or the
 * current calendar.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Calendar;

/**
 * Small helpers for intents, language, device and dates.
 */
public class Utils {

    // Action of the intent that opens the disclaimer (DisclaimerReceiver)
    public static final String ACTION_OPEN_DISCLAIMER = "br.com.zenlato.smartTruco.OPEN_DISCLAIMER";

    public static String decodeUrlParameter(String parameter) {
        if (parameter == null) {
            return null;
        }
        try {
            // Decodes %xx sequences as UTF-8 and turns + into a space, e.g. "a%20b+c" gives "a b
            // c".
            return URLDecoder.decode(parameter, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "100%" throws IllegalArgumentException, and the text is
            // then returned as given.
            return parameter;
        }
    }

    // December is Christmas time
    public static boolean isChristmasTime() {
        // Reads the month in the device's default time zone.
        return Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
    }

    // The intent carries a deep link or invite result ("data" extra) to be handled
    public static boolean hasDataToHandle(Intent intent) {
        return intent != null && intent.hasExtra("data");
    }

    public static boolean isIntentToNotificationsScreen(Intent intent) {
        // A missing extra reads as false.
        return intent != null && intent.getBooleanExtra("show_notifications_screen", false);
    }

    public static boolean isIntentToDisclaimerFragment(Intent intent) {
        return intent != null && ACTION_OPEN_DISCLAIMER.equals(intent.getAction());
    }

    public static boolean isLGDevice() {
        // Both spellings of the manufacturer match, ignoring case.
        return "LGE".equalsIgnoreCase(Build.MANUFACTURER) || "LG".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getLanguage(Context context) {
        return getLanguage(context.getResources().getConfiguration());
    }

    public static String getLanguage(Configuration configuration) {
        // Takes the first locale of the configuration's list, as a language code such as "pt".
        return configuration.getLocales().get(0).getLanguage();
    }

    /**
     * The method of that name declared by the class or one of its superclasses, or null.
     */
    public static Method getMethodFromSuperClass(Class<?> clazz, String methodName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            // getDeclaredMethods includes private methods. The class is searched before its
            // superclasses, and among overloads the first one listed wins, in no guaranteed order.
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName)) {
                    return method;
                }
            }
        }
        return null;
    }
}
