/*
 * In-game screen for a Bluetooth match, with a MatchSession as the presenter, built from the game
 * settings, the executor and the address and name in AppSession's GameConnectionConfig. Once the
 * game is ready, the session reports withdrawals and lost connections here, and each shows a
 * dialog that returns to the lobby. returnToLobby notifies the other side, disconnects, and sends
 * the host to BluetoothCreateGameActivity and a guest to BluetoothJoinGameActivity. After a match
 * the player either rematches, when the session allows it, or gets the end-game dialog.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.content.Intent;
import android.os.Bundle;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.game.bluetooth.GameConnectionConfig;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.game.match.MatchSession;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsEvents;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

public class BluetoothGameActivity extends BaseGameActivity {

    private MatchSession session;
    private AlertDialog withdrawalDialog;
    private AlertDialog connectionLostDialog;
    private AlertDialog endGameDialog;

    @Override
    protected GameController createPresenter() {
        // The cast requires AppSession to hold a GameConnectionConfig before this screen is
        // created.
        GameConnectionConfig config = (GameConnectionConfig) AppSession.getConfig();

        session = new MatchSession(
                mGameSettings,
                mExecutorService,
                config.getAddress(),
                config.getName()
        );

        return session;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null || AppSession.getConfig() == null) {
            return;
        }

        AnalyticsTracker.getInstance().trackScreen("Bluetooth Game");
    }

    @Override
    protected String getScreenName() {
        return "Bluetooth Game";
    }

    @Override
    protected void showExitDialog() {
        dismissDialog(exitDialog);
        // Confirming first goes back to the lobby, then tracks the abandon with the session's
        // current match result.
        showDialog(exitDialog = DialogFactory.createExitDialog(this, false, () -> {
            returnToLobby();
            trackMatchResult(getBluetoothLabel(), "game abandoned", session.getMatchResult());
        }));
    }

    @Override
    public void trackMatchStart() {
        // Only the host logs start and end events, so one device logs each match.
        if (session.isHost()) {
            AnalyticsEvents.logEvent("bluetooth_match_start", buildEventParams());
        }
    }

    @Override
    public void trackMatchEnd() {
        if (session.isHost()) {
            AnalyticsEvents.logEvent("bluetooth_match_end", buildEventParams());
        }
    }

    protected String getBluetoothLabel() {
        return mGameSettings.getTrucoType() == TrucoType.PAULISTA ? "bluetooth" : "bluetooth mineiro";
    }

    public void showConnectionLost(String player) {
        // This check runs on the calling thread, before reposting. If a withdrawal or
        // lost-connection dialog is already showing, nothing new is shown.
        if ((withdrawalDialog != null && withdrawalDialog.isShowing()) ||
                (connectionLostDialog != null && connectionLostDialog.isShowing())) {
            // error dialog already opened
            return;
        }

        runOnUiThread(() -> {
            dismissDialog(exitDialog);

            connectionLostDialog = DialogFactory.createFormattedMessageDialog(this,
                    R.string.dialog_error_title, R.string.bluetooth_connection_lost, player);

            connectionLostDialog.setPositiveAction(() -> {
                connectionLostDialog.dismiss();
                returnToLobby();
            });

            // Any end-game dialog is closed so that the lost-connection dialog replaces it.
            dismissDialog(endGameDialog);
            showDialog(connectionLostDialog);
        });
    }

    public void showWithdrawal(String player) {
        // Unlike showConnectionLost, there is no duplicate check, so each call builds a new dialog
        // into the same field.
        runOnUiThread(() -> {
            dismissDialog(exitDialog);

            withdrawalDialog = DialogFactory.createFormattedMessageDialog(this,
                    R.string.dialog_bluetooth_withdrawal_title, R.string.dialog_bluetooth_withdrawal_message, player);

            withdrawalDialog.setPositiveAction(() -> {
                withdrawalDialog.dismiss();
                returnToLobby();
            });

            showDialog(withdrawalDialog);
        });
    }

    protected void returnToLobby() {
        // The message is sent before the channel disconnects, and setFinished then marks the
        // session as over.
        GameMessage gameMessage = new GameMessage(52, session.getLocalPlayer().getName());

        session.getConnection().getChannel().send(gameMessage);
        session.getConnection().getChannel().disconnect();
        session.setFinished(true);

        // The host reopens the create screen with the same player and match counts, and a guest
        // reopens the join screen.
        if (session.isHost()) {
            Intent intent = new Intent(this, BluetoothCreateGameActivity.class);

            intent.putExtra("NumberOfPlayers", session.getSettings().getNumberOfPlayers().intValue());
            intent.putExtra("NumberOfMatches", session.getSettings().getNumberOfMatches().intValue());

            startActivity(intent);
        } else {
            startActivity(new Intent(BluetoothGameActivity.this, BluetoothJoinGameActivity.class));
        }

        finish();
    }

    @Override
    public void onGameOver() {
        setActionsEnabled(false);
    }

    @Override
    protected void finishGame(String modeName) {
        // Records the local result with false, the same call onRematch makes with true, before
        // leaving.
        session.recordResult(session.getLocalPlayer(), false);
        returnToLobby();
        trackMatchResult(getBluetoothLabel(), "game completed and finished", session.getMatchResult());
    }

    @Override
    public void onRematch() {
        // Without a possible rematch, the end-game dialog's action returns to the lobby. The match
        // result is tracked in both branches.
        if (session.canRematch()) {
            session.recordResult(session.getLocalPlayer(), true);
            startRematch();
        } else {
            showEndGameDialog();
        }

        trackMatchResult(getBluetoothLabel(), "game completed and rematched", session.getMatchResult());
    }

    @Override
    protected void onGameReady() {
        super.onGameReady();
        // The session reports players leaving and lost links to this screen from now on.
        session.startTurnFlow(this);
    }

    private void startRematch() {
        Intent intent = new Intent(BluetoothGameActivity.this, BluetoothRematchActivity.class);
        intent.putExtra("is_rematch", true);
        startActivity(intent);
        finish();
        // Zero animations after finish make the switch to the rematch screen happen without a
        // transition.
        overridePendingTransition(0, 0);
    }

    private void showEndGameDialog() {
        endGameDialog = DialogFactory.createEndGameDialog(BluetoothGameActivity.this, this::returnToLobby);
        endGameDialog.show();
    }
}
