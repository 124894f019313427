/*
 * Pairs a team colour with whether the user's seat belongs to that team. The game screen makes one
 * per seat and compares colours to tell whether two seats share a team.
 */
package br.com.zenlato.smartTruco.engine.players;

import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;

/**
 * A team at the table as the game screen sees it: its colour and whether the user plays in it.
 */
public class Team {

    private final TeamColor color;
    private final boolean localTeam;

    public Team(TeamColor color, boolean localTeam) {
        this.color = color;
        this.localTeam = localTeam;
    }

    public TeamColor getColor() {
        return color;
    }

    public boolean isLocalTeam() {
        return localTeam;
    }
}
