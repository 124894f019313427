/*
 * Holds one player's state: name, team, four card-view slots, online score, match score, ranking
 * and photo, plus shared constants for hand strength, truco answers and card-strength thresholds.
 * The card views live in one array indexed by the FIRST, SECOND, THIRD and TABLE constants, which
 * the single-slot accessors read and write directly. Apart from the constructors, the methods are
 * plain getters and setters with no checks.
 */
package br.com.zenlato.smartTruco.core.singleplayer;

import android.graphics.drawable.Drawable;

import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.ui.view.CardView;

/**
 * This is the basic player.
 *
 */
public class PlayerController {

    /**
     * Slots 0 to 2 hold the hand cards and slot 3 the table card. Only the name constructor
     * allocates the array; after the no-argument constructor it stays null until setCardViews, so
     * the single-slot accessors throw NullPointerException before then.
     */
    private CardView[]          m_CardViews;
    public static int FIRST_CARDVIEW = 0, SECOND_CARDVIEW = 1, THIRD_CARDVIEW = 2, TABLE_CARDVIEW = 3;

    protected Card m_cardVira;
    protected PlayerController[] m_players;
    protected AIGameController m_AIGameController;
    protected int  m_cardToPlay = 0;
    protected boolean m_wonFirstRound;
    protected boolean  m_playHidden;
    protected boolean m_Quit;

    protected int m_ArrayPos;
    /**
     * Starts at 0, which matches neither TEAM_YELLOW nor TEAM_RED, until setTeam is called.
     */
    protected int m_team;
    protected String name;

    public final static int TEAM_YELLOW = 1;
    public final static int TEAM_RED = 2;

    protected String mAddress;
    protected int mWhatPlayerAmI;
    protected int mOnlineScore;
    protected int mOnlineMatchScore;
    protected int mRanking;
    protected Drawable mDrawable;

    public PlayerController() {
       // The online score starts at -1 in both constructors, while the match score and ranking
       // keep the default 0.
       mOnlineScore = -1;
    }

    public PlayerController(String name) {
        this.name = name;
        m_CardViews = new CardView[4];
        mOnlineScore = -1;
    }
    
     public void setUserPhoto(Drawable drawable){
    	this.mDrawable = drawable;
    }
    
     public Drawable getUserPhoto(){
    	return this.mDrawable;
    }

    public void setOnlineScore(int mOnlineScore) {
        this.mOnlineScore = mOnlineScore;
    }

    public int getOnlineScore() {
        return this.mOnlineScore;
    }

    public void setOnlineMatchScore(int mOnlineMatchScore) {
       this.mOnlineMatchScore = mOnlineMatchScore;
    }

    public int getOnlineMatchScore() {
       return this.mOnlineMatchScore;
    }
    
    public void setRanking(int mRanking){
    	this.mRanking = mRanking;
    }
    
    public int getRanking() {
    	return this.mRanking;
    }

    /**
     * Returns the array itself, so writes through it change this player's slots.
     */
    public CardView[] getCardViews() {
        return m_CardViews;
    }    

    public CardView getFirstCardView() {
        return m_CardViews[FIRST_CARDVIEW];
    }

    public String getName() {
        return name;
    }

    public CardView getSecondCardView() {
        return m_CardViews[SECOND_CARDVIEW];
    }

    public CardView getTableCardView() {
        return m_CardViews[TABLE_CARDVIEW];
    }

    public CardView getThirdCardView() {
        return m_CardViews[THIRD_CARDVIEW];
    }

    /**
     * Stores the caller's array by reference; getTableCardView needs it to have at least four
     * slots.
     */
    public void setCardViews(CardView[] cardViews) {
        m_CardViews = cardViews;
    }

    public void setFirstCardView(CardView cardView) {
        m_CardViews[FIRST_CARDVIEW] = cardView;
    }

    public void setSecondCardView(CardView cardView) {
        m_CardViews[SECOND_CARDVIEW] = cardView;
    }

    public void setTableCardView(CardView cardView) {
        m_CardViews[TABLE_CARDVIEW] = cardView;
    }

    public void setThirdCardView(CardView cardView) {
        m_CardViews[THIRD_CARDVIEW] = cardView;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getMe() {
        return mWhatPlayerAmI;
    }

    public int getTeam() {
        return m_team;
    }

    public void setTeam(int team) {
        m_team = team;
    }

    public final static int TRUCO_NO_HAND = 0;
    public final static int TRUCO_HAND_VERY_STRONG = 1;
    public final static int TRUCO_HAND_VERY_STRONG_DO_NOT_RAISE = 2;
    public final static int TRUCO_HAND_STRONG = 3;
    public final static int TRUCO_HAND_MEDIUM = 4;
    public final static int TRUCO_HAND_WEAK = 5;

    /**
     * TRUCO_FLEE shares the value 2 with TRUCO_HAND_VERY_STRONG_DO_NOT_RAISE, so codes from the
     * two groups must not be compared with each other.
     */
    public final static int TRUCO_FLEE = 2;
    public final static int TRUCO_RAISE = 1;
    public final static int TRUCO_ACCEPT = 0;
    public final static int TRUCO_WAS_ASKED = 4;
    // Card strength thresholds, stored as CardValue ordinals
    public final static int WEAK_CARDS = Card.CardValue.SEVEN.ordinal();
    public final static int MEDIUM_CARDS = Card.CardValue.ACE.ordinal();
    public final static int HIGH_CARDS = Card.CardValue.THREE.ordinal();
}
