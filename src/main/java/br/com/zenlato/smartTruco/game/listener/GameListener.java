/*
 * Callback raised after a game view rebuilds its layout.
 */
package br.com.zenlato.smartTruco.game.listener;

/**
 * Told when a game view rebuilt its layout, so the game state is shown on it again.
 */
public interface GameListener {
    void onViewRecreated();
}
