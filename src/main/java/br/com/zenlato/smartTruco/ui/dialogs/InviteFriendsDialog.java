/*
 * Wraps a GeneralDialog in a DialogFragment. setup supplies the connection holder, the room and
 * the friends, and the inner dialog fills a multiple-choice list with the friends' names. The
 * Invite button sends one invitation per checked row through the online connection. Both buttons
 * close the fragment rather than only the inner dialog, so onDismiss runs and fires the optional
 * dismiss action. setup must run before Invite is pressed, since the connection holder is only set
 * there.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo;

/**
 * Lists the user's friends who are not in the room; the checked ones are invited to it when the
 * user confirms. Shown as a fragment, so it survives the screen's rebuilds.
 */
public class InviteFriendsDialog extends DialogFragment implements DialogInterface {

    private OnlineGameCreator onlineGameCreator;
    private RoomInfo room;
    /**
     * Starts empty, so the list shows no rows rather than failing when setup was not called.
     */
    private List<PlayerProfile> friends = new ArrayList<>();
    private Runnable onDismissAction;

    public void setup(OnlineGameCreator onlineGameCreator, RoomInfo room, List<PlayerProfile> friends) {
        this.onlineGameCreator = onlineGameCreator;
        this.room = room;
        // The list is kept as given, not copied. Row positions match its indices only as long as
        // the caller leaves it unchanged.
        this.friends = friends;
    }

    public void setOnDismissAction(Runnable action) {
        this.onDismissAction = action;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final GeneralDialog dialog = new GeneralDialog(requireContext(), R.string.dialog_invite_friends_title,
                R.layout.layout_dialog_invite_friends) {
            @Override
            protected void refreshViews() {
                super.refreshViews();
                // Rows are the friends' names in list order, so row i is friends.get(i);
                // inviteCheckedFriends depends on this.
                List<String> names = new ArrayList<>();
                for (PlayerProfile friend : friends) {
                    names.add(friend.getName());
                }
                ListView list = findViewById(R.id.friends_list);
                list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
            }

            @Override
            public void onPositiveButtonClicked() {
                super.onPositiveButtonClicked();
                // Invitations are sent before the fragment is dismissed, while the list view and
                // its checked rows still exist.
                inviteCheckedFriends(findViewById(R.id.friends_list));
                InviteFriendsDialog.this.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                super.onNegativeButtonClicked();
                InviteFriendsDialog.this.dismiss();
            }
        };
        dialog.setPositiveButtonText(R.string.dialog_btn_invite);
        return dialog;
    }

    private void inviteCheckedFriends(ListView list) {
        // getCheckedItemPositions is null unless the list has a choice mode, so the layout's list
        // must allow multiple choice. Rows that were never touched read as false.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < friends.size(); i++) {
            if (checked.get(i)) {
                // Sends one invitation per checked friend, by id. With rows 0 and 2 checked among
                // three friends, friends 0 and 2 are invited.
                onlineGameCreator.getOnlineConnection().inviteFriend(friends.get(i).getId());
            }
        }
    }

    /**
     * Required by DialogInterface. Cancelling is treated as a plain dismissal, so it also runs the
     * dismiss action.
     */
    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever button or path closed the dialog.
        if (onDismissAction != null) {
            onDismissAction.run();
        }
    }
}
