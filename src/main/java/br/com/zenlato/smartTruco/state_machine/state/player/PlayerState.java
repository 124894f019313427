/*
 * Base for the player states, keeping a typed Player reference that follows the owner whenever
 * setOwner reassigns it.
 */
package br.com.zenlato.smartTruco.state_machine.state.player;

import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.statemachine.core.State;

public abstract class PlayerState extends State<Player> {
    protected Player mPlayer;

    public PlayerState(Player player) {
        super(player);
        mPlayer = player;
    }

    @Override
    public void setOwner(Player owner) {
        super.setOwner(owner);
        // Kept in step with the base owner, so subclass code never acts on a replaced player.
        mPlayer = owner;
    }
}
