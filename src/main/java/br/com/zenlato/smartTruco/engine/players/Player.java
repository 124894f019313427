/*
 * Ties one seat's engine-side Hand to the PlayerProfile shown for it and the PlayerFragment that
 * draws it. It also holds the team's display name and the friendship state, which starts as
 * NOT_AVAILABLE until someone sets it.
 */
package br.com.zenlato.smartTruco.engine.players;

import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.roomaction.FriendshipState;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayerFragment;

/**
 * A seat of the game screen: its hand, the profile shown for it and the fragment that draws it.
 */
public class Player {

    /**
     * Fixed for the life of the seat; only the fragment and the friendship state change.
     */
    private final Hand hand;
    private final PlayerProfile profile;
    private final String teamName;
    private PlayerFragment playerFragment;
    private FriendshipState friendshipState = FriendshipState.NOT_AVAILABLE;

    public Player(Hand hand, PlayerProfile profile, String teamName) {
        this.hand = hand;
        this.profile = profile;
        this.teamName = teamName;
    }

    public Hand getHand() {
        return hand;
    }

    public PlayerProfile getProfile() {
        return profile;
    }

    public String getName() {
        return profile.getName();
    }

    /**
     * Bot and guest names carry a suffix after an underscore ("Ana_42"); only the part before it
     * is shown.
     */
    public String getDisplayName() {
        // A name with no underscore comes back whole, and only the text before the first
        // underscore is kept, so "Ana_42_b" shows "Ana".
        return getName().split("_")[0];
    }

    public String getTeamName() {
        return teamName;
    }

    public FriendshipState getFriendshipState() {
        return friendshipState;
    }

    public void setFriendshipState(FriendshipState friendshipState) {
        this.friendshipState = friendshipState;
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * Binds this seat to the fragment that shows it (the table rotates seats between rounds).
     */
    public void setPlayerFragment(PlayerFragment playerFragment) {
        // The link goes both ways, and the fragment is given this player at once, so the argument
        // must be non-null. A fragment that the seat leaves keeps whatever player it was last
        // given.
        this.playerFragment = playerFragment;
        playerFragment.setPlayer(this);
    }
}
