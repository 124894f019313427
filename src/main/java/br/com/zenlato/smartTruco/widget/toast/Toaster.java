/*
 * Builds toasts on the application context, resolving string resources through the given context
 * first. The toast is returned unshown, so callers must call show.
 */
package br.com.zenlato.smartTruco.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts. The toast is made on the application context, so a toast shown while a
 * screen closes does not hold on to that screen.
 */
public final class Toaster {

    private Toaster() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast makeText(Context context, int textResId, int duration) {
        // The text is resolved with the caller's context, so that context's configuration applies
        // to it.
        return makeText(context, context.getString(textResId), duration);
    }
}
