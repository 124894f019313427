/*
 * Runs the joining side of a Bluetooth truco table. The screen waits for an invite, shows seat
 * counts, truco-type checks and errors as the controller reports them, and then passes the
 * connection on to the game screen. onCreate builds the controller and calls startWaiting. After
 * that, the controller drives the screen through the JoinEventListener callbacks, and most of them
 * post their view changes through runOnUiThread. A truco-type check either confirms at once or
 * asks the user first. In startGame the listener is detached before the connection is handed over,
 * so this screen gets no more events once the game screen opens.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.logic.bluetooth.BluetoothJoinController;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.ConnectionError;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.ui.fragments.game.ScoreboardFragment;
import br.com.zenlato.smartTruco.ui.view.TableImage;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.widget.toast.Toaster;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

public class BluetoothJoinGameActivity extends BluetoothWaitingPlayersActivity
        implements BluetoothJoinController.JoinEventListener {

    /**
     * Set in onCreate only on a fresh start. The callbacks, back press, leave and configuration
     * handlers all use it without a null check.
     */
    private BluetoothJoinController controller;

    private TableImage tableImage;

    /**
     * Looked up in findViews. Only the truco-type dialog's confirm action uses it, with
     * tableImage, to show the newly chosen type.
     */
    private ScoreboardFragment scoreboardFragment;

    /**
     * Kept so onRemoteError can close a pending type choice before it shows an error.
     */
    private AlertDialog trucoTypeDialog;

    private AlertDialog errorDialog;

    /**
     * Shows the default adapter's name as both text and accessibility description. It runs at
     * start and again whenever the controller reports a name change.
     */
    private void showAdapterName() {
        String name = BluetoothAdapter.getDefaultAdapter().getName();
        this.adapterNameView.setText(name);
        this.adapterNameView.setContentDescription(name);
    }

    private void showTrucoTypeDialog() {
        // The confirm action reads the type back from Preferences rather than from the dialog. It
        // updates the scoreboard hand value and the table image first, and only then confirms to
        // the controller, so the screen already shows the new type. Rejecting tells the controller
        // and leaves the screen unchanged.
        this.trucoTypeDialog = DialogFactory.createTrucoTypeDialog(this,
                () -> {
                    TrucoType selectedType = Preferences.getTrucoType();
                    this.scoreboardFragment.setHandValueForType(selectedType);
                    this.tableImage.setTrucoTypeImage(selectedType);

                    this.controller.confirmTrucoType();

                },
                () -> this.controller.rejectTrucoType());
        this.trucoTypeDialog.show();
    }

    private void showErrorDialog(int errorMessageResId) {
        this.errorDialog = DialogFactory.createMessageDialog(this, R.string.dialog_error_title, errorMessageResId);
        // The only action closes the dialog and restarts waiting, so after a version error the
        // device goes back to waiting for an invite instead of leaving.
        this.errorDialog.setPositiveAction(new Runnable() {
            @Override
            public void run() {
                BluetoothJoinGameActivity.this.errorDialog.dismiss();
                BluetoothJoinGameActivity.this.controller.startWaiting();
            }
        });
        this.errorDialog.show();
    }


    @Override
    protected void findViews() {
        // The base lookup runs before the two views this screen adds.
        super.findViews();
        this.tableImage = (TableImage) findViewById(R.id.table_image);
        this.scoreboardFragment = (ScoreboardFragment) getSupportFragmentManager().findFragmentById(R.id.scoreboard_fragment);
    }

    @Override
    public void onTableClosed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.makeText(BluetoothJoinGameActivity.this, BluetoothJoinGameActivity.this.getString(R.string.bluetooth_table_closed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onLeave() {
        // The controller leaves the table before the base class handles leaving the screen.
        this.controller.leave();
        super.onLeave();
    }

    @Override
    protected void startGame() {
        // The listener is detached before the hand-over, so no join event reaches this activity
        // once the game screen owns the connection. The origin label is set before that screen
        // opens.
        this.controller.detachListener();
        this.controller.handOverConnection();
        this.controller.setOrigin("join game");
        openActivity(new Intent(this, BluetoothGameActivity.class), true);
        // onCreate stores this flag as true. While it stays true, the game screen opens with no
        // transition animation (0, 0).
        if (SharedPrefsWrapper.getInstance().getBoolean("UseClassicLayoutInMatch", false)) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPlayersStarting() {
        super.onPlayersStarting();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String waitingText = BluetoothJoinGameActivity.this.getString(R.string.waiting_players_subtitle_starting_game);
                BluetoothJoinGameActivity.this.waitingText.setText(waitingText);
                BluetoothJoinGameActivity.this.waitingText.setContentDescription(waitingText);
            }
        });
    }

    @Override
    public void onRemoteError(String deviceName, final ConnectionError errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    case REMOTE_DEVICE_WITH_LEGACY_VERSION:
                    case REMOTE_DEVICE_WITH_OLD_VERSION:
                        if (BluetoothJoinGameActivity.this.trucoTypeDialog != null && BluetoothJoinGameActivity.this.trucoTypeDialog.isShowing()) {
                            BluetoothJoinGameActivity.this.trucoTypeDialog.dismiss();
                        }
                        BluetoothJoinGameActivity.this.showErrorDialog(R.string.bluetooth_error_join_remote_with_old_version);
                        return;
                    case LOCAL_DEVICE_WITH_OLD_VERSION:
                        if (BluetoothJoinGameActivity.this.trucoTypeDialog != null && BluetoothJoinGameActivity.this.trucoTypeDialog.isShowing()) {
                            BluetoothJoinGameActivity.this.trucoTypeDialog.dismiss();
                        }
                        BluetoothJoinGameActivity.this.showErrorDialog(R.string.bluetooth_error_join_local_with_old_version);
                        return;
                }
            }
        });
    }

    @Override
    public void onBluetoothDeactivated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothJoinGameActivity.this.finishWithMessage(R.string.bluetooth_deactivated);
            }
        });
    }

    @Override
    public void updatePlayerCount(final int connected, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A zero or negative count means this device is not at a table yet. The adapter
                // name is shown again and the invite prompt is restored.
                if (connected <= 0 || total <= 0) {
                    BluetoothJoinGameActivity.this.adapterNameView.setVisibility(View.VISIBLE);
                    String waitingForInvite = BluetoothJoinGameActivity.this.getString(R.string.bluetooth_waiting_for_invite);
                    BluetoothJoinGameActivity.this.waitingText.setText(waitingForInvite);
                    BluetoothJoinGameActivity.this.waitingText.setContentDescription(waitingForInvite);
                } else {
                    // The name is hidden but keeps its space. The count is shown, for example "2"
                    // and "4" for two of four seats taken.
                    BluetoothJoinGameActivity.this.adapterNameView.setVisibility(View.INVISIBLE);
                    // The same two numbers fill both the visible text and its spoken description.
                    BluetoothJoinGameActivity.this.waitingText.setText(BluetoothJoinGameActivity.this.getString(R.string.bluetooth_waiting_for_game_start, Integer.valueOf(connected), Integer.valueOf(total)));
                    BluetoothJoinGameActivity.this.waitingText.setContentDescription(BluetoothJoinGameActivity.this.getString(R.string.bluetooth_waiting_for_game_start_description, Integer.valueOf(connected), Integer.valueOf(total)));
                }
            }
        });
    }

    @Override
    public void onAdapterNameChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothJoinGameActivity.this.showAdapterName();
            }
        });
    }

    @Override
    public void onConnectionDown(boolean lost) {
        // Only a lost connection shows a toast. When lost is false the call does nothing.
        if (lost) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toaster.makeText(BluetoothJoinGameActivity.this, BluetoothJoinGameActivity.this.getString(R.string.bluetooth_room_connection_down), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onTrucoTypeChecked(boolean isSameType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the types already match, the type is confirmed without asking. Otherwise
                // the user must pick one in the dialog before the controller is told.
                if (isSameType) {
                    BluetoothJoinGameActivity.this.controller.confirmTrucoType();
                } else {
                    BluetoothJoinGameActivity.this.showTrucoTypeDialog();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes reach the controller. The data intent is not passed
        // on.
        this.controller.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while busy. A device already at a table asks for confirmation. One still
        // waiting for an invite leaves at once.
        if (!this.busy) {
            if (this.controller.hasJoinedTable()) {
                confirmExit();
            } else {
                onLeave();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfg) {
        super.onConfigurationChanged(newConfg);
        // Redraws the waiting text from the controller's current counts. For example, 0 and 0
        // bring back the adapter name and the invite prompt.
        updatePlayerCount(this.controller.getConnectedPlayers(), this.controller.getTotalPlayers());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set-up runs only on a fresh start. A restored instance has no controller (the link
        // belonged to the one before) and goes back to the home screen.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackScreen("Bluetooth Join Game");
            // Stored here and read in startGame, where it suppresses the transition to the game
            // screen.
            SharedPrefsWrapper.getInstance().putBoolean("UseClassicLayoutInMatch", true);

            tableImage.applyBackground();

            this.controller = new BluetoothJoinController(this, this);
            // The return skips the finish. Only an unavailable adapter reaches finishWithMessage.
            if (this.controller.isBluetoothAvailable()) {
                showAdapterName();
                this.controller.startWaiting();
                return;
            }
            finishWithMessage(R.string.bluetooth_unavailable);
        } else {
            // A restored instance never creates a controller. It leaves right away instead of
            // waiting.
            leaveGame();
        }
    }

    @Override
    public void onRemoved() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.makeText(BluetoothJoinGameActivity.this, BluetoothJoinGameActivity.this.getString(R.string.bluetooth_you_was_removed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDiscoverableError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothJoinGameActivity.this.finishWithMessage(R.string.bluetooth_activate_discoverable_error);
            }
        });
    }
}
