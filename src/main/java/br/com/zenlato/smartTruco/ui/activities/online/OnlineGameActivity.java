/*
 * Online match screen. It builds an OnlineGamePresenter on the session, which must be an
 * OnlineGameCreator, and receives its game-over, rematch and player-replaced calls. Entering marks
 * the user as in a match and busy; finishGame clears the match flag and destroys the session
 * before the base class ends the game. While the screen is stopped mid-match with no bot seated,
 * KillService runs, and onStart stops it again. Long presses on opposing seats open the report
 * dialog, and every open shares reportedPlayers.
 */
package br.com.zenlato.smartTruco.ui.activities.online;

import android.content.Intent;
import android.os.Bundle;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineConfig;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.core.online.OnlineGamePresenter;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.roomaction.ConnectionStatus;
import br.com.zenlato.smartTruco.service.KillService;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.ui.dialogs.ReportUserDialog;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayerFragment;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * The online match screen that the waiting room opens (extras is_rematch and room_entry_type), on
 * the game screen of the offline match. The match runs on the room's session (OnlineGameCreator
 * in AppSession): the user's plays go to the room, the other seats are played from the room's
 * game messages (OnlineGamePresenter). A rematch goes back to the waiting room of the same room;
 * leaving goes to the lobby.
 */
public class OnlineGameActivity extends BaseGameActivity implements OnlineGamePresenter.Listener {

    /** The players the user reported in this match: each is reported once. */
    private final List<PlayerProfile> reportedPlayers = new ArrayList<>();

    @Override
    protected GameController createPresenter() {
        // The cast throws ClassCastException if the session is not an OnlineGameCreator.
        OnlineGamePresenter presenter = new OnlineGamePresenter(mGameSettings, mExecutorService,
                (OnlineGameCreator) AppSession.getInstance());
        // The presenter calls back into this screen through OnlineGamePresenter.Listener.
        presenter.setListener(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnlineConfig.instance.setInMatch(true);
        // Both flags are set after super.onCreate; the match flag is cleared only in finishGame.
        OnlineConfig.instance.setConnectionStatus(ConnectionStatus.BUSY);
    }

    /** The player came back to the match: no punishment for leaving it. */
    @Override
    protected void onStart() {
        super.onStart();
        // Stopping a service that is not running has no effect, so this runs on every start, the
        // first one included.
        stopService(new Intent(this, KillService.class));
    }

    /**
     * The match left running (not finishing, not over, no bot in a seat): KillService punishes
     * the player if the app is killed meanwhile.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Game game = Game.getInstance();
        // isFinishing excludes a user who is leaving the screen. TestGameStateActivity's plain
        // GameController fails the instanceof test, so that screen never starts the service.
        if (!isFinishing() && game != null && game.getGameState() != Game.GameState.FINISHED
                && mPresenter instanceof OnlineGamePresenter && !((OnlineGamePresenter) mPresenter).hasBotPlayerInGame()) {
            startService(new Intent(this, KillService.class));
        }
    }

    /**
     * A long press on an opponent's photo (the odd seats of the table) reports one of the match's
     * opponents; a tap still shows the player's card.
     */
    @Override
    protected void onGameReady() {
        super.onGameReady();
        List<PlayerFragment> seats = mTable.getPlayerFragments();
        // Seats 1, 3 and so on are taken: with four seats that is 1 and 3, with two seats only 1.
        for (int i = 1; i < seats.size(); i += 2) {
            seats.get(i).getView().findViewById(R.id.photo_container).setOnLongClickListener(v -> {
                showReportDialog();
                // Returning true consumes the long press, so no tap follows it.
                return true;
            });
        }
    }

    private void showReportDialog() {
        List<PlayerProfile> table = ((OnlineGamePresenter) mPresenter).getProfiles();
        List<PlayerProfile> opponents = new ArrayList<>();
        // Profiles at odd indexes, the same parity as the seats above, are listed as opponents;
        // four profiles give indexes 1 and 3.
        for (int i = 1; i < table.size(); i += 2) {
            opponents.add(table.get(i));
        }
        // The room is known to the server by its name.
        new ReportUserDialog(this, opponents, reportedPlayers,
                ((OnlineGameCreator) AppSession.getInstance()).getRoomInfo().getName(),
                Game.getInstance().getRound().getRoundCounter(), Game.getInstance().getMatchNumber()).show();
    }

    @Override
    protected String getScreenName() {
        return "Online Game";
    }

    @Override
    protected String getModeName() {
        // The extra picks the name used in tracking and in finishGame: "online rematch" or
        // "online".
        return getIntent().getBooleanExtra("is_rematch", false) ? "online rematch" : "online";
    }

    @Override
    protected void showExitDialog() {
        // Any exit question already shown is closed first, so repeated back presses never stack
        // dialogs.
        dismissDialog(exitDialog);
        exitDialog = DialogFactory.createExitDialog(this, false, () -> {
            // Actions are disabled before finishing, so no play can be made while the match ends.
            setActionsEnabled(false);
            finishGame(getModeName());
        });
        showDialog(exitDialog);
    }

    @Override
    public void trackMatchStart() {
        AnalyticsEvents.logEvent("online_match_start", buildEventParams());
    }

    @Override
    public void trackMatchEnd() {
        AnalyticsEvents.logEvent("online_match_end", buildEventParams());
    }

    @Override
    public void onGameOver() {
        setActionsEnabled(false);
        trackMatchResult(getModeName(), "game completed and finished", mPresenter.getMatchResult());
    }

    /** Another match in the same room: its waiting room, as a rematch. */
    @Override
    public void onRematch() {
        // The result dialog is closed and the match stopped before the waiting room opens and this
        // screen finishes.
        dismissDialog(resultDialog);
        mPresenter.stopMatch();
        Intent intent = new Intent(this, OnlineWaitingPlayersActivity.class);
        intent.putExtra("is_rematch", true);
        // The entry type is passed on unchanged, or 0 when it was missing.
        intent.putExtra("room_entry_type", getIntent().getIntExtra("room_entry_type", 0));
        startActivity(intent);
        finish();
    }

    /** The user leaves the room for the lobby. */
    @Override
    protected void finishGame(String modeName) {
        // The session is destroyed only on this path; onRematch leaves through stopMatch instead,
        // so the room is kept for the next match.
        OnlineConfig.instance.setInMatch(false);
        OnlineGameCreator.destroyInstance();
        super.finishGame(modeName);
    }

    @Override
    protected void onExit() {
        startActivity(new Intent(this, LobbyActivity.class));
    }

    @Override
    public void onPlayerReplaced(String playerName) {
        // The message is posted to the UI thread, since the listener call can arrive on another
        // thread.
        runOnUiThread(() -> showMessage(getString(R.string.player_replaced_msg)));
    }
}
