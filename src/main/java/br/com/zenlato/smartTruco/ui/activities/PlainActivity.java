/*
 * Base screen that always reports it is not a game, takes its destroyed state from the platform,
 * reads this screen's active dialog from ActivityDialogs, and caches view lookups by id in a map
 * created on first use.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zenlato.smartTruco.util.ActivityDialogs;

import java.util.HashMap;

/**
 * The base of the app's screens. A game screen answers true to isShowingGame.
 */
public abstract class PlainActivity extends AppCompatActivity {

    /**
     * Created on the first findViewCached call; it holds views by id for as long as the screen
     * lives.
     */
    private HashMap<Integer, View> viewCache;

    public boolean isShowingGame() {
        return false;
    }

    public boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /**
     * The dialog this screen is showing, kept by ActivityDialogs, or null.
     */
    public Dialog getActiveDialog() {
        return ActivityDialogs.INSTANCE.getActiveDialog(this);
    }

    /**
     * findViewById that keeps what it found; a miss is looked up again on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            // A null lookup is stored too, but get then returns null for it, so the next call
            // searches the layout again.
            viewCache.put(id, view);
        }
        return view;
    }
}
