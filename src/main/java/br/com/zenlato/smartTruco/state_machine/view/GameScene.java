/*
 * Contract between a game's logic and the screen it runs on. Getters hand out the scoreboard, the
 * three menus, the deck and four seat views; the other methods cover toasts, resources, posting
 * work to the UI thread, ending the game and logging its start and end. Game code reaches a seat
 * either by its position or by player id through getPlayerView.
 */
package br.com.zenlato.smartTruco.state_machine.view;

import android.content.res.Resources;

import br.com.zenlato.smartTruco.state_machine.entity.Player;

/**
 * The screen a Game plays on: its views, toasts and the end of the game. GameplayActivity is one.
 */
public interface GameScene {

    ScoreboardView getScoreboard();

    MaoDeOnzeView getMaoDeOnze();

    PlayOptionsView getPlayOptionsMenu();

    TrucoOptionsView getTrucoOptionsMenu();

    PlayerView getBottomPlayer();

    PlayerView getTopPlayer();

    PlayerView getLeftPlayer();

    PlayerView getRightPlayer();

    /**
     * The seat of a player id of a six-player table: 1 at the bottom, then on round the table as
     * the ids of four players go.
     */
    default PlayerView getPlayerView(int playerId) {
        // Ids 1 to 4 go bottom, right, top and left; any other id returns null, so callers must
        // check the result.
        switch (playerId) {
            case 1:
                return getBottomPlayer();
            case 2:
                return getRightPlayer();
            case 3:
                return getTopPlayer();
            case 4:
                return getLeftPlayer();
            default:
                return null;
        }
    }

    DeckView getDeck();

    void showToast(String msg);

    /** Whether the screen is started and not behind the keyguard; animations run only then. */
    boolean isShowing();

    Resources getResources();

    void runOnUiThread(Runnable action);

    void finishGame(Player[] winnerPlayers, Player[] loserPlayers);

    void logStartGameToFlurry();

    void logEndGameToFlurry();
}
