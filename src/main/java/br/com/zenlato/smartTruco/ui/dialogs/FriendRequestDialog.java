/*
 * Builds a cancelable yes/no confirmation. Its positive action closes the dialog, then passes the
 * same friend to the Kotlin callback; the negative button gets no action here.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.database.FriendProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks whether to remove a friend from the friends list; Yes hands the friend to onRemove.
 */
public class FriendRequestDialog extends AlertDialog {

    public FriendRequestDialog(Context context, FriendProfile friend, Function1<FriendProfile, Unit> onRemove) {
        // friend must not be null, because its name is read here and handed to the AlertDialog
        // constructor along with the title and message ids.
        super(context, R.string.dialog_friend_remove_title, R.string.dialog_friend_remove_message, friend.getName());
        setCancelable(true);
        setPositiveButtonText(R.string.dialog_btn_yes);
        setNegativeButtonText(R.string.dialog_btn_no);
        setPositiveAction(() -> {
            dismiss();
            onRemove.invoke(friend);
        });
    }
}
