/*
 * Variant of the online game screen that plays on a plain GameController instead of the room
 * presenter and keeps the rest of OnlineGameActivity's behaviour.
 */
package br.com.zenlato.smartTruco.ui.activities.online;

import br.com.zenlato.smartTruco.game.controller.GameController;

/**
 * The online match screen opened on the test room that HomeActivity.startTestRoom builds (two
 * players, a bot opponent, owner "Tester"): no room behind it, the bot plays its seat.
 */
public class TestGameStateActivity extends OnlineGameActivity {

    @Override
    protected GameController createPresenter() {
        // This is not an OnlineGamePresenter, so onStop never starts KillService here.
        return new GameController(mGameSettings, mExecutorService);
    }

    @Override
    protected String getScreenName() {
        return "Test Game State";
    }
}
