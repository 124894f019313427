/*
 * Gate between the truco and mão de onze menus and the match presenter. Both respond overloads
 * forward only while the gate is open and the activity is not finishing; hide always reaches the
 * presenter.
 */
package br.com.zenlato.smartTruco.logic.match.control;

import br.com.zenlato.smartTruco.controller.game.MaoDeOnzeController;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.game.presenter.ActionHandler;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeOnzeResponse;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoResponse;

/**
 * Passes the user's answers from the truco and mão de onze menus to the presenter while the
 * screen takes actions; once the game is over (or the screen is leaving) they are dropped.
 */
public class MatchActionController implements ActionHandler, MaoDeOnzeController {

    private final BaseGameActivity activity;
    private final GameController presenter;
    /**
     * Starts open; the screen closes it with setEnabled(false).
     */
    private boolean enabled = true;

    public MatchActionController(BaseGameActivity activity, GameController presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        // Checked on every answer, so a screen that has started finishing drops answers even if
        // enabled was never cleared.
        return enabled && !activity.isFinishing();
    }

    @Override
    public void respond(TrucoResponse response) {
        if (isEnabled()) {
            presenter.respond(response);
        }
    }

    @Override
    public void respond(MaoDeOnzeResponse response) {
        if (isEnabled()) {
            presenter.respond(response);
        }
    }

    @Override
    public void hide() {
        // Not gated: a hide request reaches the presenter even after the game is over.
        presenter.hide();
    }
}
