/*
 * Adds nothing to GameController; the game settings and executor are handed straight to it, so all
 * offline play runs there.
 */
package br.com.zenlato.smartTruco.logic.offline;

import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;

import java.util.concurrent.ExecutorService;

/**
 * Presenter of the offline game: the user against the engine's bots, on this device only.
 */
public class OfflineMatchPresenter extends GameController {

    public OfflineMatchPresenter(GameConfig settings, ExecutorService executor) {
        super(settings, executor);
    }
}
