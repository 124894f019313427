/*
 * Gives fragments a queue of work that waits for the view. runWhenReady either runs a task at once
 * or stores it, and onViewCreated drains the queue on the view's next message-loop turn.
 * Subclasses that override onViewCreated must call super, or queued work never runs. The two empty
 * methods are hooks; onRestoreState is called after a configuration change, and only while the
 * view exists.
 */
package br.com.zenlato.smartTruco.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of the app's fragments: whether the view exists, work deferred until it does, and a hook to
 * show the texts again after a configuration change.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Work waiting for a view: filled by runWhenReady and emptied once per onViewCreated.
     */
    private final List<Function0<Unit>> pendingWork = new ArrayList<>();

    public boolean isViewPrepared() {
        return getView() != null && isAdded();
    }

    /**
     * Runs the work now when the view exists, or right after it has been created.
     */
    public void runWhenReady(Function0<Unit> work) {
        if (isViewPrepared()) {
            work.invoke();
        } else {
            pendingWork.add(work);
        }
    }

    /**
     * Runs the action on the view after the delay; nothing happens without a view.
     */
    public void postDelayed(Function0<Unit> action, long delayMillis) {
        View view = getView();
        if (view != null) {
            // Uses the view's own queue, so nothing is posted without a view. The Kotlin function
            // is adapted to a Runnable.
            view.postDelayed(action::invoke, delayMillis);
        }
    }

    /**
     * Drops the views a subclass keeps; called when its view is destroyed.
     */
    public void clearViewCache() {
    }

    /**
     * Called after a configuration change (e.g. the language) while the view exists.
     */
    protected void onRestoreState() {
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting lets a subclass finish its own onViewCreated first, because the queue is drained
        // only after this call returns.
        view.post(() -> {
            // The list is copied and cleared before running, so work that queues new work does not
            // change the list being iterated.
            List<Function0<Unit>> work = new ArrayList<>(pendingWork);
            pendingWork.clear();
            for (Function0<Unit> item : work) {
                item.invoke();
            }
        });
    }

    /**
     * Fragments get this only when the activity handles the change itself instead of being
     * recreated.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isViewPrepared()) {
            onRestoreState();
        }
    }
}
