/*
 * Tracks two separate groups of counters, first and second, each with a playing-rounds score and a
 * sets score. Counters grow by addition through the increase methods or are overwritten through
 * the setters. The constructor and resetAll set all four to zero.
 */
package br.com.zenlato.smartTruco.model;

/**
 * Model class that hold all players score information
 *
 */
public class Score {
	
	private int m_FirstPlayingRoundsScore;
	private int m_FirstSets;
	
	private int m_SecondPlayingRoundsScore;
	private int m_SecondSets;
	
	
	public Score() {
		resetAll();
	}
	
	//Getters
	public int getFirstPlayingRoundsScore() {
		return m_FirstPlayingRoundsScore;
	}

	public int getFirstSetsScore() {
		return m_FirstSets;
	}

	public int getSecondPlayingRoundsScore() {
		return m_SecondPlayingRoundsScore;
	}

	public int getSecondSetsScore() {
		return m_SecondSets;
	}
	
	//Increasers
	public void increaseFirstPlayingRoundsScore(int numberOfPoints) {
		// Nothing is checked, so a negative numberOfPoints lowers the score, and a sum past
		// Integer.MAX_VALUE wraps around to a negative number.
		m_FirstPlayingRoundsScore += numberOfPoints;
	}

	public void increaseFirstSetsScore(int numberOfPoints) {
		m_FirstSets += numberOfPoints;
	}

	public void increaseSecondPlayingRoundsScore(int numberOfPoints) {
		m_SecondPlayingRoundsScore += numberOfPoints;
	}

	public void increaseSecondSetsScore(int numberOfPoints) {
		m_SecondSets += numberOfPoints;
	}
	
	
	/**
	 * Clears the sets counters as well as the round scores, so after this call both groups read as
	 * a new score.
	 */
	public void resetAll(){
		m_FirstSets = 0;
		m_FirstPlayingRoundsScore = 0;
		
		m_SecondSets = 0;
		m_SecondPlayingRoundsScore = 0;
	}

	public void setFirstPlayingRoundsScore(int totalPoints) {
		this.m_FirstPlayingRoundsScore = totalPoints;
	}


	public void setFirstSetsScore(int totalPoints) {
		this.m_FirstSets = totalPoints;
	}


	public void setSecondPlayingRoundsScore(int totalPoints) {
		this.m_SecondPlayingRoundsScore = totalPoints;
	}


	public void setSecondSetsScore(int totalPoints) {
		this.m_SecondSets = totalPoints;		
	}
}
