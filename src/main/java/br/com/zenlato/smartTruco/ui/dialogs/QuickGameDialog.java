/*
 * Reuses the game setup dialog with the room name and password rows hidden, and forwards its
 * outcome to one Listener. onCancel fires for the negative button or a cancelled setup. onPlay
 * fires with the chosen players, matches and deck once both checks pass. The listener must be set
 * before the dialog can be cancelled or confirmed.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.view.View;

import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.roomaction.LayoutStyle;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;

/**
 * Setup dialog for a game that starts at once: the player picks the options and plays, or cancels.
 */
public class QuickGameDialog extends GameSetupDialog {

    public interface Listener {
        void onCancel();

        void onPlay(NumberOfPlayers players, NumberOfMatches matches, DeckType deckType);
    }

    private Listener listener;

    public QuickGameDialog(Context context, int titleResId) {
        super(context, titleResId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        // A game that starts at once has no room name or password.
        mTopContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onSetupCancelled() {
        listener.onCancel();
    }

    @Override
    public void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // The dialog is closed before the listener is told, so the listener can open another
        // screen with this one gone.
        dismiss();
        listener.onCancel();
    }

    @Override
    public void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        // When either check fails, the dialog stays open and nothing is reported. Because of &&,
        // the match count is not checked when the player count fails.
        if (validatePlayers() && validateMatches()) {
            dismiss();
            // The chosen table layout is saved before the listener runs, so the match can read it.
            SharedPrefsWrapper.getInstance().putBoolean("UseClassicLayoutInMatch", tableType == LayoutStyle.CLASSIC);
            listener.onPlay(playerCount, matchCount, deckType);
        }
    }
}
