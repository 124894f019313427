/*
 * Shows the player's signal count, kept in step with an application-wide signal manager through
 * its listener callback. Outside count changes rewrite the number; a server-sync change also shows
 * a progress bar for 2 s before the number reappears. enableCounter arms a 10 s window in which
 * outside updates are ignored and animateSignalCount may animate the number from its displayed
 * value to that value plus an increment. The end of the animation or the window's expiry disarms
 * the counter, and each stored end callback runs at most once. Child lookups go through a lazily
 * filled id cache.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.AppComponent;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class SignalsView extends FrameLayout implements AppComponent.SignalListener {

    /**
     * Taken from the application instance; this view registers as its listener in the constructor
     * and on attach, and unregisters on detach.
     */
    private final AppComponent signalManager;
    private CountDownTimer counterTimer;
    /**
     * Kept so a newer post can replace it and detaching can cancel it.
     */
    private Runnable hideProgressRunnable;
    private Runnable resetRunnable;
    /**
     * True from enableCounter until resetState or the end of an animation; while it is true,
     * onCountChanged leaves the display alone.
     */
    private boolean counterReady;
    /**
     * Belongs to the current or latest animation; it is cleared after running so it runs at most
     * once.
     */
    private Function0<Unit> endCallback;
    private HashMap viewCache;

    private void cancelCounterTimer() {
        if (this.counterTimer != null) {
            counterTimer.cancel();
        }

        // Nulled so that later cancels do nothing.
        counterTimer = null;
    }

    private void runEndCallback() {
        Function0<Unit> callback = endCallback;
        if (callback != null) {
            callback.invoke();
        }

        // Cleared after invoking, so a second runEndCallback does nothing.
        endCallback = null;
    }

    private void showProgress() {
        ProgressBar progressBar = (ProgressBar)this.findViewCached(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
        progressBar.setVisibility(View.VISIBLE);
        TextView numberOfSignalsText = (CustomTextView)this.findViewCached(R.id.numberOfSignalsText);
        Intrinsics.checkNotNullExpressionValue(numberOfSignalsText, "numberOfSignalsText");
        numberOfSignalsText.setVisibility(View.INVISIBLE);
        // Removes the previous pending reveal, so repeated syncs restart the 2 s wait instead of
        // stacking reveals.
        this.removeCallbacks(hideProgressRunnable);
        Runnable r = () -> {
                    this.showCountNumber();
                };

        this.postDelayed(r, 2000L);
        hideProgressRunnable = r;
    }

    private void resetState() {
        this.counterReady = false;
        this.cancelCounterTimer();
        this.runEndCallback();
        // Reloads the stored count without the progress bar.
        this.setNumberOfSignals(false);
    }

    private void setNumberOfSignals(boolean shouldAnimate) {
        int signalCount = signalManager.getSignalCount();
        TextView countText = (CustomTextView)this.findViewCached(R.id.numberOfSignalsText);
        Intrinsics.checkNotNullExpressionValue(countText, "numberOfSignalsText");
        countText.setText(String.valueOf(signalCount));
        // The description carries the same count that is shown as text.
        this.setContentDescription(this.getContext().getString(R.string.home_signal_view_description, signalCount));
        if (shouldAnimate) {
            this.showProgress();
        }

    }

    private void showCountNumber() {
        ProgressBar progressBar = (ProgressBar)this.findViewCached(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(progressBar, "progressBar");
        progressBar.setVisibility(View.GONE);
        TextView countText = (CustomTextView)this.findViewCached(R.id.numberOfSignalsText);
        Intrinsics.checkNotNullExpressionValue(countText, "numberOfSignalsText");
        countText.setVisibility(View.VISIBLE);
        this.removeCallbacks(hideProgressRunnable);
    }

    @Override
    public void onCountChanged(final int count, final AppComponent.ChangeOrigin origin) {
        Intrinsics.checkNotNullParameter(origin, "changeOrigin");
        // The update runs later on the view's UI thread, and counterReady is checked when it runs,
        // not when the change arrives.
        this.post(() -> {
            if (counterReady != true) {
                // SERVER_SYNC updates the count with the progress bar; every other origin updates
                // it directly.
                switch (origin) {
                    case SERVER_SYNC:
                        setNumberOfSignals(true);
                        break;
                    default:
                        setNumberOfSignals(false);
                }
            }
        });
    }

    public final ImageView getSignalImage() {
        ImageView signalImage = (ImageView)this.findViewCached(R.id.signalImage);
        Intrinsics.checkNotNullExpressionValue(signalImage, "signalImage");
        return signalImage;
    }

    public final void resetSignalCounter() {
        this.resetState();
    }

    public final void enableCounter() {
        this.counterReady = true;
        this.showCountNumber();
        // Replaces any pending reset, so the 10 s window always counts from the latest call; if no
        // animation finishes first, resetState runs when it ends.
        this.removeCallbacks(resetRunnable);
        Runnable r = () -> {
                    this.resetState();
                };

        this.postDelayed(r, 10000L);
        resetRunnable = r;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        signalManager.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        signalManager.unregisterListener(this);
        this.removeCallbacks(hideProgressRunnable);
        this.removeCallbacks(resetRunnable);
        this.cancelCounterTimer();
        super.onDetachedFromWindow();
    }

    public final void animateSignalCount(int targetIncrement,
                                         long duration,
                                         Function0<Unit> endCallback) {
        Intrinsics.checkNotNullParameter(endCallback, "endCallback");
        // Any running animation is cancelled and its callback fired before the new one is stored,
        // so an earlier caller's callback is not lost.
        this.cancelCounterTimer();
        this.runEndCallback();
        this.endCallback = endCallback;
        // Not armed: the new callback runs at once, nothing animates, and a failure is logged.
        if (!this.counterReady) {
            this.runEndCallback();
            EventLogger.logEvent("counter_animation_prepared", "Failed");
        } else {
            TextView countText = (CustomTextView)this.findViewCached(R.id.numberOfSignalsText);
            Intrinsics.checkNotNullExpressionValue(countText, "numberOfSignalsText");
            // The displayed text is the plain integer written by setNumberOfSignals; shown 5 with
            // an increment of 3 animates from 5 to 8.
            int startCount = Integer.parseInt(countText.getText().toString());
            final int endCount = startCount + targetIncrement;
            Runnable r = () -> {
                        this.runEndCallback();
                        // If the manager's count is now 8, only the description is updated;
                        // otherwise the count is reloaded with the progress bar one second later.
                        if (signalManager.getSignalCount() == endCount) {
                            this.setContentDescription(this.getContext().getString(R.string.home_signal_view_description, endCount));
                        } else {
                            // The stored count moved on during the animation; refresh it shortly
                            this.postDelayed(() -> setNumberOfSignals(true), 1000L);
                        }
                        // Cancels the 10 s reset and disarms the counter, so outside count updates
                        // display normally again.
                        this.removeCallbacks(resetRunnable);
                        this.counterReady = false;
                    };

            // The returned timer is kept so a later animation or detaching can cancel it; r goes
            // in as the final argument.
            this.counterTimer = CardAnimator.animateCounter(
                    (CustomTextView)this.findViewCached(R.id.numberOfSignalsText),
                    startCount,
                    endCount,
                    duration,
                    null,
                    r
            );
            EventLogger.logEvent("counter_animation_prepared", "Success");
        }
    }

    public SignalsView(Context context,
                       AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.signalManager = MainApplication.Companion.getInstance().getUtils();
        LayoutInflater.from(context).inflate(R.layout.layout_signals_view, (ViewGroup)this, true);
        // The first count is shown without the progress bar.
        this.setNumberOfSignals(false);
        this.signalManager.registerListener(this);
    }

    public SignalsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns the stored view on a hit, otherwise searches the tree and stores the result. A
     * stored null reads as a miss, so an absent id is searched again each call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View result;
        if (this.viewCache != null) {
            Integer key = Integer.valueOf(id);
            View cached = (View)this.viewCache.get(key);
            if (cached != null) {
                result = cached;
                return result;
            }
        }

        View found = this.findViewById(id);
        Map cache = this.viewCache;
        if (cache != null) {
            cache.put(id, found);
        }

        result = found;
        return result;
    }
}
