/*
 * Progress dialog whose message depends on its state: a starting match comes before a reconnection
 * attempt, which comes before the default text. The setters only store state until the progress
 * text exists. Cancelling runs the action only while it is enabled.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.view.View;

import br.com.zenlato.smartTruco.R;

/**
 * Progress dialog shown while a connection is made. Its cancel button runs the cancel action,
 * which closes the dialog itself when it should; the message follows the reconnection attempts
 * and the start of the match.
 */
public class ConnectingDialog extends ProgressDialog {

    private Runnable cancelAction;
    private boolean cancelActionEnabled = true;

    /**
     * 0 while the first connection is made.
     */
    private int attempt;
    /**
     * Once set it is never cleared here, so the starting text stays for the rest of the dialog's
     * life.
     */
    private boolean startingMatch;

    public ConnectingDialog(Context context, Runnable cancelAction) {
        super(context, R.string.connection_progress, R.string.connecting_please_wait);
        this.cancelAction = cancelAction;
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    /**
     * A disabled cancel action also hides the cancel button.
     */
    public void setCancelActionEnabled(boolean enabled) {
        cancelActionEnabled = enabled;
        setNegativeButtonVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
        refreshMessage();
    }

    public void showStartingMatch() {
        startingMatch = true;
        refreshMessage();
    }

    private void refreshMessage() {
        // Before the views exist the state is only kept; refreshViews shows it.
        if (mProgressText != null) {
            updateMessageText();
            // The content is resized because the new text can have a different length.
            resizeContent();
        }
    }

    @Override
    protected void updateMessageText() {
        if (startingMatch) {
            mProgressText.setText(R.string.starting_game);
        } else if (attempt > 0) {
            mProgressText.setText(getContext().getString(R.string.connection_label_reconnection_attempt) + " " + attempt);
        } else {
            super.updateMessageText();
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();

        // Runs after the base button handling; a disabled or null action does nothing.
        if (cancelActionEnabled && cancelAction != null) {
            cancelAction.run();
        }
    }
}
