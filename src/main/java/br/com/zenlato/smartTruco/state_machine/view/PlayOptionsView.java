/*
 * Enables the menu from the round value and three hand flags, or disables it all.
 */
package br.com.zenlato.smartTruco.state_machine.view;

/**
 * The local player's in-turn menu: truco and fold.
 */
public interface PlayOptionsView {

    void enableMenuButtons(int roundValue, boolean isAskedForTruco, boolean isMaoDeOnze,
                           boolean isMaoDeFerro);

    void disableMenuButtons();
}
