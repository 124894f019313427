/*
 * Single-player Game whose private constructor leaves instantiate as the only way in; instantiate
 * calls destroyInstance on any existing sInstance before replacing it.
 */
package br.com.zenlato.smartTruco.state_machine.entity;

import br.com.zenlato.smartTruco.model.GameSettings;

public class SinglePlayerGame extends Game {
	
	private SinglePlayerGame(GameSettings gameSettings) {
		super(gameSettings);
	}
	
	public static void instantiate(GameSettings gameSettings) {
        if (sInstance != null) {
        	destroyInstance();
        }
		sInstance = new SinglePlayerGame(gameSettings);
	}

}
