/*
 * Match counts for a game, each paired with its integer value.
 */
package br.com.zenlato.smartTruco.enums;

public enum NumberOfMatches{
	NONE(0),
	ONE(1),
	THREE(3),
	FIVE(5);
	
	private int number;

	private NumberOfMatches(int value) {
		number = value;
	}
	
	public int intValue(){
		return number;
	}
}
