/*
 * Specializes the base animation controller for Bluetooth matches. For the "mão de onze" show and
 * hide animations it picks the player-decision or the AI-decision variant by checking which team
 * player slot 0 belongs to and whether that team's score is 11. It also vibrates when a turn
 * animation starts, and it lets callers set the waiting-room name views.
 */
package br.com.zenlato.smartTruco.animation;

import android.content.Context;
import android.view.animation.Animation;

import br.com.zenlato.smartTruco.core.ai.BluetoothAIGameController;
import br.com.zenlato.smartTruco.ui.view.JunegullTextView;

public class BluetoothAnimationController extends AnimationController implements Animation.AnimationListener
{

    /**
     * Adds no state of its own; all sizes, the context and the Bluetooth game controller are
     * handed to the base class.
     */
    public BluetoothAnimationController( int screenWidth, int screenHeight, int screenDensity, Context contextToSet,
            BluetoothAIGameController aiGameController )
    {
        super( screenWidth, screenHeight, screenDensity, contextToSet, aiGameController );
    }

    @Override
    public void animateHideMaoOnze()
    {
        // verify whether the local player's team is the one in the "mão de onze"
        boolean yellowTeam = false;

        if ( mController.getPlayers()[0].getTeam() == 1 )
        {
            yellowTeam = true;
        }

        if ( ( yellowTeam && mController.getScore().getFirstPlayingRoundsScore() == 11 )
                || ( !yellowTeam && mController.getScore().getSecondPlayingRoundsScore() == 11 ) )
        {
            animateHideMaoOnzePlayerDecision();
        }
        else
        {
            animateHideMaoOnzeAIDecision();
        }
    }

    @Override
    public void animateShowMaoOnze()
    {
        // verify whether the local player's team is the one in the "mão de onze"
        boolean yellowTeam = false;

        if ( mController.getPlayers()[0].getTeam() == 1 )
        {
            yellowTeam = true;
        }

        // Same test as in animateHideMaoOnze. The two must stay in step so that the hide call
        // removes the same decision animation that the show call displayed.
        if ( ( yellowTeam && mController.getScore().getFirstPlayingRoundsScore() == 11 )
                || ( !yellowTeam && mController.getScore().getSecondPlayingRoundsScore() == 11 ) )
        {
            animateShowMaoOnzePlayerDecision();
        }
        else
        {
            animateShowMaoOnzeAIDecision();
        }
    }

    @Override
    public void onAnimationStart( Animation animation )
    {
        // Vibrates only when the turn flag is set, so other animations reporting to this listener
        // start silently.
        if ( m_animateSetPlayerTurn )
        {
            // Vibrate when animate turn to player
            mController.getVibrateManager().playerTurn();
        }
    }

    /**
     * @param waiting_Players_Two_Name_TextView
     *            the waiting_Players_Two_Name_TextView to set
     */
    public void setWaiting_Players_Two_Name_TextView( JunegullTextView waiting_Players_Two_Name_TextView )
    {
        // Each of these setters only stores the view in a field inherited from the base class.
        m_waiting_Players_Two_Name_TextView = waiting_Players_Two_Name_TextView;
    }

    /**
     * @param waiting_Players_Three_Name_TextView
     *            the waiting_Players_Three_Name_TextView to set
     */
    public void setWaiting_Players_Three_Name_TextView( JunegullTextView waiting_Players_Three_Name_TextView )
    {
        m_waiting_Players_Three_Name_TextView = waiting_Players_Three_Name_TextView;
    }

    /**
     * @param waiting_Players_Four_Name_TextView
     *            the waiting_Players_Four_Name_TextView to set
     */
    public void setWaiting_Players_Four_Name_TextView( JunegullTextView waiting_Players_Four_Name_TextView )
    {
        m_waiting_Players_Four_Name_TextView = waiting_Players_Four_Name_TextView;
    }

}
