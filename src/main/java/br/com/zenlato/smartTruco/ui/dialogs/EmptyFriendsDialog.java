/*
 * Builds a cancelable notice from string resources. Only the positive button gets an action: it
 * closes the dialog and then runs the caller's callback.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;

import br.com.zenlato.smartTruco.R;

/**
 * Told when the user has no friend to invite: the positive button opens the game's page, where
 * friends can be found.
 */
public class EmptyFriendsDialog extends AlertDialog {

    public EmptyFriendsDialog(Context context, Runnable onOpenPage) {
        super(context, R.string.dialog_empty_friends_title, R.string.dialog_empty_friends_message);
        setCancelable(true);
        setPositiveButtonText(R.string.dialog_empty_friends_open_page);
        setNegativeButtonText(R.string.dialog_btn_back);
        // Dismissing first means the callback can open the page or another dialog without this one
        // still showing over it.
        setPositiveAction(() -> {
            dismiss();
            onOpenPage.run();
        });
    }
}
