/*
 * An immutable result holder: the winning team's colour and whether that team is the user's, both
 * fixed at construction and read back through getters.
 */
package br.com.zenlato.smartTruco.engine.match;

import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;

/**
 * The result of a finished match or round, as the scoreboard shows it: the winner's colour and
 * whether the winner is the user's team.
 */
public class Match {

    private final TeamColor winnerColor;
    private final boolean userTeamWinner;

    public Match(TeamColor winnerColor, boolean userTeamWinner) {
        this.winnerColor = winnerColor;
        this.userTeamWinner = userTeamWinner;
    }

    public TeamColor getWinnerColor() {
        return winnerColor;
    }

    public boolean isUserTeamWinner() {
        return userTeamWinner;
    }
}
