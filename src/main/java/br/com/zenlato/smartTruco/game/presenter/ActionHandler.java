/*
 * One-method callback; the implementer receives a TrucoResponse each time respond is called.
 */
package br.com.zenlato.smartTruco.game.presenter;

import br.com.zenlato.smarttruco.gamecore.enums.TrucoResponse;

/**
 * Takes the user's answer to a truco call.
 */
public interface ActionHandler {
    void respond(TrucoResponse response);
}
