/*
 * Static builders for AlertDialog, QuickGameDialog and SignalsGetterDialog. Each AlertDialog takes
 * one of two shapes: asMessage hides the negative button, and createQuestionDialog labels the
 * buttons Yes and No. withAction then makes the positive button dismiss the dialog and run the
 * action. Nothing is shown, and no dialog is kept.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothCreateGameActivity;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

/**
 * Builds the app's common dialogs; each one is built but not shown, so the caller must call
 * show(). A message dialog has only the OK button; a question has Yes and No, and Yes runs the
 * action after closing the dialog.
 */
public class DialogFactory {

    /**
     * No instances; every member is static.
     */
    private DialogFactory() {
    }

    public static AlertDialog createMessageDialog(Context context, int titleResId, int messageResId) {
        // No action is set here; withAction adds one where it is needed.
        return asMessage(new AlertDialog(context, titleResId, messageResId));
    }

    public static AlertDialog createMessageDialog(Context context, int titleResId, String message) {
        return asMessage(new AlertDialog(context, titleResId, message));
    }

    /**
     * The message resource is a format string with one argument, e.g. "%1$s saiu da partida."
     */
    public static AlertDialog createFormattedMessageDialog(Context context, int titleResId, int messageResId, String arg) {
        return asMessage(new AlertDialog(context, titleResId, messageResId, arg));
    }

    /**
     * A message without title.
     */
    public static AlertDialog createInfoDialog(Context context, int messageResId) {
        return createMessageDialog(context, 0, messageResId);
    }

    public static AlertDialog createIncompatibleMaoDeFerroDialog(Context context) {
        return createMessageDialog(context, R.string.dialog_attention_title, R.string.dialog_incompatible_mao_de_ferro_message);
    }

    public static AlertDialog createEndGameDialog(Context context, Runnable action) {
        // The end-game, rematch-declined and rematch-failed dialogs share this shape: the single
        // button of the message carries the action.
        return withAction(createMessageDialog(context, R.string.dialog_attention_title, R.string.dialog_end_game_message), action);
    }

    public static AlertDialog createRematchDeclinedDialog(Context context, Runnable action) {
        return withAction(createMessageDialog(context, R.string.dialog_rematch_title, R.string.dialog_rematch_declined_message), action);
    }

    public static AlertDialog createRematchFailDialog(Context context, Runnable action) {
        return withAction(createMessageDialog(context, R.string.dialog_rematch_title, R.string.rematch_failed), action);
    }

    /**
     * Asks whether to leave the match; with punish, the message warns that leaving an online match
     * is punished.
     */
    public static AlertDialog createExitDialog(Context context, boolean punish, Runnable action) {
        return createQuestionDialog(context, R.string.dialog_exit_title,
                punish ? R.string.confirm_leave : R.string.confirm_leave_not_punish, action);
    }

    public static AlertDialog createExitTutorialDialog(Context context, Runnable action) {
        return createQuestionDialog(context, R.string.dialog_exit_title, R.string.dialog_exit_tutorial_message, action);
    }

    public static AlertDialog createTurnRoomPublicDialog(Context context, Runnable action) {
        return createQuestionDialog(context, R.string.dialog_attention_title, R.string.dialog_turn_room_public_message, action);
    }

    /**
     * Asks a player joining a Bluetooth table of the other truco type whether to play it: Yes
     * stores the table's type (the one not selected here) and runs confirmAction, No runs
     * rejectAction.
     */
    public static AlertDialog createTrucoTypeDialog(Context context, Runnable confirmAction, Runnable rejectAction) {
        final AlertDialog dialog = createQuestionDialog(context, R.string.dialog_truco_type_title,
                R.string.dialog_truco_type_message, () -> {
                    // The stored type is flipped: PAULISTA becomes MINEIRO, and any other value
                    // becomes PAULISTA. It is stored before confirmAction runs, so the action
                    // reads the new type.
                    Preferences.setTrucoType(Preferences.getTrucoType() == TrucoType.PAULISTA ? TrucoType.MINEIRO : TrucoType.PAULISTA);
                    confirmAction.run();
                });
        // The dialog is dismissed here before rejectAction, as withAction does for Yes.
        dialog.setNegativeAction(() -> {
            dialog.dismiss();
            rejectAction.run();
        });
        return dialog;
    }

    /**
     * Create a Bluetooth table (OK) or join one (the other button); the caller sets both actions.
     */
    public static AlertDialog createBluetoothJoinDialog(Context context) {
        AlertDialog dialog = new AlertDialog(context, R.string.dialog_bluetooth_title, R.string.dialog_bluetooth_message);
        // Cancelable, so the user can close the dialog without choosing either button.
        dialog.setCancelable(true);
        dialog.setPositiveButtonText(R.string.dialog_btn_create);
        dialog.setNegativeButtonText(R.string.dialog_btn_enter);
        return dialog;
    }

    /**
     * Setup of a Bluetooth table: Play opens the table's create screen with the options chosen.
     */
    public static QuickGameDialog createFriendGameDialog(final Activity activity) {
        QuickGameDialog dialog = new QuickGameDialog(activity, R.string.dialog_friend_game_title);
        dialog.setPositiveButtonText(R.string.play_game);
        dialog.setListener(new QuickGameDialog.Listener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPlay(NumberOfPlayers players, NumberOfMatches matches, DeckType deckType) {
                Intent intent = new Intent(activity, BluetoothCreateGameActivity.class);
                // The extra keys and values must match what BluetoothCreateGameActivity reads; the
                // counts are sent as their intValue.
                intent.putExtra("NumberOfPlayers", players.intValue());
                intent.putExtra("NumberOfMatches", matches.intValue());
                // The deck is sent as its ordinal, so reordering DeckType changes which deck the
                // create screen sees.
                intent.putExtra("deck_type", deckType.ordinal());
                activity.startActivity(intent);
            }
        });
        return dialog;
    }

    /**
     * The user's signals; the message tells how many signals a rewarded video gives.
     */
    public static SignalsGetterDialog createSignalsGetterDialog(Context context) {
        // The first entry of the configured reward array is used; an empty array throws
        // ArrayIndexOutOfBoundsException.
        int videoReward = MainApplication.instance.getHelpers().getAppConfig().getSignals().getWatchVideoAdReward()[0];
        return new SignalsGetterDialog(context, videoReward, true);
    }

    private static AlertDialog createQuestionDialog(Context context, int titleResId, int messageResId, Runnable action) {
        AlertDialog dialog = new AlertDialog(context, titleResId, messageResId);
        // Only the labels change; the negative button keeps its default action unless a caller
        // replaces it, as createTrucoTypeDialog does.
        dialog.setPositiveButtonText(R.string.dialog_btn_yes);
        dialog.setNegativeButtonText(R.string.dialog_btn_no);
        return withAction(dialog, action);
    }

    private static AlertDialog asMessage(AlertDialog dialog) {
        // GONE removes the button from the layout instead of leaving a gap.
        dialog.setNegativeButtonVisibility(View.GONE);
        return dialog;
    }

    /**
     * OK (or Yes) closes the dialog, then runs the action.
     */
    private static AlertDialog withAction(final AlertDialog dialog, final Runnable action) {
        dialog.setPositiveAction(() -> {
            dialog.dismiss();
            // The dialog is closed first, so an action that opens another dialog or leaves the
            // screen does not leave this one showing.
            action.run();
        });
        return dialog;
    }
}
