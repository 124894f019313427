package br.com.zenlato.smartTruco.ui.activities.singleplayer;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.SinglePlayerGame;
import br.com.zenlato.smartTruco.ui.activities.GameplayActivity;

import java.util.HashMap;
import java.util.Map;

public class SinglePlayerGameplayActivity extends GameplayActivity {

    private SinglePlayerGame mSinglePlayerGame;

    @Override
    protected void setGame() {
        super.setGame();
        // The cast assumes the shared Game instance is a SinglePlayerGame whenever this activity
        // runs; super.setGame() goes first so the base class sets up its own state before this
        // narrower reference is taken.
        mSinglePlayerGame = (SinglePlayerGame) Game.getInstance();
    }

    /**
     * Sends the player count, the best-of value and a combined "players/best_of" key, for example
     * "4/3", so one event can be grouped by both settings together.
     */
    @Override
    public void logStartGameToFlurry() {
        int numberOfPlayers = mSinglePlayerGame.getGameSettings().getNumberOfPlayers();
        int numberOfMatches = mSinglePlayerGame.getGameSettings().getNumberOfMatches();
        Map<String, String> messageParams = new HashMap<>();
        messageParams.put("players", String.valueOf(numberOfPlayers));
        messageParams.put("best_of", String.valueOf(numberOfMatches));
        messageParams.put("players/best_of", String.valueOf(numberOfPlayers) + "/"
                + String.valueOf(numberOfMatches));

        MainApplication.sendEventToFlurry(this, "single_player_match_start", messageParams);
    }

    /**
     * Same parameters as the start event but under a different event name, so starts and ends can
     * be compared per configuration.
     */
    @Override
    public void logEndGameToFlurry() {
        int numberOfPlayers = mSinglePlayerGame.getGameSettings().getNumberOfPlayers();
        int numberOfMatches = mSinglePlayerGame.getGameSettings().getNumberOfMatches();
        Map<String, String> messageParams = new HashMap<>();
        messageParams.put("players", String.valueOf(numberOfPlayers));
        messageParams.put("best_of", String.valueOf(numberOfMatches));
        messageParams.put("players/best_of", String.valueOf(numberOfPlayers) + "/"
                + String.valueOf(numberOfMatches));

        MainApplication.sendEventToFlurry(this, "single_player_match_end", messageParams);
    }
}
