/*
 * Runs a single-player truco match on top of BaseGameActivity. It supplies the offline presenter
 * and the match controller and logs analytics at match start, end, exit and rematch. The mode name
 * sent with the results depends on the truco type in the game settings. On a fresh start, the
 * signals menu is hidden when the match has no partner.
 */
package br.com.zenlato.smartTruco.ui.activities.offline;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.logic.match.control.MatchActionController;
import br.com.zenlato.smartTruco.logic.offline.OfflineMatchPresenter;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsEvents;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.Map;

public class OfflineGameActivity extends BaseGameActivity {

    @Override
    public void onGameOver() {
        // Play is disabled before the result is logged, so no action can follow a finished game.
        setActionsEnabled(false);
        trackMatchResult(getModeName(), "game completed and finished", mPresenter.getMatchResult());
    }

    @Override
    public void trackMatchStart() {
        Map<String, String> params = buildEventParams();
        // Adds the table theme to the common event parameters.
        params.put("table_theme", isClassicTable() ? "Classic" : "New");
        AnalyticsEvents.logEvent("single_player_match_start", params);
    }

    @Override
    protected void showExitDialog() {
        // Any earlier exit dialog is closed first, so only one is ever kept in exitDialog.
        // Confirming disables play and finishes the game under the current mode name.
        dismissDialog(exitDialog);
        exitDialog = DialogFactory.createExitDialog(this, false, new Runnable() {
            @Override
            public void run() {
                OfflineGameActivity.this.setActionsEnabled(false);
                OfflineGameActivity.this.finishGame(OfflineGameActivity.this.getModeName());
            }
        });
        showDialog(exitDialog);
    }

    protected String getModeName() {
        // Paulista maps to "single player". Any other truco type maps to the mineiro label.
        return this.mGameSettings.getTrucoType() == TrucoType.PAULISTA ? "single player" : "single player mineiro";
    }

    @Override
    protected String getScreenName() {
        return "Offline Game";
    }

    @Override
    protected boolean hasSignals() {
        // Signals are made to a partner: only a game of more than two players has one.
        return mPresenter.getNumberOfPlayers() > 2;
    }

    protected void removeGameFragment() {
        // With a partner, the menu stays. Otherwise it is hidden, not removed, so the fragment
        // stays in the manager.
        if (hasSignals()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(this.mSignalsMenu);
        transaction.commit();
    }

    @Override
    public void onRematch() {
        // The result is taken off before the state is reset and the match restarted, so the
        // screen redraws from the new state.
        dismissDialog(this.resultDialog);
        // The state reset and the presenter restart happen before sound and music are switched
        // back to the game track.
        resetGameState();
        this.mPresenter.restartMatch();
        this.soundManager.stopSound();
        MusicManager.getInstance().play(R.raw.game_music);
        AnalyticsTracker.getInstance().trackScreen("Single Player Game");
        // The result is read from the presenter after the restart, so the restart must not clear
        // it before the game is over again.
        trackMatchResult(getModeName(), "game completed and rematched", this.mPresenter.getMatchResult());
    }

    @Override
    protected GameController createPresenter() {
        // The presenter gets the same settings and executor the activity holds.
        return new OfflineMatchPresenter(this.mGameSettings, this.mExecutorService);
    }

    @Override
    protected MatchActionController createMatchController() {
        return new MatchActionController(this, this.mPresenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set-up runs only on a fresh start while a session exists.
        if (savedInstanceState == null && AppSession.getInstance() != null) {
            // The exact class check keeps subclasses from logging this screen name.
            if (getClass() == OfflineGameActivity.class) {
                AnalyticsTracker.getInstance().trackScreen("Single Player Game");
            }
            removeGameFragment();
        }
    }

    @Override
    public void trackMatchEnd() {
        AnalyticsEvents.logEvent("single_player_match_end", buildEventParams());
    }
}
