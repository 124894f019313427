package br.com.zenlato.smartTruco.ui.activities.online;

import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsEvents;

/**
 * The online match screen that the waiting room opens (extras is_rematch and room_entry_type), on
 * the game screen of the offline match. The match runs on the session the waiting room set up;
 * the seats of the other players are not yet played from the connection's game messages.
 */
public class OnlineGameActivity extends BaseGameActivity {

    @Override
    protected GameController createPresenter() {
        return new GameController(mGameSettings, mExecutorService);
    }

    @Override
    protected String getScreenName() {
        return "Online Game";
    }

    @Override
    protected String getModeName() {
        return getIntent().getBooleanExtra("is_rematch", false) ? "online rematch" : "online";
    }

    @Override
    protected void showExitDialog() {
        dismissDialog(exitDialog);
        exitDialog = DialogFactory.createExitDialog(this, false, () -> {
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

    @Override
    public void onRematch() {
        dismissDialog(resultDialog);
        resetGameState();
        mPresenter.restartMatch();
    }
}
