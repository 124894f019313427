/*
 * Answers the screen's widgets about the running game by asking the GameController it wraps for
 * the current seat. It also hands out one Logger that writes game events to the Android debug log
 * under the tag GameCore.
 */
package br.com.zenlato.smartTruco.game.controller;

import android.util.Log;

import br.com.zenlato.smartTruco.engine.players.Player;

/**
 * The game as the screen's widgets ask about it: whose turn it is and the game's log.
 */
public class GameCore {

    private static final String TAG = "GameCore";

    private final GameController controller;
    /**
     * Created with this object and returned by every getLogger call.
     */
    private final Logger logger = new Logger();

    /**
     * Package-private, so instances are only created from within the controller package.
     */
    GameCore(GameController controller) {
        this.controller = controller;
    }

    /**
     * The seat whose turn it is, or null between turns.
     */
    public Player getCurrentPlayer() {
        return controller.getCurrentSeat();
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Writes the game's events to the debug log.
     */
    public static class Logger {
        public void log(String message) {
            Log.d(TAG, message);
        }
    }
}
