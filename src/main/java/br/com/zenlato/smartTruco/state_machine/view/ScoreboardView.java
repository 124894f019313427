/*
 * Scoreboard contract: team scores, round and match colours, and the hand value. The two resets
 * clear the colours before new ones are painted.
 */
package br.com.zenlato.smartTruco.state_machine.view;

/**
 * Team scores, the rounds of the hand and the matches of the game. Team ids are 5 (yellow) and
 * 6 (red); rounds and matches count from 1.
 */
public interface ScoreboardView {

    void setTeamScore(int teamId, int score);

    void resetTeamsRoundsColor();

    void setTeamRoundColor(int teamId, int round);

    void resetMatchesColor();

    void setMatchColor(int matchNumber, int winnerTeamId);

    /**
     * What the hand being played is worth, after each accepted raise.
     */
    void setHandValue(int value);
}
