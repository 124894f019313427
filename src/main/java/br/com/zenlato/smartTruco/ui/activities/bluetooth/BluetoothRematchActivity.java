/*
 * Waits for the players of a finished Bluetooth match to agree to a rematch. It then either starts
 * a new game over the same link or falls back to the create or join screen. The controller reports
 * requests, ready counts and disconnects through the RematchEventListener callbacks, and each of
 * them posts its UI work through runOnUiThread. A declined rematch and a lost connection both end,
 * after their dialog, in openNextScreen. That method cancels the rematch and routes the host and
 * the guest to different screens.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.logic.bluetooth.BluetoothRematchController;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.widget.toast.Toaster;

public class BluetoothRematchActivity extends BluetoothWaitingPlayersActivity
        implements BluetoothRematchController.RematchEventListener {

    private BluetoothRematchController controller;
    private AlertDialog rematchDialog;
    private AlertDialog errorDialog;

    private void showConnectionLostDialog(String deviceName) {
        // Only the part before the first underscore is shown. For example, "Phone_1234" shows as
        // "Phone", and a name without an underscore is shown whole.
        String[] deviceInfo = deviceName.split("_");

        errorDialog = DialogFactory.createFormattedMessageDialog(this,
                R.string.dialog_error_title,
                R.string.bluetooth_connection_lost,
                deviceInfo[0]);

        errorDialog.setPositiveAction(() -> {
            errorDialog.dismiss();
            openNextScreen();
        });

        errorDialog.show();
    }

    private void showRematchDialog() {
        rematchDialog = DialogFactory.createRematchDeclinedDialog(
                this,
                this::openNextScreen);
        rematchDialog.show();
    }

    @Override
    protected void openNextScreen() {
        // The rematch is cancelled before any screen opens. The host gets the create screen with
        // the same player and match counts so it can host again, and a guest goes back to waiting
        // for an invite.
        controller.cancelRematch();

        if (controller.isHost()) {
            Intent intent = new Intent(this, BluetoothCreateGameActivity.class);
            intent.putExtra("NumberOfPlayers", controller.getNumberOfPlayers());
            intent.putExtra("NumberOfMatches", controller.getNumberOfMatches());
            openActivity(intent, true);
        } else {
            openActivity(new Intent(this, BluetoothJoinGameActivity.class), true);
        }
        finishActivity();
    }

    @Override
    protected void startGame() {
        // The controller is told the rematch starts before the game screen opens with the rematch
        // flag set.
        controller.startRematch();
        Intent intent = new Intent(this, BluetoothGameActivity.class);
        intent.putExtra("is_rematch", true);
        openActivity(intent, true);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRematchRequested(String deviceName, boolean success, boolean isVoluntary) {
        // A successful request from another player that was not voluntary shows a short toast
        // naming the device (duration 0 is Toast.LENGTH_SHORT). A voluntary one shows nothing. A
        // failed request shows the declined dialog.
        runOnUiThread(() -> {
            if (success) {
                if (!isVoluntary) {
                    Toaster.makeText(
                            this,
                            getString(R.string.rematch_msg_begin) + " " + deviceName + " " +
                                    getString(R.string.rematch_msg_end),
                            0).show();
                }
            } else {
                showRematchDialog();
            }
        });
    }

    @Override
    public void updatePlayerCount(int ready, int total) {
        runOnUiThread(() -> {
            // For example, 1 of 2 ready shows the count. Once ready reaches total, the starting
            // text replaces it. Either text is announced for accessibility on every update.
            if (ready < total) {
                String message = getString(
                        R.string.bluetooth_waiting_for_game_start, ready, total);
                waitingText.setText(message);
                waitingText.setContentDescription(getString(
                        R.string.bluetooth_waiting_for_game_start_description, ready, total));
            } else {
                String message = getString(R.string.waiting_players_subtitle_starting_game);
                waitingText.setText(message);
                waitingText.setContentDescription(message);
            }

            AccessibilityUtils.announce(this, waitingText);
        });
    }

    @Override
    public void onBackPressed() {
        if (!busy) {
            // Unlike joining, a rematch always asks before leaving when not busy.
            confirmExit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The total here is the number of players, the same value passed on to the create screen.
        updatePlayerCount(controller.getReadyPlayers(), controller.getNumberOfPlayers());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackScreen("Bluetooth Rematch Game");
            // Created only on a fresh start. A restored instance has no controller and goes back
            // to the home screen.
            controller = new BluetoothRematchController(this);
        } else {
            // A restored instance never creates a controller and leaves right away.
            leaveGame();
        }
    }

    @Override
    public void onRemoteDisconnected(String deviceName) {
        runOnUiThread(() -> showConnectionLostDialog(deviceName));
    }
}
