/*
 * Adds to the base fragment the player and the controller a game fragment is bound to, plus the
 * checks the game screen runs before animating. attachPlayer stores the player and calls onUpdate
 * at once if a view exists; otherwise onViewCreated schedules onUpdate. canAnimate builds on
 * isValidProgressionState, and isAnimating walks the whole view tree.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import br.com.zenlato.smartTruco.engine.players.Player;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;

/**
 * Base of the game screen's fragments: the app's fragment base plus the player or controller a
 * fragment is bound to and whether animations may run now.
 */
public abstract class BaseFragment extends br.com.zenlato.smartTruco.ui.fragments.BaseFragment {

    private Player attachedPlayer;
    /**
     * Typed as Object, so either kind of controller fits.
     */
    private Object gameController;

    /**
     * Binds the fragment to a seat; onUpdate tells the subclass once it has a view.
     */
    protected void attachPlayer(Player player) {
        attachedPlayer = player;
        // Without a view, the update waits for onViewCreated, which finds the stored player.
        if (isViewPrepared()) {
            onUpdate();
        }
    }

    /**
     * Binds the fragment to the presenter (or the action controller) its buttons report to.
     */
    protected void attachGameController(Object controller) {
        gameController = controller;
    }

    /**
     * Called when the bound player changed while the view exists.
     */
    protected void onUpdate() {
    }

    /**
     * Animations are only started on a live view of a screen that is not closing.
     */
    public boolean isValidProgressionState() {
        FragmentActivity activity = getActivity();
        // All three must hold: a view exists, an activity is attached, and that activity is not
        // finishing.
        return isViewPrepared() && activity != null && !activity.isFinishing();
    }

    /**
     * Animations also follow the screen's setting.
     */
    public boolean canAnimate() {
        if (!isValidProgressionState()) {
            return false;
        }
        FragmentActivity activity = getActivity();
        // Activities other than BaseGameActivity never turn animations off; for a
        // BaseGameActivity, the screen's setting decides.
        return !(activity instanceof BaseGameActivity) || ((BaseGameActivity) activity).isAnimationEnabled();
    }

    /**
     * Whether an animation is running on the fragment's view or any view inside it.
     */
    public boolean isAnimating() {
        return getView() != null && isAnimating(getView());
    }

    private static boolean isAnimating(View view) {
        Animation animation = view.getAnimation();
        // Only an Animation that has started and not yet ended counts. One that is set but
        // waiting, one that has finished, and property animations such as animate() or an Animator
        // do not count.
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
            return true;
        }
        // Searches the children depth-first; the first running animation found ends the search.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isAnimating(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (attachedPlayer != null) {
            // Posted rather than called directly. It is queued after the base class's post, so
            // work queued through runWhenReady runs first.
            view.post(this::onUpdate);
        }
    }
}
