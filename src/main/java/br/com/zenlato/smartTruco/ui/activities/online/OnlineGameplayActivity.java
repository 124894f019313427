/*
 * Runs the screen for an online match on top of the shared gameplay activity. It reads the game
 * singleton as an OnlineGame and registers itself with the OnlineGameCreator as a
 * connection-status listener, and the chat view as a chat-message listener. It holds a partial
 * wake lock from creation to destruction, and starts KillService when it goes to the background
 * during an unfinished game with no bots. When the connection closes or fails, it destroys the
 * game, releases the creator and shows a dialog that leads home. The end-of-game and exit dialogs
 * choose between rematch, lobby and home, and each route releases the creator before the next
 * activity starts.
 */
package br.com.zenlato.smartTruco.ui.activities.online;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.core.online.events.ConnectionStatusListener;
import br.com.zenlato.smartTruco.service.KillService;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.OnlineGame;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.ui.activities.GameplayActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;
import br.com.zenlato.smartTruco.ui.dialogs.GameResultDialog;
import br.com.zenlato.smartTruco.util.ConnectionManager;
import br.com.zenlato.smartTruco.util.LeaverPunisher;
import br.com.zenlato.smartTruco.util.ScoreUtil;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;

import java.util.HashMap;
import java.util.Map;

/**
 * It extends {@link GameplayActivity} and adds the behaviour for online games.
 */
public class OnlineGameplayActivity extends GameplayActivity
        implements ConnectionStatusListener {
    private static final String TAG = OnlineGameplayActivity.class.getName();
    private static final String WAKELOCK_TAG = "WakelockTag";

    /**
     * Assigned in setGame from the Game singleton. Every lifecycle step, dialog and connection
     * callback below reads it.
     */
    private OnlineGame mOnlineGame;
    /**
     * True sends the player home and destroys the creator singleton when leaving. False sends the
     * player to the lobby and only leaves the room. It also picks between the quick-match and
     * lobby-match analytics event names.
     */
    private boolean mGoToHomeOnBack;
    /**
     * Kept as a field so showConnectionErrorDialog can see whether one is already on screen and
     * not stack a second copy.
     */
    private Dialog mConnectionErrorDialog;

    /**
     * Becomes null once releaseOnlineGameCreator has run, which turns every later release call
     * into a no-op.
     */
    private OnlineGameCreator mOnlineGameCreator;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives false, so the lobby route is the default.
        mGoToHomeOnBack = getIntent().getBooleanExtra("GO_TO_HOME_ON_BACK", false);
        initializeOnlineGameCreator();

        // Add a wakelock in case when the screen is turned off
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is acquired once here and released once in onDestroy, so the two calls must
        // stay paired. It has no timeout.
        wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        wakeLock.acquire();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stop the KillService if the player came back to the game
        if (isServiceRunning(KillService.class)) {
            Intent itKillService = new Intent(this, KillService.class);
            stopService(itKillService);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If this activity isn't finishing, the game isn't over and there are no bots in it,
        // then start the KillService
        if (!isFinishing() && mOnlineGame.getGameState() != Game.GameState.FINISHED
                && !mOnlineGame.hasBotPlayerInGame() && !isServiceRunning(KillService.class)) {
            Intent itKillService = new Intent(this, KillService.class);
            startService(itKillService);
        }
    }

    @Override
    protected void onDestroy() {
        wakeLock.release();
        // With both flags false this only unregisters the listeners. If a navigation or connection
        // path already released the creator, the null check makes it do nothing.
        releaseOnlineGameCreator(false, false);
        super.onDestroy();
    }

    /**
     * It is called after the activity was successfully rendered. It starts the game.
     */
    @Override
    protected void onActivityRendered() {
        Log.d(TAG, "onActivityRendered");
        configureBackground(getResources().getConfiguration());

        // Notify the game about this activity
        mOnlineGame.setOnlineGameplayActivity(this);

        mOnlineGame.startGame();
    }

    /**
     * Sets the reference of the game from the {@link Game} singleton class.
     */
    @Override
    protected void setGame() {
        super.setGame();
        // The cast assumes the singleton is an OnlineGame; any other Game subclass throws
        // ClassCastException here.
        mOnlineGame = (OnlineGame) Game.getInstance();
    }

    /**
     * Configures some layout elements that depends on the game.
     */
    @Override
    protected void configureLayout() {
        // In a two-player game the left and right player fragments are hidden. For any other count
        // they stay as the layout defines them.
        if (mOnlineGame.getNumberOfPlayers() == 2) {
            getSupportFragmentManager().beginTransaction().hide(mLeftPlayer).hide(mRightPlayer)
                    .commit();
        }
    }

    private void initializeOnlineGameCreator() {
        // The listeners added here are the ones removed in releaseOnlineGameCreator, so both must
        // name the same mChat and activity.
        mOnlineGameCreator = OnlineGameCreator.getInstance(this);

        mOnlineGameCreator.getOnlineConnection().addConnectionStatusListener(this);
        mOnlineGameCreator.getChatManager().addChatMessageListener(mChat);
    }

    /**
     * destroy takes precedence over leaveRoom. (true, true) destroys the singleton without calling
     * leaveRoom. (true, false) leaves the room and keeps the creator. (false, false) only
     * unregisters the listeners.
     */
    public void releaseOnlineGameCreator(boolean leaveRoom, boolean destroy) {
        if (mOnlineGameCreator != null) {
            mOnlineGameCreator.getChatManager().removeChatMessageListener(mChat);
            mOnlineGameCreator.getOnlineConnection().removeConnectionStatusListener(this);
            if (destroy) {
                OnlineGameCreator.destroyInstance();
            } else if (leaveRoom) {
                mOnlineGameCreator.getOnlineConnection().leaveRoom();
            }
            mOnlineGameCreator = null;
        }
    }

    /**
     * A quick match destroys the creator singleton. A lobby match leaves the room but keeps the
     * creator for the lobby.
     */
    public void releaseOnlineGameCreator() {
        if (mGoToHomeOnBack) {
            releaseOnlineGameCreator(true, true);
        } else {
            releaseOnlineGameCreator(true, false);
        }
    }

    public void showConnectionErrorDialog() {
        // The exit prompt is dismissed first so it cannot stay open over the connection error.
        if (mExitConfirmationDialog != null && mExitConfirmationDialog.isShowing()) {
            mExitConfirmationDialog.dismiss();
        }

        // While an error dialog is showing, further calls are ignored.
        if (mConnectionErrorDialog == null || !mConnectionErrorDialog.isShowing()) {
            final String message = getString(R.string.connection_problem);
            mConnectionErrorDialog = DialogBuilder.getAlertDialog(this, false, false, false,
                    message);
            Button btnOk = (Button) mConnectionErrorDialog.findViewById(R.id.game_create_button);
            btnOk.setText(getString(R.string.ok));
            btnOk.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConnectionErrorDialog.dismiss();
                    // A game with a bot in it never records a leaver punishment.
                    if (!mOnlineGame.hasBotPlayerInGame()) {
                        punish(LeaverPunisher.LeaverReason.INTERNET_PROBLEMS);
                    }
                    goToPreviousActivity();
                }
            });
            mConnectionErrorDialog.show();
        }
    }

    @Override
    protected void showGameResultDialog(Player[] winnerPlayers, Player[] loserPlayers) {
        if (mExitConfirmationDialog != null && mExitConfirmationDialog.isShowing()) {
            mExitConfirmationDialog.dismiss();
        }
        // Finishing a match normally clears the recorded leaves.
        LeaverPunisher.getInstance(this).resetLeaves();

        mGameResultDialog = new GameResultDialog(this, true);
        mGameResultDialog.setPlayers(winnerPlayers, loserPlayers);

        mGameResultDialog.setListener(new GameResultDialog.GameResultDialogListener() {
            @Override
            public void onRematchGameRequested() {
                boolean isRematchEnabled = mOnlineGame.isRematchEnabled();
                if (isRematchEnabled) {
                    // The decision is reported for the player with id 1. After that the screen
                    // moves to waiting players while keeping the room.
                    mOnlineGame.handleUIRematchGameDecision(mOnlineGame.getPlayerById(1), true);
                    goToWaitingPlayersActivity();
                } else {
                    Toast.makeText(OnlineGameplayActivity.this, getString(R.string.rematch_failed),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onQuitGameRequested() {
                // Declining the rematch is still reported to the game before leaving.
                mOnlineGame.handleUIRematchGameDecision(mOnlineGame.getPlayerById(1), false);
                goToPreviousActivity();
            }
        });
        mGameResultDialog.show();
        // Music stops after the result dialog is already shown.
        MusicManager.getInstance().stop();
    }

    /**
     * Shows an confirmation dialog that asks to the player if he really wants to quit the match
     * or not.
     */
    @Override
    protected void showExitConfirmationDialog() {
        // Clearing the field makes the chosen method rebuild the dialog. Without this, a dialog
        // built for the other bot case would be reused.
        mExitConfirmationDialog = null;
        if (mOnlineGame.hasBotPlayerInGame()) {
            showExitConfirmationWithoutPunishmentDialog();
        } else {
            showExitConfirmationWithPunishmentDialog();
        }
    }

    /**
     * Shows an alert dialog without punishment for leaving the game.
     */
    protected void showExitConfirmationWithoutPunishmentDialog() {
        // The dialog is built anew each time the exit prompt opens, so its text and action match
        // the current bot state.
        if (mExitConfirmationDialog == null) {
            mExitConfirmationDialog = DialogBuilder.getAlertDialog(this, false, true, true,
                    getString(R.string.confirm_leave_not_punish));

            Button btnOk = (Button) mExitConfirmationDialog.findViewById(R.id.game_create_button);
            btnOk.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitConfirmationDialog.dismiss();
                    goToPreviousActivity();
                }
            });
        }
        mExitConfirmationDialog.show();
    }

    /**
     * Shows an alert dialog with punishment for leaving the game.
     */
    private void showExitConfirmationWithPunishmentDialog() {
        if (mExitConfirmationDialog == null) {
            mExitConfirmationDialog = DialogBuilder.getAlertDialog(this, false, true, true,
                    getString(R.string.confirm_leave));

            Button btnOk = (Button) mExitConfirmationDialog.findViewById(R.id.game_create_button);
            btnOk.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitConfirmationDialog.dismiss();
                    // Quitting with no bots records a JUST_QUIT punishment and sends an analytics
                    // event. It then always goes home with the punishment dialog flag set,
                    // whatever mGoToHomeOnBack says.
                    punish(LeaverPunisher.LeaverReason.JUST_QUIT);
                    MainApplication.sendEventToFlurry(OnlineGameplayActivity.this, "quit_users");
                    goToHomeActivity(true);
                }
            });
        }
        mExitConfirmationDialog.show();
    }

    /**
     * Sets the score of the winner and loser players, and then it finishes the game.
     *
     * @param winnerPlayers The winner <code>Player</code>'s
     * @param loserPlayers  The loser <code>Player</code>'s
     */
    @Override
    public void finishGame(Player[] winnerPlayers, Player[] loserPlayers) {
        // Scores are stored before the base class runs its own finishing steps.
        ScoreUtil.setPlayerScore(winnerPlayers, loserPlayers);
        super.finishGame(winnerPlayers, loserPlayers);
    }

    private void goToPreviousActivity() {
        if (mGoToHomeOnBack) {
            // goToHomeActivity destroys the creator, while goToLobbyActivity only leaves the room.
            goToHomeActivity(false);
        } else {
            goToLobbyActivity();
        }
    }

    @Override
    protected void goToHomeActivity(boolean showPunishmentDialog) {
        // The creator is destroyed before the base class navigates. If it was already released,
        // this call does nothing.
        releaseOnlineGameCreator(true, true);
        super.goToHomeActivity(showPunishmentDialog);
    }

    private void goToWaitingPlayersActivity() {
        // The room is not left here, so the connection survives for the rematch. IS_REMATCH and
        // the back-navigation flag are passed on to the waiting screen.
        releaseOnlineGameCreator(false, false);
        Intent itWaitingPlayersActivity = new Intent(this, WaitingPlayersActivity.class);
        itWaitingPlayersActivity.putExtra("IS_REMATCH", true);
        itWaitingPlayersActivity.putExtra("GO_TO_HOME_ON_BACK", mGoToHomeOnBack);
        startActivity(itWaitingPlayersActivity);
        finish();
    }

    private void goToLobbyActivity() {
        // The room is left, but the creator is kept so the lobby can reuse the connection.
        releaseOnlineGameCreator(true, false);
        Intent itLobbyActivity = new Intent(this, LobbyActivity.class);
        startActivity(itLobbyActivity);
        finish();
        showInterstitialAd();
    }

    private void punish(final LeaverPunisher.LeaverReason leaverReason) {
        SharedPrefsWrapper sharedPrefUtils = SharedPrefsWrapper.getInstance();
        // The punishing flag is written to shared preferences before LeaverPunisher is given the
        // reason and started.
        sharedPrefUtils.putBoolean(getString(R.string.leavers_punishing_key), true);

        LeaverPunisher.getInstance(this).setLeaverReason(leaverReason);
        LeaverPunisher.getInstance(this).startPunishmentWithoutDialog();
    }

    /**
     * Checks if a specific service is running.
     *
     * @param serviceClass Type of the service that will be checked
     * @return true if the service is running, false otherwise
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match is found by comparing fully
        // qualified class names.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void logStartGameToFlurry() {
        int numberOfPlayers = mOnlineGame.getGameSettings().getNumberOfPlayers();
        int numberOfMatches = mOnlineGame.getGameSettings().getNumberOfMatches();

        Map<String, String> messageParams = new HashMap<>();
        messageParams.put("players", String.valueOf(numberOfPlayers));
        messageParams.put("best_of", String.valueOf(numberOfMatches));
        // The combined key joins the two counts; for example, 4 players and best of 3 give "4/3".
        messageParams.put("players/best_of", String.valueOf(numberOfPlayers) + "/" +
                String.valueOf(numberOfMatches));

        if (mGoToHomeOnBack) {
            MainApplication.sendEventToFlurry(this, "user_start_quick_match", messageParams);
        } else {
            MainApplication.sendEventToFlurry(this, "user_start_lobby_match", messageParams);
        }

        // The extra match-start event is sent only when isFirstPlayerManagedLocally is true.
        if (mOnlineGame.isFirstPlayerManagedLocally()) {
            MainApplication.sendEventToFlurry(this, "online_match_start", messageParams);
        }
    }

    @Override
    public void logEndGameToFlurry() {
        int numberOfPlayers = mOnlineGame.getGameSettings().getNumberOfPlayers();
        int numberOfMatches = mOnlineGame.getGameSettings().getNumberOfMatches();

        Map<String, String> messageParams = new HashMap<>();
        messageParams.put("players", String.valueOf(numberOfPlayers));
        messageParams.put("best_of", String.valueOf(numberOfMatches));
        messageParams.put("players/best_of", String.valueOf(numberOfPlayers) + "/" +
                String.valueOf(numberOfMatches));

        if (mGoToHomeOnBack) {
            MainApplication.sendEventToFlurry(this, "user_end_quick_match", messageParams);
        } else {
            MainApplication.sendEventToFlurry(this, "user_end_lobby_match", messageParams);
        }

        if (mOnlineGame.isFirstPlayerManagedLocally()) {
            // This key is added only for the locally managed case; for example, 1 bot among 4
            // players gives "1/4".
            messageParams.put("bots/players", String.valueOf(mOnlineGame.getNumberOfBots() + "/" +
                    String.valueOf(numberOfPlayers)));
            MainApplication.sendEventToFlurry(this, "online_match_end", messageParams);
        }
    }

    // ConnectionStatusListener methods:

    @Override
    public void onConnectionSuccess() {
        // Do nothing for this moment
    }

    @Override
    public void onConnectionClosed() {
        Log.d(TAG, "onConnectionClosed");

        // The work is posted to the UI thread because it shows dialogs and navigates.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The game is destroyed and the creator singleton released before the dialog
                // appears. That makes the later goToHomeActivity release a no-op.
                mOnlineGame.destroyGame();
                releaseOnlineGameCreator(true, true);

                String msg;
                // With internet still available, the closure is reported as an error and nobody is
                // punished. Without it, the message is about the connection, and an
                // INTERNET_PROBLEMS punishment is recorded when no bot is in the game.
                if (ConnectionManager.hasInternetConnection(OnlineGameplayActivity.this)) {
                    Log.d(TAG, "There is data connection");
                    msg = getString(R.string.connection_closed_by_error);
                } else {
                    Log.d(TAG, "There is not data connection");
                    msg = getString(R.string.connection_problem);
                    if (!mOnlineGame.hasBotPlayerInGame()) {
                        punish(LeaverPunisher.LeaverReason.INTERNET_PROBLEMS);
                    }
                }

                final Dialog dialog = DialogBuilder.getAlertDialog(OnlineGameplayActivity.this,
                        false, false, false, msg);
                Button btnOk = (Button) dialog.findViewById(R.id.game_create_button);
                btnOk.setText(getString(R.string.ok));
                btnOk.setVisibility(View.VISIBLE);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        goToHomeActivity(false);
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onConnectionError() {
        Log.d(TAG, "onConnectionError");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This handles a connection error the same way as a closure, except that it never
                // punishes and always shows the connection-problem message.
                mOnlineGame.destroyGame();
                releaseOnlineGameCreator(true, true);

                String msg = getResources().getString(R.string.connection_problem);
                final Dialog dialog = DialogBuilder.getAlertDialog(OnlineGameplayActivity.this,
                        false, false, false, msg);
                Button btnOk = (Button) dialog.findViewById(R.id.game_create_button);
                btnOk.setText(getString(R.string.ok));
                btnOk.setVisibility(View.VISIBLE);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        goToHomeActivity(false);
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onReconnectionAttempt(int attempt) {
        // Reconnection attempts are only logged; the game and dialogs are left unchanged.
        Log.d(TAG, "onReconnectionAttempt: " + attempt);
    }

}
