/*
 * Interface for a mão de onze overlay: respond passes the user's answer on, and hide closes the
 * overlay.
 */
package br.com.zenlato.smartTruco.controller.game;

import br.com.zenlato.smarttruco.gamecore.enums.MaoDeOnzeResponse;

/**
 * Takes the user's answer to a mão de onze and closes its overlay.
 */
public interface MaoDeOnzeController {
    void respond(MaoDeOnzeResponse response);

    void hide();
}
