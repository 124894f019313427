/*
 * Full-screen loading overlay built in code: a dimmed frame with a centred spinner and message,
 * added to the activity's content view. attach puts it there hidden (GONE). show fades alpha from
 * 0 to 1, and dismissThen fades it back to 0 before dismiss removes it from its parent, so one
 * instance can be attached, shown and removed again. Each new fade cancels the running one.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A loading overlay over the whole screen of an activity: a dimmed background that takes the
 * touches, a spinner and a message. It fades in when shown and out when dismissed.
 */
public class LoadingView extends FrameLayout {

    /**
     * Length of each fade, in milliseconds.
     */
    private static final long FADE_DURATION = 200;

    private final TextView messageText;

    public LoadingView(Context context, int messageResId) {
        super(context);
        // Black at alpha 0xB0 of 0xFF, about 69% opaque, dimming the screen underneath.
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        // Takes every touch, so the screen under it cannot be used while loading.
        setClickable(true);
        setVisibility(View.GONE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ProgressBar(context));

        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        messageText.setGravity(Gravity.CENTER);
        content.addView(messageText);
        // Called only after messageText is built and added, since setMessageText writes to that
        // field.
        setMessageText(messageResId);

        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMessageText(int messageResId) {
        messageText.setText(messageResId);
    }

    /**
     * Puts the overlay, still hidden, over the activity's content.
     */
    public void attach(Activity activity) {
        // A view that already has a parent makes addView throw, so an overlay that is already
        // attached keeps its place.
        if (getParent() == null) {
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void show(Activity activity) {
        attach(activity);
        // The cast picks the callback overload, since a bare null would match both show methods.
        show((Function0<Unit>) null);
    }

    /**
     * Fades the attached overlay in, then runs onShown (may be null).
     */
    public void show(final Function0<Unit> onShown) {
        // The listener is cleared before cancelling. Otherwise a fade-out in progress would run
        // its end listener (dismiss and the action) on cancel and remove the overlay while it is
        // being shown again.
        animate().setListener(null).cancel();
        // Starts fully clear so the fade always runs the whole way from 0 to 1, even when shown
        // again mid-fade.
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onShown != null) {
                    onShown.invoke();
                }
            }
        });
    }

    public boolean isShowing() {
        // Both conditions are needed: an overlay that is attached but never shown is still GONE.
        return getParent() != null && getVisibility() == View.VISIBLE;
    }

    /**
     * Removes the overlay at once.
     */
    public void dismiss() {
        // Stops any running fade before the view is hidden and taken out of its parent.
        animate().cancel();
        setVisibility(View.GONE);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Fades the overlay out, removes it, then runs action.
     */
    public void dismissThen(final Function0<Unit> action) {
        animate().cancel();
        // When the fade ends, the overlay is removed first and the action runs after. action is
        // invoked without a null check, so callers must pass one.
        animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
                action.invoke();
            }
        });
    }
}
