/*
 * Enables the truco answer buttons from the round value and exposes the fold button.
 */
package br.com.zenlato.smartTruco.state_machine.view;

import android.view.View;

/**
 * The local player's answer to a truco: raise, accept or fold.
 */
public interface TrucoOptionsView {

    void enableMenuButtons(int roundValue);

    View getFoldButton();
}
