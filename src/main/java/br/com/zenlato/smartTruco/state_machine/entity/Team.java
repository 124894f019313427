package br.com.zenlato.smartTruco.state_machine.entity;

import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.statemachine.core.Telegram;
import br.com.zenlato.statemachine.entity.BaseEntity;

import java.util.List;

public class Team extends BaseEntity {

    private Player[] mPlayers;
    private int mScores;

    private boolean mTeamAskedForTruco;

    /**
     * @param players - A list of players in the same order that they shall be
     *                organized in layout
     */
    public Team(final int id, List<PlayerProfile> players, int myPlayerPosition) {
        super(id);
        // Holds one Player per profile, in the same order as the given list.
        mPlayers = new Player[players.size()];
        for (int i = 0; i < players.size(); i++) {
            PlayerProfile playerProfile = players.get(i);
            int playerPosition;

            // YELLOW_TEAM takes the even seat positions (0, 2, ...), any other team id takes the odd
            // ones.
            if (id == TypeOfEntity.YELLOW_TEAM) {
                playerPosition = i * 2;
            } else {
                playerPosition = i * 2 + 1;
            }

            // Player ids are relative to the local player's position
            int numberOfPlayers = players.size() * 2;
            int playerId;
            if (numberOfPlayers == 2) {
                // In a two-seat game the relative seat is doubled, so ids come out as 1 or 3; with
                // myPlayerPosition 1, seat 0 gives 1 and seat 1 gives 3.
                playerId = (playerPosition - ((myPlayerPosition - 1)) + numberOfPlayers) % numberOfPlayers * 2 + 1;
            } else {
                // Ids rotate so the local seat (myPlayerPosition - 1) becomes id 1; with 4 seats
                // and myPlayerPosition 2, seat 1 gives 1, seat 2 gives 2 and seat 0 gives 4.
                playerId = (playerPosition - ((myPlayerPosition - 1)) + numberOfPlayers) % numberOfPlayers + 1;
            }

            if (playerProfile.isBot()) {
                mPlayers[i] = new BotPlayer(playerId, this, playerProfile);
            } else {
                mPlayers[i] = new Player(playerId, this, playerProfile);
            }
        }
    }

    public Player[] getPlayers() {
        return mPlayers;
    }

    /**
     * @return the player whose id is the same as given.
     * Returns null if no player with the given id is found.
     */
    public Player getPlayerById(int id) {
        Player playerFound = null;
        for (Player player : mPlayers) {
            if (player.getEntityId() == id) {
                playerFound = player;
                break;
            }
        }

        return playerFound;
    }

    /**
     * @return the player that is the partner of the myPlayer parameter.
     */
    public Player getMyPartner(Player myPlayer) {
        // A one-player team has no partner, so null is returned. In a team of three the partner
        // is the next teammate, the last one's is the first.
        if ((mPlayers != null) && (mPlayers.length != 1)) {
            for (int i = 0; i < mPlayers.length; i++) {
                if (mPlayers[i].getEntityId() == myPlayer.getEntityId()) {
                    return mPlayers[(i + 1) % mPlayers.length];
                }
            }
        }
        return null;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        return false;
    }

    /**
     * Sets score and changes the UI
     */
    public void setScores(final int scores) {
        mScores = scores;
        // Scores are capped at 12 before both the stored value and the scoreboard are updated.
        if (mScores > 12) {
            mScores = 12;
        }
        Game.getInstance().getScene().getScoreboard().setTeamScore(getEntityId(), mScores);
    }

    public int getScores() {
        return mScores;
    }

    public void setTeamAskedForTruco(boolean teamCallTruco) {
        this.mTeamAskedForTruco = teamCallTruco;
    }

    public boolean isAskedForTruco() {
        return mTeamAskedForTruco;
    }
}
