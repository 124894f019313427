/*
 * Runs the local table for a Bluetooth truco match of two or four players. It reads the
 * GameStartInfo from the intent, builds one BluetoothPlayerController per seat, and hands views
 * and players to the BluetoothAIGameController, its BTGameScreenHandler and its animation
 * controller; the game loop itself runs on a background thread. Local input (card taps, truco
 * answers, hand-of-eleven answers, flee, leaving, rematch) updates views on the UI thread, then
 * sends a typed BluetoothRing message from player one's address, which is the local device, on a
 * short-lived worker thread. Those threads coordinate through atomic flags in SharedTypes such as
 * allowPlayerMove, playerHasPlayed, stopThread and sendMessageError. initGame has a fixed order,
 * because later steps read what earlier steps set, and it runs again once every player accepts a
 * rematch.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationBuilder;
import br.com.zenlato.smartTruco.animation.AnimationController;
import br.com.zenlato.smartTruco.animation.BluetoothAnimationController;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.ai.BluetoothAIGameController;
import br.com.zenlato.smartTruco.core.ai.SinglePlayerAIGameController;
import br.com.zenlato.smartTruco.core.bluetooth.BluetoothPlayerController;
import br.com.zenlato.smartTruco.core.bluetooth.game.receivers.BluetoothScreenUnlockReceiver;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.local.rematchGame.WaitForRematchMessages;
import br.com.zenlato.smartTruco.core.bluetooth.local.serializable.GameStartInfo;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.core.handlers.AbstractGameScreenHandler;
import br.com.zenlato.smartTruco.core.handlers.BTGameScreenHandler;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.core.singleplayer.listener.SinglePlayerPhoneStateListener;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * The lifecycle callbacks do not stop the game thread. They pause and resume it through
 * SharedTypes.pauseThread, and only onDestroy raises stopThread and releases the Bluetooth
 * singletons.
 */
public class BluetoothGameScreen extends Activity {

    // tag for debug
    private final static String TAG = "BluetoothGameScreen";

    /** Bundle value to receive the Game Start Info */
    public static final String GAME_START_INFO = "br.com.zenlato.smartTruco.multiplayer.game.activity.GAME_START_INFO";

    /**
     * Registered in onCreate for screen off, screen on and user present. onResume asks it whether
     * the screen was locked before it unpauses the game thread. The teardown unregisters it and
     * then sets it to null, so it cannot be unregistered twice.
     */
    private BluetoothScreenUnlockReceiver mBluetoothScreenUnlockReceiver;

    /**
     * Taken from the AI controller rather than created here. setGameScreenHandlerReferences fills
     * it with views and players, and onActivityResult posts the REMATCH_GAME message to it.
     */
    BTGameScreenHandler mBTGameScreenHandler = null;
    /**
     * Created only when null, so a rematch that runs initGame again reuses the same controller and
     * the handler and animation controller it owns.
     */
    BluetoothAIGameController mBTAIGameController = null;
    /**
     * The same object the AI controller returns from getAnimationController. It receives every
     * card and score view in setAnimationControllerReferences.
     */
    AnimationController mAnimController = null;

    private FrameLayout mMainLayout;
    private FrameLayout mLeftLayoutCard, mRightLayoutCard;
    private CircleImageView mImageProfileLeft;
    private CircleImageView mImageProfileRight;
    private CircleImageView mImageProfileTop;
    private FrameLayout mLeftPlayerLayout;
    private FrameLayout mRightPlayerLayout;
    private TextView mLeftPlayerScore;
    private TextView mRightPlayerScore;
    private TextView mTopPlayerScore;

    // Ring between each Bluetooth Device to keep them connected.
    private BluetoothRing m_BTRing = null;

    /**
     * Singleton that holds the incoming message stack. The partner-wait loops peek at and pop that
     * stack while a truco or hand-of-eleven answer is pending.
     */
    SimpleBtConnectionHandler mBTConnHandler = null;

    /**
     * Background thread that runs the controller's startNewGame and then playGame; it ends when
     * playGame returns or throws.
     */
    private Thread tGameController;

    /**
     * Read from the intent extras on each initGame. The local device is always player one:
     * m_Player gets PlayerOneAddress, and every message built here uses that address as its
     * sender.
     */
    private GameStartInfo startInfo;

    /**
     * Seat index passed to each constructor: m_Player 0 at the bottom, m_RightPlayer 1, m_UpPlayer
     * 2, m_LeftPlayer 3.
     */
    private PlayerController m_Player, m_UpPlayer, m_RightPlayer, m_LeftPlayer;

    /**
     * Seat order given to the controller. With two players it is [m_Player, m_UpPlayer]; with four
     * it is [m_Player, m_RightPlayer, m_UpPlayer, m_LeftPlayer].
     */
    private PlayerController[] m_players;

    private CardView m_cvVira;

    /** the score's reference */
    private TextView m_leftScoreTextView;
    private TextView m_leftRoundScoreTextView;
    private TextView m_rightScoreTextView;
    private TextView m_rightRoundScoreTextView;

    /** the Card Deck reference */
    private CardView m_cardDeckCardView;
    private FrameLayout m_cardDeckFrameLayout;

    private FrameLayout m_game_FrameLayout;
    private FrameLayout m_waiting_frame;
    private Dialog closeConnection;
    private WaitForRematchMessages m_waitForRematchMessages;
    private Thread t_waitForRematchMessages;

    private TextView m_truco_RoundValue, m_truco_TextView, m_truco_Yellow_TextView, m_truco_Red_TextView;
    private TextView m_PlayerName, m_PlayerNameAux, m_UpPlayerName, m_RightPlayerName, m_LeftPlayerName;

    /** MaoOnze references */
    private CardView m_upperLeftPlayer_MaoOnze_Left_CardView;
    private CardView m_upperLeftPlayer_MaoOnze_Middle_CardView;
    private CardView m_upperLeftPlayer_MaoOnze_Right_CardView;
    private CardView m_lowerRightPlayer_MaoOnze_Left_CardView;
    private CardView m_lowerRightPlayer_MaoOnze_Middle_CardView;
    private CardView m_lowerRightPlayer_MaoOnze_Right_CardView;
    private CardView m_player_Left_CardView_2_cards;
    private CardView m_player_Right_CardView_2_cards;
    private CardView m_player_Left_CardView_3_cards;
    private CardView m_player_Middle_CardView_3_cards;
    private CardView m_player_Right_CardView_3_cards;
    private LinearLayout m_maoOnze_PartnerCards_LinearLayout;
    private Button m_MaoOnze_Accept_Button;
    private Button m_MaoOnze_Flee_Button;
    private LinearLayout m_maoOnze_Root_LinearLayout;
    private CardView m_player_Select_Left_CardView_2_cards;
    private CardView m_player_Select_Right_CardView_2_cards;
    private CardView m_player_Select_Left_CardView;
    private CardView m_player_Select_Middle_CardView;
    private CardView m_player_Select_Right_CardView;
    private CardView m_player_Middle_CardView_1_cards;

    private TextView m_partnerTrucoMessageTextView;
    private Button m_trucoAcceptButton, m_trucoRaiseButton, m_trucoFleeButton;
    private ImageButton m_Truco_Screen_Button;
    private GradientStrokeTextView m_Flee_Screen_Button;
    private TextView m_trucoFromPlayerTextView, m_trucoFromPlayerValueTextView, m_trucoFromPlayerAdversaryTextView;
    private FrameLayout m_trucoFromPlayerFrameLayout;
    private Balloon mTrucoBalloon_1, mTrucoBalloon_2;
    private Balloon mYesBalloon_1, mYesBalloon_2;
    private Balloon mNoBalloon_1, mNoBalloon_2;
    private Balloon mTimeBalloon_1, mTimeBalloon_2;
    private Balloon mSixBalloon_1, mSixBalloon_2;
    private Balloon mNineBalloon_1, mNineBalloon_2;
    private Balloon mTwelveBalloon_1, mTwelveBalloon_2;
    private LinearLayout m_ll_truco_flee;

    private TelephonyManager m_TelephonyManager;
    private PhoneStateListener m_phoneListener;
    private ProgressDialog m_progressDialog;

    private FrameLayout m_truco_FrameLayout;

    private RelativeLayout m_scoreRelativeLayout;

    private ImageView m_lowerRightPlayer_TurnIndicator_ImageView;
    private ImageView m_upperRightPlayer_TurnIndicator_ImageView;
    private ImageView m_upperLeftPlayer_TurnIndicator_ImageView;
    private ImageView m_lowerLeftPlayer_TurnIndicator_ImageView;

    private FrameLayout m_waiting_Players_Button_FrameLayout;
    private Button m_waiting_Players_Ok_Button;

    /**
     * Count of rematch acceptances received in this round. initGame resets it to zero, rematch
     * increments it, and the match restarts when it equals numberOfPlayers.
     */
    private int numbersOfRematchPlayers;

    private GradientStrokeTextView m_Bottom_Player_Score_TextView;
    private TextView m_waiting_players_text;

    /** Team round markers */
    private ImageView m_leftTeamRound1;
    private ImageView m_leftTeamRound2;
    private ImageView m_leftTeamRound3;
    private ImageView m_rightTeamRound1;
    private ImageView m_rightTeamRound2;
    private ImageView m_rightTeamRound3;

    /** ads banner over the view */
    private AdView adview;

    private ImageView m_matchesScore;

    private ImageView m_winMatch1;
    private ImageView m_winMatch2;
    private ImageView m_winMatch3;
    private ImageView m_winMatch4;
    private ImageView m_winMatch5;

    private ImageView m_img_cards_loading;

    /**
     * Initialised true and not reassigned anywhere in this class, so onDestroy runs
     * finishBluetoothGameScreenInstances every time.
     */
    private boolean destroyableWithoutOnActivityResult = true;
    private InterstitialAd interstitialAd;

    /**
     * Set to false when the layout listener is attached and to true once that listener has
     * positioned the table cards.
     */
    private boolean mOnGlobalRunned;
    /**
     * Fetched again inside the callback, because a ViewTreeObserver obtained earlier can stop
     * being alive before the callback runs.
     */
    private ViewTreeObserver observer;

    /**
     * Plays the tapped hand card. The table card is updated at once on the UI thread, and the
     * network send runs on a worker thread. Only one tap per turn is accepted, because
     * allowPlayerMove is cleared here and the controller has to set it again.
     */
    private void Card_onClick(View v) {
        Log.d (TAG, "Card_onClick()");
        // When the flag is false, the tap is ignored completely: no view changes and no message is
        // sent.
        if (SharedTypes.allowPlayerMove.get()) { // If I am allowed to make a move
            SharedTypes.isAppPaused.compareAndSet(true, false);
            // Hides the truco and flee buttons as soon as a card is played, so neither can be
            // pressed alongside the play.
            setTrucoScreenButtonState(false, false);
            SharedTypes.allowPlayerMove.compareAndSet(true, false);
            // Cast the View argument into a CardView
            final CardView cvSource = (CardView) v;
            // Then assign the clicked card to the table CardView and if it hidden...
            m_Player.getTableCardView().setCard(cvSource.getModelCard());
            // In mão de ferro the card is always shown face up on the table, whatever its state in
            // the hand.
            if (SharedTypes.isMaoFerro.get()) {
                m_Player.getTableCardView().setHidden(false);
            } else {
                m_Player.getTableCardView().setHidden(cvSource.getHidden());
            }
            // The table card is drawn above the other children of its parent, so other views
            // cannot cover the played card.
            m_Player.getTableCardView().bringToFront();
            // ... then make clicked card invisible
            cvSource.setVisibility(View.INVISIBLE);
            // play sound: player put down a card
            SoundManager.getInstance().playCardHit();
            // sendBtMsg runs off the UI thread; the card is already on the table before the
            // message leaves.
            Thread tSendPlayCard = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The wire format is suit ordinal, value ordinal and hidden flag, joined by
                    // pipes. For example, suit ordinal 2 and value ordinal 5 played face up gives
                    // "2|5|0"; the same card face down gives "2|5|1". Mão de ferro forces the flag
                    // to 0.
                    int suit = cvSource.getModelCard().getSuit().ordinal();
                    int value = cvSource.getModelCard().getValue().ordinal();
                    boolean hidden = cvSource.getHidden();
                    if (SharedTypes.isMaoFerro.get()) {
                        hidden = false;
                    }
                    StringBuilder sbCard = new StringBuilder();
                    sbCard.append(suit);
                    sbCard.append("|");
                    sbCard.append(value);
                    sbCard.append("|");
                    sbCard.append(hidden ? 1 : 0);
                    // With four players, type 10 goes to players two, three and four; with two
                    // players it goes only to player two.
                    if (SharedTypes.numberOfPlayers.get() == 4) {
                        sendMessageToAllPlayers(10, sbCard.toString());
                    } else {
                        BluetoothRing.BtMsgGame msgPlayCardPTwo = new BluetoothRing.BtMsgGame (
                                startInfo.getPlayerTwoAddress(),
                                startInfo.getPlayerOneAddress(),
                                10,
                                sbCard.toString());
                        // A failed send does not undo the card on screen. It only raises
                        // sendMessageError and stopThread for the game thread to act on.
                        if (!m_BTRing.sendBtMsg(msgPlayCardPTwo)) {
                            SharedTypes.sendMessageError.compareAndSet(false, true);
                            SharedTypes.stopThread.compareAndSet(false, true);
                        }
                    }
                    // Set only after the send attempt, so the game thread sees the move only once
                    // its message has been handed to the ring.
                    SharedTypes.playerHasPlayed.compareAndSet(false, true);
                }
            });
            tSendPlayCard.start();
        }
    }

    /**
     * Sends one message type and content separately to players two, three and four, in that order,
     * always from player one's address. Each failed send raises sendMessageError and stopThread,
     * but the remaining players are still tried.
     */
    private void sendMessageToAllPlayers (int messageType, String messageContent) {
        Log.d (TAG, "sendMessageToAllPlayers()");
        BluetoothRing.BtMsgGame msgPingPlayerTwo = new BluetoothRing.BtMsgGame (
                startInfo.getPlayerTwoAddress(),
                startInfo.getPlayerOneAddress(),
                messageType,
                messageContent);
        Log.d (TAG, "Sending msg to Player 2");
        if (!m_BTRing.sendBtMsg(msgPingPlayerTwo)) {
            Log.d (TAG, "Sending msg to Player 2: FAIL!");
            SharedTypes.sendMessageError.compareAndSet(false, true);
            SharedTypes.stopThread.compareAndSet(false, true);
        }
        Log.d (TAG, "Sending msg to Player 2: SUCCESS!");
        BluetoothRing.BtMsgGame msgPingPlayerThree = new BluetoothRing.BtMsgGame (
                startInfo.getPlayerThreeAddress(),
                startInfo.getPlayerOneAddress(),
                messageType,
                messageContent);
        Log.d (TAG, "Sending msg to Player 3");
        if (!m_BTRing.sendBtMsg(msgPingPlayerThree)) {
            Log.d (TAG, "Sending msg to Player 3: FAIL!");
            SharedTypes.sendMessageError.compareAndSet(false, true);
            SharedTypes.stopThread.compareAndSet(false, true);
        }
        Log.d (TAG, "Sending msg to Player 3: SUCCESS!");
        BluetoothRing.BtMsgGame msgPingPlayerFour = new BluetoothRing.BtMsgGame (
                startInfo.getPlayerFourAddress(),
                startInfo.getPlayerOneAddress(),
                messageType,
                messageContent);
        Log.d (TAG, "Sending msg to Player 4");
        if (!m_BTRing.sendBtMsg(msgPingPlayerFour)) {
            Log.d (TAG, "Sending msg to Player 4: FAIL!");
            SharedTypes.sendMessageError.compareAndSet(false, true);
            SharedTypes.stopThread.compareAndSet(false, true);
        }
        Log.d (TAG, "Sending msg to Player 4: SUCCESS!");
    }

    /**
     * Long press turns a hand card face down or face up. It is refused in mão de ferro, in the
     * first playing round, and when a move is not allowed. A short vibration confirms the flip,
     * and a different one reports a refusal.
     */
    private boolean Card_onLongClick(View v) {
        Log.d (TAG, "Card_onLongClick()");
        boolean cardHasBeenFlipped = false;
        if ( (!SharedTypes.isMaoFerro.get())
                && (SharedTypes.playingRoundNumber.get() != 1 /* let's not flip a card in round 1 */)
                && (SharedTypes.allowPlayerMove.get()) ) {
            // Instantiate the CardView of the event that triggered the method
            final CardView cvSource = (CardView) v;
            // Keep its hidden status to know if it needed to flip or not
            boolean isHidden = cvSource.getHidden();
            cvSource.flipCard();
            // play sound: player turn the card up again or else flips the card
            SoundManager.getInstance().playEndRound();
            // After a card is turned face down, the other two hand cards are forced face up, so
            // the pressed card is the only hidden one in the hand.
            if (isHidden == false) { // if the card was face up and is now hidden...
                // make sure the other cards are face up
                for (int i = 0; i < 3; i++) {
                    if (m_Player.getCardViews()[i] != cvSource) {
                        m_Player.getCardViews()[i].setHidden(false);
                    }
                }
            }
            cardHasBeenFlipped = true;
        }
        if (cardHasBeenFlipped){
            mBTAIGameController.getVibrateManager().cardHideVibration();
        }else{
            mBTAIGameController.getVibrateManager().cardHideFailVibration();
        }
        // Returning true consumes the long press, so Android does not also fire the click
        // listener, which would play the card.
        return true;
    }

    /**
     * Gives the rematch listener the connection handler, the ring and the screen handler. It must
     * run before startWaitForRematchMessages, which wraps m_waitForRematchMessages in a thread.
     */
    public void createWaitForRematchMessages () {
        m_waitForRematchMessages = new WaitForRematchMessages(this);
        m_waitForRematchMessages.setHandler(mBTConnHandler);
        m_waitForRematchMessages.setBluetoothRing(m_BTRing);
        m_waitForRematchMessages.setBTGameScreenHandler(mBTGameScreenHandler);
    }

    public void startWaitForRematchMessages () {
        // Only one listener thread can exist; a second call does nothing until
        // stopWaitForRematchMessagesThread has cleared the reference.
        if (t_waitForRematchMessages == null) {
            t_waitForRematchMessages = new Thread (m_waitForRematchMessages);
            t_waitForRematchMessages.start();
        }
    }

    /**
     * Asks the runnable to stop and drops both references, so the next start builds a new thread.
     * When the runnable is already null, nothing is changed.
     */
    private void stopWaitForRematchMessagesThread() {
        if (t_waitForRematchMessages != null) {
            if (m_waitForRematchMessages != null) {
                m_waitForRematchMessages.stopThread();
                m_waitForRematchMessages = null;
                t_waitForRematchMessages = null;
            }
        }
    }

    private void stopThreads () {
        Log.d (TAG, "ATTENTION: stopThreads()");
        stopWaitForRematchMessagesThread();
    }

    /* Set the card images to the back of a card in every possible CardView, set their visibility to invisible
     * Doing that will avoid them to show up when the game starts and distribution animation hasn't started yet
     * Sets the vira card's visibility to invisible, too */
    private void createCards() {
        // Index 3 is included, so for each seat the three hand cards and the table card all begin
        // face down and invisible until the dealing animation shows them.
        for (int i = 0; i <= 3; i++) {
            m_Player.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_Player.getCardViews()[i].setVisibility(View.INVISIBLE);
            // Only on API levels 11 through 15 inclusive are these views switched to a software
            // layer.
            if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT <= 15 ){
                m_Player.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            m_UpPlayer.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_UpPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT <= 15 ){
                m_UpPlayer.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            m_RightPlayer.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_RightPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT <= 15 ){
                m_RightPlayer.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            m_LeftPlayer.getCardViews()[i].setImageResource(R.drawable.gameplay_card_back);
            m_LeftPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT <= 15 ){
                m_LeftPlayer.getCardViews()[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        m_cvVira.setVisibility(View.INVISIBLE);
        m_PlayerName.setVisibility(View.INVISIBLE);
        m_PlayerNameAux.setVisibility(View.INVISIBLE);
        m_RightPlayerName.setVisibility(View.INVISIBLE);
        m_UpPlayerName.setVisibility(View.INVISIBLE);
        m_LeftPlayerName.setVisibility(View.INVISIBLE);
    }

    /**
     * Disables the three truco answer buttons and the two screen buttons.
     * setTrucoScreenButtonState enables the screen buttons again when its appearance animation
     * ends.
     */
    private void DisableAllTrucoButtons () {
        m_trucoAcceptButton.setEnabled(false);
        m_trucoFleeButton.setEnabled(false);
        m_trucoRaiseButton.setEnabled(false);
        m_Truco_Screen_Button.setEnabled(false);
        m_Flee_Screen_Button.setEnabled(false);
    }

    // Getting all necessary references from layout to local variable, initializing gui related variables
    private void getReferences () {
        mMainLayout = (FrameLayout) findViewById(R.id.GameScreenLand_linearLayoutRoot);
        m_game_FrameLayout = (FrameLayout) findViewById(R.id.GameScreenLand_layoutRoot);
        m_waiting_frame = (FrameLayout) findViewById(R.id.waiting_frame);
        m_truco_FrameLayout = (FrameLayout) findViewById(R.id.Truco_FrameLayout);

        m_scoreRelativeLayout = (RelativeLayout) findViewById(R.id.Score_RelativeLayout);
        m_leftScoreTextView = (TextView) findViewById(R.id.Left_Team_Score_TextView);
        m_leftRoundScoreTextView = (TextView) findViewById(R.id.Left_Team_Round_Score_TextView);
        m_rightScoreTextView = (TextView) findViewById(R.id.Right_Team_Score_TextView);
        m_rightRoundScoreTextView = (TextView) findViewById(R.id.Right_Team_Round_Score_TextView);

        m_cardDeckCardView = (CardView) findViewById(R.id.Card_Deck_CardView);
        m_cardDeckFrameLayout = (FrameLayout) findViewById(R.id.CardDeck_FrameLayout);

        // The local player is named from a string resource, sits at seat 0 and carries player
        // one's address.
        m_Player = new BluetoothPlayerController (getResources().getString(R.string.name_you), mBTAIGameController, 0);
        ((BluetoothPlayerController) m_Player).setBTAddress(startInfo.getPlayerOneAddress());
        m_Player.setFirstCardView((CardView) findViewById(R.id.LowerRight_Player_Left_CardView));
        m_Player.setSecondCardView((CardView) findViewById(R.id.LowerRight_Player_Middle_CardView));
        m_Player.setThirdCardView((CardView) findViewById(R.id.LowerRight_Player_Right_CardView));
        m_Player.setTableCardView((CardView) findViewById(R.id.LowerRight_Player_Table_CardView));
        m_PlayerName = (TextView) findViewById (R.id.LowerRight_Player_Name_TextView);
        m_PlayerNameAux = (TextView) findViewById(R.id.LowerRight_Player_Name_Aux_TextView);
        m_player_Select_Left_CardView = (CardView) findViewById(R.id.LowerRight_Player_Select_Left_CardView);
        m_player_Select_Middle_CardView = (CardView) findViewById(R.id.LowerRight_Player_Select_Middle_CardView);
        m_player_Select_Right_CardView = (CardView) findViewById(R.id.LowerRight_Player_Select_Right_CardView);
        m_player_Select_Left_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Select_Left_CardView_2_cards);
        m_player_Select_Right_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Select_Right_CardView_2_cards);
        m_player_Middle_CardView_1_cards = (CardView) findViewById(R.id.LowerRight_Player_Select_Middle_CardView_1_cards);
        m_player_Left_CardView_3_cards = (CardView) findViewById(R.id.LowerRight_Player_Left_CardView_3_cards);
        m_player_Middle_CardView_3_cards = (CardView) findViewById(R.id.LowerRight_Player_Middle_CardView_3_cards);
        m_player_Right_CardView_3_cards = (CardView) findViewById(R.id.LowerRight_Player_Right_CardView_3_cards);
        m_player_Left_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Left_CardView_2_cards);
        m_player_Right_CardView_2_cards = (CardView) findViewById(R.id.LowerRight_Player_Right_CardView_2_cards);

        // With two players the top seat is the opponent, player two. With four players it is the
        // partner, player three.
        if (startInfo.getNumberOfPlayers() == 2) {
            m_UpPlayer = new BluetoothPlayerController (startInfo.getPlayerTwoName(), mBTAIGameController, 2);
            // The score in startInfo is a string; Integer.parseInt throws NumberFormatException
            // unless it is a decimal integer.
            m_UpPlayer.setOnlineScore(Integer.parseInt(startInfo.getPlayerTwoScore()));
            m_UpPlayer.setUserPhoto(byteToDrawable(startInfo.getPlayerTwoPhoto()));
            ((BluetoothPlayerController) m_UpPlayer).setBTAddress(startInfo.getPlayerTwoAddress());
        } else {
            m_UpPlayer = new BluetoothPlayerController (startInfo.getPlayerThreeName(), mBTAIGameController, 2);
            m_UpPlayer.setOnlineScore(Integer.parseInt(startInfo.getPlayerThreeScore()));
            m_UpPlayer.setUserPhoto(byteToDrawable(startInfo.getPlayerThreePhoto()));
            ((BluetoothPlayerController) m_UpPlayer).setBTAddress(startInfo.getPlayerThreeAddress());
        }
        m_UpPlayer.setFirstCardView((CardView) findViewById(R.id.UpperLeft_Player_Left_CardView));
        m_UpPlayer.setSecondCardView((CardView) findViewById(R.id.UpperLeft_Player_Middle_CardView));
        m_UpPlayer.setThirdCardView((CardView) findViewById(R.id.UpperLeft_Player_Right_CardView));
        m_UpPlayer.setTableCardView((CardView) findViewById(R.id.UpperLeft_Player_Table_CardView));
        m_UpPlayerName = (TextView) findViewById(R.id.UpperLeft_Player_Name_TextView);
        mTopPlayerScore = (TextView) findViewById(R.id.Top_Player_Score_TextView);

        if (startInfo.getNumberOfPlayers() == 4) {
            m_RightPlayer = new BluetoothPlayerController (startInfo.getPlayerTwoName(), mBTAIGameController, 1);
            m_RightPlayer.setOnlineScore(Integer.parseInt(startInfo.getPlayerTwoScore()));
            m_RightPlayer.setUserPhoto(byteToDrawable(startInfo.getPlayerTwoPhoto()));
            ((BluetoothPlayerController) m_RightPlayer).setBTAddress(startInfo.getPlayerTwoAddress());
        } else {
            // With two players the side seats still get controllers, which the layout code needs,
            // but they have fixed names and no Bluetooth address.
            m_RightPlayer = new BluetoothPlayerController ("Right Player", mBTAIGameController, 1);
        }
        m_RightPlayer.setFirstCardView((CardView) findViewById(R.id.UpperRight_Player_Left_CardView));
        m_RightPlayer.setSecondCardView((CardView) findViewById(R.id.UpperRight_Player_Middle_CardView));
        m_RightPlayer.setThirdCardView((CardView) findViewById(R.id.UpperRight_Player_Right_CardView));
        m_RightPlayer.setTableCardView((CardView) findViewById(R.id.UpperRight_Player_Table_CardView));
        m_RightPlayerName = (TextView) findViewById (R.id.UpperRight_Player_Name_TextView);
        mRightPlayerScore = (TextView) findViewById (R.id.Right_Player_Score_TextView);

        if (startInfo.getNumberOfPlayers() == 4) {
            m_LeftPlayer = new BluetoothPlayerController (startInfo.getPlayerFourName(), mBTAIGameController, 3);
            m_LeftPlayer.setOnlineScore(Integer.parseInt(startInfo.getPlayerFourScore()));
            m_LeftPlayer.setUserPhoto(byteToDrawable(startInfo.getPlayerFourPhoto()));
            ((BluetoothPlayerController) m_LeftPlayer).setBTAddress(startInfo.getPlayerFourAddress());
        } else {
            m_LeftPlayer = new BluetoothPlayerController ("Left Player", mBTAIGameController, 3);
        }
        m_LeftPlayer.setFirstCardView((CardView) findViewById(R.id.LowerLeft_Player_Left_CardView));
        m_LeftPlayer.setSecondCardView((CardView) findViewById(R.id.LowerLeft_Player_Middle_CardView));
        m_LeftPlayer.setThirdCardView((CardView) findViewById(R.id.LowerLeft_Player_Right_CardView));
        m_LeftPlayer.setTableCardView((CardView) findViewById(R.id.LowerLeft_Player_Table_CardView));
        m_LeftPlayerName = (TextView) findViewById (R.id.LowerLeft_Player_Name_TextView);
        mLeftPlayerScore = (TextView) findViewById(R.id.Left_Player_Score_TextView);

        /** Messages sent by the Teammate on request of a Truco*/
        m_partnerTrucoMessageTextView = (TextView) findViewById(R.id.Partner_Truco_Message_TextView);
        /** the Vira's related components */
        m_cvVira = (CardView) findViewById(R.id.Vira_CardView);
        /** The truco answer*/
        m_trucoAcceptButton = (Button) findViewById(R.id.Truco_Accept_Button);
        m_trucoRaiseButton = (Button) findViewById(R.id.Truco_Raise_Button);
        m_trucoFleeButton = (Button) findViewById(R.id.Truco_Flee_Button);
        // The font is loaded from assets once and shared by the three truco answer buttons.
        Typeface mTheboldFontTypeFace = Typeface.createFromAsset(this.getAssets(), "theboldfont.ttf");
        m_trucoAcceptButton.setTypeface(mTheboldFontTypeFace);
        m_trucoRaiseButton.setTypeface(mTheboldFontTypeFace);
        m_trucoFleeButton.setTypeface(mTheboldFontTypeFace);
        m_truco_TextView = (TextView) findViewById(R.id.Truco_TextView);
        m_truco_Yellow_TextView = (TextView) findViewById(R.id.Truco_Yellow_Score_TextView);
        m_truco_Red_TextView = (TextView) findViewById(R.id.Truco_Red_Score_TextView);
        // The Player who asked for Truco
        m_trucoFromPlayerFrameLayout = (FrameLayout) findViewById(R.id.Truco_From_Player_FrameLayout);
        m_trucoFromPlayerTextView = (TextView) findViewById(R.id.Truco_From_Player_TextView);
        m_trucoFromPlayerValueTextView = (TextView) findViewById(R.id.Truco_From_Player_Value_TextView);
        m_trucoFromPlayerAdversaryTextView = (TextView) findViewById(R.id.Truco_From_Player_Adversary_TextView);

        m_upperLeftPlayer_MaoOnze_Left_CardView = (CardView) findViewById(R.id.MaoOnze_PartnerLeftCard_CardView);
        m_upperLeftPlayer_MaoOnze_Middle_CardView = (CardView) findViewById(R.id.MaoOnze_PartnerMiddleCard_CardView);
        m_upperLeftPlayer_MaoOnze_Right_CardView = (CardView) findViewById(R.id.MaoOnze_PartnerRightCard_CardView);
        m_lowerRightPlayer_MaoOnze_Left_CardView = (CardView) findViewById(R.id.MaoOnze_PlayerLeftCard_CardView);
        m_lowerRightPlayer_MaoOnze_Middle_CardView = (CardView) findViewById(R.id.MaoOnze_PlayerMiddleCard_CardView);
        m_lowerRightPlayer_MaoOnze_Right_CardView = (CardView) findViewById(R.id.MaoOnze_PlayerRightCard_CardView);
        m_maoOnze_PartnerCards_LinearLayout = (LinearLayout) findViewById (R.id.MaoOnze_PartnerCards_LinearLayout);
        m_MaoOnze_Accept_Button = (Button) findViewById (R.id.MaoOnze_Accept_ImageButton);
        m_MaoOnze_Flee_Button = (Button) findViewById (R.id.MaoOnze_Flee_ImageButton);
        m_maoOnze_Root_LinearLayout = (LinearLayout) findViewById (R.id.MaoOnze_Root_LinearLayout);

        m_leftTeamRound1 = (ImageView)findViewById(R.id.Left_Team_Round_1);
        m_leftTeamRound2 = (ImageView)findViewById(R.id.Left_Team_Round_2);
        m_leftTeamRound3 = (ImageView)findViewById(R.id.Left_Team_Round_3);
        m_rightTeamRound1 = (ImageView)findViewById(R.id.Right_Team_Round_1);
        m_rightTeamRound2 = (ImageView)findViewById(R.id.Right_Team_Round_2);
        m_rightTeamRound3 = (ImageView)findViewById(R.id.Right_Team_Round_3);

        m_matchesScore = (ImageView) findViewById(R.id.matches_score);
        m_winMatch1 = (ImageView) findViewById(R.id.win_match_1);
        m_winMatch2 = (ImageView) findViewById(R.id.win_match_2);
        m_winMatch3 = (ImageView) findViewById(R.id.win_match_3);
        m_winMatch4 = (ImageView) findViewById(R.id.win_match_4);
        m_winMatch5 = (ImageView) findViewById(R.id.win_match_5);

        m_lowerRightPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.LowerRight_Player_TurnIndicator);
        m_upperRightPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.UpperRight_Player_TurnIndicator);
        m_upperLeftPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.UpperLeft_Player_TurnIndicator);
        m_lowerLeftPlayer_TurnIndicator_ImageView = (ImageView) findViewById(R.id.LowerLeft_Player_TurnIndicator);
        m_waiting_Players_Button_FrameLayout = (FrameLayout) findViewById(R.id.Waiting_Players_Button_FrameLayout);
        m_waiting_Players_Ok_Button = (Button) findViewById(R.id.Create_Game_Play_Button);

        m_img_cards_loading = (ImageView) findViewById(R.id.img_cards_loading);
        m_waiting_players_text = (TextView) findViewById(R.id.waiting_players_text);

        m_ll_truco_flee = (LinearLayout) findViewById(R.id.ll_truco_flee);
        // The truco and flee buttons start hidden; setTrucoScreenButtonState is the only code here
        // that makes them appear.
        m_ll_truco_flee.setVisibility(View.GONE);

        m_Flee_Screen_Button = (GradientStrokeTextView) findViewById(R.id.new_flee_button);
        m_Flee_Screen_Button.setVisibility(View.GONE);
        m_Truco_Screen_Button = (ImageButton) findViewById(R.id.new_truco_button);
        m_Truco_Screen_Button.setVisibility(View.GONE);

        mLeftPlayerLayout = (FrameLayout) findViewById(R.id.layout_player_hand_left);
        mRightPlayerLayout = (FrameLayout) findViewById(R.id.layout_player_hand_right);
        mImageProfileLeft = (CircleImageView) findViewById(R.id.user_profile_photo_left);
        mImageProfileTop = (CircleImageView) findViewById(R.id.user_profile_photo_top);
        mImageProfileRight = (CircleImageView) findViewById(R.id.user_profile_photo_right);
        m_Bottom_Player_Score_TextView = (GradientStrokeTextView) findViewById(R.id.Bottom_Player_Score_TextView);

        mRightLayoutCard = (FrameLayout) findViewById(R.id.right_prayer_layout);
        mLeftLayoutCard = (FrameLayout) findViewById(R.id.left_prayer_layout);

        // Construct all overlay balloons
        mTrucoBalloon_1 = new Balloon(this, R.layout.truco_balloon_content);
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

        // onConfigurationChanged replaces this reference with a newly inflated AdView.
        adview = (AdView) findViewById(R.id.adView);
    }

    /**
     * Back is handled only through this confirmation: super.onBackPressed is never called, so once
     * the game has ended Back does nothing.
     */
    @Override
    public void onBackPressed () {
        if (!mBTAIGameController.isEndGame()) {
            // Shows the confirmation message
            final Dialog dialog = DialogBuilder.getAlertDialog(this, false, true, true, getString(R.string.confirm_leave_not_punish));
            final Button btnOk = (Button) dialog.findViewById(R.id.game_create_button);
            btnOk.setText(getString(R.string.yes));
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // The confirmation dialog is dismissed before the closing dialog opens;
                    // closeConnection stays on screen until quitGame or onDestroy dismisses it.
                    dialog.dismiss();
                    // Get the my name
                    final String playerName = MyPlayerProfile.getInstance().getName();
                    // Shows the closing message
                    closeConnection = DialogBuilder.getConnectingDialog(BluetoothGameScreen.this, false, getString(R.string.connection_closing));
                    closeConnection.show();
                    // The leave notice is sent on a worker thread, and quitGame is only called
                    // after every send has been attempted.
                    Thread quitThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends to the other players that we left the game.
                            if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerTwoAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    300,
                                    playerName))) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                            if (SharedTypes.numberOfPlayers.get() == 4) {
                                if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                        startInfo.getPlayerThreeAddress(),
                                        startInfo.getPlayerOneAddress(),
                                        300,
                                        playerName))) {
                                    SharedTypes.sendMessageError.compareAndSet(false, true);
                                    SharedTypes.stopThread.compareAndSet(false, true);
                                }
                                if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                        startInfo.getPlayerFourAddress(),
                                        startInfo.getPlayerOneAddress(),
                                        300,
                                        playerName))) {
                                    SharedTypes.sendMessageError.compareAndSet(false, true);
                                    SharedTypes.stopThread.compareAndSet(false, true);
                                }
                            }
                            // quitGame starts a CountDownTimer and an activity, so it is posted
                            // back to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean wasMyClick = true;
                                    quitGame(wasMyClick);
                                }
                            });
                        }
                    });
                    quitThread.start();
                }
            });
            dialog.show();
        }
	}

	@Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d (TAG, "onCreate()");
        setContentView(R.layout.multiplayergamescreen_land_imp);
        IntentFilter myFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        myFilter.addAction("android.intent.action.SCREEN_ON");
        myFilter.addAction("android.intent.action.USER_PRESENT");
        mBluetoothScreenUnlockReceiver = new BluetoothScreenUnlockReceiver();
        this.registerReceiver(mBluetoothScreenUnlockReceiver, myFilter);

        initGame();

        interstitialAd = AdManager.getInterstitialAd(this,
                                                     getString(R.string.interstitial_ad_unit_id_quit_match),
                                                     null);
        MusicManager.getInstance().play(R.raw.game_music);
    }

    /**
     * Generic function to init all game dependency.
     */
    public void initGame () {

        // Rematches also run this method, so the acceptance counter starts again from zero for
        // each match.
        numbersOfRematchPlayers = 0;

        // Stops the rematch listener from the previous match, if any, before the new match begins.
        stopWaitForRematchMessagesThread();

        // A new phone-state listener is created and registered on every call, rematches included.
        m_phoneListener = new SinglePlayerPhoneStateListener();
        m_TelephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        m_TelephonyManager.listen(m_phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Throws if the intent has no extras; the extras must hold a GameStartInfo under
        // GAME_START_INFO.
        startInfo = (GameStartInfo) getIntent().getExtras().getSerializable(GAME_START_INFO);
        // Copied into SharedTypes so the game and worker threads can read the player and match
        // counts without startInfo.
        SharedTypes.numberOfPlayers.set(startInfo.getNumberOfPlayers());
        SharedTypes.numberOfMatches.set(startInfo.getNumberOfMatches());

        // The controller is created first, because the screen handler and animation controller
        // that the next two calls fetch both come from it.
        setAIGameController();
        setBTGameScreenHandler();
        setAnimationController();
        // The connection handler must exist before setBTConnections, which gives it to the ring.
        setBTConnScreenHandler();
        // getReferences builds the player controllers, so it needs startInfo and
        // mBTAIGameController to be set already.
        getReferences();
        configureScreen();
        createCards();
        setBTConnections();
        // Needs m_BTRing, which setBTConnections has just assigned.
        setAIGameControllerReferences();
        setGameScreenHandlerReferences();
        setAnimationControllerReferences();

        setEvents();
        setMatchesScore();
        setBackGroundByScreenOrientation();
        // The game thread is started only after every view and reference above is wired.
        startNewGame();
        // Table-card positions depend on measured sizes, so they are set after the first layout
        // pass rather than here.
        startCardPositionObserver();
    }

    /**
     * Adds a one-shot global layout listener to the local table card. At its first callback the
     * listener removes itself and positions the four table cards, which are zero-sized before
     * layout.
     */
    private void startCardPositionObserver () {
        mOnGlobalRunned = false;
        observer = m_Player.getTableCardView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                observer = m_Player.getTableCardView().getViewTreeObserver();
                if (observer.isAlive()) {
                    // removeOnGlobalLayoutListener exists from API 16 on; older releases only
                    // provide removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= 16) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }
                    mOnGlobalRunned = true;
                    // By now getWidth and getHeight on the table cards return real sizes, which
                    // configureCardPosition needs.
                    configureCardPosition(getResources().getConfiguration());
                }
            }
        });
    }

    /**
     * API 11 and later gets a background for each orientation; older releases get the green
     * gradient in both. The truco and flee row is horizontal in landscape and vertical otherwise.
     */
    private void setBackGroundByScreenOrientation () {
        int orientation = getResources().getConfiguration().orientation;
        if (Build.VERSION.SDK_INT >= 11) {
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
            mMainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_gradient_background));
        }
    }

    /**
     * Called instead of recreation on rotation. It repositions the table cards for the new
     * orientation and asks the screen handler to redraw after 150 ms.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configureCardPosition(newConfig);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBTGameScreenHandler.update();
            }
        }, 150);

        // The AdView is removed, inflated again into m_waiting_frame and loaded once more after
        // each configuration change.
        m_waiting_frame.removeView(adview);

        adview = (AdView) getLayoutInflater().inflate(R.layout.adview, m_waiting_frame, false);

        m_waiting_frame.addView(adview);

        AdManager.loadAd(adview);
    }

    /**
     * Places the four played-card views relative to the screen size, using the left table card's
     * size for all four, and applies the result with updateViewLayout. Only landscape and portrait
     * are handled; any other orientation leaves positions unchanged.
     */
    private void configureCardPosition(Configuration config) {
        // Outside mão de onze the panel is forced to GONE; during mão de onze it keeps its current
        // visibility.
        if (!SharedTypes.isMaoOnze.get()) {
            m_maoOnze_Root_LinearLayout.setVisibility(View.GONE);
        }

        int orientation = config.orientation;

        // card size
        final int width = m_LeftPlayer.getTableCardView().getWidth();
        final int height = m_LeftPlayer.getTableCardView().getHeight();

        FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(width,height);
        FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(width,height);
        FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams(width,height);
        FrameLayout.LayoutParams paramsBottom = new FrameLayout.LayoutParams(width,height);

        FrameLayout llLeft = (FrameLayout) findViewById(R.id.left_played_card_layout);
        FrameLayout llRight = (FrameLayout) findViewById(R.id.right_played_card_layout);
        FrameLayout llTop = (FrameLayout) findViewById(R.id.top_played_card_layout);
        FrameLayout llBottom = (FrameLayout) findViewById(R.id.bottom_played_card_layout);
        // screen size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width2 = displaymetrics.widthPixels;
        int height2 = displaymetrics.heightPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
            } else {
                mMainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_gradient_background));
            }
            m_ll_truco_flee.setOrientation(LinearLayout.HORIZONTAL);

            // Example on a 1920 by 1080 screen with a 100 by 150 card: left at (480, 465), right
            // at (1440, 465), top at (960, 255), bottom at (960, 735).
            int leftX = width2 / 4;
            int leftY = height2/2 - height/2;
            // Integer division happens before the multiplication. With a width of 1366, 1366 / 4 =
            // 341, and 341 * 3 gives 1023 rather than 1024.
            int rightX = width2 / 4 * 3;
            int rightY = leftY;
            int topX = width2 / 2;
            int topY = height2/4 - height/10;
            int bottomX = topX;
            int bottomY = height2 / 4 * 3 - height/2;

            if (android.os.Build.VERSION.SDK_INT >= 11) {
                paramsLeft.setMargins(leftX, leftY, leftX + width, leftY + height);
                paramsRight.setMargins(rightX, rightY, rightX + width, rightY + height);
                paramsTop.setMargins(topX, topY, topX + width, topY + height);
                paramsBottom.setMargins(bottomX, bottomY, bottomX + width, bottomY + height);
            } else { // older layout system: position from the bottom
                // Before API 11 the views use bottom gravity, so each y value is mirrored into a
                // distance from the bottom edge.
                paramsLeft.gravity = Gravity.BOTTOM;
                paramsRight.gravity = Gravity.BOTTOM;
                paramsTop.gravity = Gravity.BOTTOM;
                paramsBottom.gravity = Gravity.BOTTOM;

                paramsLeft.setMargins( leftX, leftY, leftX + width, leftY - height );
                paramsRight.setMargins( rightX, rightY, rightX + width, rightY - height );

                // For a 1080-pixel screen, a top y of 255 becomes a bottom margin of 825.
                topY = height2 - topY;
                paramsTop.setMargins( topX, topY, topX + width, topY - height);

                bottomY = height2 - bottomY;
                paramsBottom.setMargins( bottomX, bottomY, bottomX + width, bottomY - height );
            }

            llLeft.updateViewLayout(m_LeftPlayer.getTableCardView(),paramsLeft);
            llRight.updateViewLayout(m_RightPlayer.getTableCardView(),paramsRight);
            llTop.updateViewLayout(m_UpPlayer.getTableCardView(),paramsTop);
            llBottom.updateViewLayout(m_Player.getTableCardView(),paramsBottom);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
            } else {
                mMainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_gradient_background));
            }
            m_ll_truco_flee.setOrientation(LinearLayout.VERTICAL);

            // In portrait the right card is moved left by one card width, so its right edge sits
            // at three quarters of the width, and the top card is centred on the middle. With a
            // 1080-pixel width and a 100-pixel card, rightX = 710 and topX = 490.
            int leftX = width2 / 4;
            int leftY = height2/2;
            int rightX = width2 / 4 * 3 - width;
            int rightY = leftY;
            int topX = width2 / 2 - width/2;
            int topY = height2/4 + height/4;
            int bottomX = topX;
            int bottomY = height2 / 4 * 3 - height/2;

            if (android.os.Build.VERSION.SDK_INT >= 11) {
                paramsLeft.setMargins(leftX, leftY, leftX + width, leftY + height);
                paramsRight.setMargins(rightX, rightY, rightX + width, rightY + height);
                paramsTop.setMargins(topX, topY, topX + width, topY + height);
                paramsBottom.setMargins(bottomX, bottomY, bottomX + width, bottomY + height);
            } else { // older layout system: position from the bottom
                paramsLeft.gravity = Gravity.BOTTOM;
                paramsRight.gravity = Gravity.BOTTOM;
                paramsTop.gravity = Gravity.BOTTOM;
                paramsBottom.gravity = Gravity.BOTTOM;

                paramsLeft.setMargins( leftX, leftY, leftX + width, leftY - height );
                paramsRight.setMargins( rightX, rightY, rightX + width, rightY - height );

                topY = height2 - topY;
                paramsTop.setMargins( topX, topY, topX + width, topY - height);

                bottomY = height2 - bottomY;
                paramsBottom.setMargins( bottomX, bottomY, bottomX + width, bottomY - height );
            }

            llLeft.updateViewLayout(m_LeftPlayer.getTableCardView(),paramsLeft);
            llRight.updateViewLayout(m_RightPlayer.getTableCardView(),paramsRight);
            llTop.updateViewLayout(m_UpPlayer.getTableCardView(),paramsTop);
            llBottom.updateViewLayout(m_Player.getTableCardView(),paramsBottom);
        }
    }

    @Override
    protected void onDestroy () {
		super.onDestroy();
        Log.d (TAG, "ATTENTION: onDestroy()");
        stopThreads();
        closeDialogConnection();
        mBTGameScreenHandler.destroyActivity();
        if (destroyableWithoutOnActivityResult) {
            finishBluetoothGameScreenInstances();
        }
    }

    /**
     * Leaves the shared game flags in a stopped state and releases the Bluetooth singletons. The
     * receiver, the ring instance and the connection handler instance are all released here.
     */
    private void finishBluetoothGameScreenInstances () {

        Log.d(TAG, "IMPORTANT: finishBluetoothGameScreenInstances()");

		//no card is being distributed when exiting, so reset its state to being false
        SharedTypes.animationRunning.compareAndSet(true, false);
        // The progress dialog exists only after a hand-of-eleven button has been pressed, so it is
        // checked for null first.
        if ((m_progressDialog != null) && (m_progressDialog.isShowing())) {
            m_progressDialog.dismiss();
        }
        SoundManager.getInstance().stopSound();
        // SharedTypes is shared across the whole process, so these flags outlive this activity.
        // Raising stopThread ends any loop still checking it, including the partner-wait loops
        // here; pauseThread is reset at the same time.
        SharedTypes.stopThread.compareAndSet(false, true);
        SharedTypes.pauseThread.set(false);

        if (mBluetoothScreenUnlockReceiver != null) {
            this.unregisterReceiver(mBluetoothScreenUnlockReceiver);
            mBluetoothScreenUnlockReceiver = null;
        }

        // The ring's own connections are destroyed before its singleton instance is discarded.
        if (m_BTRing != null) {
            Log.d(TAG, "finishBluetoothGameScreenInstances(): calling m_BTRing.destroyBluetoothRing()");
            m_BTRing.destroyBluetoothRing();
        }
        BluetoothRing.destroyInstance();
        m_BTRing = null;
        SimpleBtConnectionHandler.destroyInstance();
        mBTConnHandler = null;
        mBTGameScreenHandler.dismissBalloons();
    }

    @Override
    protected void onPause() {
		super.onPause();
        Log.d("smartTruco", "BTGameScreen onPause()");
        if ( SharedTypes.distributeEachCard.get() ) {
            // The loop stops one before the end, so the table card at index 3 keeps its current
            // visibility.
            for (int index = 0; index < m_Player.getCardViews().length - 1; index++) {
                m_Player.getCardViews()[index].setVisibility(View.VISIBLE);
            }
            for (int index = 0; index < m_LeftPlayer.getCardViews().length - 1; index++) {
                m_LeftPlayer.getCardViews()[index].setVisibility(View.VISIBLE);
            }
            for (int index = 0; index < m_UpPlayer.getCardViews().length - 1; index++) {
                m_UpPlayer.getCardViews()[index].setVisibility(View.VISIBLE);
            }
            for (int index = 0; index < m_RightPlayer.getCardViews().length - 1; index++) {
                m_RightPlayer.getCardViews()[index].setVisibility(View.VISIBLE);
            }

            m_cvVira.setVisibility(View.VISIBLE);
            SharedTypes.animationRunning.compareAndSet(true, false);
            SharedTypes.distributeEachCard.compareAndSet(true, false);
        }
        DeviceStateMonitor.getInstance().onActivityPaused();
        SharedTypes.pauseThread.set(true);
    }

    @Override
    public boolean onPrepareOptionsMenu (final Menu menu) {
        prepareOptionsMenu();
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
        super.onResume();
        Log.d("smartTruco", "BTGameScreen onResume()");
        ScreenUtils.setImmersiveMode(this);
		DeviceStateMonitor.getInstance().onActivityResumed();
        if (!mBluetoothScreenUnlockReceiver.getScreenHasBeenLocked()) {
            SharedTypes.pauseThread.set(false);
        }
	}

    @Override
    protected void onStart() {
        super.onStart();
        if ((Build.VERSION.SDK_INT >= 10) &&
                (SharedPrefsWrapper.getInstance().getBoolean(getString(R.string.flurry_enabled), true))) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoundManager.getInstance().stopSound();
        SharedTypes.pauseThread.set(true);
        if ((Build.VERSION.SDK_INT >= 10) &&
                (SharedPrefsWrapper.getInstance().getBoolean(getString(R.string.flurry_enabled), true))) {
            FlurryAgent.onEndSession(this);
        }
    }

    /**
     * During mão de onze or mão de ferro only flee is shown. Otherwise, when the local player may
     * move, truco is shown too, unless the last truco came from the local player's own team, has
     * been raised 3 times, or the round is worth 12. When a move is not allowed, both buttons are
     * hidden.
     */
    public void prepareOptionsMenu() {
        if (SharedTypes.isMaoOnze.get() || SharedTypes.isMaoFerro.get()) {
            setTrucoScreenButtonState(false, true);
        } else {
            if (SharedTypes.allowPlayerMove.get()) {
                if (SharedTypes.playerWhoAskedForTruco.get() != 0) {
                    // Seat 1 is compared with the player who asked. For example, if the partner
                    // asked, the local player cannot raise their own team's truco, so only flee is
                    // offered.
                    if ( (SinglePlayerAIGameController.checkIfPlayersAreOnTheSameTeam((byte)1, (byte)SharedTypes.playerWhoAskedForTruco.get()) ) || (SharedTypes.numberOfTimesTrucoWasRaised.get() == 3) || (SharedTypes.playingRoundValue.get() == 12) ) {
                        setTrucoScreenButtonState(false, true);
                    } else {
                        setTrucoScreenButtonState(true, true);
                    }
                } else {
                    setTrucoScreenButtonState(true, true);
                }
            } else {
                setTrucoScreenButtonState(false, false);
            }
        }
    }

    /**
     * Passing false for both arguments animates the row out. Any other pair animates it in with
     * the chosen buttons. In both cases the buttons stay disabled while the animation runs and
     * become clickable only in onAnimationEnd.
     */
    private void setTrucoScreenButtonState (final boolean btnTrucoVisibility, final boolean btnFleeVisibility) {
        Log.d(TAG, "setTrucoScreenButtonState()");
        if ((!btnTrucoVisibility) && (!btnFleeVisibility)) {
            m_ll_truco_flee.setEnabled(false);
            m_ll_truco_flee.setClickable(false);
            m_Flee_Screen_Button.setClickable(false);
            m_Flee_Screen_Button.setEnabled(false);
            m_Truco_Screen_Button.setEnabled(false);
            m_Truco_Screen_Button.setClickable(false);
            /** Animates the disappearance of the Truco buttons */
            Animation animation;
            animation = AnimationUtils.loadAnimation(this, R.anim.truco_button_disappears_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // nothing to do
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_ll_truco_flee.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // nothing to do
                }
            });
            // Only a visible row is animated away; a row that is already INVISIBLE or GONE is left
            // as it is.
            if (m_ll_truco_flee.getVisibility() == View.VISIBLE) {
                m_ll_truco_flee.startAnimation(animation);
            }
        } else {
            if (btnTrucoVisibility) {
                // The image names the next bid: round value 1 shows truco, 3 shows six, 6 shows
                // nine and 9 shows twelve. Any other value keeps the previous image.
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
                }
            }
            /** Animates the appearance of the Truco buttons */
            Animation animation;
            animation = AnimationUtils.loadAnimation(this, R.anim.truco_button_appears_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The row becomes visible at the start of the animation, so the buttons slide
                    // in visibly, but they stay disabled until the animation ends.
                    m_ll_truco_flee.setVisibility(View.VISIBLE);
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
                    m_ll_truco_flee.setVisibility(View.VISIBLE);
                    m_ll_truco_flee.setEnabled(true);
                    m_ll_truco_flee.setClickable(true);
                    if (btnTrucoVisibility) {
                        m_Truco_Screen_Button.setVisibility(View.VISIBLE);
                        m_Truco_Screen_Button.setEnabled(true);
                        m_Truco_Screen_Button.setClickable(true);
                    } else {
                        m_Truco_Screen_Button.setVisibility(View.GONE);
                    }
                    if (btnFleeVisibility) {
                        m_Flee_Screen_Button.setVisibility(View.VISIBLE);
                        m_Flee_Screen_Button.setEnabled(true);
                        m_Flee_Screen_Button.setClickable(true);
                    } else {
                        m_Flee_Screen_Button.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // nothing to do
                }
            });
            // The animation runs only from GONE. A row left VISIBLE or INVISIBLE gets no
            // animation, and its buttons keep their current enabled state.
            if (m_ll_truco_flee.getVisibility() == View.GONE) {
                m_ll_truco_flee.startAnimation(animation);
            }
        }
    }

    /**
     * INVISIBLE keeps the row's space in the layout; the appearance animation in
     * setTrucoScreenButtonState does not start from this state.
     */
    public void setTrucoFleeLayoutInvisible () {
        m_ll_truco_flee.setVisibility(View.INVISIBLE);
    }

    public void setTrucoFleeLayoutGone () {
        m_ll_truco_flee.setVisibility(View.GONE);
    }

    /**
     * The density is converted back to dots per inch: a density of 2.0 gives 2.0 * 160 = 320.
     */
    private void setAIGameController () {
        if (mBTAIGameController == null) {
            mBTAIGameController = new BluetoothAIGameController (
                        getWindowManager().getDefaultDisplay().getWidth(),
                        getWindowManager().getDefaultDisplay().getHeight(),
                        (int) (getResources().getDisplayMetrics().density * 160f), // 160 is the default density
                        this);
        }
    }

    /**
     * Needs m_BTRing from setBTConnections and startInfo from initGame.
     */
    private void setAIGameControllerReferences () {
        mBTAIGameController.setBTRing(m_BTRing);
        mBTAIGameController.setStartInfo(startInfo);
    }
	
	private void setAnimationController() {
		mAnimController = mBTAIGameController.getAnimationController();
	}
	
	/**
	 * On every seat, card view indices 0, 1 and 2 are the left, middle and right hand cards and
	 * index 3 is the table card. getAllMeasurements is called last, once every view has been
	 * handed over, and measures from the root layout.
	 */
	private void setAnimationControllerReferences () {
		mAnimController.setScore_RelativeLayout(this.m_scoreRelativeLayout);
		mAnimController.setLeftScoreTextView(this.m_leftScoreTextView);
		mAnimController.setLeftRoundScoreTextView(this.m_leftRoundScoreTextView);
		mAnimController.setRightScoreTextView(this.m_rightScoreTextView);
		mAnimController.setRightRoundScoreTextView(this.m_rightRoundScoreTextView);
		mAnimController.setLowerLeftPlayer_Left_CardView(this.m_LeftPlayer.getCardViews()[0]);
		mAnimController.setLowerLeftPlayer_Middle_CardView(this.m_LeftPlayer.getCardViews()[1]);
		mAnimController.setLowerLeftPlayer_Right_CardView(this.m_LeftPlayer.getCardViews()[2]);
		mAnimController.setLowerLeftPlayer_Table_CardView(this.m_LeftPlayer.getCardViews()[3]);
        mAnimController.setLowerLeftPlayer_Name_TextView(this.m_LeftPlayerName);
		mAnimController.setLowerRightPlayer_Left_CardView(this.m_Player.getCardViews()[0]);
		mAnimController.setLowerRightPlayer_Left_CardView_2_cards(this.m_player_Left_CardView_2_cards);
		mAnimController.setLowerRightPlayer_Left_CardView_3_cards(this.m_player_Left_CardView_3_cards);
        mAnimController.setLowerRightPlayer_Select_Left_CardView(this.m_player_Select_Left_CardView);
        mAnimController.setLowerRightPlayer_Select_Left_CardView_2_cards(this.m_player_Select_Left_CardView_2_cards);
		mAnimController.setLowerRightPlayer_Middle_CardView(this.m_Player.getCardViews()[1]);
		mAnimController.setLowerRightPlayer_Middle_CardView_3_cards(this.m_player_Middle_CardView_3_cards);
        mAnimController.setLowerRightPlayer_Select_Middle_CardView(this.m_player_Select_Middle_CardView);
        mAnimController.setM_lowerRightPlayer_Select_Middle_CardView_1_cards(this.m_player_Middle_CardView_1_cards);
		mAnimController.setLowerRightPlayer_Right_CardView(this.m_Player.getCardViews()[2]);
		mAnimController.setLowerRightPlayer_Right_CardView_2_cards(this.m_player_Right_CardView_2_cards);
		mAnimController.setLowerRightPlayer_Right_CardView_3_cards(this.m_player_Right_CardView_3_cards);
        mAnimController.setLowerRightPlayer_Select_Right_CardView(this.m_player_Select_Right_CardView);
        mAnimController.setLowerRightPlayer_Select_Right_CardView_2_cards(this.m_player_Select_Right_CardView_2_cards);
		mAnimController.setLowerRightPlayer_Table_CardView(this.m_Player.getCardViews()[3]);
        mAnimController.setLowerRightPlayer_Name_TextView(this.m_PlayerName);
        mAnimController.setLowerRightPlayer_Name_Aux_TextView(this.m_PlayerNameAux);
		mAnimController.setUpperRightPlayer_Left_CardView(this.m_RightPlayer.getCardViews()[0]);
		mAnimController.setUpperRightPlayer_Middle_CardView(this.m_RightPlayer.getCardViews()[1]);
		mAnimController.setUpperRightPlayer_Right_CardView(this.m_RightPlayer.getCardViews()[2]);
		mAnimController.setUpperRightPlayer_Table_CardView(this.m_RightPlayer.getCardViews()[3]);
        mAnimController.setUpperRightPlayer_Name_TextView(this.m_RightPlayerName);
		mAnimController.setUpperLeftPlayer_Left_CardView(this.m_UpPlayer.getCardViews()[0]);
		mAnimController.setUpperLeftPlayer_Middle_CardView(this.m_UpPlayer.getCardViews()[1]);
		mAnimController.setUpperLeftPlayer_Right_CardView(this.m_UpPlayer.getCardViews()[2]);
		mAnimController.setUpperLeftPlayer_Table_CardView(this.m_UpPlayer.getCardViews()[3]);
        mAnimController.setUpperLeftPlayer_Name_TextView(this.m_UpPlayerName);
		mAnimController.setCardDeck_FrameLayout(this.m_cardDeckFrameLayout);
		mAnimController.setCardDeck_CardView(this.m_cardDeckCardView);
		mAnimController.setVira_CardView(this.m_cvVira);
		mAnimController.setGame_FrameLayout(this.m_game_FrameLayout);
		mAnimController.setTruco_FrameLayout(this.m_truco_FrameLayout);
		mAnimController.setTrucoFromPlayerFrameLayout(this.m_trucoFromPlayerFrameLayout);
		mAnimController.setTrucoFromPlayerTextView(this.m_trucoFromPlayerTextView);
		mAnimController.setTrucoFromPlayerValueTextView(this.m_trucoFromPlayerValueTextView);
		mAnimController.setTrucoFromPlayerAdversaryTextView(this.m_trucoFromPlayerAdversaryTextView);
		mAnimController.setPartnerCardsLinearLayout(this.m_maoOnze_PartnerCards_LinearLayout);
		mAnimController.setMaoOnze_Accept_Button(this.m_MaoOnze_Accept_Button);
		mAnimController.setMaoOnze_Flee_Button(this.m_MaoOnze_Flee_Button);
		mAnimController.setMaoOnze_Root_LinearLayout(this.m_maoOnze_Root_LinearLayout);
        mAnimController.setLowerRightPlayer_TurnIndicator_ImageView(m_lowerRightPlayer_TurnIndicator_ImageView);
        mAnimController.setUpperRightPlayer_TurnIndicator_ImageView(m_upperRightPlayer_TurnIndicator_ImageView);
        mAnimController.setUpperLeftPlayer_TurnIndicator_ImageView(m_upperLeftPlayer_TurnIndicator_ImageView);
        mAnimController.setLowerLeftPlayer_TurnIndicator_ImageView(m_lowerLeftPlayer_TurnIndicator_ImageView);
        mAnimController.setTruco_Accept_Button(m_trucoAcceptButton);
        mAnimController.setTruco_Raise_Button(m_trucoRaiseButton);
        mAnimController.setTruco_Flee_Button(m_trucoFleeButton);

        mAnimController.setRightLayoutCard(mRightLayoutCard);
        mAnimController.setLeftLayoutCard(mLeftLayoutCard);
        BluetoothAnimationController mAnimController = (BluetoothAnimationController)this.mAnimController;
        this.mAnimController.getAllMeasurements((ViewGroup) findViewById(R.id.GameScreenLand_linearLayoutRoot));
	}
	
	/**
	 * The ring singleton is told to report through the same connection handler that the wait loops
	 * read.
	 */
	private void setBTConnections () {
		m_BTRing = BluetoothRing.getInstance();
		m_BTRing.setHandler (mBTConnHandler);
	}

	/**
	 * Points the shared connection handler at this screen, drops its links to the create and join
	 * screens, and empties its message stack, so the wait loops start with no earlier messages.
	 */
	private void setBTConnScreenHandler () {
		mBTConnHandler = SimpleBtConnectionHandler.getInstance();
		mBTConnHandler.setBluetoothGameScreen(this);
		mBTConnHandler.removeBluetoothCreateGameScreen();
		mBTConnHandler.removeBluetoothJoinGameScreen();
		mBTConnHandler.clearBTStack();
		mBTAIGameController.setBTSimpleConnectionHandler();
	}

    /**
     * Called when a remote player leaves: a toast is shown, the home screen is opened with
     * app_opened set, and this activity is finished.
     */
    public void remotePlayerLeftGame () {
        Toast.makeText(this, R.string.game_end_disconnect, Toast.LENGTH_SHORT).show();
        Intent i = new Intent (this, HomeActivity.class);
        i.putExtra("app_opened", true);
        startActivity(i);
        finish();
    }

	private void setBTGameScreenHandler () {
		mBTGameScreenHandler = (BTGameScreenHandler) mBTAIGameController.getGameScreenHandler();
        mBTGameScreenHandler.setGameMode(AbstractGameScreenHandler.GameMode.BLUETOOTH);
	}
	
	/**
	 * The local player's photo is taken from MyPlayerProfile as a drawable, while the other seats
	 * get their CircleImageViews.
	 */
	private void setGameScreenHandlerReferences () {
		mBTGameScreenHandler.setPlayer(m_Player);
		mBTGameScreenHandler.setUpPlayer(m_UpPlayer);
		mBTGameScreenHandler.setRightPlayer(m_RightPlayer);
		mBTGameScreenHandler.setLeftPlayer(m_LeftPlayer);
		mBTGameScreenHandler.setVira(m_cvVira);
		mBTGameScreenHandler.setLeftScoreTextView(m_leftScoreTextView);
		mBTGameScreenHandler.setLeftRoundScoreTextView(m_leftRoundScoreTextView);
		mBTGameScreenHandler.setRightScoreTextView(m_rightScoreTextView);
		mBTGameScreenHandler.setRightRoundScoreTextView(m_rightRoundScoreTextView);
		mBTGameScreenHandler.setPartnerTrucoMessageTextView(m_partnerTrucoMessageTextView);
		mBTGameScreenHandler.setTrucoRoundValueTextView(m_truco_RoundValue);
		mBTGameScreenHandler.setTrucoTextView(m_truco_TextView);
		mBTGameScreenHandler.setTrucoYellowTextView(m_truco_Yellow_TextView);
		mBTGameScreenHandler.setTrucoRedTextView(m_truco_Red_TextView);
		mBTGameScreenHandler.setTrucoFromPlayerTextView(m_trucoFromPlayerTextView);
		mBTGameScreenHandler.setTrucoFromPlayerValueTextView(m_trucoFromPlayerValueTextView);
		mBTGameScreenHandler.setTrucoFromPlayerAdversaryTextView(m_trucoFromPlayerAdversaryTextView);
		mBTGameScreenHandler.setUpperLeftPlayer_MaoOnze_Left_CardView(m_upperLeftPlayer_MaoOnze_Left_CardView);
		mBTGameScreenHandler.setUpperLeftPlayer_MaoOnze_Middle_CardView(m_upperLeftPlayer_MaoOnze_Middle_CardView);
		mBTGameScreenHandler.setUpperLeftPlayer_MaoOnze_Right_CardView(m_upperLeftPlayer_MaoOnze_Right_CardView);
		mBTGameScreenHandler.setLowerRightPlayer_MaoOnze_Left_CardView(m_lowerRightPlayer_MaoOnze_Left_CardView);
		mBTGameScreenHandler.setLowerRightPlayer_MaoOnze_Middle_CardView(m_lowerRightPlayer_MaoOnze_Middle_CardView);
		mBTGameScreenHandler.setLowerRightPlayer_MaoOnze_Right_CardView(m_lowerRightPlayer_MaoOnze_Right_CardView);
		mBTGameScreenHandler.setMaoOnze_PartnerCards_LinearLayout(m_maoOnze_PartnerCards_LinearLayout);
		mBTGameScreenHandler.setLeftTeamRound1(m_leftTeamRound1);
		mBTGameScreenHandler.setLeftTeamRound2(m_leftTeamRound2);
		mBTGameScreenHandler.setLeftTeamRound3(m_leftTeamRound3);
		mBTGameScreenHandler.setRightTeamRound1(m_rightTeamRound1);
		mBTGameScreenHandler.setRightTeamRound2(m_rightTeamRound2);
		mBTGameScreenHandler.setRightTeamRound3(m_rightTeamRound3);
		mBTGameScreenHandler.setMatchesScore(m_matchesScore);
		mBTGameScreenHandler.setWinMatch1(m_winMatch1);
		mBTGameScreenHandler.setWinMatch2(m_winMatch2);
		mBTGameScreenHandler.setWinMatch3(m_winMatch3);
		mBTGameScreenHandler.setWinMatch4(m_winMatch4);
		mBTGameScreenHandler.setWinMatch5(m_winMatch5);
        mBTGameScreenHandler.setLowerRightPlayer_TurnIndicator_ImageView(m_lowerRightPlayer_TurnIndicator_ImageView);
        mBTGameScreenHandler.setUpperRightPlayer_TurnIndicator_ImageView(m_upperRightPlayer_TurnIndicator_ImageView);
        mBTGameScreenHandler.setUpperLeftPlayer_TurnIndicator_ImageView(m_upperLeftPlayer_TurnIndicator_ImageView);
        mBTGameScreenHandler.setLowerLeftPlayer_TurnIndicator_ImageView(m_lowerLeftPlayer_TurnIndicator_ImageView);
        mBTGameScreenHandler.setWaiting_Players_Button_FrameLayout(m_waiting_Players_Button_FrameLayout);
        mBTGameScreenHandler.setWaiting_Players_Ok_Button(m_waiting_Players_Ok_Button);
        mBTGameScreenHandler.setPlayerImageProfile(MyPlayerProfile.getInstance().getPhotoDrawable());
        mBTGameScreenHandler.setRightPlayerImageProfile(mImageProfileRight);
        mBTGameScreenHandler.setTopPlayerImageProfile(mImageProfileTop);
        mBTGameScreenHandler.setLeftPlayerImageProfile(mImageProfileLeft);

        mBTGameScreenHandler.setM_Truco_Screen_Button(m_Truco_Screen_Button);
        mBTGameScreenHandler.setTrucoAcceptButton(m_trucoAcceptButton);
        mBTGameScreenHandler.setTrucoRaiseButton(m_trucoRaiseButton);
        mBTGameScreenHandler.setTrucoFleeButton(m_trucoFleeButton);
        mBTGameScreenHandler.setTrucoAcceptButton(m_trucoAcceptButton);
        mBTGameScreenHandler.setTrucoRaiseButton(m_trucoRaiseButton);

        mBTGameScreenHandler.setTrucoBalloon_1(mTrucoBalloon_1);
        mBTGameScreenHandler.setTrucoBalloon_2(mTrucoBalloon_2);
        mBTGameScreenHandler.setYesBalloon_1(mYesBalloon_1);
        mBTGameScreenHandler.setYesBalloon_2(mYesBalloon_2);
        mBTGameScreenHandler.setNoBalloon_1(mNoBalloon_1);
        mBTGameScreenHandler.setNoBalloon_2(mNoBalloon_2);
        mBTGameScreenHandler.setTimeBalloon_1(mTimeBalloon_1);
        mBTGameScreenHandler.setTimeBalloon_2(mTimeBalloon_2);
        mBTGameScreenHandler.setSixBalloon_1(mSixBalloon_1);
        mBTGameScreenHandler.setSixBalloon_2(mSixBalloon_2);
        mBTGameScreenHandler.setNineBalloon_1(mNineBalloon_1);
        mBTGameScreenHandler.setNineBalloon_2(mNineBalloon_2);
        mBTGameScreenHandler.setTwelveBalloon_1(mTwelveBalloon_1);
        mBTGameScreenHandler.setTwelveBalloon_2(mTwelveBalloon_2);

        mBTGameScreenHandler.setGameStartInfo(startInfo);
    }
	
	/**
	 * Click and long-click listeners go only on the three hand cards; the table card at index 3
	 * gets none.
	 */
	private void setEvents () {
		for (int i = 0; i < 3; i++) {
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
		if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15)) {
            m_trucoAcceptButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		// The UI state changes at once; the decision is recorded, the partner's answer awaited if
		// needed, and type 13 sent, all on a worker thread.
		m_trucoAcceptButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				SharedTypes.allowPlayerMove.set(false);
				DisableAllTrucoButtons();
                if (SharedTypes.numberOfPlayers.get() == 4) {
                    m_partnerTrucoMessageTextView.setText(R.string.truco_bt_partner_decision);
                }
				SoundManager.getInstance().playButtonClick();
				Thread tSendTrucoAccept = new Thread (new Runnable() {
					@Override
					public void run() {
						// The decision is stored before any wait, so other threads can already
						// read it while the partner's answer is pending.
						SharedTypes.playerTrucoDecision.set(0); // ACCEPT
						// With four players, this blocks the worker until a partner answer, an
						// error or stopThread arrives.
						if (shouldIWaitForPartnerAnswer()) {
							waitForPartnerTrucoMessage();
						}
						if (SharedTypes.numberOfPlayers.get() == 4) {
                            sendMessageToAllPlayers(13, "");
                        } else {
                            BluetoothRing.BtMsgGame msgTrucoAcceptPTwo = new BluetoothRing.BtMsgGame (
                                    startInfo.getPlayerTwoAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    13,
                                    "");
                            if (!m_BTRing.sendBtMsg(msgTrucoAcceptPTwo)) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                        }
						SharedTypes.playerHasPlayed.compareAndSet(false, true);
					}
				});
				tSendTrucoAccept.start();
			}
		});
		if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15)) {
            m_trucoFleeButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		// Refusing the truco also clears the local truco request, marks the player as having quit,
		// and sends type 12.
		m_trucoFleeButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
                setTrucoFleeLayoutInvisible();
				SharedTypes.allowPlayerMove.set(false);
				DisableAllTrucoButtons();
                if (SharedTypes.numberOfPlayers.get() == 4) {
                    m_partnerTrucoMessageTextView.setText(R.string.truco_bt_partner_decision);
                }
				SoundManager.getInstance().playButtonClick();
				Thread tSendTrucoFlee = new Thread (new Runnable() {
					@Override
					public void run() {
						SharedTypes.playerTrucoDecision.set(2); // QUIT
						SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
						SharedTypes.playerHasQuit.compareAndSet(false, true);
		                if (shouldIWaitForPartnerAnswer()) {
		                    waitForPartnerTrucoMessage();
		                }
                        // This message is built in both modes but sent only in the two-player
                        // branch; four players get type 12 through sendMessageToAllPlayers.
                        BluetoothRing.BtMsgGame msgTrucoAcceptPTwo = new BluetoothRing.BtMsgGame (
                                startInfo.getPlayerTwoAddress(),
                                startInfo.getPlayerOneAddress(),
                                12,
                                "");
                        if (SharedTypes.numberOfPlayers.get() == 4) {
                            sendMessageToAllPlayers(12, "");
                        } else if (!m_BTRing.sendBtMsg(msgTrucoAcceptPTwo)) {
                            SharedTypes.sendMessageError.compareAndSet(false, true);
                            SharedTypes.stopThread.compareAndSet(false, true);
                        }
						SharedTypes.playerHasPlayed.compareAndSet(false, true);
					}
				});
				tSendTrucoFlee.start();
			}
		});
		if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15)) {
            m_trucoRaiseButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		// Raising sends type 14 after the same optional wait for the partner.
		m_trucoRaiseButton.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				SharedTypes.allowPlayerMove.set(false);
				DisableAllTrucoButtons();
                if (SharedTypes.numberOfPlayers.get() == 4) {
                    m_partnerTrucoMessageTextView.setText(R.string.truco_bt_partner_decision);
                }
				SoundManager.getInstance().playButtonClick();
				Thread tSendTrucoRaise = new Thread (new Runnable() {
					@Override
					public void run() {
						SharedTypes.playerTrucoDecision.set(1); // RAISE
						if (shouldIWaitForPartnerAnswer()) {
							waitForPartnerTrucoMessage();
						}
						if (SharedTypes.numberOfPlayers.get() == 4) {
                            sendMessageToAllPlayers(14, "");
                        } else {
                            BluetoothRing.BtMsgGame msgTrucoAcceptPTwo = new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerTwoAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    14,
                                    "");
                            if (!m_BTRing.sendBtMsg(msgTrucoAcceptPTwo)) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                        }
						SharedTypes.playerHasPlayed.compareAndSet(false, true);
					}
				});
				tSendTrucoRaise.start();
			}
		});
		if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15)) {
            m_MaoOnze_Accept_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		// Accepting the hand of eleven sends type 16 and stores maoOnzeDecision 1 once the message
		// has been sent.
		m_MaoOnze_Accept_Button.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				m_MaoOnze_Accept_Button.setEnabled(false);
				SoundManager.getInstance().playButtonClick();
                // One progress dialog is shared by both hand-of-eleven buttons. It is created on
                // the first press and registered with the screen handler once.
                if (m_progressDialog == null) {
                    m_progressDialog = new ProgressDialog(BluetoothGameScreen.this);
                    m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_progressDialog.setMessage(getResources().getString(R.string.truco_bt_partner_decision));
                    m_progressDialog.setCancelable(true);
                    // Cancelling the dialog replays a Back key press and release, which leads to
                    // the leave confirmation in onBackPressed.
                    m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel (DialogInterface dialog) {
                            dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    });
                    mBTGameScreenHandler.setProgressDialog(m_progressDialog);
                }
                // The waiting dialog is shown only with four players, where a partner can still be
                // deciding.
                if (SharedTypes.numberOfPlayers.get() == 4) {
                    m_progressDialog.show();
                }
				Thread tSendMaoOnzeAccept = new Thread (new Runnable() {
					@Override
					public void run() {
		                if (shouldIWaitForPartnerAnswer()) {
		                    waitForPartnerHandOfElevenMessage();
		                }
                        if (SharedTypes.numberOfPlayers.get() == 4) {
                            sendMessageToAllPlayers(16, "");
                        } else {
                            BluetoothRing.BtMsgGame msgTrucoAcceptPTwo = new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerTwoAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    16,
                                    "");
                            if (!m_BTRing.sendBtMsg(msgTrucoAcceptPTwo)) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                        }
						SharedTypes.maoOnzeDecision.set(1);
					}
				});
				tSendMaoOnzeAccept.start();
			}
		});
		if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15)) {
            m_MaoOnze_Flee_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		// Fleeing the hand of eleven sends type 17, stores maoOnzeDecision 2 and sets
		// playerHasPlayed.
		m_MaoOnze_Flee_Button.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				m_MaoOnze_Flee_Button.setEnabled(false);
				SoundManager.getInstance().playButtonClick();
                if (m_progressDialog == null) {
                    m_progressDialog = new ProgressDialog(BluetoothGameScreen.this);
                    m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_progressDialog.setMessage(getResources().getString(R.string.truco_bt_partner_decision));
                    m_progressDialog.setCancelable(true);
                    m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel (DialogInterface dialog) {
                            dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    });
                    mBTGameScreenHandler.setProgressDialog(m_progressDialog);
                }
                if (SharedTypes.numberOfPlayers.get() == 4) {
                    m_progressDialog.show();
                }
                Thread tSendMaoOnzeFlee = new Thread (new Runnable() {
					@Override
					public void run() {
		                if (shouldIWaitForPartnerAnswer()) {
		                    waitForPartnerHandOfElevenMessage();
		                }
                        if (SharedTypes.numberOfPlayers.get() == 4) {
                            sendMessageToAllPlayers(17, "");
                        } else {
                            BluetoothRing.BtMsgGame msgTrucoAcceptPTwo = new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerTwoAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    17,
                                    "");
                            if (!m_BTRing.sendBtMsg(msgTrucoAcceptPTwo)) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                        }
						SharedTypes.maoOnzeDecision.set(2);
						SharedTypes.playerHasPlayed.compareAndSet(false, true);
					}
				});
				tSendMaoOnzeFlee.start();
			}
		});
		if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15)) {
            m_Truco_Screen_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        m_Truco_Screen_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askTruco();
            }
        });
        if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15)) {
            m_Flee_Screen_Button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        m_Flee_Screen_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flee();
            }
        });
	}

    /**
     * Leaves the hand from the flee screen button: the buttons are hidden, the move is blocked,
     * and type 15 is sent after the quit flags are set.
     */
    private void flee() {
        setTrucoScreenButtonState(false, false);
        SharedTypes.allowPlayerMove.compareAndSet(true, false);
        Thread tSendFlee = new Thread (new Runnable() {
            @Override
            public void run() {
                SharedTypes.playerHasAskedForTruco.compareAndSet(true, false);
                SharedTypes.playerHasQuit.compareAndSet(false, true);
                if (SharedTypes.numberOfPlayers.get() == 4) {
                    sendMessageToAllPlayers(15, "");
                } else {
                    BluetoothRing.BtMsgGame msgTrucoAskPTwo = new BluetoothRing.BtMsgGame(
                            startInfo.getPlayerTwoAddress(),
                            startInfo.getPlayerOneAddress(),
                            15,
                            "");
                    if (!m_BTRing.sendBtMsg(msgTrucoAskPTwo)) {
                        SharedTypes.sendMessageError.compareAndSet(false, true);
                        SharedTypes.stopThread.compareAndSet(false, true);
                    }
                }
                SharedTypes.playerHasPlayed.compareAndSet(false, true);
            }
        });
        tSendFlee.start();
    }

    /**
     * Seat 1 is recorded as the asker on the UI thread, before the worker starts, so
     * prepareOptionsMenu and shouldIWaitForPartnerAnswer see it at once. The worker marks the
     * truco logic as running and sends type 11.
     */
    private void askTruco() {
        setTrucoScreenButtonState(false, false);
        SharedTypes.allowPlayerMove.set(false);
        SharedTypes.playerWhoAskedForTruco.set(1);
        Thread tSendTrucoAsk = new Thread (new Runnable() {
            @Override
            public void run() {
                SharedTypes.runningTrucoLogic.compareAndSet(false, true);
                SharedTypes.playerHasAskedForTruco.compareAndSet(false, true);
                SharedTypes.playerHasQuit.compareAndSet(true, false);
                // now sends truco ask
                if (SharedTypes.numberOfPlayers.get() == 4) {
                    sendMessageToAllPlayers(11, "");
                } else {
                    BluetoothRing.BtMsgGame msgTrucoAskPTwo = new BluetoothRing.BtMsgGame(
                            startInfo.getPlayerTwoAddress(),
                            startInfo.getPlayerOneAddress(),
                            11,
                            "");
                    if (!m_BTRing.sendBtMsg(msgTrucoAskPTwo)) {
                        SharedTypes.sendMessageError.compareAndSet(false, true);
                        SharedTypes.stopThread.compareAndSet(false, true);
                    }
                }
                SharedTypes.playerHasPlayed.compareAndSet(false, true);
            }
        });
        tSendTrucoAsk.start();
    }

    /**
     * setBackground exists from Jelly Bean on; older releases use setBackgroundDrawable.
     */
    private void setDrawableOnImageView(final ImageView circleToUpdate, GradientDrawable gradientDrawable) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            circleToUpdate.setBackground(gradientDrawable);
        } else {
            circleToUpdate.setBackgroundDrawable(gradientDrawable);
        }
    }

	/**
	 * All five match markers are painted white, then extra ones are hidden to suit the match
	 * length. One match leaves only the first marker, three leave the first three, and any other
	 * count leaves all five.
	 */
	private void setMatchesScore() {
		/** setting all the score circles initially as white */
        GradientDrawable gradientDrawable = (GradientDrawable) m_winMatch1.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch1, gradientDrawable);
		m_winMatch1.invalidate();
		GradientDrawable gradientDrawable2 = (GradientDrawable) m_winMatch2.getBackground();
        gradientDrawable2.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch2, gradientDrawable2);
		m_winMatch2.invalidate();
		GradientDrawable gradientDrawable3 = (GradientDrawable) m_winMatch3.getBackground();
        gradientDrawable3.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch3, gradientDrawable3);
		m_winMatch3.invalidate();
		GradientDrawable gradientDrawable4 = (GradientDrawable) m_winMatch4.getBackground();
        gradientDrawable4.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch4, gradientDrawable4);
		m_winMatch4.invalidate();
		GradientDrawable gradientDrawable5 = (GradientDrawable) m_winMatch5.getBackground();
        gradientDrawable5.setColor(getResources().getColor(R.color.white));
        setDrawableOnImageView(m_winMatch5, gradientDrawable5);
		m_winMatch5.invalidate();
		switch (SharedTypes.numberOfMatches.get()) {
		case 1: {
			m_winMatch2.setVisibility(View.GONE);
			m_winMatch3.setVisibility(View.GONE);
			m_winMatch4.setVisibility(View.GONE);
			m_winMatch5.setVisibility(View.GONE);
		} break;
		case 3: {
			m_winMatch4.setVisibility(View.GONE);
			m_winMatch5.setVisibility(View.GONE);
		} break;
		}
	}
	
	/**
	 * Shows the game frame and hides the waiting frame, which a rematch had shown. It then assigns
	 * teams 1 and 2 and colours the opponents' photo borders red or yellow by team.
	 */
	private void configureScreen() {
        m_game_FrameLayout.setVisibility(View.VISIBLE);
        m_waiting_frame.setVisibility(View.GONE);
		if (SharedTypes.numberOfPlayers.get() == 2) {
            mLeftPlayerLayout.setVisibility(View.INVISIBLE);
            mRightPlayerLayout.setVisibility(View.INVISIBLE);
            mImageProfileTop.setImage(m_UpPlayer.getUserPhoto());
            // Two players are always on opposite teams; team 1 gets yellow borders and team 2 red.
            if (shouldIBeYellowTeam()) {
				m_Player.setTeam(1);
				m_UpPlayer.setTeam(2);
                mImageProfileTop.setStrokeColor(getResources().getColor(R.color.score_red));
			} else {
				m_Player.setTeam(2);
				m_UpPlayer.setTeam(1);
                mImageProfileTop.setStrokeColor(getResources().getColor(R.color.score_yellow));
			}
			mBTAIGameController.setPlayer(m_Player);
		} else {
            mLeftPlayerLayout.setVisibility(View.VISIBLE);
            mRightPlayerLayout.setVisibility(View.VISIBLE);
            mImageProfileRight.setImage(m_RightPlayer.getUserPhoto());
            mImageProfileTop.setImage(m_UpPlayer.getUserPhoto());
            mImageProfileLeft.setImage(m_LeftPlayer.getUserPhoto());
            // With four players, the top seat is the partner and shares the local team, while the
            // two side seats form the other team.
            if (shouldIBeYellowTeam()) {
				m_Player.setTeam(1);
				m_UpPlayer.setTeam(1);
				m_LeftPlayer.setTeam(2);
				m_RightPlayer.setTeam(2);
                mImageProfileLeft.setStrokeColor(getResources().getColor(R.color.score_red));
                mImageProfileRight.setStrokeColor(getResources().getColor(R.color.score_red));
                mImageProfileTop.setStrokeColor(getResources().getColor(R.color.score_yellow));
			} else {
				m_Player.setTeam(2);
				m_UpPlayer.setTeam(2);
				m_LeftPlayer.setTeam(1);
				m_RightPlayer.setTeam(1);
                mImageProfileLeft.setStrokeColor(getResources().getColor(R.color.score_yellow));
                mImageProfileRight.setStrokeColor(getResources().getColor(R.color.score_yellow));
                mImageProfileTop.setStrokeColor(getResources().getColor(R.color.score_red));
			}
			mBTAIGameController.setPlayer(m_Player);
		}
	}
	
	/**
	 * Decides the local team and, as a side effect, whether this device is the host. With four
	 * players, start 1 gives yellow and host, 3 gives yellow and not host, and 2 or 4 give red and
	 * not host. With two players, only start 1 is yellow and host. Any other four-player value
	 * returns true and leaves setHost uncalled.
	 */
	private boolean shouldIBeYellowTeam () {
		boolean shouldIBe = true;
		if (startInfo.getNumberOfPlayers() == 2) {
            if (startInfo.getPlayerStart() == 1) {
                shouldIBe = true;
                mBTAIGameController.setHost(true);
            } else {
                shouldIBe = false;
                mBTAIGameController.setHost(false);
            }
        } else {
			switch (startInfo.getPlayerStart()) {
			case 1: shouldIBe = true; mBTAIGameController.setHost(true); break;
			case 2: shouldIBe = false; mBTAIGameController.setHost(false); break;
			case 3: shouldIBe = true; mBTAIGameController.setHost(false); break;
			case 4: shouldIBe = false; mBTAIGameController.setHost(false); break;
			}
		}
		return shouldIBe;
	}
	
	/**
	 * Only four-player games wait for the partner. Outside mão de onze, the wait happens only when
	 * playerWhoAskedForTruco is 2. In mão de onze, the wait happens when the starting player
	 * number is 2 or 3.
	 */
	private boolean shouldIWaitForPartnerAnswer() {
		boolean shouldIWaitForAnswer = false;
		if (SharedTypes.numberOfPlayers.get() != 2) {
			if (!SharedTypes.isMaoOnze.get()) {
				int playerWhoAskedForTruco = SharedTypes.playerWhoAskedForTruco.get();
				if (playerWhoAskedForTruco != 0) {
					if (playerWhoAskedForTruco == 2) {
						shouldIWaitForAnswer = true;
					}
				}
			} else { // mao de onze
				switch (startInfo.getPlayerStart()) {
				case 1:	break;
				case 2:	shouldIWaitForAnswer = true; break;
				case 3:	shouldIWaitForAnswer = true; break;
				case 4:	break;
				}
			}
		}
		return shouldIWaitForAnswer;
	}
	
	/* Generic function to start a new game */
    private void startNewGame () {
        Log.d (TAG, "startNewGame()");
        final int numberOfPlayers = SharedTypes.numberOfPlayers.get();
        m_players = new PlayerController[numberOfPlayers];

        m_Truco_Screen_Button.setEnabled(false);

        // A two-player array holds only the local and top players, so the top player is told it
        // sits at position 1.
        if (numberOfPlayers == 2) {
            m_players[0] = m_Player;
            m_players[1] = m_UpPlayer;
            ((BluetoothPlayerController) m_players[1]).setPlayers(m_players);
            ((BluetoothPlayerController) m_players[1]).setArrayPos(1);
            // Turn indicators for the empty side seats are removed in two-player games.
            m_upperRightPlayer_TurnIndicator_ImageView.setVisibility(View.GONE);
            m_lowerLeftPlayer_TurnIndicator_ImageView.setVisibility(View.GONE);
        } else {
            m_players[0] = m_Player;
            m_players[1] = m_RightPlayer;
            m_players[2] = m_UpPlayer;
            m_players[3] = m_LeftPlayer;
            ((BluetoothPlayerController) m_players[1]).setPlayers(m_players);
            ((BluetoothPlayerController) m_players[1]).setArrayPos(1);
            ((BluetoothPlayerController) m_players[2]).setPlayers(m_players);
            ((BluetoothPlayerController) m_players[2]).setArrayPos(2);
            ((BluetoothPlayerController) m_players[3]).setPlayers(m_players);
            ((BluetoothPlayerController) m_players[3]).setArrayPos(3);
        }
        m_cvVira.setVisibility(View.INVISIBLE);
        mBTAIGameController.setPlayer(m_Player);
        m_PlayerName.setText(m_Player.getName());
        m_PlayerName.setVisibility(View.VISIBLE);
        m_Bottom_Player_Score_TextView.setText(String.valueOf(MyPlayerProfile.getInstance().getScore()));
        mBTAIGameController.setPlayerName(m_PlayerName);
        mBTAIGameController.setUpPlayer (m_UpPlayer);
        m_UpPlayerName.setText(m_UpPlayer.getName());
        mTopPlayerScore.setText(String.valueOf(m_UpPlayer.getOnlineScore()));
        mTopPlayerScore.setVisibility( View.VISIBLE);
        m_UpPlayerName.setVisibility(View.VISIBLE);
        mBTAIGameController.setUpPlayerName(m_UpPlayerName);
        mBTAIGameController.setLeftPlayer (m_LeftPlayer);
        m_LeftPlayerName.setText(m_LeftPlayer.getName());
        mLeftPlayerScore.setText(String.valueOf(m_LeftPlayer.getOnlineScore()));
        m_LeftPlayerName.setVisibility( (numberOfPlayers == 4) ? View.VISIBLE : View.INVISIBLE );
        mLeftPlayerScore.setVisibility( (numberOfPlayers == 4) ? View.VISIBLE : View.INVISIBLE );
        mBTAIGameController.setLeftPlayerName(m_LeftPlayerName);
        mBTAIGameController.setRightPlayer (m_RightPlayer);
        m_RightPlayerName.setText(m_RightPlayer.getName());
        mRightPlayerScore.setText(String.valueOf(m_RightPlayer.getOnlineScore()));
        m_RightPlayerName.setVisibility( (numberOfPlayers == 4) ? View.VISIBLE : View.INVISIBLE );
        mRightPlayerScore.setVisibility( (numberOfPlayers == 4) ? View.VISIBLE : View.INVISIBLE );
        mBTAIGameController.setRightPlayerName(m_RightPlayerName);
        mBTAIGameController.setViraCard (m_cvVira);
        mBTAIGameController.setPlayers(m_players);
        mBTGameScreenHandler.setLeftScoreTextView(m_leftScoreTextView);
        mBTGameScreenHandler.setLeftRoundScoreTextView(m_leftRoundScoreTextView);
        mBTGameScreenHandler.setRightScoreTextView(m_rightScoreTextView);
        mBTGameScreenHandler.setRightRoundScoreTextView(m_rightRoundScoreTextView);
        // startInfo counts players from 1 and the controller from 0; for example, a player start
        // of 3 becomes index 2.
        mBTAIGameController.setPlayerWhoStartsTheRound(startInfo.getPlayerStart() - 1);

        // stopThread may still be set from an earlier match, so it is cleared before the new game
        // thread starts.
        SharedTypes.stopThread.compareAndSet(true, false);
        mBTAIGameController.setEndGame(false);

        try {
            tGameController = new Thread (new Runnable() {
                @Override
                public void run() {
                    try {
                        if (numberOfPlayers == 2) {
                            mBTAIGameController.startNewGame(AIGameController.NumberOfPlayersAllowed.TWO);
                        } else {
                            mBTAIGameController.startNewGame(AIGameController.NumberOfPlayersAllowed.FOUR);
                        }
                        mBTAIGameController.playGame();
                        Log.d (TAG, "startNewGame(): mBTAIGameController.playGame() have finished.");
                    } catch (Exception e) {
                        Log.e ("ERRO_OK", e.getMessage(), e);
                        if ((mBTAIGameController != null) &&
                            (mBTAIGameController.getAnimationController() != null)) {
                            mBTAIGameController.getAnimationController().cancelSoundThreads();
                        }
                        if ( SharedTypes.sendMessageError.get() ) {
                            mBTAIGameController.uiGameEndedBecauseOfConnectionError();
                        }
                    }
                }
            });
            tGameController.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        logToFlurry(true);
    }
    /**
     * Polls the message stack every 200 ms until stopThread is raised. Game messages of type 16 or
     * 17 end the wait and stay on the stack for the game logic. A type 7 message raises the error
     * flags and ends the wait without being removed. Anything else at the top is removed.
     */
    private void waitForPartnerHandOfElevenMessage() {
        while (SharedTypes.stopThread.get() == false) {
            BluetoothRing.BtMsg msgReceived = mBTConnHandler.checkFirstMessageInBTStack();
            if (msgReceived != null) {
                if (msgReceived.getType() == 2) {
                    final BluetoothRing.BtMsgGame msgGame = (BluetoothRing.BtMsgGame) msgReceived;
                    if (msgGame.getTypeOfMessage() == 7) {
                        SharedTypes.sendMessageError.compareAndSet(false, true);
                        SharedTypes.stopThread.compareAndSet(false, true);
                        return;
                    } else if ( (msgGame.getTypeOfMessage() == 16) || (msgGame.getTypeOfMessage() == 17) ) {
                        return;
                    } else {
                        // discard the first message
                        mBTConnHandler.getMessageFromBTStack();
                    }
                } else {
                    // discard the first message
                    mBTConnHandler.getMessageFromBTStack();
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) { }
        }
    }

    /**
     * Same polling as the hand-of-eleven wait. Types 12, 13 and 14 end the wait and stay on the
     * stack for the game logic, while a type 7 message is removed before the error flags are
     * raised.
     */
    private void waitForPartnerTrucoMessage() {
        while (SharedTypes.stopThread.get() == false) {
            BluetoothRing.BtMsg msgReceived = mBTConnHandler.checkFirstMessageInBTStack();
            if (msgReceived != null) {
                if (msgReceived.getType() == 2) {
                    final BluetoothRing.BtMsgGame msgGame = (BluetoothRing.BtMsgGame) msgReceived;
                    if (msgGame.getTypeOfMessage() == 7) {
                        mBTConnHandler.getMessageFromBTStack();
                        SharedTypes.sendMessageError.compareAndSet(false, true);
                        SharedTypes.stopThread.compareAndSet(false, true);
                        return; // lets exit
                    } else if (      (msgGame.getTypeOfMessage() == 14)
                                  || (msgGame.getTypeOfMessage() == 13)
                                  || (msgGame.getTypeOfMessage() == 12) ) {
                        return;
                    } else {
                        // discard the first message
                        mBTConnHandler.getMessageFromBTStack();
                    }
                } else {
                    // discard the first message
                    mBTConnHandler.getMessageFromBTStack();
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) { }
        }
    }

	/**
	 * If decoding throws IllegalArgumentException, the default user picture is returned instead.
	 */
	private Drawable byteToDrawable (byte[] photo) {
		Drawable userPhoto;
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			userPhoto = new BitmapDrawable(getResources(), bitmap);
		} catch (IllegalArgumentException e) {
			Log.e("Error in " + getLocalClassName(), e.getMessage());
			userPhoto = getResources().getDrawable(R.drawable.user_default);
		}
		return userPhoto;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("result", requestCode + " | " + resultCode );
        if (requestCode == 100) {
            final String playerName = MyPlayerProfile.getInstance().getName();
            if (resultCode == RESULT_OK) {
                Log.e("REMATCH", "RESULT_OK");
                m_game_FrameLayout.setVisibility(View.GONE);
                m_waiting_frame.setVisibility(View.VISIBLE);
                // The card icon on the waiting frame blinks while the other players answer.
                AnimationSet animBlink = AnimationBuilder.buildBlink(0);
                m_img_cards_loading.startAnimation(animBlink);

                Thread rematchThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends to the other players that we agree with a rematch.
                        Log.e("REMATCH", "onActivityResult - SEND TO: " + startInfo.getPlayerTwoAddress());
                        if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                startInfo.getPlayerTwoAddress(),
                                startInfo.getPlayerOneAddress(),
                                25,
                                playerName))) {
                            SharedTypes.sendMessageError.compareAndSet(false, true);
                            SharedTypes.stopThread.compareAndSet(false, true);
                        }
                        if (SharedTypes.numberOfPlayers.get() == 4) {
                            if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerThreeAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    25,
                                    playerName))) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                            if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerFourAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    25,
                                    playerName))) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                        }

                        Log.e("REMATCH","onActivityResult - SEND ME: " + startInfo.getPlayerOneAddress());

                        // After the sends, REMATCH_GAME goes through the handler's message queue,
                        // so the local acceptance is counted on the handler's thread.
                        Message msg = mBTGameScreenHandler.obtainMessage(AbstractGameScreenHandler.TypeOfMessage.REMATCH_GAME.ordinal());
                        mBTGameScreenHandler.sendMessage(msg);
                    }
                });


                // The ad load starts on the UI thread before the worker thread does.
                AdManager.loadAd(adview);

                rematchThread.start();
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("REMATCH", "RESULT_CANCELED");
                // Shows the closing message
                closeConnection = DialogBuilder.getConnectingDialog(this, false, getString(R.string.connection_closing));
                closeConnection.show();
                Thread quitThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends to the other players that we declined the rematch.

                        Log.e("REMATCH", "onActivityResult - SEND TO: " + startInfo.getPlayerTwoAddress());
                        if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                startInfo.getPlayerTwoAddress(),
                                startInfo.getPlayerOneAddress(),
                                26,
                                playerName))) {
                            SharedTypes.sendMessageError.compareAndSet(false, true);
                            SharedTypes.stopThread.compareAndSet(false, true);
                        }

                        if (SharedTypes.numberOfPlayers.get() == 4) {
                            if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerThreeAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    26,
                                    playerName))) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                            if (!m_BTRing.sendBtMsg(new BluetoothRing.BtMsgGame(
                                    startInfo.getPlayerFourAddress(),
                                    startInfo.getPlayerOneAddress(),
                                    26,
                                    playerName))) {
                                SharedTypes.sendMessageError.compareAndSet(false, true);
                                SharedTypes.stopThread.compareAndSet(false, true);
                            }
                        }
                        BluetoothGameScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean wasMyClick = true;
                                quitGame(wasMyClick);
                            }
                        });
                    }
                });
                quitThread.start();
            } else if (resultCode == 100) {
                Log.e("REMATCH", "RESULT_QUIT_GAME");
            }
        }
    }

    /**
     * Dismisses the closing dialog only if it exists and is on screen, so calling it more than
     * once does nothing.
     */
    public void closeDialogConnection() {
        if ((closeConnection != null) && (closeConnection.isShowing())) {
            closeConnection.dismiss();
        }
    }

    /**
     * Waits 1 second, or 2 seconds with four players, before leaving, with a tick every 500 ms.
     * When the timer ends, it opens the home screen, shows the interstitial if one is loaded and
     * finishes, but only for a local leave or while the waiting frame is visible.
     */
    public void quitGame(final boolean wasMyClick) {
        int time = 1000;
        if (SharedTypes.numberOfPlayers.get() == 4) {
            time = 2000;
        }

        CountDownTimer timer = new CountDownTimer(time, 500) {
            @Override
            public void onTick(long l) {
                Log.e("REMATCH", "onActivityResult - onTick");
            }

            @Override
            public void onFinish() {
                if (wasMyClick || (m_waiting_frame.getVisibility() == View.VISIBLE)) {
                    closeDialogConnection();

                    Intent i = new Intent(BluetoothGameScreen.this, HomeActivity.class);
                    i.putExtra("app_opened", true);
                    startActivity(i);

                    showInterstitialAd();

                    finish();
                }
            }
        };
        timer.start();
    }

    /**
     * Runs on the UI thread. A toast names the player who accepted, unless theirs is the last
     * acceptance still missing, and then rematch counts it.
     */
    public void rematchGame(final String playerName) {
        Log.e("REMATCH", "BluetoothGameScreen - rematchGame");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked before rematch increments the counter. With four players, a counter of 1
                // gives 4 > 2 and a toast; a counter of 3 gives 4 > 4, so no toast is shown and
                // rematch restarts the match.
                if (SharedTypes.numberOfPlayers.get() > (numbersOfRematchPlayers + 1)) {
                    String beginMsg = getString(R.string.rematch_msg_begin);
                    String endMsg = getString(R.string.rematch_msg_end);
                    String msg = beginMsg + " '" + playerName + "' " + endMsg;
                    Toast.makeText(BluetoothGameScreen.this, msg, Toast.LENGTH_SHORT).show();
                }
                rematch();
            }
        });
    }

    /**
     * Synchronized, so acceptances arriving close together are counted one at a time. The waiting
     * text shows progress such as "(2/4)", and initGame runs when the count reaches the number of
     * players.
     */
    public synchronized void rematch() {
        numbersOfRematchPlayers++;
        Log.e("REMATCH", "BluetoothGameScreen - rematch");

        String players = "(" + numbersOfRematchPlayers + "/" + SharedTypes.numberOfPlayers.get() + ")";
        m_waiting_players_text.setText(getString(R.string.waiting_for_game_start) + " " + players);

        if (SharedTypes.numberOfPlayers.get() == numbersOfRematchPlayers) {
            initGame();
        }
    }

    /**
     * Only non-host devices send the event, so each match is reported once per non-host device.
     * For four players in a best of three, the params are players=4, best_of=3 and
     * players/best_of="4/3".
     */
    public void logToFlurry (boolean isStarting){
        if (!mBTAIGameController.getHost()) {
            int numberOfPlayers = SharedTypes.numberOfPlayers.intValue();
            int numberOfMatches = SharedTypes.numberOfMatches.intValue();
            Map<String, String> messageParams = new HashMap<String, String>();
            messageParams.put("players", String.valueOf(numberOfPlayers));
            messageParams.put("best_of", String.valueOf(numberOfMatches));
            messageParams.put("players/best_of", String.valueOf(numberOfPlayers) + "/" + String.valueOf(numberOfMatches));
            if (isStarting) {
                MainApplication.sendEventToFlurry(this, "bluetooth_match_start", messageParams);
            } else {
                MainApplication.sendEventToFlurry(this, "bluetooth_match_end", messageParams);
            }
        }
    }

    /**
     * Nothing is shown if the interstitial requested in onCreate has not finished loading.
     */
    public void showInterstitialAd () {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
