/*
 * Runs a single-player truco table where the human plays against AI opponents, either one versus
 * one or two versus two. onCreate reads the player and match counts from the launching intent into
 * SharedTypes, obtains the SinglePlayerAIGameController with its screen handler and animation
 * controller, looks up every view and hands those views to both, then starts the game loop on a
 * background thread. The UI and that thread talk only through atomic flags in SharedTypes: click
 * handlers set values such as allowPlayerMove, playerHasPlayed and playerTrucoDecision that the
 * loop reads, and lifecycle callbacks set pauseThread and stopThread. An optional tutorial moves
 * through six stage flags, and the active stage decides which card taps and buttons are accepted.
 */
package br.com.zenlato.smartTruco.ui.activities.singleplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationController;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.ai.AIPlayerController;
import br.com.zenlato.smartTruco.core.ai.SinglePlayerAIGameController;
import br.com.zenlato.smartTruco.core.handlers.AbstractGameScreenHandler;
import br.com.zenlato.smartTruco.core.handlers.SPGameScreenHandler;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.core.singleplayer.listener.SinglePlayerPhoneStateListener;
import br.com.zenlato.smartTruco.model.EnemyAI;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.AdManager;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.util.multimedia.DeviceStateMonitor;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.widget.Balloon;
import br.com.zenlato.widget.CircleImageView;
import br.com.zenlato.widget.GradientStrokeTextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/* This play mode allows us to play against the AI by ourselves */
public class SinglePlayerGameScreen extends Activity {

    /**
     * Intent extra keys read in onCreate: the player count (2 or 4), the match count (drives how
     * many win dots setMatchesScore shows) and whether the tutorial should start.
     */
    public static final String NUMBER_OF_PLAYERS = "br.com.zenlato.smartTruco.singleplayer.activity.NUMBER_OF_PLAYERS";
    public static final String NUMBER_OF_MATCHES = "br.com.zenlato.smartTruco.singleplayer.activity.NUMBER_OF_MATCHES";
    public static final String RUN_TUTORIAL = "br.com.zenlato.smartTruco.singleplayer.activity.IS_TUTORIAL";

    /* Main view */
    private FrameLayout m_flBackground;
    /**
     * Container for the eight tutorial pages; Card_onClick checks the visibility of its third and
     * fourth pages to decide whether a tap counts.
     */
    private FrameLayout m_tutorialOverlay;

    /* Player controls */
    private TextView m_PlayerName;
    /**
     * Second name view for the human seat; this class only hides it in createCards and passes it
     * to the animation controller.
     */
    private TextView m_PlayerNameAux;
    /**
     * Extra hand card views for the two-card and one-card layouts; they go only to the animation
     * controller, and the right-hand ones' widths also set the tutorial arrow padding.
     */
    private CardView m_player_Select_Left_CardView_2_cards;
    private CardView m_player_Select_Right_CardView_2_cards;
    private CardView m_player_Select_Middle_CardView_1_cards;
    private CardView m_player_Left_CardView_3_cards;
    private CardView m_player_Middle_CardView_3_cards;
    private CardView m_player_Right_CardView_3_cards;
    private CardView m_player_Left_CardView_2_cards;
    private CardView m_player_Right_CardView_2_cards;
    private CardView m_player_Select_Left_CardView;
    private CardView m_player_Select_Middle_CardView;
    private CardView m_player_Select_Right_CardView;

    /**
     * Vira card view shared with the game controller and screen handler; hidden at setup and shown
     * again by onPause if dealing was interrupted.
     */
    private CardView m_cvVira;

    /* Right player controls */
    private TextView m_RightPlayerName;

    /* Up Player Controls */
    private TextView m_UpPlayerName;

    /* Left Player Controls */
    private TextView m_LeftPlayerName;

    /* Score tracing controls */
    private TextView m_leftScoreTextView;
    private TextView m_rightScoreTextView;

    private TextView m_leftRoundScoreTextView;
    private TextView m_rightRoundScoreTextView;

    /* Card deck controls */
    private CardView m_cardDeckCardView;
    private FrameLayout m_cardDeckFrameLayout;

    /**
     * Human seat controller; it is index 0 of m_players and is put on team 1 in startNewGame.
     */
    private PlayerController m_Player;
    private PlayerController m_RightPlayer;
    private PlayerController m_UpPlayer;
    private PlayerController m_LeftPlayer;
    /**
     * Seat array handed to the game controller and to each AI controller. In a four-player game
     * the order is human, right, up, left (indices 0 to 3); in one versus one it holds only the
     * human and the up player.
     */
    private PlayerController[] m_players;

    /* Phone state monitoring */
    private TelephonyManager m_TelephonyManager;
    /**
     * Call-state listener registered with the TelephonyManager in onCreate.
     */
    private PhoneStateListener m_phoneListener;

    private FrameLayout m_truco_FrameLayout;
    private TextView m_truco_RoundValue;
    private TextView m_truco_TextView;
    private TextView m_truco_Yellow_TextView;
    private TextView m_truco_Red_TextView;
    /**
     * Match score image and the five win dots; setMatchesScore paints the dots white and hides
     * those beyond the configured match count.
     */
    private ImageView m_matchesScore;
    private ImageView m_winMatch1;
    private ImageView m_winMatch2;
    private ImageView m_winMatch3;
    private ImageView m_winMatch4;
    private ImageView m_winMatch5;
    private ImageView m_leftTeamRound1;
    private ImageView m_leftTeamRound2;
    private ImageView m_leftTeamRound3;
    private ImageView m_rightTeamRound1;
    private ImageView m_rightTeamRound2;
    private ImageView m_rightTeamRound3;
    private LinearLayout m_scoreLayout;
    private RelativeLayout m_scoreRelativeLayout;

    /**
     * Turn indicator per seat, passed to both the handler and the animation controller;
     * startNewGame hides the upper-right and lower-left ones in one versus one.
     */
    private ImageView m_lowerRightPlayer_TurnIndicator_ImageView;
    private ImageView m_upperRightPlayer_TurnIndicator_ImageView;
    private ImageView m_upperLeftPlayer_TurnIndicator_ImageView;
    private ImageView m_lowerLeftPlayer_TurnIndicator_ImageView;

    /* Truco from player */
    private FrameLayout m_trucoFromPlayerFrameLayout;
    private TextView m_trucoFromPlayerTextView;
    private TextView m_trucoFromPlayerValueTextView;
    private TextView m_trucoFromPlayerAdversaryTextView;
    private TextView m_partnerTrucoMessageTextView;

    /* Mao onze controls */
    private CardView m_upperLeftPlayer_MaoOnze_Left_CardView;
    private CardView m_upperLeftPlayer_MaoOnze_Middle_CardView;
    private CardView m_upperLeftPlayer_MaoOnze_Right_CardView;

    private CardView m_lowerRightPlayer_MaoOnze_Left_CardView;
    private CardView m_lowerRightPlayer_MaoOnze_Middle_CardView;
    private CardView m_lowerRightPlayer_MaoOnze_Right_CardView;

    private LinearLayout m_maoOnze_Root_LinearLayout;
    private LinearLayout m_maoOnze_PartnerCards_LinearLayout;
    /**
     * Mao onze answer buttons; they write 1 (accept) or 2 (flee) into SharedTypes.maoOnzeDecision.
     */
    private Button m_MaoOnze_Accept_Button;
    private Button m_MaoOnze_Flee_Button;

    /**
     * On-screen flee and truco buttons inside m_ll_truco_flee; setTrucoScreenButtonState shows,
     * hides, enables and disables them.
     */
    private GradientStrokeTextView m_Flee_Screen_Button;
    private ImageButton m_Truco_Screen_Button;

    /* Truco controls */
    private FrameLayout m_game_FrameLayout;
    private boolean[] m_selectedNames;
    /**
     * Row holding the on-screen truco and flee buttons. Its state matters: the show animation only
     * starts from GONE and the hide animation only from VISIBLE.
     */
    private LinearLayout m_ll_truco_flee;
    /**
     * Buttons used to answer a truco call; their handlers write 0 (accept), 1 (raise) or 2 (flee)
     * into SharedTypes.playerTrucoDecision.
     */
    private Button m_trucoAcceptButton;
    private Button m_trucoRaiseButton;
    private Button m_trucoFleeButton;

    private FrameLayout mRightLayoutCard;
    private FrameLayout mLeftLayoutCard;

    /**
     * Two balloons per kind, created from the same layout in getReferences and handed to the
     * screen handler, which dismisses them in onDestroy.
     */
    private Balloon mTrucoBalloon_1;
    private Balloon mTrucoBalloon_2;
    private Balloon mYesBalloon_1;
    private Balloon mYesBalloon_2;
    private Balloon mNoBalloon_1;
    private Balloon mNoBalloon_2;
    private Balloon mTimeBalloon_1;
    private Balloon mTimeBalloon_2;
    private Balloon mSixBalloon_1;
    private Balloon mSixBalloon_2;
    private Balloon mNineBalloon_1;
    private Balloon mNineBalloon_2;
    private Balloon mTwelveBalloon_1;
    private Balloon mTwelveBalloon_2;

    /**
     * Human hand container, raised above the tutorial overlay on the stages where cards must stay
     * tappable.
     */
    private FrameLayout m_bottom_player_hand;
    private FrameLayout mMainLayout;

    /* Player user images */
    private CircleImageView mImageProfileRight;
    private CircleImageView mImageProfileTop;
    private CircleImageView mImageProfileLeft;

    private FrameLayout mLeftPlayerLayout;
    private FrameLayout mRightPlayerLayout;

    /* InterstitialAd */
    private InterstitialAd interstitialAd;

    /**
     * Three distinct random opponents from getRandomEnemies, used in the order top, left, right.
     */
    private List<EnemyAI> mEnemyList;
    private EnemyAI mEnemyTop;
    private EnemyAI mEnemyLeft;
    private EnemyAI mEnemyRight;

    /**
     * Score labels: the bottom one shows the profile score, the other three show values from
     * getRandScore.
     */
    private GradientStrokeTextView m_Bottom_Player_Score_TextView;
    private TextView m_Top_Player_Score_TextView;
    private TextView m_Left_Player_Score_TextView;
    private TextView m_Right_Player_Score_TextView;

    /* Game thread controller */
    private Thread tGameController;
    /**
     * Observer of the up player's table card; the layout callback reads it again because an
     * earlier observer may no longer be alive.
     */
    private ViewTreeObserver observer;

    /* Handler for all screens elements */
    SPGameScreenHandler m_GameScreenHandler = null;

    /* Main controller for the game */
    SinglePlayerAIGameController mSinglePlayerAIGameController = null;

    /* Animation controller for animations on the screen */
    AnimationController mAnimController = null;

    /**
     * Set to false when the card-position observer is installed and true once its first layout
     * callback has placed the table cards.
     */
    private boolean mOnGlobalRunned = false;

    /**
     * Tutorial stage flags. onCreate sets the first one when RUN_TUTORIAL is present, each finish
     * method moves one stage forward, and finishTutorial clears them all.
     */
    private boolean isInFirstRoundTutorial;
    private boolean isInSecondRoundTutorial;
    private boolean isInThirdRoundTutorial;
    private boolean isInFourthRoundTutorial;
    private boolean isInFifthRoundTutorial;
    private boolean isInSixthRoundTutorial;

    /**
     * Handles a tap on one of the human's three hand cards: it checks the tutorial rules, moves
     * the card to the table and signals the game loop that the human has played.
     */
    private void Card_onClick(View v) {

        // Taps count only while the game loop has opened the move window; at all other times they
        // are ignored.
        if (SharedTypes.allowPlayerMove.get()) {
            // A card tap also clears the paused-app flag.
            SharedTypes.isAppPaused.compareAndSet(true, false);

            // First tutorial stage: taps count only once the third page is showing, and only for
            // the card at hand index 2.
            if (isInFirstRoundTutorial) {
                if (m_tutorialOverlay.findViewById(R.id.tutorial_third_page).getVisibility() == View.INVISIBLE) {
                    return;
                }
                if (!((CardView) v).getModelCard().equals(
                        m_Player.getCardViews()[2].getModelCard())) {
                    return;
                }
                // The correct card was tapped, so the overlay is hidden and the play goes on.
                m_tutorialOverlay.setVisibility(View.INVISIBLE);
            }
            // Second tutorial stage: card taps are blocked while the truco page (fourth page) is
            // showing.
            if (isInSecondRoundTutorial) {
                if (m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).getVisibility() == View.VISIBLE) {
                    return;
                }
            }
            // Fourth tutorial stage accepts only the card at hand index 2, like the first stage.
            if (isInFourthRoundTutorial) {
                if (!((CardView) v).getModelCard().equals(
                        m_Player.getCardViews()[2].getModelCard())) {
                    return;
                }
                m_tutorialOverlay.setVisibility(View.INVISIBLE);
            }

            // Fifth tutorial stage accepts only a card that is currently face down, so the player
            // has to play a hidden card.
            if (isInFifthRoundTutorial) {
                if (!((CardView) v).getHidden()) {
                    return;
                }
                m_tutorialOverlay.setVisibility(View.INVISIBLE);
            }

            // Sixth tutorial stage blocks every card play.
            if(isInSixthRoundTutorial){
                return;
            }

            // Once a card is played, the on-screen truco and flee buttons are hidden with the hide
            // animation.
            setTrucoScreenButtonState(false, false);

            // Closes the move window; a second tap that follows fails the check at the top and
            // does nothing.
            SharedTypes.allowPlayerMove.compareAndSet(true, false);

            // The table card view takes the tapped card's model card, and the hand view is hidden
            // just below.
            m_Player.getTableCardView().setCard(((CardView) v).getModelCard());

            // In mao de ferro the played card is always shown face up; otherwise it keeps its hand
            // state, so a card flipped by long press lands face down.
            if (SharedTypes.isMaoFerro.get()) {
                m_Player.getTableCardView().setHidden(false);
            } else {
                m_Player.getTableCardView().setHidden(
                        ((CardView) v).getHidden());
            }

            ((CardView) v).setVisibility(View.INVISIBLE);

            // Sound is played before the flag is raised.
            SoundManager.getInstance().playCardHit();

            // Set last, after the table card has been filled, so the game loop finds the played
            // card in place when it sees this flag.
            SharedTypes.playerHasPlayed.compareAndSet(false, true);
        }
    }

    /**
     * Long press flips a hand card between face up and face down. The flip is refused in mao de
     * ferro, in the first playing round, or when no move is allowed, and the failure vibration
     * plays instead. The method returns true in every case, which consumes the long press so no
     * click follows it.
     */
    private boolean Card_onLongClick(View v) {
        CardView auxCard = null;
        boolean cardHasBeenFlipped = false;
        boolean isHidden = false;

        // A refused flip ends in this branch, where the flip flag is still false, so the failure
        // vibration is the one that plays.
        if (SharedTypes.isMaoFerro.get() || (SharedTypes.playingRoundNumber.get() == 1)
                || !SharedTypes.allowPlayerMove.get()) {
            if (cardHasBeenFlipped)
                mSinglePlayerAIGameController.getVibrateManager().
                        cardHideVibration();
            else
                mSinglePlayerAIGameController.getVibrateManager().
                        cardHideFailVibration();
            return true;
        }

        // The state is read before flipping so the code below knows which way the card turned.
        isHidden = ((CardView)v).getHidden();

        ((CardView) v).flipCard();

        auxCard = (CardView) v;
        cardHasBeenFlipped = true;

        SoundManager.getInstance().playEndRound();

        // If the card was face up and has just been hidden, the other two hand cards are forced
        // face up, so at most one hand card is hidden. For example, hiding the middle card unhides
        // the left and right cards. Turning a card back face up leaves the others as they are.
        // Only indices 0 to 2 are touched, never the table card.
        if (!isHidden)
            for (int i = 0; i < 3; i++)
                if (m_Player.getCardViews()[i] != auxCard)
                    m_Player.getCardViews()[i].setHidden(false);

        // The flip flag is true by this point, so the success vibration plays.
        if (cardHasBeenFlipped)
            mSinglePlayerAIGameController.getVibrateManager().
                    cardHideVibration();
        else
            mSinglePlayerAIGameController.getVibrateManager().
                    cardHideFailVibration();

        return true;
    }

    /**
     * Resets every seat's four card views (indices 0 to 2 for the hand, 3 for the table) to the
     * card back and hides them. It also hides the vira and all name labels, leaving the screen
     * empty before startNewGame and the dealing animation show them again.
     */
    private void createCards() {
        // Reset all card image views
        for (int i = 0; i <= 3; i++) {
            // Player's cards
            m_Player.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_Player.getCardViews()[i].setVisibility(View.INVISIBLE);

            // On API 11 to 15 these views use software layers; the same switch is applied to the
            // buttons in setEvents.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                m_Player.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Upper left player's cards
            m_UpPlayer.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_UpPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                m_UpPlayer.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Upper right player's cards
            m_RightPlayer.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_RightPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                m_RightPlayer.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Lower left player's cards
            m_LeftPlayer.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_LeftPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                m_LeftPlayer.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // Vira card
        m_cvVira.setVisibility(View.INVISIBLE);

        // Player names
        m_PlayerName.setVisibility(View.INVISIBLE);
        m_PlayerNameAux.setVisibility(View.INVISIBLE);
        m_RightPlayerName.setVisibility(View.INVISIBLE);
        m_UpPlayerName.setVisibility(View.INVISIBLE);
        m_LeftPlayerName.setVisibility(View.INVISIBLE);
    }

    /**
     * Disables all three truco answer buttons and both on-screen buttons without changing their
     * visibility; the answer handlers call it so a second press is ignored.
     */
    private void DisableAllTrucoButtons() {
        m_trucoAcceptButton.setEnabled(false);
        m_trucoFleeButton.setEnabled(false);
        m_trucoRaiseButton.setEnabled(false);

        m_Truco_Screen_Button.setEnabled(false);
        m_Flee_Screen_Button.setEnabled(false);
    }

    /**
     * Looks up the views and builds the seat controllers. Opponents are drawn first because the AI
     * controllers need their names. Each controller gets its first, second, third and table card
     * views, in that order, which become card view indices 0 to 3. The game controller must
     * already exist, because every AIPlayerController receives it; onCreate calls
     * setAIGameController first for this reason.
     */
    private void getReferences() {

        // The order of the list decides seating: entry 0 sits at the top, entry 1 on the left and
        // entry 2 on the right.
        mEnemyList = getRandomEnemies();
        mEnemyTop = mEnemyList.get(0);
        mEnemyLeft = mEnemyList.get(1);
        mEnemyRight = mEnemyList.get(2);

        // Root layout whose background is switched by orientation in
        // setBackGroundByScreenOrientation and configureCardPosition.
        mMainLayout = (FrameLayout) findViewById(R.id.GameScreenLand_linearLayoutRoot);

        // Background layout
        m_flBackground = (FrameLayout) findViewById(R.id.GameScreenLand_layoutRoot);

        // Same view id as m_flBackground; this reference is the one passed to the animation
        // controller as the game frame.
        m_game_FrameLayout = (FrameLayout) findViewById(R.id.GameScreenLand_layoutRoot);

        // Truco layout
        m_truco_FrameLayout = (FrameLayout) findViewById(R.id.Truco_FrameLayout);

        // Score controls
        m_scoreLayout = (LinearLayout) findViewById(R.id.singleplayer_score);
        m_scoreRelativeLayout = (RelativeLayout) findViewById(R.id.Score_RelativeLayout);
        m_leftScoreTextView = (TextView) findViewById(R.id.Left_Team_Score_TextView);
        m_leftRoundScoreTextView = (TextView) findViewById(R.id.Left_Team_Round_Score_TextView);
        m_rightScoreTextView = (TextView) findViewById(R.id.Right_Team_Score_TextView);
        m_rightRoundScoreTextView = (TextView) findViewById(R.id.Right_Team_Round_Score_TextView);

        m_cardDeckCardView = (CardView) findViewById(R.id.Card_Deck_CardView);
        m_cardDeckFrameLayout = (FrameLayout) findViewById(R.id.CardDeck_FrameLayout);

        // The human seat is named from the R.string.name_you resource.
        m_Player = new PlayerController(getResources().getString(R.string.name_you));
        m_Player.setFirstCardView((CardView) findViewById(R.id.LowerRight_Player_Left_CardView));
        m_Player.setSecondCardView((CardView) findViewById(R.id.LowerRight_Player_Middle_CardView));
        m_Player.setThirdCardView((CardView) findViewById(R.id.LowerRight_Player_Right_CardView));
        m_Player.setTableCardView((CardView) findViewById(R.id.LowerRight_Player_Table_CardView));
        m_PlayerName = (TextView) findViewById(R.id.LowerRight_Player_Name_TextView);
        m_PlayerNameAux = (TextView) findViewById(R.id.LowerRight_Player_Name_Aux_TextView);

        // 3 cards selectable.
        m_player_Select_Left_CardView = (CardView) findViewById(R.id.LowerRight_Player_Select_Left_CardView);
        m_player_Select_Middle_CardView = (CardView) findViewById(R.id.LowerRight_Player_Select_Middle_CardView);
        m_player_Select_Right_CardView = (CardView) findViewById(R.id.LowerRight_Player_Select_Right_CardView);

        // 2 cards selectable after fliping one of them
        m_player_Select_Left_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Select_Left_CardView_2_cards);
        m_player_Select_Right_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Select_Right_CardView_2_cards);

        // 1 card selectable after flipping two of them
        m_player_Select_Middle_CardView_1_cards = (CardView) findViewById(R.id.LowerRight_Player_Select_Middle_CardView_1_cards);

        // 3 cards
        m_player_Left_CardView_3_cards = (CardView) findViewById(R.id.LowerRight_Player_Left_CardView_3_cards);
        m_player_Middle_CardView_3_cards = (CardView) findViewById(R.id.LowerRight_Player_Middle_CardView_3_cards);
        m_player_Right_CardView_3_cards = (CardView) findViewById(R.id.LowerRight_Player_Right_CardView_3_cards);

        // 2 cards
        m_player_Left_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Left_CardView_2_cards);
        m_player_Right_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Right_CardView_2_cards);

        // The integer passed to each AI controller equals that controller's index in m_players in
        // a four-player game: 2 for up, 1 for right, 3 for left.
        m_UpPlayer = new AIPlayerController(mEnemyTop.getName(), mSinglePlayerAIGameController, 2);
        m_UpPlayer.setFirstCardView((CardView) findViewById(R.id.UpperLeft_Player_Left_CardView));
        m_UpPlayer.setSecondCardView((CardView) findViewById(R.id.UpperLeft_Player_Middle_CardView));
        m_UpPlayer.setThirdCardView((CardView) findViewById(R.id.UpperLeft_Player_Right_CardView));
        m_UpPlayer.setTableCardView((CardView) findViewById(R.id.UpperLeft_Player_Table_CardView));
        m_UpPlayerName = (TextView) findViewById(R.id.UpperLeft_Player_Name_TextView);

        m_RightPlayer = new AIPlayerController(mEnemyRight.getName(), mSinglePlayerAIGameController, 1);
        m_RightPlayer.setFirstCardView((CardView) findViewById(R.id.UpperRight_Player_Left_CardView));
        m_RightPlayer.setSecondCardView((CardView) findViewById(R.id.UpperRight_Player_Middle_CardView));
        m_RightPlayer.setThirdCardView((CardView) findViewById(R.id.UpperRight_Player_Right_CardView));
        m_RightPlayer.setTableCardView((CardView) findViewById(R.id.UpperRight_Player_Table_CardView));
        m_RightPlayerName = (TextView) findViewById(R.id.UpperRight_Player_Name_TextView);

        m_LeftPlayer = new AIPlayerController(mEnemyLeft.getName(), mSinglePlayerAIGameController, 3);
        m_LeftPlayer.setFirstCardView((CardView) findViewById(R.id.LowerLeft_Player_Left_CardView));
        m_LeftPlayer.setSecondCardView((CardView) findViewById(R.id.LowerLeft_Player_Middle_CardView));
        m_LeftPlayer.setThirdCardView((CardView) findViewById(R.id.LowerLeft_Player_Right_CardView));
        m_LeftPlayer.setTableCardView((CardView) findViewById(R.id.LowerLeft_Player_Table_CardView));
        m_LeftPlayerName = (TextView) findViewById(R.id.LowerLeft_Player_Name_TextView);

        // Partner truco message and vira card
        m_partnerTrucoMessageTextView = (TextView) findViewById(R.id.Partner_Truco_Message_TextView);
        m_cvVira = (CardView) findViewById(R.id.Vira_CardView);

        // Truco controls
        m_trucoAcceptButton = (Button) findViewById(R.id.Truco_Accept_Button);
        m_trucoRaiseButton = (Button) findViewById(R.id.Truco_Raise_Button);
        m_trucoFleeButton = (Button) findViewById(R.id.Truco_Flee_Button);

        // Tutorial overlay
        m_tutorialOverlay = (FrameLayout) findViewById(R.id.tutorial_overlay);

        // Player hand cards
        m_bottom_player_hand = (FrameLayout) findViewById(R.id.bottom_player_hand);

        // Player right Layout
        mRightLayoutCard = (FrameLayout) findViewById(R.id.right_prayer_layout);

        // Player left Layout
        mLeftLayoutCard = (FrameLayout) findViewById(R.id.left_prayer_layout);

        /* Load font for truco buttons */
        Typeface mTheboldFontTypeFace = Typeface.createFromAsset(getAssets(), "theboldfont.ttf");

        // The bold typeface loaded from assets is applied to the truco and mao onze buttons.
        m_trucoAcceptButton
                .setTypeface(mTheboldFontTypeFace);
        m_trucoRaiseButton
                .setTypeface(mTheboldFontTypeFace);
        m_trucoFleeButton
                .setTypeface(mTheboldFontTypeFace);

        m_truco_TextView = (TextView) findViewById(R.id.Truco_TextView);
        m_truco_Yellow_TextView = (TextView) findViewById(R.id.Truco_Yellow_Score_TextView);
        m_truco_Red_TextView = (TextView) findViewById(R.id.Truco_Red_Score_TextView);

        // Truco from player controls
        m_trucoFromPlayerFrameLayout = (FrameLayout) findViewById(R.id.Truco_From_Player_FrameLayout);
        m_trucoFromPlayerTextView = (TextView) findViewById(R.id.Truco_From_Player_TextView);
        m_trucoFromPlayerValueTextView = (TextView) findViewById(R.id.Truco_From_Player_Value_TextView);
        m_trucoFromPlayerAdversaryTextView = (TextView) findViewById(R.id.Truco_From_Player_Adversary_TextView);

        // Mao onze cards
        m_upperLeftPlayer_MaoOnze_Left_CardView = (CardView) findViewById(R.id.MaoOnze_PartnerLeftCard_CardView);
        m_upperLeftPlayer_MaoOnze_Middle_CardView = (CardView) findViewById(R.id.MaoOnze_PartnerMiddleCard_CardView);
        m_upperLeftPlayer_MaoOnze_Right_CardView = (CardView) findViewById(R.id.MaoOnze_PartnerRightCard_CardView);

        m_lowerRightPlayer_MaoOnze_Left_CardView = (CardView) findViewById(R.id.MaoOnze_PlayerLeftCard_CardView);
        m_lowerRightPlayer_MaoOnze_Middle_CardView = (CardView) findViewById(R.id.MaoOnze_PlayerMiddleCard_CardView);
        m_lowerRightPlayer_MaoOnze_Right_CardView = (CardView) findViewById(R.id.MaoOnze_PlayerRightCard_CardView);

        m_maoOnze_PartnerCards_LinearLayout = (LinearLayout) findViewById(R.id.MaoOnze_PartnerCards_LinearLayout);

        m_MaoOnze_Accept_Button = (Button) findViewById(R.id.MaoOnze_Accept_ImageButton);
        m_MaoOnze_Accept_Button.setTypeface(mTheboldFontTypeFace);
        m_MaoOnze_Flee_Button = (Button) findViewById(R.id.MaoOnze_Flee_ImageButton);
        m_MaoOnze_Flee_Button.setTypeface(mTheboldFontTypeFace);
        m_maoOnze_Root_LinearLayout = (LinearLayout) findViewById(R.id.MaoOnze_Root_LinearLayout);

        m_leftTeamRound1 = (ImageView) findViewById(R.id.Left_Team_Round_1);
        m_leftTeamRound2 = (ImageView) findViewById(R.id.Left_Team_Round_2);
        m_leftTeamRound3 = (ImageView) findViewById(R.id.Left_Team_Round_3);

        m_rightTeamRound1 = (ImageView) findViewById(R.id.Right_Team_Round_1);
        m_rightTeamRound2 = (ImageView) findViewById(R.id.Right_Team_Round_2);
        m_rightTeamRound3 = (ImageView) findViewById(R.id.Right_Team_Round_3);

        m_matchesScore = (ImageView) findViewById(R.id.matches_score);
        m_winMatch1 = (ImageView) findViewById(R.id.win_match_1);
        m_winMatch2 = (ImageView) findViewById(R.id.win_match_2);
        m_winMatch3 = (ImageView) findViewById(R.id.win_match_3);
        m_winMatch4 = (ImageView) findViewById(R.id.win_match_4);
        m_winMatch5 = (ImageView) findViewById(R.id.win_match_5);

        // Turn indicator image views
        m_lowerRightPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.LowerRight_Player_TurnIndicator);
        m_upperRightPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.UpperRight_Player_TurnIndicator);
        m_upperLeftPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.UpperLeft_Player_TurnIndicator);
        m_lowerLeftPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.LowerLeft_Player_TurnIndicator);

        // Truco and flee buttons linear layout
        m_ll_truco_flee = (LinearLayout) findViewById(R.id.ll_truco_flee);
        // The row starts GONE so that the first call to setTrucoScreenButtonState that shows a
        // button runs the appear animation; that animation only starts from GONE.
        m_ll_truco_flee.setVisibility(View.GONE);

        // Truco game screen button
        m_Flee_Screen_Button = (GradientStrokeTextView) findViewById(R.id.new_flee_button);
        m_Flee_Screen_Button.setVisibility(View.GONE);

        m_Truco_Screen_Button = (ImageButton) findViewById(R.id.new_truco_button);
        m_Truco_Screen_Button.setVisibility(View.GONE);

        mLeftPlayerLayout = (FrameLayout) findViewById(R.id.layout_player_hand_left);
        mRightPlayerLayout = (FrameLayout) findViewById(R.id.layout_player_hand_right);
        mImageProfileLeft = (CircleImageView) findViewById(R.id.user_profile_photo_left);
        mImageProfileTop = (CircleImageView) findViewById(R.id.user_profile_photo_top);
        mImageProfileRight = (CircleImageView) findViewById(R.id.user_profile_photo_right);

        // Avatar images come from the randomly drawn opponents.
        mImageProfileLeft.setImage(mEnemyLeft.getPhoto());
        mImageProfileTop.setImage(mEnemyTop.getPhoto());
        mImageProfileRight.setImage(mEnemyRight.getPhoto());

        // Balloons
        mTrucoBalloon_1 = new Balloon(this, R.layout.truco_balloon_content);
        // Every balloon kind is created twice from the same layout, giving the screen handler two
        // instances of each to work with.
        mTrucoBalloon_2 = new Balloon(this, R.layout.truco_balloon_content);

        mYesBalloon_1 = new Balloon(this, R.layout.yes_balloon_content);
        mYesBalloon_2 = new Balloon(this, R.layout.yes_balloon_content);

        mNoBalloon_1 = new Balloon(this, R.layout.no_balloon_content);
        mNoBalloon_2 = new Balloon(this, R.layout.no_balloon_content);

        mTimeBalloon_1 = new Balloon(this, R.layout.hour_glass_balloon_content);
        mTimeBalloon_2 = new Balloon(this, R.layout.hour_glass_balloon_content);

        mSixBalloon_1 = new Balloon(this, R.layout.six_balloon_content);
        mSixBalloon_2 = new Balloon(this, R.layout.six_balloon_content);

        mNineBalloon_1 = new Balloon(this, R.layout.nine_balloon_content);
        mNineBalloon_2 = new Balloon(this, R.layout.nine_balloon_content);

        mTwelveBalloon_1 = new Balloon(this, R.layout.twelve_balloon_content);
        mTwelveBalloon_2 = new Balloon(this, R.layout.twelve_balloon_content);

        // Score labels for the four seats; startNewGame and setRandScoreAIPlayers fill them.
        m_Bottom_Player_Score_TextView = (GradientStrokeTextView) findViewById(R.id.Bottom_Player_Score_TextView);
        m_Top_Player_Score_TextView = (TextView) findViewById(R.id.Top_Player_Score_TextView);
        m_Left_Player_Score_TextView = (TextView) findViewById(R.id.Left_Player_Score_TextView);
        m_Right_Player_Score_TextView = (TextView) findViewById(R.id.Right_Player_Score_TextView);
    }

    /**
     * Draws three distinct random opponents. Each pass picks a gender with a coin flip, then a
     * random name from that gender's string array and one of three avatars, and keeps the result
     * only if it does not equal (by EnemyAI.equals) an opponent already chosen. The counter moves
     * on only when an opponent is accepted, so a repeated draw simply loops again.
     */
    private List<EnemyAI> getRandomEnemies() {
        List<EnemyAI> sortedEnemies = new ArrayList<>(3);
        List<EnemyAI> listEnemies = new ArrayList<>(3);

        EnemyAI enemy = null;
        Random rand = new Random();

        for (int i = 0; i < 3; ) {
            // clean all items from list of sorted enemies
            sortedEnemies.clear();
            // copy items from list of selected enemies to list of sorted enemies

            for (EnemyAI enemyAI : listEnemies) {
                sortedEnemies.add(new EnemyAI(enemyAI.getName(), enemyAI.getPhoto(), enemyAI.getPhotoId(), enemyAI.getGender()));
            }

            // determine gender of current enemy
            int photoID = rand.nextInt(2);
            if (photoID == 0) {
                int indexName = rand.nextInt(getResources()
                        .getStringArray(R.array.player_names_array_fem).length);
                String name = getResources().getStringArray(
                        R.array.player_names_array_fem)[indexName];

                // Female avatar index 0, 1 or 2 maps to avatars 04, 05 and 06.
                photoID = rand.nextInt(3);
                Drawable photo;
                if (photoID == 0) {
                    photo = getResources().getDrawable(R.drawable.truco_avatar_04);
                } else if (photoID == 1) {
                    photo = getResources().getDrawable(R.drawable.truco_avatar_05);
                } else {
                    photo = getResources().getDrawable(R.drawable.truco_avatar_06);
                }
                enemy = new EnemyAI(name, photo, photoID, EnemyAI.Gender.FEMALE);
            } else {
                int indexName = rand.nextInt(getResources()
                        .getStringArray(R.array.player_names_array_male).length);
                String name = getResources().getStringArray(
                        R.array.player_names_array_male)[indexName];

                // Male avatar index 0, 1 or 2 maps to avatars 01, 02 and 03.
                photoID = rand.nextInt(3);
                Drawable photo;
                if (photoID == 0) {
                    photo = getResources().getDrawable(R.drawable.truco_avatar_01);
                } else if (photoID == 1) {
                    photo = getResources().getDrawable(R.drawable.truco_avatar_02);
                } else {
                    photo = getResources().getDrawable(R.drawable.truco_avatar_03);
                }
                enemy = new EnemyAI(name, photo, photoID, EnemyAI.Gender.MALE);
            }

            // check if current enemy is repeat before adding to enemies list
            boolean isRepeat = false;
            for (EnemyAI inList : sortedEnemies) {
                if (inList.equals(enemy)) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                listEnemies.add(enemy);
                // The counter moves on only after a successful add, so exactly three opponents are
                // returned.
                i++;
            }
        }
        return listEnemies;
    }

    /**
     * While the game is still running, asks for confirmation before leaving. On confirm it stops
     * the game thread, waits for it, opens the home screen, shows the quit interstitial if loaded
     * and finishes. Once the game has ended, back presses are ignored entirely, since super is not
     * called.
     */
    @Override
    public void onBackPressed() {
        if (!mSinglePlayerAIGameController.isEndGame()) {
            final Dialog dialog = DialogBuilder.getAlertDialog(this, false, true, true,
                    getString(R.string.confirm_leave_not_punish));

            Button btnOk = (Button) dialog
                    .findViewById(R.id.game_create_button);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // stop all threads because of backstack
                    SharedTypes.stopThread.compareAndSet(false, true);
                    // Sets stopThread and clears pauseThread together, the same pairing onDestroy
                    // uses, then interrupts the game thread.
                    SharedTypes.pauseThread.compareAndSet(true, false);
                    tGameController.interrupt();

                    if (tGameController.isAlive()) {
                        try {
                            // Waits up to 10 seconds for the game thread to end; an interruption
                            // of that wait is swallowed and navigation goes ahead.
                            tGameController.join(10000);
                        } catch (InterruptedException e) {
                        }
                    }

                    Intent homeIntent = new Intent(SinglePlayerGameScreen.this, HomeActivity.class);
                    homeIntent.putExtra("app_opened", true);
                    startActivity(homeIntent);
                    // The ad is shown after the home activity is started and before this one
                    // finishes.
                    showInterstitialAd();
                    finish();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the screen in a fixed order. The game controller comes first, because the handler,
     * the animation controller and the AI seats all come from it or need it. Views are looked up
     * next, then cards are reset, then the handler and the animation controller receive their
     * references. Finally the game thread starts and the card-position observer is installed. The
     * tutorial flag is set after the game thread has been started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Elapsed setup time is logged at the end of the method.
        Log.d("smartTruco", "onCreate()");

        long tStart = System.currentTimeMillis();

        // Flags for the available player names
        m_selectedNames = new boolean[getResources().getStringArray(R.array.player_names_array).length];

        // One flag per entry in the shared player names array, all cleared.
        for (int i = 0; i < m_selectedNames.length; i++) {
            m_selectedNames[i] = false;
        }

        // Set the game layout
        setContentView(R.layout.singleplayergamescreen_land_imp);

        // Call-state changes are passed to SinglePlayerPhoneStateListener for as long as the
        // activity runs.
        m_phoneListener = new SinglePlayerPhoneStateListener();
        m_TelephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

        m_TelephonyManager.listen(m_phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // The launching intent must carry extras. The player count is expected to be 2 or 4:
        // startNewGame sizes m_players by it and fills four slots whenever it is not 2.
        Bundle extras = getIntent().getExtras();
        SharedTypes.numberOfPlayers.set(extras.getInt(SinglePlayerGameScreen.NUMBER_OF_PLAYERS));
        SharedTypes.numberOfMatches.set(extras.getInt(SinglePlayerGameScreen.NUMBER_OF_MATCHES));

        // The game controller is created first; the screen handler and the animation controller
        // are both fetched from it.
        setAIGameController();
        setGameScreenHandler();
        setAnimationController();

        // Views and seat controllers must exist before names, scores and cards are touched below.
        getReferences();
        setPlayerNameColor();
        setRandScoreAIPlayers();
        createCards();

        // The handler and the animation controller receive their views only after createCards has
        // reset them.
        setGameScreenHandlerReferences();
        setAnimationControllerReferences();

        // Listeners, win dots and the background are set before the game thread starts.
        setEvents();
        setMatchesScore();

        setBackGroundByScreenOrientation();

        // Starts the background game loop.
        startNewGame();

        // Table cards are placed once the first layout pass has given them a size.
        startCardPositionObserver();

        // The tutorial starts only when the RUN_TUTORIAL extra is true; the default is false.
        if (extras.getBoolean(SinglePlayerGameScreen.RUN_TUTORIAL, false)) {
            isInFirstRoundTutorial = true;
        }

        long tEnd = System.currentTimeMillis();
        double elapsedSeconds = (tEnd - tStart) / 1000.0;

        Log.e("onCreate", "Time to process: " + elapsedSeconds);

        // Loads the interstitial shown when leaving a match with no listener; showInterstitialAd
        // displays it only once it is loaded.
        interstitialAd = AdManager.getInterstitialAd(this,
                getString(R.string.interstitial_ad_unit_id_quit_match),
                null);

        // play music
        MusicManager.getInstance().play(R.raw.game_music);
    }

    /**
     * Installs a one-shot global layout listener on the up player's table card, so card positions
     * are computed after views have real sizes. Width and height read before layout would be zero.
     */
    private void startCardPositionObserver() {
        mOnGlobalRunned = false;
        observer = m_UpPlayer.getTableCardView().getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The observer is fetched again because the one stored earlier may be dead. The
                // listener is removed before positioning so it fires only once, using
                // removeOnGlobalLayoutListener from API 16 and the older removal name below that.
                observer = m_UpPlayer.getTableCardView().getViewTreeObserver();
                if (observer.isAlive()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                    mOnGlobalRunned = true;
                    configureCardPosition(
                            getResources().getConfiguration());
                }

            }
        });
    }

    public boolean isInFirstRoundTutorial() {
        return isInFirstRoundTutorial;
    }

    public boolean isInSecondRoundTutorial() {
        return isInSecondRoundTutorial;
    }

    public boolean isInThirdRoundTutorial() {
        return isInThirdRoundTutorial;
    }

    public boolean isInFourthRoundTutorial() {
        return isInFourthRoundTutorial;
    }

    public boolean isInFifthRoundTutorial() {
        return isInFifthRoundTutorial;
    }

    public boolean isInSixthRoundTutorial() {
        return isInSixthRoundTutorial;
    }

    /**
     * Each finish method clears the current stage and sets the next one; the sixth stage ends only
     * through finishTutorial.
     */
    public void finishFirstRoundTutorial() {
        isInFirstRoundTutorial = false;
        isInSecondRoundTutorial = true;
    }

    public void finishSecondRoundTutorial() {
        isInSecondRoundTutorial = false;
        isInThirdRoundTutorial = true;
    }

    public void finishThirdRoundTutorial() {
        isInThirdRoundTutorial = false;
        isInFourthRoundTutorial = true;
    } 
    
    public void finishFourthRoundTutorial() {
        isInFourthRoundTutorial = false;
        isInFifthRoundTutorial = true;
    }

    public void finishFifthRoundTutorial() {
        isInFifthRoundTutorial = false;
        isInSixthRoundTutorial = true;
    }

    /**
     * Ends the tutorial from any stage. It calls setTurnIndicator(1) on the handler unless the
     * third stage is active, then clears every stage flag.
     */
    public void finishTutorial() {
        if (!isInThirdRoundTutorial) {
            m_GameScreenHandler.setTurnIndicator(1);
        }
        isInFirstRoundTutorial = false;
        isInSecondRoundTutorial = false;
        isInThirdRoundTutorial = false;
        isInFourthRoundTutorial = false;
        isInFifthRoundTutorial = false;
        isInSixthRoundTutorial = false;
    }

    /**
     * True while any of the six stages is active; setTrucoScreenButtonState uses it to keep the
     * flee button disabled.
     */
    public boolean isInTutorial() {
        return isInFirstRoundTutorial || isInSecondRoundTutorial || isInThirdRoundTutorial
                || isInFourthRoundTutorial || isInFifthRoundTutorial || isInSixthRoundTutorial;
    }

    public View getTutorialOverlay(){
        return m_tutorialOverlay;
    }

    /**
     * The fourth page is the truco explanation page; Card_onClick blocks taps while it is visible.
     */
    public View getTutorialTrucoOverlay(){
        return m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page);
    }

    /**
     * Starts the first stage. The overlay is shown with pages two to eight hidden, so only the
     * first page (kept in its layout state) and the skip link appear. It also registers a layout
     * listener that pads the pages to sit above the controls they point at, and wires the first,
     * second and eighth page buttons and the skip link.
     */
    public void initFirstRoundTutorial(){
        m_tutorialOverlay.setVisibility(View.VISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_sixth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_seventh_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_eighth_page).setVisibility(View.INVISIBLE);

        // The hand is raised so the cards stay visible above the game table during the tutorial.
        m_bottom_player_hand.bringToFront();

        // This listener is never removed, so padding is computed again on every layout pass of the
        // human's table card.
        m_Player.getTableCardView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;

                float density = getResources().getDisplayMetrics().density;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_truco_FrameLayout.findViewById(R.id.Truco_LinearLayout)
                        .getLayoutParams();

                // Offsets are chosen by exact screen density: 0.75 adds nothing, 1.0 adds 20 px
                // and any other density adds 30 px. For example, a 120 px tall card at density 1.0
                // gives the card-pointing pages 140 px of bottom padding.
                if (density == 0.75f) {
                    m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight());
                    m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight());
                    m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setPadding(0, 0, 0, m_ll_truco_flee.getMeasuredHeight());
                    // The fifth page sits above the truco answer buttons: the truco layout's
                    // bottom margin plus the accept button height, minus 15 at low and medium
                    // density, or plus 10 otherwise.
                    m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setPadding(0, 0, 0,
                            params.bottomMargin + m_trucoAcceptButton.getMeasuredHeight() - 15);
                    m_tutorialOverlay.findViewById(R.id.tutorial_sixth_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight());
                    m_tutorialOverlay.findViewById(R.id.tutorial_seventh_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight());
                    m_tutorialOverlay.findViewById(R.id.tutorial_eighth_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight());

                    // Right padding for the arrows is half the screen width minus the select card
                    // width times two, plus the offset. For example, width 800 and card width 60
                    // at density 1.0 give 400 − 120 + 20 = 300 px. The flip-card arrow subtracts
                    // one two-card width instead.
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right).setPadding(0, 0,
                            width / 2 - m_player_Select_Right_CardView.getWidth() * 2 + 20, 0);
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right_flip_card).setPadding(0, 0,
                             width / 2 - m_player_Select_Right_CardView_2_cards.getWidth() + 20, 0);
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right_accept_select).setPadding(0, 0,
                            width / 2 - m_player_Select_Right_CardView.getWidth() * 2 + 20, 0);
                } else if (density == 1.0f) {
                    m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setPadding(0, 0, 0,
                            m_Player.getSecondCardView().getMeasuredHeight() + 20);
                    m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setPadding(0, 0, 0,
                            m_Player.getSecondCardView().getMeasuredHeight() + 20);
                    m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setPadding(0, 0, 0,
                            m_ll_truco_flee.getMeasuredHeight() + 20);
                    m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setPadding(0, 0, 0,
                            params.bottomMargin + m_trucoAcceptButton.getMeasuredHeight() - 15);
                    m_tutorialOverlay.findViewById(R.id.tutorial_sixth_page).setPadding(0, 0, 0,
                            m_Player.getSecondCardView().getMeasuredHeight() + 20);
                    m_tutorialOverlay.findViewById(R.id.tutorial_seventh_page).setPadding(0, 0, 0,
                            m_Player.getSecondCardView().getMeasuredHeight() + 20);
                    m_tutorialOverlay.findViewById(R.id.tutorial_eighth_page).setPadding(0, 0, 0,
                            m_Player.getSecondCardView().getMeasuredHeight() + 20);
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right).setPadding(0, 0,
                            width / 2 - m_player_Select_Right_CardView.getWidth() * 2 + 20, 0);
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right_flip_card).setPadding(0, 0,
                             width / 2 - m_player_Select_Right_CardView_2_cards.getWidth() + 20, 0);
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right_accept_select).setPadding(0, 0,
                            width / 2 - m_player_Select_Right_CardView.getWidth() * 2 + 20, 0);
                } else {
                    m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight() + 30);
                    m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight() + 30);
                    m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setPadding(0, 0, 0, m_ll_truco_flee.getMeasuredHeight() + 30);
                    m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setPadding(0, 0, 0,
                            params.bottomMargin + m_trucoAcceptButton.getMeasuredHeight() + 10);
                    m_tutorialOverlay.findViewById(R.id.tutorial_sixth_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight() + 30);
                    m_tutorialOverlay.findViewById(R.id.tutorial_seventh_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight() + 30);
                    m_tutorialOverlay.findViewById(R.id.tutorial_eighth_page).setPadding(0, 0, 0, m_Player.getSecondCardView().getMeasuredHeight() + 30);

                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right).setPadding(0, 0,
                            width / 2 - m_player_Select_Right_CardView.getWidth() * 2 + 30, 0);
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right_flip_card).setPadding(0, 0,
                             width / 2 - m_player_Select_Right_CardView_2_cards.getWidth() + 30, 0);
                    m_tutorialOverlay.findViewById(R.id.tutorial_arrow_down_right_accept_select).setPadding(0, 0,
                            width / 2 - m_player_Select_Right_CardView.getWidth() * 2 + 30, 0);
                }

                // The second page is shifted right by a third of the score box width and down by
                // its height, so its text appears next to the score it explains.
                m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setPadding(
                        m_scoreRelativeLayout.getMeasuredWidth() / 3, m_scoreRelativeLayout.getMeasuredHeight(), 0, 0);
            }
        });

        ((Button) m_tutorialOverlay.findViewById(R.id.tutorial_first_page_button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First page OK: the score layout is raised above the overlay so the score stays
                // visible, then the second page replaces the first.
                m_tutorialOverlay.bringToFront();
                m_tutorialOverlay.invalidate();
                m_scoreLayout.bringToFront();
                m_scoreLayout.invalidate();

                m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.VISIBLE);
                m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setVisibility(View.INVISIBLE);
            }
        });

        ((Button) m_tutorialOverlay.findViewById(R.id.tutorial_second_page_button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second page OK: the hand is raised above the overlay and the third page is
                // shown, which is the page Card_onClick waits for before accepting the first card.
                m_tutorialOverlay.bringToFront();
                m_tutorialOverlay.invalidate();
                m_bottom_player_hand.bringToFront();
                m_bottom_player_hand.invalidate();

                m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.INVISIBLE);
                m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setVisibility(View.VISIBLE);
            }
        });

        ((Button) m_tutorialOverlay.findViewById(R.id.tutorial_eighth_page_button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eighth page OK: the overlay goes away, a completion event is logged to Flurry,
                // and both on-screen buttons are enabled again.
                m_tutorialOverlay.setVisibility(View.GONE);
                MainApplication.sendEventToFlurry(SinglePlayerGameScreen.this, "end_tutorial_event");
                finishTutorial();
                m_Flee_Screen_Button.setEnabled(true);
                m_Flee_Screen_Button.setClickable(true);
                m_Truco_Screen_Button.setEnabled(true);
                m_Truco_Screen_Button.setClickable(true);

            }
        });

        ((TextView) m_tutorialOverlay.findViewById(R.id.tutorial_skip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ends the tutorial the same way but logs no completion event.
                m_tutorialOverlay.setVisibility(View.GONE);
                finishTutorial();
                m_Flee_Screen_Button.setEnabled(true);
                m_Flee_Screen_Button.setClickable(true);
                m_Truco_Screen_Button.setEnabled(true);
                m_Truco_Screen_Button.setClickable(true);
            }
        });
    }

    /**
     * Second stage: shows the truco page and raises the truco and flee row above the overlay so
     * the truco button can be reached. Card taps are blocked while this page is visible.
     */
    public void initSecondRoundTutorial(){
        m_tutorialOverlay.setVisibility(View.VISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setVisibility(View.VISIBLE);

        m_tutorialOverlay.bringToFront();
        m_tutorialOverlay.invalidate();
        m_ll_truco_flee.bringToFront();
        m_ll_truco_flee.invalidate();
        m_bottom_player_hand.invalidate();

    }

    /**
     * Third stage: shows the fifth page and raises the truco answer frame. In this stage only
     * accept works; raise and flee ignore presses.
     */
    public void initThirdRoundTutorial(){
        m_tutorialOverlay.setVisibility(View.VISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setVisibility(View.VISIBLE);

        m_tutorialOverlay.bringToFront();
        m_tutorialOverlay.invalidate();

        m_truco_FrameLayout.bringToFront();
        m_truco_FrameLayout.invalidate();
    }

    /**
     * Fourth stage: shows the sixth page with the hand above the overlay; Card_onClick accepts
     * only the card at index 2.
     */
    public void initFourthRoundTutorial(){
        m_tutorialOverlay.setVisibility(View.VISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_sixth_page).setVisibility(View.VISIBLE);

        m_tutorialOverlay.bringToFront();
        m_tutorialOverlay.invalidate();
        m_bottom_player_hand.bringToFront();
        m_bottom_player_hand.invalidate();
    }

    /**
     * Fifth stage: shows the seventh page with the hand on top; only a face-down card may be
     * played.
     */
    public void initFifthRoundTutorial(){
        m_tutorialOverlay.setVisibility(View.VISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_sixth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_seventh_page).setVisibility(View.VISIBLE);

        m_tutorialOverlay.bringToFront();
        m_tutorialOverlay.invalidate();
        m_bottom_player_hand.bringToFront();
        m_bottom_player_hand.invalidate();
    }

    /**
     * Sixth stage: shows the eighth page and removes the skip link, so only the eighth page's OK
     * button ends the tutorial; card taps are blocked meanwhile.
     */
    public void initSixthRoundTutorial(){
        m_tutorialOverlay.setVisibility(View.VISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_first_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_second_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_third_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fourth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_sixth_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_seventh_page).setVisibility(View.INVISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_eighth_page).setVisibility(View.VISIBLE);
        m_tutorialOverlay.findViewById(R.id.tutorial_skip).setVisibility(View.GONE);

        m_tutorialOverlay.bringToFront();
        m_tutorialOverlay.invalidate();
    }

    /**
     * From API 11, picks the landscape or portrait background; below that it always uses the green
     * gradient. In both cases the truco and flee row is horizontal in landscape and vertical
     * otherwise.
     */
    private void setBackGroundByScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
                m_ll_truco_flee.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
                m_ll_truco_flee.setOrientation(LinearLayout.VERTICAL);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                m_ll_truco_flee.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                m_ll_truco_flee.setOrientation(LinearLayout.VERTICAL);
            }
            mMainLayout.setBackgroundDrawable(getResources().
                    getDrawable(R.drawable.green_gradient_background));
        }
    }

    /*
    * Called when the device configuration changes, e.g. the screen is rotated,
    * and the activity handles the change by itself.
    *
    *   @param newConfig
    *      The new device configuration.
    */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Table cards are repositioned at once for the new orientation.
        super.onConfigurationChanged(newConfig);

        // Configure cards positions
        configureCardPosition(newConfig);

        // Force update of views according to handler orientation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler update is posted 150 ms later on the main thread, which gives the
                // repositioned views time to take effect.
                m_GameScreenHandler.update();
            }
        }, 150);
    }

    /**
     * Places the four table cards from the display size and the left player's table card size, and
     * also sets the background and the button row orientation for the given orientation. Only
     * landscape and portrait are handled; any other value changes nothing after the mao onze
     * check.
     */
    private void configureCardPosition(Configuration configuration) {
        // Hide MaoOnze square as it may be visible after ConfigChange
        if (!SharedTypes.isMaoOnze.get())
            m_maoOnze_Root_LinearLayout.setVisibility(View.GONE);
 
        // Get device orientation
        int orientation = configuration.orientation;

        // Create view layout parameters to ensure view position on screen
        int cardWidth = m_LeftPlayer.getTableCardView().getWidth();
        // Card size is taken from the left player's table card; it is only valid after layout,
        // which is why the first call waits for a global layout.
        int cardHeight = m_LeftPlayer.getTableCardView().getHeight();

        // Each card gets new layout params of card size whose margins are set below.
        FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        FrameLayout.LayoutParams paramsBottom = new FrameLayout.LayoutParams(cardWidth, cardHeight);

        // Get parent layouts to allow recalc of card position
        FrameLayout llLeft = (FrameLayout) this.findViewById(R.id.left_played_card_layout);
        // Parent layouts of the four table cards; updateViewLayout needs the direct parent of each
        // card.
        FrameLayout llRight = (FrameLayout) this.findViewById(R.id.right_played_card_layout);
        FrameLayout llTop = (FrameLayout) this.findViewById(R.id.top_played_card_layout);
        FrameLayout llBottom = (FrameLayout) this.findViewById(R.id.bottom_played_card_layout);

        // Get device measures
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Full display size in pixels, read fresh on every call.
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Calculate position for ajusting cards in landscape mode
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Set current background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
            } else {
                mMainLayout.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.green_gradient_background));
            }

            // Set arrangement of truco and flee buttons
            m_ll_truco_flee.setOrientation(LinearLayout.HORIZONTAL);

            // Landscape points. Example at 1280x720 with a 100x140 card: left (320, 290), right
            // (960, 290), top (640, 180 − 14 = 166), bottom (640, 540 − 70 = 470).
            int leftX = (width / 4);
            int leftY = (height / 2) - (cardHeight / 2);

            int rightX = ((width / 4) * 3);
            int rightY = leftY;

            int topX = (width / 2);
            int topY = (height / 4) - (cardHeight / 10);

            int bottomX = (width / 2);
            int bottomY = ((height / 4) * 3) - (cardHeight / 2);                     

            // Grab positions to draw cards relative to points calculated above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From API 11 the card's top-left corner goes to the computed point through the
                // left and top margins.
                paramsLeft.setMargins(leftX, leftY, leftX + cardWidth, leftY + cardHeight);
                paramsRight.setMargins(rightX, rightY, rightX + cardWidth, rightY + cardHeight);
                paramsTop.setMargins(topX, topY, topX + cardWidth, topY + cardHeight);
                paramsBottom.setMargins(bottomX, bottomY, bottomX + cardWidth, bottomY + cardHeight);
            } else {
                // Below API 11, cards hang from the bottom of their parent, so vertical positions
                // are measured from the bottom edge.
                paramsLeft.gravity = Gravity.BOTTOM;
                paramsRight.gravity = Gravity.BOTTOM;
                paramsTop.gravity = Gravity.BOTTOM;
                paramsBottom.gravity = Gravity.BOTTOM;

                paramsLeft.setMargins(leftX, leftY, leftX + cardWidth, leftY - cardHeight);
                paramsRight.setMargins(rightX, rightY, rightX + cardWidth, rightY - cardHeight);

                // Flips the top and bottom y values into distance from the bottom, for example 720
                // − 166 = 554 for the top card in the landscape example.
                topY = height - topY;
                paramsTop.setMargins(topX, topY, topX + cardWidth, topY - cardHeight);

                bottomY = height - bottomY;
                paramsBottom.setMargins(bottomX, bottomY, bottomX + cardWidth, bottomY - cardHeight);
            }

            // Refresh cards positions
            llLeft.updateViewLayout(m_LeftPlayer.getTableCardView(), paramsLeft);
            // The new params are applied to each seat's table card in its own parent.
            llRight.updateViewLayout(m_RightPlayer.getTableCardView(), paramsRight);
            llTop.updateViewLayout(m_UpPlayer.getTableCardView(), paramsTop);
            llBottom.updateViewLayout(m_Player.getTableCardView(), paramsBottom);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Set current background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
            } else {
                mMainLayout.setBackgroundDrawable(getResources().
                        getDrawable(R.drawable.green_gradient_background));
            }

            // Set arrangement of truco and flee buttons
            m_ll_truco_flee.setOrientation(LinearLayout.VERTICAL);

            // Portrait points. Example at 720x1280 with a 100x140 card: left (180, 640), right
            // (540 − 100 = 440, 640), top (360 − 50 = 310, 320 + 35 = 355), bottom (310, 960 − 70
            // = 890).
            int leftX = (width / 4);
            int leftY = (height / 2);

            int rightX = ((width / 4) * 3) - cardWidth;
            int rightY = leftY;

            int topX = (width / 2) - (cardWidth / 2);
            int topY = (height / 4) + (cardHeight / 4);

            int bottomX = topX;
            int bottomY = ((height / 4) * 3) - (cardHeight / 2);                     

            // Grab positions to draw cards relative to points calculated above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Same margin scheme as in landscape, starting from the portrait points.
                paramsLeft.setMargins(leftX, leftY, leftX + cardWidth, leftY + cardHeight);
                paramsRight.setMargins(rightX, rightY, rightX + cardWidth, rightY + cardHeight);
                paramsTop.setMargins(topX, topY, topX + cardWidth, topY + cardHeight);
                paramsBottom.setMargins(bottomX, bottomY, bottomX + cardWidth, bottomY + cardHeight);
            } else {
                // Same bottom-anchored scheme for API levels below 11.
                paramsLeft.gravity = Gravity.BOTTOM;
                paramsRight.gravity = Gravity.BOTTOM;
                paramsTop.gravity = Gravity.BOTTOM;
                paramsBottom.gravity = Gravity.BOTTOM;

                paramsLeft.setMargins(leftX, leftY, leftX + cardWidth, leftY - cardHeight);
                paramsRight.setMargins(rightX, rightY, rightX + cardWidth, rightY - cardHeight);

                topY = height - topY;
                paramsTop.setMargins(topX, topY, topX + cardWidth, topY - cardHeight);

                bottomY = height - bottomY;
                paramsBottom.setMargins(bottomX, bottomY, bottomX + cardWidth, bottomY - cardHeight);
            }

            // Refresh cards positions
            llLeft.updateViewLayout(m_LeftPlayer.getTableCardView(), paramsLeft);
            llRight.updateViewLayout(m_RightPlayer.getTableCardView(), paramsRight);
            llTop.updateViewLayout(m_UpPlayer.getTableCardView(), paramsTop);
            llBottom.updateViewLayout(m_Player.getTableCardView(), paramsBottom);           
        }
    }

    @Override
    protected void onDestroy() {
        // On destroy, sound stops, the game thread is told to stop and not stay paused, and
        // pending balloons are dismissed; the thread is not joined here.
        super.onDestroy();

        // Stop any game sound currently playing
        SoundManager.getInstance().stopSound();

        // Stop all threads because of backstack
        SharedTypes.stopThread.compareAndSet(false, true);
        SharedTypes.pauseThread.set(false);

        // Dismiss all pending balloons
        m_GameScreenHandler.dismissBalloons();
    }

    // Called when app loses focus, i.e. locking screen, screen saver
    @Override
    protected void onPause() {
        // On pause, sound stops. If cards were being dealt, the dealing is completed in the UI,
        // and then the loop is told to pause.
        super.onPause();

        // Stop any game sound currently playing
        SoundManager.getInstance().stopSound();

        // If distributing cards when app pauses, ensure 
        // all cards are made visible for consistency
        if (SharedTypes.distributeEachCard.get()) {
            // Make player cards visible for consistency
            for (int index = 0; index < m_Player.getCardViews().length - 1; index++) {
                // Each loop stops at length − 1, so it covers the hand cards and leaves out the
                // last view, the table card (index 3 in the four-view arrays).
                m_Player.getCardViews()[index].setVisibility(View.VISIBLE);
            }

            // Make opponent cards visible for consistency
            for (int index = 0; index < m_LeftPlayer.getCardViews().length
                    - 1; index++) {
                m_LeftPlayer.getCardViews()[index]
                        .setVisibility(View.VISIBLE);
            }

            // Make upper left player cards visible for consistency
            for (int index = 0; index < m_UpPlayer.getCardViews().length - 1; index++) {
                m_UpPlayer.getCardViews()[index].setVisibility(View.VISIBLE);
            }

            // Make upper right player cards visible for consistency
            for (int index = 0; index < m_RightPlayer.getCardViews().length - 1; index++) {
                m_RightPlayer.getCardViews()[index].setVisibility(View.VISIBLE);
            }

            // Restore back visibility of vira card
            m_cvVira.setVisibility(View.VISIBLE);

            // Animation was interrupted, stop its execution
            SharedTypes.animationRunning.compareAndSet(true, false);

            // Set distribution of cards completed
            SharedTypes.distributeEachCard.compareAndSet(true, false);
        }

        // Indicate app has been paused
        SharedTypes.pauseThread.set(true);

        // The device state monitor is told that the activity paused.
        DeviceStateMonitor.getInstance().onActivityPaused();
    }

    /**
     * Each options menu preparation also refreshes the on-screen truco and flee buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        prepareOptionsMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    // Called when app regains focus
    @Override
    protected void onResume() {
        // onResume clears only the paused-app flag; the game thread is released later, in
        // onPostResume.
        super.onResume();

        // Set app state
        SharedTypes.isAppPaused.compareAndSet(true, false);

        DeviceStateMonitor.getInstance().onActivityResumed();
    }

    // Called after onResume() has completed
    @Override
    protected void onPostResume() {
        // The game thread resumes only after resume has fully finished, and immersive mode is
        // turned back on.
        super.onPostResume();

        // Indicate app currently running
        SharedTypes.pauseThread.set(false);

        // Enter immersive mode after pause screen
        ScreenUtils.setImmersiveMode(this);  
    }

    /**
     * A Flurry session starts from API 10 only, and only when the stored flurry preference is on
     * (default true); onStop ends it under the same conditions.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Only Gingerbread MR1 and up can use flurry
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            return;
        }
        if (SharedPrefsWrapper.getInstance().getBoolean(getString(R.string.flurry_enabled), true)) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        // Stopping pauses the game thread in the same way onPause does.
        super.onStop();

        // Stop any game sound currently playing
        SoundManager.getInstance().stopSound();

        // Indicate app currently not running
        SharedTypes.pauseThread.set(true);

        // Only Gingerbread MR1 and up can use flurry
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            return;
        }
        if (SharedPrefsWrapper.getInstance().getBoolean(getString(R.string.flurry_enabled), true)) {
            FlurryAgent.onEndSession(this);
        }
    }

    /**
     * Chooses which on-screen buttons to show for the current state. In mao onze or mao de ferro
     * only flee is shown; with no move allowed both are hidden; with no truco called yet both are
     * shown. If truco was already called, truco stays available only when the caller is on the
     * other team, it has been raised fewer than three times and the round is not worth 12;
     * otherwise only flee is shown.
     */
    public void prepareOptionsMenu() {

        if ((!SharedTypes.isMaoOnze.get()) && (!SharedTypes.isMaoFerro.get())) {

            if (SharedTypes.allowPlayerMove.get()) {

                // If someone already asked for truco, only allow raising it
                // when the asker is on the opposing team, truco hasn't been
                // raised three times and the round isn't worth 12 yet

                if (SharedTypes.playerWhoAskedForTruco.get() != 0) {

                    // Seat 1 is the human, the value the truco button records as caller. If the
                    // human called truco, the teams match and only flee is offered.
                    if (!SinglePlayerAIGameController.checkIfPlayersAreOnTheSameTeam((byte)1, 
                            (byte)SharedTypes.playerWhoAskedForTruco.get())
                            && (SharedTypes.numberOfTimesTrucoWasRaised.get() != 3)
                            && (SharedTypes.playingRoundValue.get() != 12)) {

                        setTrucoScreenButtonState(true, true);

                    } else {
                        setTrucoScreenButtonState(false, true);
                    }
                } else {
                    setTrucoScreenButtonState(true, true);

                }
            } else {
                setTrucoScreenButtonState(false, false);
            }
        } else {
            setTrucoScreenButtonState(false, true);
        }
    }

    /**
     * Shows or hides the truco and flee row with an animation. When any button is to be shown, the
     * truco icon follows the round value: 1 shows truco, 3 six, 6 nine, 9 twelve, and any other
     * value keeps the current image. The animation starts only if the row is GONE (show) or
     * VISIBLE (hide). A show request while the row is already visible or INVISIBLE only changes
     * the icon, and the buttons keep their earlier visibility and enabled state.
     */
    public void setTrucoScreenButtonState(final boolean btnTrucoVisibility, final boolean btnFleeVisibility) {

        if (btnTrucoVisibility || btnFleeVisibility) {

            if(btnTrucoVisibility){
                switch (SharedTypes.playingRoundValue.get()) {
                    case 1:
                        m_Truco_Screen_Button.setImageResource(R.drawable.gameplay_buttom_truco_selector);
                        break;
                    case 3:
                        m_Truco_Screen_Button.setImageResource(R.drawable.gameplay_buttom_truco_six_selector);
                        break;
                    case 6:
                        m_Truco_Screen_Button.setImageResource(R.drawable.gameplay_buttom_truco_nine_selector);
                        break;
                    case 9:
                        m_Truco_Screen_Button.setImageResource(R.drawable.gameplay_buttom_truco_twelve_selector);
                        break;
                    default:
                        break;
                }
            }

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.truco_button_appears_anim);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // During the appear animation both buttons are given their visibility but stay
                    // disabled, so taps are ignored until the animation ends.
                    m_ll_truco_flee.setVisibility(LinearLayout.VISIBLE);

                    m_ll_truco_flee.setEnabled(false);
                    m_ll_truco_flee.setClickable(false);

                    m_Truco_Screen_Button.setEnabled(false);
                    m_Truco_Screen_Button.setClickable(false);

                    if (btnTrucoVisibility) {
                        m_Truco_Screen_Button.setVisibility(View.VISIBLE);
                    } else {
                        m_Truco_Screen_Button.setVisibility(View.GONE);
                    }

                    m_Flee_Screen_Button.setEnabled(false);
                    m_Flee_Screen_Button.setClickable(false);


                    if (btnFleeVisibility) {
                        m_Flee_Screen_Button.setVisibility(View.VISIBLE);
                    } else {
                        m_Flee_Screen_Button.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_ll_truco_flee.setVisibility(LinearLayout.VISIBLE);
                    m_ll_truco_flee.setEnabled(true);
                    m_ll_truco_flee.setClickable(true);

                    if (btnTrucoVisibility) {
                        m_Truco_Screen_Button.setVisibility(View.VISIBLE);
                        // At the end, truco stays disabled in tutorial stages one, four, five and
                        // six; the second and third stages allow it.
                        if(isInFirstRoundTutorial() || isInFourthRoundTutorial() || isInFifthRoundTutorial() || isInSixthRoundTutorial()){
                            m_Truco_Screen_Button.setEnabled(false);
                            m_Truco_Screen_Button.setClickable(false);
                        }else{
                            m_Truco_Screen_Button.setEnabled(true);
                            m_Truco_Screen_Button.setClickable(true);
                        }
                    } else {
                        m_Truco_Screen_Button.setVisibility(View.GONE);
                    }

                    if (btnFleeVisibility) {
                        m_Flee_Screen_Button.setVisibility(View.VISIBLE);
                        // Flee stays disabled during any tutorial stage.
                        if (isInTutorial()) {
                            m_Flee_Screen_Button.setEnabled(false);
                            m_Flee_Screen_Button.setClickable(false);
                        } else {
                            m_Flee_Screen_Button.setEnabled(true);
                            m_Flee_Screen_Button.setClickable(true);
                        }
                    } else {
                        m_Flee_Screen_Button.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (m_ll_truco_flee.getVisibility() == View.GONE) {
                m_ll_truco_flee.startAnimation(animation);
            }
        } else {
            // Hide branch: everything is disabled at once, so taps during the fade-out do nothing;
            // the row becomes GONE only when the animation ends.
            m_ll_truco_flee.setEnabled(false);
            m_ll_truco_flee.setClickable(false);

            m_Flee_Screen_Button.setClickable(false);
            m_Flee_Screen_Button.setEnabled(false);

            m_Truco_Screen_Button.setEnabled(false);
            m_Truco_Screen_Button.setClickable(false);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.truco_button_disappears_anim);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_ll_truco_flee.setVisibility(LinearLayout.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Fading out starts only from VISIBLE, so hiding an already hidden row does nothing.
            if (m_ll_truco_flee.getVisibility() == View.VISIBLE) {
                m_ll_truco_flee.startAnimation(animation);
            }
        }
    }

    public void setTrucoFleeLayoutInvisible() {
        // INVISIBLE keeps the row's space and, because it is not GONE, also stops the next show
        // animation from starting; setTrucoFleeLayoutGone allows it again.
        m_ll_truco_flee.setVisibility(LinearLayout.INVISIBLE);
    }

    public void setTrucoFleeLayoutGone() {
        m_ll_truco_flee.setVisibility(LinearLayout.GONE);
    }

    /**
     * Creates the game controller once, passing the display width and height and the density in
     * dpi (density × 160, so 2.0 gives 320) along with this activity.
     */
    private void setAIGameController() {
        if (mSinglePlayerAIGameController == null) {
            mSinglePlayerAIGameController = new SinglePlayerAIGameController(
                    getWindowManager().getDefaultDisplay()
                            .getWidth(),
                    getWindowManager().getDefaultDisplay()
                            .getHeight(),
                    (int) (getResources()
                            .getDisplayMetrics().density * 160f), this);
        }
    }

    private void setAnimationController() {

        // The animation controller belongs to the game controller, so this must run after
        // setAIGameController.
        mAnimController = mSinglePlayerAIGameController.getAnimationController();

    }

    /**
     * Gives the animation controller every view it animates. Per seat, card view indices 0 to 2
     * are the hand and 3 is the table card. getAllMeasurements on the root is called last, after
     * every reference has been set.
     */
    private void setAnimationControllerReferences() {

        // Set references of AnimationController
        mAnimController.setScore_RelativeLayout(m_scoreRelativeLayout);
        mAnimController.setLeftScoreTextView(m_leftScoreTextView);
        // Each round score setter receives its own team's round score view.
        mAnimController.setLeftRoundScoreTextView(m_leftRoundScoreTextView);
        mAnimController.setRightScoreTextView(m_rightScoreTextView);
        mAnimController.setRightRoundScoreTextView(m_rightRoundScoreTextView);
        mAnimController.setLowerLeftPlayer_Left_CardView(m_LeftPlayer.getCardViews()[0]);
        mAnimController.setLowerLeftPlayer_Middle_CardView(m_LeftPlayer.getCardViews()[1]);
        mAnimController.setLowerLeftPlayer_Right_CardView(m_LeftPlayer.getCardViews()[2]);
        mAnimController.setLowerLeftPlayer_Table_CardView(m_LeftPlayer.getCardViews()[3]);
        mAnimController.setLowerLeftPlayer_Name_TextView(m_LeftPlayerName);
        mAnimController.setLowerRightPlayer_Left_CardView(m_Player.getCardViews()[0]);
        mAnimController.setLowerRightPlayer_Left_CardView_2_cards(m_player_Left_CardView_2_cards);
        mAnimController.setLowerRightPlayer_Left_CardView_3_cards(m_player_Left_CardView_3_cards);
        mAnimController.setLowerRightPlayer_Select_Left_CardView(m_player_Select_Left_CardView);
        mAnimController.setLowerRightPlayer_Select_Left_CardView_2_cards(m_player_Select_Left_CardView_2_cards);
        mAnimController.setLowerRightPlayer_Middle_CardView(m_Player.getCardViews()[1]);
        mAnimController.setLowerRightPlayer_Middle_CardView_3_cards(m_player_Middle_CardView_3_cards);
        mAnimController.setM_lowerRightPlayer_Select_Middle_CardView_1_cards(m_player_Select_Middle_CardView_1_cards);
        mAnimController.setLowerRightPlayer_Select_Middle_CardView(m_player_Select_Middle_CardView);
        mAnimController.setLowerRightPlayer_Right_CardView(m_Player.getCardViews()[2]);
        mAnimController.setLowerRightPlayer_Right_CardView_2_cards(m_player_Right_CardView_2_cards);
        mAnimController.setLowerRightPlayer_Right_CardView_3_cards(m_player_Right_CardView_3_cards);
        mAnimController.setLowerRightPlayer_Select_Right_CardView(m_player_Select_Right_CardView);
        mAnimController.setLowerRightPlayer_Select_Right_CardView_2_cards(m_player_Select_Right_CardView_2_cards);
        mAnimController.setLowerRightPlayer_Table_CardView(m_Player.getCardViews()[3]);
        mAnimController.setLowerRightPlayer_Name_TextView(m_PlayerName);
        mAnimController.setLowerRightPlayer_Name_Aux_TextView(m_PlayerNameAux);
        mAnimController.setUpperRightPlayer_Left_CardView(m_RightPlayer.getCardViews()[0]);
        mAnimController.setUpperRightPlayer_Middle_CardView(m_RightPlayer.getCardViews()[1]);
        mAnimController.setUpperRightPlayer_Right_CardView(m_RightPlayer.getCardViews()[2]);
        mAnimController.setUpperRightPlayer_Table_CardView(m_RightPlayer.getCardViews()[3]);
        mAnimController.setUpperRightPlayer_Name_TextView(m_RightPlayerName);
        mAnimController.setUpperLeftPlayer_Left_CardView(m_UpPlayer.getCardViews()[0]);
        mAnimController.setUpperLeftPlayer_Middle_CardView(m_UpPlayer.getCardViews()[1]);
        mAnimController.setUpperLeftPlayer_Right_CardView(m_UpPlayer.getCardViews()[2]);
        mAnimController.setUpperLeftPlayer_Table_CardView(m_UpPlayer.getCardViews()[3]);
        mAnimController.setUpperLeftPlayer_Name_TextView(m_UpPlayerName);
        mAnimController.setCardDeck_FrameLayout(m_cardDeckFrameLayout);
        mAnimController.setCardDeck_CardView(m_cardDeckCardView);
        mAnimController.setVira_CardView(m_cvVira);
        mAnimController.setGame_FrameLayout(m_game_FrameLayout);
        mAnimController.setTruco_FrameLayout(m_truco_FrameLayout);
        mAnimController.setTrucoFromPlayerFrameLayout(m_trucoFromPlayerFrameLayout);
        mAnimController.setTrucoFromPlayerTextView(m_trucoFromPlayerTextView);
        mAnimController.setTrucoFromPlayerValueTextView(m_trucoFromPlayerValueTextView);
        mAnimController.setTrucoFromPlayerAdversaryTextView(m_trucoFromPlayerAdversaryTextView);
        mAnimController.setPartnerCardsLinearLayout(m_maoOnze_PartnerCards_LinearLayout);
        mAnimController.setMaoOnze_Accept_Button(m_MaoOnze_Accept_Button);
        mAnimController.setMaoOnze_Flee_Button(m_MaoOnze_Flee_Button);
        mAnimController.setTruco_Accept_Button(m_trucoAcceptButton);
        mAnimController.setTruco_Raise_Button(m_trucoRaiseButton);
        mAnimController.setTruco_Flee_Button(m_trucoFleeButton);
        mAnimController.setMaoOnze_Root_LinearLayout(m_maoOnze_Root_LinearLayout);
        mAnimController.setLowerRightPlayer_TurnIndicator_ImageView(m_lowerRightPlayer_TurnIndicator_ImageView);
        mAnimController.setUpperRightPlayer_TurnIndicator_ImageView(m_upperRightPlayer_TurnIndicator_ImageView);
        mAnimController.setUpperLeftPlayer_TurnIndicator_ImageView(m_upperLeftPlayer_TurnIndicator_ImageView);
        mAnimController.setLowerLeftPlayer_TurnIndicator_ImageView(m_lowerLeftPlayer_TurnIndicator_ImageView);

        mAnimController.setRightLayoutCard(mRightLayoutCard);
        mAnimController.setLeftLayoutCard(mLeftLayoutCard);
        mAnimController.getAllMeasurements((ViewGroup) findViewById(R.id.GameScreenLand_linearLayoutRoot));
    }

    /**
     * Wires the human's input. Each handler that ends the human's turn clears allowPlayerMove and
     * raises playerHasPlayed, which the game loop waits on; the truco answer handlers also store
     * the decision code before that flag.
     */
    private void setEvents() {

        // Player's cards
        for (int i = 0; i < 3; i++) {
            // Listeners go on hand cards 0 to 2 only; the table card view at index 3 gets none.
            m_Player.getCardViews()[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Card_onClick(v);
                }
            });

            m_Player.getCardViews()[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return Card_onLongClick(v);
                }
            });
        }

        // Set click event accept button on truco
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            m_trucoAcceptButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Accept also closes the third tutorial stage when it is active, and it hides the overlay
        // and the fifth page in every case.
        m_trucoAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInThirdRoundTutorial()) {
                    finishThirdRoundTutorial();
                }
                m_tutorialOverlay.setVisibility(View.INVISIBLE);
                m_tutorialOverlay.findViewById(R.id.tutorial_fifth_page).setVisibility(View.INVISIBLE);

                SharedTypes.allowPlayerMove.set(false);
                DisableAllTrucoButtons();
                SoundManager.getInstance().playButtonClick();

                // Accept decision
                SharedTypes.playerTrucoDecision.set(0);
                // Decision 0 is stored before playerHasPlayed, so the game loop reads the decision
                // together with the signal.
                SharedTypes.playerHasPlayed.compareAndSet(false, true);
            }
        });

        // Set click event flee button on truco
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            m_trucoFleeButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        m_trucoFleeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flee does nothing during the third tutorial stage. Otherwise it stores decision
                // 2 and marks the human as having quit.
                if (!isInThirdRoundTutorial()) {
                    setTrucoFleeLayoutInvisible();

                    SharedTypes.allowPlayerMove.set(false);
                    DisableAllTrucoButtons();
                    SoundManager.getInstance().playButtonClick();

                    // Flee decision
                    SharedTypes.playerTrucoDecision.set(2);

                    SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
                    SharedTypes.playerHasQuit.compareAndSet(false, true);
                    SharedTypes.playerHasPlayed.compareAndSet(false, true);
                }
            }
        });

        // Set click event raise button on truco
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            m_trucoRaiseButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        m_trucoRaiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raise does nothing during the third tutorial stage; otherwise it stores decision
                // 1.
                if (!isInThirdRoundTutorial()) {
                    SharedTypes.allowPlayerMove.set(false);
                    DisableAllTrucoButtons();
                    SoundManager.getInstance().playButtonClick();

                    // Raise decision
                    SharedTypes.playerTrucoDecision.set(1);
                    SharedTypes.playerHasPlayed.compareAndSet(false, true);
                }
            }
        });

        // Set event click on accept button in the MaoOnze
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            m_MaoOnze_Accept_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Mao onze accept stores decision 1 without raising playerHasPlayed; the flee button below
        // stores 2 and does raise it.
        m_MaoOnze_Accept_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonClick();
                SharedTypes.maoOnzeDecision.set(1);
            }
        });

        // Set event click on flee button in the MaoOnze
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            m_MaoOnze_Flee_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        m_MaoOnze_Flee_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonClick();
                SharedTypes.maoOnzeDecision.set(2);
                SharedTypes.playerHasPlayed.compareAndSet(false, true);
            }
        });

        //Click on truco screen button
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            m_Truco_Screen_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Calling truco records the human (seat 1) as caller, clears any earlier quit, signals the
        // loop and disables the button so it cannot be pressed twice.
        m_Truco_Screen_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedTypes.allowPlayerMove.set(false);

                SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
                SharedTypes.playerWhoAskedForTruco.set(1);
                SharedTypes.playerHasQuit.compareAndSet(true, false);
                SharedTypes.playerHasPlayed.compareAndSet(false, true);
                m_Truco_Screen_Button.setEnabled(false);
            }
        });

        // Click on flee screen button
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            m_Flee_Screen_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The on-screen flee marks the human as having quit and signals the loop; it leaves
        // playerTrucoDecision unchanged, unlike the truco answer flee.
        m_Flee_Screen_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
                SharedTypes.playerHasQuit.compareAndSet(false, true);
                SharedTypes.playerHasPlayed.compareAndSet(false, true);
                SharedTypes.allowPlayerMove.compareAndSet(true, false);
            }
        });

    }

    /**
     * The game controller's handler is cast to the single-player type and put into SINGLE mode.
     */
    private void setGameScreenHandler() {

        m_GameScreenHandler = (SPGameScreenHandler) mSinglePlayerAIGameController
                .getGameScreenHandler();
        m_GameScreenHandler.setGameMode(AbstractGameScreenHandler.GameMode.SINGLE);

    }

    /**
     * Gives the screen handler the activity, the four seat controllers and the views and balloons
     * it updates. The human's own photo comes from MyPlayerProfile; the opponents' avatar views
     * are passed as they are.
     */
    private void setGameScreenHandlerReferences() {

        // Set references for GameScreenHandler
        m_GameScreenHandler.setActivity(this);
        m_GameScreenHandler.setPlayer(m_Player);
        m_GameScreenHandler.setUpPlayer(m_UpPlayer);
        m_GameScreenHandler.setRightPlayer(m_RightPlayer);
        m_GameScreenHandler.setLeftPlayer(m_LeftPlayer);

        m_GameScreenHandler.setVira(m_cvVira);

        m_GameScreenHandler.setLeftScoreTextView(m_leftScoreTextView);
        m_GameScreenHandler.setLeftRoundScoreTextView(m_leftRoundScoreTextView);
        m_GameScreenHandler.setRightScoreTextView(m_rightScoreTextView);
        m_GameScreenHandler
                .setRightRoundScoreTextView(m_rightRoundScoreTextView);
        m_GameScreenHandler
                .setPartnerTrucoMessageTextView(m_partnerTrucoMessageTextView);
        m_GameScreenHandler.setTrucoRoundValueTextView(m_truco_RoundValue);
        m_GameScreenHandler.setTrucoTextView(m_truco_TextView);
        m_GameScreenHandler.setTrucoYellowTextView(m_truco_Yellow_TextView);
        m_GameScreenHandler.setTrucoRedTextView(m_truco_Red_TextView);
        m_GameScreenHandler.setTrucoFromPlayerTextView(m_trucoFromPlayerTextView);
        m_GameScreenHandler.setTrucoFromPlayerValueTextView(m_trucoFromPlayerValueTextView);
        m_GameScreenHandler.setTrucoFromPlayerAdversaryTextView(m_trucoFromPlayerAdversaryTextView);
        m_GameScreenHandler.setUpperLeftPlayer_MaoOnze_Left_CardView(m_upperLeftPlayer_MaoOnze_Left_CardView);
        m_GameScreenHandler.setUpperLeftPlayer_MaoOnze_Middle_CardView(m_upperLeftPlayer_MaoOnze_Middle_CardView);
        m_GameScreenHandler.setUpperLeftPlayer_MaoOnze_Right_CardView(m_upperLeftPlayer_MaoOnze_Right_CardView);
        m_GameScreenHandler.setLowerRightPlayer_MaoOnze_Left_CardView(m_lowerRightPlayer_MaoOnze_Left_CardView);
        m_GameScreenHandler.setLowerRightPlayer_MaoOnze_Middle_CardView(m_lowerRightPlayer_MaoOnze_Middle_CardView);
        m_GameScreenHandler.setLowerRightPlayer_MaoOnze_Right_CardView(m_lowerRightPlayer_MaoOnze_Right_CardView);
        m_GameScreenHandler.setMaoOnze_PartnerCards_LinearLayout(m_maoOnze_PartnerCards_LinearLayout);
        m_GameScreenHandler.setLeftTeamRound1(m_leftTeamRound1);
        m_GameScreenHandler.setLeftTeamRound2(m_leftTeamRound2);
        m_GameScreenHandler.setLeftTeamRound3(m_leftTeamRound3);
        m_GameScreenHandler.setRightTeamRound1(m_rightTeamRound1);
        m_GameScreenHandler.setRightTeamRound2(m_rightTeamRound2);
        m_GameScreenHandler.setRightTeamRound3(m_rightTeamRound3);
        m_GameScreenHandler.setMatchesScore(m_matchesScore);
        m_GameScreenHandler.setWinMatch1(m_winMatch1);
        m_GameScreenHandler.setWinMatch2(m_winMatch2);
        m_GameScreenHandler.setWinMatch3(m_winMatch3);
        m_GameScreenHandler.setWinMatch4(m_winMatch4);
        m_GameScreenHandler.setWinMatch5(m_winMatch5);
        m_GameScreenHandler.setLowerRightPlayer_TurnIndicator_ImageView(m_lowerRightPlayer_TurnIndicator_ImageView);
        m_GameScreenHandler.setUpperRightPlayer_TurnIndicator_ImageView(m_upperRightPlayer_TurnIndicator_ImageView);
        m_GameScreenHandler.setUpperLeftPlayer_TurnIndicator_ImageView(m_upperLeftPlayer_TurnIndicator_ImageView);
        m_GameScreenHandler.setLowerLeftPlayer_TurnIndicator_ImageView(m_lowerLeftPlayer_TurnIndicator_ImageView);

        m_GameScreenHandler.setPlayerImageProfile(MyPlayerProfile.getInstance().getPhotoDrawable());
        m_GameScreenHandler.setRightPlayerImageProfile(mImageProfileRight);
        m_GameScreenHandler.setTopPlayerImageProfile(mImageProfileTop);
        m_GameScreenHandler.setLeftPlayerImageProfile(mImageProfileLeft);

        m_GameScreenHandler.setM_Truco_Screen_Button(m_Truco_Screen_Button);

        m_GameScreenHandler.setTrucoAcceptButton(m_trucoAcceptButton);
        m_GameScreenHandler.setTrucoRaiseButton(m_trucoRaiseButton);
        m_GameScreenHandler.setTrucoFleeButton(m_trucoFleeButton);

        m_GameScreenHandler.setTrucoBalloon_1(mTrucoBalloon_1);
        m_GameScreenHandler.setTrucoBalloon_2(mTrucoBalloon_2);
        m_GameScreenHandler.setYesBalloon_1(mYesBalloon_1);
        m_GameScreenHandler.setYesBalloon_2(mYesBalloon_2);
        m_GameScreenHandler.setNoBalloon_1(mNoBalloon_1);
        m_GameScreenHandler.setNoBalloon_2(mNoBalloon_2);
        m_GameScreenHandler.setTimeBalloon_1(mTimeBalloon_1);
        m_GameScreenHandler.setTimeBalloon_2(mTimeBalloon_2);
        m_GameScreenHandler.setSixBalloon_1(mSixBalloon_1);
        m_GameScreenHandler.setSixBalloon_2(mSixBalloon_2);
        m_GameScreenHandler.setNineBalloon_1(mNineBalloon_1);
        m_GameScreenHandler.setNineBalloon_2(mNineBalloon_2);
        m_GameScreenHandler.setTwelveBalloon_1(mTwelveBalloon_1);
        m_GameScreenHandler.setTwelveBalloon_2(mTwelveBalloon_2);
    }

    /**
     * setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    private void setDrawableOnImageView(ImageView circleToUpdate, GradientDrawable gradientDrawable) {
        // Check version on device to use the correct method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            circleToUpdate.setBackground(gradientDrawable);
        } else {
            circleToUpdate.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Repaints the five win dots white by changing each dot's existing GradientDrawable and
     * setting it back. It then hides the dots beyond the match count: 1 leaves only the first dot,
     * 3 leaves the first three, and any other value leaves all five. onActivityResult calls it
     * again before a new game.
     */
    private void setMatchesScore() {
        GradientDrawable gradientDrawable =
                (GradientDrawable) m_winMatch1.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch1, gradientDrawable);
        m_winMatch1.invalidate();

        gradientDrawable =
                (GradientDrawable) m_winMatch2.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch2, gradientDrawable);
        m_winMatch2.invalidate();

        gradientDrawable =
                (GradientDrawable) m_winMatch3.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch3, gradientDrawable);
        m_winMatch3.invalidate();

        gradientDrawable =
                (GradientDrawable) m_winMatch4.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch4, gradientDrawable);
        m_winMatch4.invalidate();

        gradientDrawable =
                (GradientDrawable) m_winMatch5.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch5, gradientDrawable);
        m_winMatch5.invalidate();

        switch (SharedTypes.numberOfMatches.get()) {
            case 1:
                m_winMatch2.setVisibility(View.GONE);
                m_winMatch3.setVisibility(View.GONE);
                m_winMatch4.setVisibility(View.GONE);
                m_winMatch5.setVisibility(View.GONE);
                break;
            case 3:
                m_winMatch4.setVisibility(View.GONE);
                m_winMatch5.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * In one versus one the side seats are hidden and the top avatar gets a red ring. In a
     * four-player game the left and right avatars get red rings and the top one a yellow ring.
     */
    private void setPlayerNameColor() {
        // Set default colors
        if (SharedTypes.numberOfPlayers.get() == 2){
            mLeftPlayerLayout.setVisibility(View.INVISIBLE);
            mRightPlayerLayout.setVisibility(View.INVISIBLE);
            mImageProfileTop.setStrokeColor(getResources().getColor(R.color.score_red));
        }else {
            mImageProfileLeft.setStrokeColor(getResources().getColor(R.color.score_red));
            mImageProfileTop.setStrokeColor(getResources().getColor(R.color.score_yellow));
            mImageProfileRight.setStrokeColor(getResources().getColor(R.color.score_red));
        }
    }

    /**
     * Builds the seat array, gives every AI seat the array and its own index, registers seats and
     * labels with the game controller, then runs the game on a new thread. The thread starts a TWO
     * or FOUR game and calls playGame. It is called from onCreate and, after a result, from
     * onActivityResult, and it replaces tGameController each time.
     */
    private void startNewGame() {
        final int numberOfPlayers = SharedTypes.numberOfPlayers.get();

        // The array size follows the player count, so 2 gives two slots and 4 gives four.
        m_players = new PlayerController[numberOfPlayers];

        // The truco screen button starts disabled; setTrucoScreenButtonState enables it later.
        m_Truco_Screen_Button.setEnabled(false);

        // In one versus one the up player is the only opponent, at index 1, and the indicators of
        // the two unused seats are hidden.
        if (numberOfPlayers == 2) {

            // If two players (1V1) then distibute
            // shares of 1 and 2

            m_players[0] = m_Player;
            m_players[1] = m_UpPlayer;

            ((AIPlayerController) m_players[1]).setPlayers(m_players);
            ((AIPlayerController) m_players[1]).setArrayPos(1);

            m_upperRightPlayer_TurnIndicator_ImageView.setVisibility(View.GONE);
            m_lowerLeftPlayer_TurnIndicator_ImageView.setVisibility(View.GONE);       
        } else {

            // Otherwise playing 2V2 so distribute
            // shares of 1 to 4

            m_players[0] = m_Player;
            m_players[1] = m_RightPlayer;
            m_players[2] = m_UpPlayer;
            m_players[3] = m_LeftPlayer;

            ((AIPlayerController) m_players[1]).setPlayers(m_players);
            ((AIPlayerController) m_players[1]).setArrayPos(1);

            ((AIPlayerController) m_players[2]).setPlayers(m_players);
            ((AIPlayerController) m_players[2]).setArrayPos(2);

            ((AIPlayerController) m_players[3]).setPlayers(m_players);
            ((AIPlayerController) m_players[3]).setArrayPos(3);
        }

        m_cvVira.setVisibility(View.INVISIBLE);

        // Set values for the game controller
        mSinglePlayerAIGameController.setPlayer(m_Player);
        // The human is put on team 1.
        m_Player.setTeam(1);

        m_PlayerName.setText(m_Player.getName());
        m_PlayerName.setVisibility(View.VISIBLE);
        // The bottom label shows the stored profile score.
        m_Bottom_Player_Score_TextView.setText(String.valueOf(MyPlayerProfile.getInstance().getScore()));
        mSinglePlayerAIGameController.setPlayerName(m_PlayerName);
        mSinglePlayerAIGameController.setEndGame(false);
        mSinglePlayerAIGameController.setUpPlayer(m_UpPlayer);

        m_UpPlayerName.setText(m_UpPlayer.getName());
        m_UpPlayerName.setVisibility(View.VISIBLE);

        mSinglePlayerAIGameController.setUpPlayerName(m_UpPlayerName);
        mSinglePlayerAIGameController.setLeftPlayer(m_LeftPlayer);
        m_LeftPlayerName.setText(m_LeftPlayer.getName());
        // Side seat names are shown only in a four-player game.
        m_LeftPlayerName.setVisibility(numberOfPlayers == 4 ? View.VISIBLE : View.INVISIBLE);

        mSinglePlayerAIGameController.setLeftPlayerName(m_LeftPlayerName);
        mSinglePlayerAIGameController.setRightPlayer(m_RightPlayer);
        m_RightPlayerName.setText(m_RightPlayer.getName());
        m_RightPlayerName.setVisibility(numberOfPlayers == 4 ? View.VISIBLE : View.INVISIBLE);

        mSinglePlayerAIGameController.setRightPlayerName(m_RightPlayerName);
        mSinglePlayerAIGameController.setViraCard(m_cvVira);
        mSinglePlayerAIGameController.setPlayers(m_players);

        // Set score TextViews
        m_GameScreenHandler.setLeftScoreTextView(m_leftScoreTextView);
        m_GameScreenHandler.setLeftRoundScoreTextView(m_leftRoundScoreTextView);
        m_GameScreenHandler.setRightScoreTextView(m_rightScoreTextView);
        m_GameScreenHandler.setRightRoundScoreTextView(m_rightRoundScoreTextView);

        // Indicate threads should continue to run
        SharedTypes.stopThread.compareAndSet(true, false);

        // stopThread was cleared just above, so a restart after an earlier stop lets the new loop
        // run.
        try {
            // Create thread and pass reference to game controller
            tGameController = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any player count other than 2 starts the four-player game.
                        if (numberOfPlayers == 2) {
                            //Start the 1 vs 1 Game
                            mSinglePlayerAIGameController.startNewGame(AIGameController.NumberOfPlayersAllowed.TWO);
                        } else {
                            //Start the 2 vs 2 Game
                            mSinglePlayerAIGameController.startNewGame(AIGameController.NumberOfPlayersAllowed.FOUR);
                        }

                        // Play current game
                        mSinglePlayerAIGameController.playGame();
                    } catch (Exception e) {
                        // Any exception from the game loop ends the thread after printing its
                        // trace and cancelling the animation controller's sound threads, if the
                        // controllers exist.
                        e.printStackTrace();
                        if (mSinglePlayerAIGameController != null && mSinglePlayerAIGameController.getAnimationController()!=null)
                        mSinglePlayerAIGameController.getAnimationController().cancelSoundThreads();
                    }
                }
            });

            // Start game on new thread
            tGameController.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each opponent's label gets its own draw from getRandScore.
     */
    private void setRandScoreAIPlayers() {
        int randScore;

        // Set randon score for top AIPlayer
        randScore = getRandScore();
        m_Top_Player_Score_TextView.setText(String.valueOf(randScore));

        // Set randon score for left AIPlayer
        randScore = getRandScore();
        m_Left_Player_Score_TextView.setText(String.valueOf(randScore));

        // Set randon score for right AIPlayer
        randScore = getRandScore();
        m_Right_Player_Score_TextView.setText(String.valueOf(randScore));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled, and the interstitial is shown first. RESULT_OK resets
        // the win dots, starts a new game and reloads the ad; RESULT_CANCELED goes home and
        // finishes. Any other result leaves the screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("result", requestCode + " | " + resultCode);

        if (requestCode == 100) {
            showInterstitialAd();

            if (resultCode == RESULT_OK) {
                setMatchesScore();
                startNewGame();
                AdManager.reloadInterstitialAd(interstitialAd);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Intent homeIntent = new Intent(SinglePlayerGameScreen.this,
                        HomeActivity.class);
                homeIntent.putExtra("app_opened", true);
                startActivity(homeIntent);
                finish();
            }
        }
    }

    /**
     * Returns a random score value
     */
    public int getRandScore() {
        // With a positive profile score s the result is 20 + s/2 plus a random value from 0 to s −
        // 1; for example s = 100 gives 70 to 169. With a score of zero or less it is a random
        // value from 5 to 44.
        Random rand = new Random();
        int randScore = 25;

        if (MyPlayerProfile.getInstance().getScore() > 0) {
            randScore = 20 + (int) (MyPlayerProfile.getInstance()
                    .getScore() / 2);
            randScore = randScore + rand.nextInt((int) MyPlayerProfile
                    .getInstance().getScore());
        } else {
            randScore = rand.nextInt(40) + 5;
        }
        return randScore;
    }

    public void showInterstitialAd() {
        // The interstitial is shown only once it has loaded; otherwise nothing is displayed.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
