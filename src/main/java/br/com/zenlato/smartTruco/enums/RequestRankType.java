package br.com.zenlato.smartTruco.enums;

/**
 * This enum defines the ranks that may be queried: PUBLIC (all players) and SOCIAL
 * (the user's friends).
 */
public enum RequestRankType {
	PUBLIC (0),			/** General Rank with all players **/
	SOCIAL (1);			/** Social rank with the user's friends **/
	
	private int mValue;
	/**
	 * The value is the numeric code of the rank type, 0 for public and 1 for social.
	 */
	private RequestRankType(int value) {
		this.mValue = value;
	}
	
	public int getValue(){
		return this.mValue;
	}
}
