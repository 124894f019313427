/*
 * Player counts for a game, each paired with its integer value.
 */
package br.com.zenlato.smartTruco.enums;

public enum NumberOfPlayers {
	NONE(0),
	TWO(2),
	FOUR(4);
	
	private int number;

	private NumberOfPlayers(int value) {
		number = value;
	}
	
	public int intValue(){
		return number;
	}
}
