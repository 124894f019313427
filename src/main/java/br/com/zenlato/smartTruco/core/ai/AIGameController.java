/*
 * Base class for the game controllers: it holds the state a match shares (card deck, score, the
 * four seat controllers and the player array, Android context, vibrate manager, end-of-game flag)
 * and turns game events into Android Messages for the screen handler. Every ui* method obtains a
 * Message from mGameScreenHandler, sets `what` to the ordinal of an
 * AbstractGameScreenHandler.TypeOfMessage, packs any payload into arg1, arg2, obj or a Bundle, and
 * queues it with sendMessage. The handler then applies the change on its own thread, in the order
 * the messages were sent. A subclass must assign mGameScreenHandler before any ui* method runs,
 * because none of them checks it for null; the subclass also supplies the game loop through the
 * abstract methods at the end.
 */
package br.com.zenlato.smartTruco.core.ai;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationController;
import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.core.bluetooth.local.serializable.GameStartInfo;
import br.com.zenlato.smartTruco.core.handlers.AbstractGameScreenHandler;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.Score;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;

/**
 * @brief An abstract class that specifies what capabilities a generic game
 *        controller should have.
 * 
 */
public abstract class AIGameController
{

    /**
     * Codes for a mao de onze decision; uiSetAIAdversaryMaoOnzeMessage sends one of them unchanged
     * in arg1 for the handler to read back.
     */
    public static final int MAO_ONZE_NOT_DECIDED = 0;
    public static final int MAO_ONZE_ACCEPT = 1;
    public static final int MAO_ONZE_FLEE = 2;
    /**
     * Returned by both getAnimationController and getAnimController; nothing in this class assigns
     * it, so it stays null until a subclass sets it.
     */
    protected AnimationController mAnimController;
    protected Context m_context;
    
    /**
     * Receives every message built by the ui* methods; a null value makes any of them throw
     * NullPointerException.
     */
    protected AbstractGameScreenHandler mGameScreenHandler;
    protected CardDeck m_cardDeck;

    /**
     * Seats are numbered around the table, so partners sit two apart and a seat counts as its own
     * teammate. For example, 0 and 2 give |2-0| = 2, which is true; 3 and 1 also give 2, which is
     * true; 1 and 2 give 1, which is false. The bytes widen to int before the subtraction, so it
     * cannot overflow. The test only fits seats 0 to 3: 4 and 2 would also return true.
     */
    public static boolean checkIfPlayersAreOnTheSameTeam(byte player1,
            byte player2)
    {

        return ((player1 == player2) || ((Math.abs(player2 - player1)) == 2));

    }

    public enum TableRotation
    {
        CLOCKWISE, COUNTERCLOCKWISE
    }

    /**
     * An enum to define the types of games. It can be 2 or 4 players.
     * 
     */
    public enum NumberOfPlayersAllowed
    {
        /**
         * Each constant carries a lowercase name, returned by toString, and the seat count,
         * returned by toInt; for example FOUR.toInt() is 4 and FOUR.toString() is "four".
         */
        TWO("two", 2), FOUR("four", 4);
        // private so the enum cannot be declared elsewhere
        private final String m_name;
        private final int m_number;

        private NumberOfPlayersAllowed(String name, int number)
        {
            m_name = name;
            m_number = number;
        }

        /**
         * Returns the number of players.
         */
        public int toInt()
        {
            return m_number;
        }

        /**
         * Returns the name of the enumeration value.
         */
        @Override
        public String toString()
        {
            return m_name;
        }
    }

    /**
     * A per-instance logging tag with package-private access rather than a static constant.
     */
    String TAG = "smartTrucoAndroid";
    
    protected GameStartInfo m_startInfo;
    protected NumberOfPlayersAllowed m_numberOfPlayers;
    protected Score m_score;
    /**
     * Written only through setEndGame and read through isEndGame; this class never changes it on
     * its own.
     */
    protected boolean endGame;
    /**
     * The four seat controllers are set one by one and kept apart from m_players; nothing here
     * keeps them in step with the array.
     */
    protected PlayerController m_leftPlayer;
    protected PlayerController m_rightPlayer;
    protected PlayerController m_upPlayer;
    protected PlayerController m_player;
    protected PlayerController[] m_players;
    protected VibrateManager m_vibrateManager;

    /**
     * @return the animController
     */
    public AnimationController getAnimationController()
    {
        return mAnimController;
    }

    /**
     * Returns the animation controller
     * 
     * @return Animation Controller
     */
    public AnimationController getAnimController()
    {
        // Returns the same field as getAnimationController, so either getter can be used.
        return mAnimController;
    }

    public CardDeck getCardDeck()
    {
        return m_cardDeck;
    }

    /**
     * Sets the context.
     * 
     * @param context
     */
    public void setContext(Context context)
    {
        this.m_context = context;
    }

    /**
     * @return the context
     */
    public Context getContext()
    {
        return m_context;
    }

    /**
     * @return number of players
     */
    public NumberOfPlayersAllowed getNumberOfPlayers()
    {
        return m_numberOfPlayers;
    }

    /**
     * @return the score
     */
    public Score getScore()
    {
        return m_score;
    }

    /**
     * @return the m_vibrateManager
     */
    public VibrateManager getVibrateManager()
    {
        return m_vibrateManager;
    }

    /**
     * Checks if it's the end of the game.
     * 
     * @return endGame
     */
    public boolean isEndGame()
    {
        return endGame;
    }

    /**
     * Sets the end game boolean.
     * 
     * @param gameEnd
     */
    public void setEndGame(boolean gameEnd)
    {
        endGame = gameEnd;
    }

    /**
     * Sets the m_leftPlayer attribute.
     * 
     * @param player
     */
    public void setLeftPlayer(PlayerController player)
    {
        this.m_leftPlayer = player;
    }

    /**
     * Sets Text View for the left player.
     * 
     * @param leftPlayerName
     */
    public void setLeftPlayerName(TextView leftPlayerName)
    {

    }

    /**
     * Sets the player controller for the player position.
     * 
     * @param player
     */
    public void setPlayer(PlayerController player)
    {
        this.m_player = player;
    }

    /**
     * Sets the text view for the player.
     * 
     * @param playerName
     */
    public void setPlayerName(TextView playerName)
    {

    }

    /**
     * Sets all the players for the game.
     * 
     * @param players
     */
    public void setPlayers(PlayerController[] players)
    {
        this.m_players = players;
    }

    /**
     * Sets the player controller for the up position.
     * 
     * @param player
     */
    public void setUpPlayer(PlayerController player)
    {
        this.m_upPlayer = player;
    }

    /**
     * Sets a text view for the up player.
     * 
     * @param upPlayerName
     */
    public void setUpPlayerName(TextView upPlayerName)
    {

    }

    /**
     * Sets a CardView for the vira card.
     * 
     * @param viraCardView
     */
    public void setViraCard(CardView viraCardView)
    {

    }

    public PlayerController[] getPlayers()
    {
        return m_players;
    }

    public void setRightPlayer(PlayerController player)
    {
        this.m_rightPlayer = player;
    }

    /**
     * Sets Text View for the right player.
     * 
     * @param rightPlayerName
     */
    public void setRightPlayerName(TextView rightPlayerName)
    {

    }

    /**
     * Prepare the options menu. This will cause an event on the game screen
     * handler to enable and disable actions for the options menu. If the player
     * can do an action, it should be enabled, otherwise it shouldn't be.
     */
    public void uiPrepareOptionsMenu()
    {
        // Carries no payload; the handler decides what to enable from the game state it can reach
        // itself.
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.PREPARE_OPTIONS_MENU
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * Sends two separate messages, left first and then right, so the handler sees the left score
     * change before the right one.
     */
    public void uiSetBothRoundScores(int leftTeamScore, int rightTeamScore)
    {
        uiSetLeftRoundScore(leftTeamScore);
        uiSetRightRoundScore(rightTeamScore);
    }

    public void uiSetBothScores(int leftScore, int rightScore)
    {
        uiSetLeftScore(leftScore);
        uiSetRightScore(rightScore);
    }

    /**
     * msg.obj holds a reference to the caller's StringBuilder rather than its text, so any change
     * to the builder before the handler runs shows up in the toast.
     */
    public void uiMakeToast(StringBuilder sbText, int duration)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.TOAST
                        .ordinal());
        msg.obj = sbText;
        msg.arg1 = duration;

        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * The message text depends on the seat index. Seats 0 and 2 form one team under
     * checkIfPlayersAreOnTheSameTeam and get win_hand, while seats 1 and 3 get lose_hand. The
     * value 29 gets round_draw. Any other value leaves msg.obj unset. The raw winner still goes in
     * arg1, and "Team" set to false tells the handler this toast came from this method rather than
     * uiMakeToastTeam.
     */
    public void uiMakeToast(int winner)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.TOAST
                        .ordinal());
        switch (winner) {
        case 0:
        case 2:
            msg.obj = getContext().getString(R.string.win_hand);
            break;

        case 1:
        case 3:
            msg.obj = getContext().getString(R.string.lose_hand);
            break;

        case 29:
            msg.obj = getContext().getString(R.string.round_draw);
            break;

        default:
            break;
        }
        msg.arg1 = winner;
        Bundle b = new Bundle();
        b.putBoolean("Team", false);
        msg.setData(b);
        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * The caller supplies the text, and "Team" set to true lets the handler tell this toast apart
     * from the seat-based one, which sets it to false.
     */
    public void uiMakeToastTeam(String text, int winner)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.TOAST
                        .ordinal());
        msg.obj = text;
        msg.arg1 = winner;
        Bundle b = new Bundle();
        b.putBoolean("Team", true);
        msg.setData(b);

        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * Passes the player array itself, not a copy, so the handler reads whatever the controllers
     * hold when it runs.
     */
    public void uiMaoOnzeSetCards(PlayerController[] players)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.MAO_DE_ONZE_SET_CARDS
                        .ordinal());
        msg.obj = players;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiMaoOnzeSetViraCard(Card viraCard)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.MAO_DE_ONZE_SET_VIRA_CARD
                        .ordinal());
        msg.obj = viraCard;
        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * arg1 is the seat and arg2 the index of the played card, the same pair that uiPlayerSetCard,
     * uiPlayerSetHidden and uiPlayerSetVisibility use.
     */
    public void uiPlayerBringToFront(int player, int playedCard)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.BRING_TO_FRONT
                        .ordinal());
        msg.arg1 = player;
        msg.arg2 = playedCard;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiPlayerSetCard(int player, int playedCard, Card card)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_CARD
                        .ordinal());
        msg.arg1 = player;
        msg.arg2 = playedCard;
        msg.obj = card;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiPlayerSetHidden(int player, int playedCard, boolean hidden)
    {
        // The boolean is autoboxed into msg.obj as a Boolean, so the handler must cast obj back to
        // Boolean.
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.HIDE_CARD
                        .ordinal());
        msg.arg1 = player;
        msg.arg2 = playedCard;
        msg.obj = hidden;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiPlayerSetVisibility(int player, int playedCard,
            int visibility)
    {
        // The visibility int is autoboxed into msg.obj as an Integer rather than sent in an arg
        // field, so the handler must cast obj back to Integer.
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.CARDVIEW_VISIBLE
                        .ordinal());
        msg.arg1 = player;
        msg.arg2 = playedCard;
        msg.obj = visibility;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiSetAIAdversaryMaoOnzeMessage(int maoOnzeDecision)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.MAO_DE_ONZE_MESSAGE
                        .ordinal());
        msg.arg1 = maoOnzeDecision;
        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * Takes the same kind of int as uiSetAIPlayerTrucoMessage; only the message type differs,
     * SET_TRUCO_ADVERSARY_MESSAGE here and SET_TRUCO_PARTNER_MESSAGE there.
     */
    public void uiSetAIAdversaryTrucoMessage(int aiTrucoMessage)
    {

        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_TRUCO_ADVERSARY_MESSAGE
                        .ordinal());
        msg.arg1 = aiTrucoMessage;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiSetAIPlayerTrucoMessage(int aiTrucoMessage)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_TRUCO_PARTNER_MESSAGE
                        .ordinal());
        msg.arg1 = aiTrucoMessage;
        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * Sends a message to the Handler to show an end game dialog with options
     * for to play/exit the game.
     * 
     * @param youWin
     */
    public void uiSetGameEnd(boolean youWin)
    {
        // The outcome is carried only by the choice between SET_YOU_WIN and SET_YOU_LOSE; the
        // message holds no other payload.
        Message msg = null;
        if (youWin) {
            msg = mGameScreenHandler
                    .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_YOU_WIN
                            .ordinal());
        } else {
            msg = mGameScreenHandler
                    .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_YOU_LOSE
                            .ordinal());
        }
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiSetLeftRoundScore(int leftTeamScore)
    {
        uiSetScore(
                AbstractGameScreenHandler.TypeOfMessage.SET_LEFT_ROUND_SCORE,
                leftTeamScore);
    }

    /**
     * Set the match score
     * 
     * @param team
     * @param set
     */
    public void uiSetMatchScore(int team, int set)
    {
        // Unlike the round and game scores, the team goes in arg1 and the set number in arg2, in
        // one message.
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_MATCH_SCORE
                        .ordinal());
        msg.arg1 = team;
        msg.arg2 = set;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiSetRightRoundScore(int rightTeamScore)
    {
        uiSetScore(
                AbstractGameScreenHandler.TypeOfMessage.SET_RIGHT_ROUND_SCORE,
                rightTeamScore);
    }

    /**
     * The path shared by the four left and right score setters: the TypeOfMessage passed in
     * selects which score the handler updates, and the value travels in arg1.
     */
    public void uiSetScore(AbstractGameScreenHandler.TypeOfMessage scoreToUpdate,
            int score)
    {
        Message msg_score = mGameScreenHandler.obtainMessage(scoreToUpdate
                .ordinal());
        msg_score.arg1 = score;
        mGameScreenHandler.sendMessage(msg_score);

    }

    /**
     * Tells the game screen handler to reset all cards of a game and set it for
     * a given the number of players.
     * 
     * @param topPlayerOffset
     */
    public void uiSetScreenForNumberOfPlayers(byte topPlayerOffset)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_SCREEN_FOR_NUMBER_OF_PLAYERS
                        .ordinal());
        // The byte offset widens to int in arg1; the handler resets the cards and lays out the
        // table from it.
        msg.arg1 = topPlayerOffset;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiSetTurnIndicator(int turn)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_TURN_INDICATOR
                        .ordinal());
        msg.arg1 = turn;
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiSetLeftScore(int leftTeamScore)
    {
        uiSetScore(AbstractGameScreenHandler.TypeOfMessage.SET_LEFT_SCORE,
                leftTeamScore);
    }

    public void uiSetRightScore(int rightTeamScore)
    {
        uiSetScore(AbstractGameScreenHandler.TypeOfMessage.SET_RIGHT_SCORE,
                rightTeamScore);
    }

    // ANIMATION FUNCTIONS
    public void uiAnimDistributeCards(int roundTurn)
    {
        // Sends ANIM_START_PLAYING_ROUND with the round's turn in arg1; the handler plays the deal
        // animation from that message.
        Message msgDist = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_START_PLAYING_ROUND
                        .ordinal());
        msgDist.arg1 = roundTurn;
        mGameScreenHandler.sendMessage(msgDist);

    }

    /**
     * This method and the animation calls after it send only a message type, with no arguments.
     * Because they share one handler queue, their animations start in the order they are called.
     */
    public void uiAnimEndGameRound()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_END_GAME_ROUND
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);

    }

    public void uiAnimEndPlayingRound()
    {
        Message msgEndPlayingRound = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_END_PLAYING_ROUND
                        .ordinal());
        mGameScreenHandler.sendMessage(msgEndPlayingRound);
    }

    public void uiAnimHideMaoOnze()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.MAO_DE_ONZE_HIDE
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiAnimHideTrucoDialog()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_HIDE_TRUCO_DIALOG
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiAnimHideTrucoFromPlayerDialog()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_HIDE_TRUCO_FROM_PLAYER_DIALOG
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiAnimSetPlayerTurn()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_SET_PLAYER_TURN
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiAnimSetPlayerTurnReturn()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_SET_PLAYER_TURN_RETURN
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiAnimShowMaoOnze()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.MAO_DE_ONZE_SHOW
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiAnimShowTrucoDialog()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_SHOW_TRUCO_DIALOG
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    public void uiAnimShowTrucoFromPlayerDialog()
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.ANIM_SHOW_TRUCO_FROM_PLAYER_DIALOG
                        .ordinal());
        mGameScreenHandler.sendMessage(msg);
    }

    /**
     * Sets the vira through a Card in msg.obj and the SET_VIRA message.
     */
    public void uiSetViraCard(Card card)
    {
        Message msg = mGameScreenHandler
                .obtainMessage(AbstractGameScreenHandler.TypeOfMessage.SET_VIRA
                        .ordinal());
        msg.obj = card;
        mGameScreenHandler.sendMessage(msg);
    }

    public GameStartInfo getStartInfo()
    {
        return m_startInfo;
    }

    /**
     * A subclass returns the handler that the ui* methods send to, which is normally the one it
     * stored in mGameScreenHandler.
     */
    public abstract AbstractGameScreenHandler getGameScreenHandler();

    public abstract void playGame();

    /**
     * @param topPlayerOffset
     */
    public abstract Card setScreenForNumberOfPlayers(byte topPlayerOffset,
            Card refreshCard);

    /**
     * Starts a new game
     * 
     * @param numPlayer
     */
    public abstract void startNewGame(NumberOfPlayersAllowed numPlayer);

}
