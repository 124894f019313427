/*
 * Drives the Bluetooth game screen's UI from Android messages that the game logic posts to this
 * handler. handleMessage reads the message kind as a TypeOfMessage ordinal in msg.what and uses
 * arg1, arg2, obj and the Bundle as that kind needs. It sets card views, scores and turn layouts,
 * the truco and hand-of-eleven panels with their speech balloons, the match-win circles and the
 * waiting-for-players screen. Animations go to the AnimationController, and screen actions
 * (finish, rematch, menu, truco/flee layout) go to the context, which is cast to
 * BluetoothGameScreen. Player count, round value and raise count come from the atomic values in
 * SharedTypes. Several branches reset the animationRunning flag so the game logic can go on.
 */
package br.com.zenlato.smartTruco.core.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationController;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothGameScreen;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.widget.Balloon;

import java.util.List;

/**
 * Most view and balloon fields used below (m_context, m_Vira, the m_truco* views, the balloons,
 * m_progressDialog) are inherited from AbstractGameScreenHandler.
 */
public class BTGameScreenHandler extends AbstractGameScreenHandler {

    /**
     * TAG for log
     */
    public static final String TAG = "BTGameScreenHandler";

    /**
     * Set to false once the activity is destroyed; the adversary
     * balloons are only shown while this is true.
     */
    private boolean mActivityIsRunning = true;

    /**
     * Default constructor.
     *
     * @param animController The animation controller used by this handler.
     */
    public BTGameScreenHandler( AnimationController animController ) {
        // One builder is reused for on-screen text; each user clears it with setLength(0) before
        // appending, so leftover text never carries over.
        sbText = new StringBuilder();
        // Every ANIM_* branch and the connection screen call into this controller, so it must be
        // non-null before the first message arrives.
        m_animController = animController;
    }

    /**
     * Displays a message saying that something went wrong between
     * the connection of the players, ending the game.
     */
    private void endGameBecauseOfConnectionError() {
        Log.e( TAG, "endGameBecauseOfConnectionError()" );
        Toast.makeText( m_context, R.string.game_end_error, Toast.LENGTH_SHORT ).show();
        // Needs m_context to be a BluetoothGameScreen, since the interstitial ad lives there; the
        // ad is requested before finish() closes the screen.
        BluetoothGameScreen m_BTGameScreenActivity = ( ( BluetoothGameScreen ) m_context );
        m_BTGameScreenActivity.showInterstitialAd();
        m_BTGameScreenActivity.finish();
    }

    /**
     * Shows a toast, then closes the activity. It casts only to Activity and shows no ad, unlike
     * the connection-error path.
     */
    private void endGameBecauseUserDisconnect() {
        Toast.makeText( m_context, R.string.game_end_disconnect, Toast.LENGTH_SHORT ).show();
        Activity m_BTGameScreenActivity = ( Activity ) m_context;
        m_BTGameScreenActivity.finish();
    }

    /**
     * Get the field of the progress dialog class.
     *
     * @return A ProgressDialog object.
     */
    public ProgressDialog getProgressDialog() {
        // Returns null until setProgressDialog has been called.
        return m_progressDialog;
    }

    @Override
    public void handleMessage( Message msg ) {
        // The cast runs for every message, so the handler's context must be a BluetoothGameScreen
        // even for message kinds that never use it.
        BluetoothGameScreen btGameScreen = ( BluetoothGameScreen ) m_context;
        // arg1 is resolved as a player reference before the switch for every message. The result
        // is only used by the card cases, while other cases reuse arg1 as a score, seat, decision
        // or colour.
        PlayerController playerTarget = getReferencedPlayer( msg.arg1 );
        // msg.what must be a valid TypeOfMessage ordinal; an out-of-range value makes
        // values()[...] throw before any branch runs. Each message kind is logged at error level.
        Log.e( TAG, "type of message: " + TypeOfMessage.values()[ msg.what ] );
        switch ( TypeOfMessage.values()[ msg.what ] ) {
            case SET_CARD:
                // arg2 is the slot index into the target player's card view array, and obj is the
                // Card to show there, which may be null.
                playerTarget.getCardViews()[ msg.arg2 ].setCard( ( Card ) msg.obj );

                // A null card in slot 3 clears animationRunning. compareAndSet only changes the
                // flag when it is true. For example, arg2 = 3 with obj = null turns true into
                // false, while arg2 = 3 with a real card leaves the flag unchanged.
                if ( msg.arg2 == 3 ) {
                    if ( msg.obj == null ) {
                        SharedTypes.animationRunning.compareAndSet( true, false );
                    }
                }
                break;
            case HIDE_CARD:
                // obj must be a non-null Boolean, because it is unboxed for setHidden.
                playerTarget.getCardViews()[ msg.arg2 ].setHidden( ( Boolean ) msg.obj );
                break;
            case CARDVIEW_VISIBLE:
                // obj carries a View visibility constant as an Integer, such as View.VISIBLE or
                // View.GONE.
                playerTarget.getCardViews()[ msg.arg2 ].setVisibility( ( Integer ) msg.obj );
                break;
            case SET_VIRA:
                m_Vira.setCard( ( Card ) msg.obj );
                break;
            case BRING_TO_FRONT:
                playerTarget.getCardViews()[ msg.arg2 ].bringToFront();
                break;
            case SET_LEFT_SCORE:
                // In the four score cases arg1 is the score itself, not a player index. The
                // boolean picks the left (true) or right (false) side.
                setScore( true, String.valueOf( msg.arg1 ) );
                break;
            case SET_LEFT_ROUND_SCORE:
                setRoundScore( true, msg.arg1 );
                break;
            case SET_RIGHT_SCORE:
                setScore( false, String.valueOf( msg.arg1 ) );
                break;
            case SET_RIGHT_ROUND_SCORE:
                setRoundScore( false, msg.arg1 );
                break;
            case TOAST:
                // Bundle key "Team" routes the toast: false goes to the hand message and true to
                // the round message. Bundle.getBoolean returns false when the key is absent, so a
                // message without it is handled as a hand message.
                if ( !msg.getData().getBoolean( "Team" ) ) {
                    handleHandMsg( msg );
                } else {
                    handleRoundMsg( msg );
                }
                break;
            case SET_PLAYER_TURN_LAYOUT:
                setPlayerTurnLayout();
                break;
            case SET_SCREEN_FOR_NUMBER_OF_PLAYERS:
                setScreenForNumberOfPlayers( msg );
                break;
            case REMATCH_GAME:
                Log.e( "REMATCH", "REMATCH_GAME BTGameScreenHandler!" );
                rematch();
                break;
            case ANIM_START_PLAYING_ROUND:

                // At most one of these flags ends up true. Note the argument order in the call
                // below is lowerLeft, lowerRight, upperRight, upperLeft, which differs from the
                // declaration order.
                boolean lowerRight = false;
                boolean upperRight = false;
                boolean upperLeft = false;
                boolean lowerLeft = false;

                // arg1 is the seat of the card's origin. With 2 players, 1 sets lowerRight and 2
                // sets upperLeft. With 4 players, 1 to 4 map to lowerRight, upperRight, upperLeft
                // and lowerLeft. Example: 4 players and arg1 = 3 gives only upperLeft = true. Any
                // other player count or arg1 leaves all four false.
                switch ( SharedTypes.numberOfPlayers.get() ) {
                    case 2: {
                        // if the card came from right player
                        lowerRight = msg.arg1 == 1 ? true : false;
                        // if the card came from up left player
                        upperLeft = msg.arg1 == 2 ? true : false;
                        break;
                    }
                    case 4: {
                        // if the card came from right player
                        lowerRight = msg.arg1 == 1 ? true : false;
                        // if the card came from up right player
                        upperRight = msg.arg1 == 2 ? true : false;
                        // if the card came from up left player
                        upperLeft = msg.arg1 == 3 ? true : false;
                        // if the card came from left player
                        lowerLeft = msg.arg1 == 4 ? true : false;
                        break;
                    }
                }
                m_animController.animateDistributeEachCard( lowerLeft, lowerRight, upperRight, upperLeft );
                break;
            case ANIM_END_PLAYING_ROUND:
                // The truco/flee layout is made invisible before the end-of-round animation
                // starts.
                btGameScreen.setTrucoFleeLayoutInvisible();
                m_animController.animateEndPlayingRound();
                break;
            case ANIM_SET_PLAYER_TURN:
                btGameScreen.setTrucoFleeLayoutGone();
                m_animController.animateSetPlayerTurnLayout();
                break;
            case ANIM_SET_PLAYER_TURN_RETURN:
                prepareOptionsMenu();
                m_animController.animateSetPlayerTurnLayout_Return();
                break;
            case ANIM_END_GAME_ROUND:
                btGameScreen.setTrucoFleeLayoutGone();
                m_animController.animateEndGameRound();
                break;
            case ANIM_SHOW_TRUCO_DIALOG:
                prepareOptionsMenu();
                // Read once from the shared state; it is then raised locally to the value being
                // asked for and is never written back.
                int currentPlayingRoundValue = SharedTypes.playingRoundValue.get();

                // Up player balloons
                if ( SharedTypes.numberOfPlayers.get() == 2 ) {
                    m_partnerTrucoMessageTextView.setText( null );

                    if ( currentPlayingRoundValue == 1 ) {
                        mTrucoBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                    } else if ( currentPlayingRoundValue == 3 ) {
                        mSixBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                    } else if ( currentPlayingRoundValue == 6 ) {
                        mNineBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                    } else if ( currentPlayingRoundValue == 9 ) {
                        mTwelveBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                    }
                } else {
                    if ( currentPlayingRoundValue == 1 ) {
                        mTrucoBalloon_1.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                        mTrucoBalloon_2.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                    } else if ( currentPlayingRoundValue == 3 ) {
                        mSixBalloon_1.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                        mSixBalloon_2.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                    } else if ( currentPlayingRoundValue == 6 ) {
                        mNineBalloon_1.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                        mNineBalloon_2.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                    } else if ( currentPlayingRoundValue == 9 ) {
                        mTwelveBalloon_1.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                        mTwelveBalloon_2.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                    }
                }
                // Partner Layout
                m_partnerTrucoMessageTextView.setText( null );

                // Truco Buttons
                m_trucoAcceptButton.setEnabled( true );
                m_trucoFleeButton.setEnabled( true );

                // Raising is offered only while fewer than three raises have been made; otherwise
                // the button is disabled and removed from the layout.
                if ( SharedTypes.numberOfTimesTrucoWasRaised.get() < 3 ) {
                    m_trucoRaiseButton.setEnabled( true );
                    m_trucoRaiseButton.setVisibility( View.VISIBLE );
                } else {
                    m_trucoRaiseButton.setEnabled( false );
                    m_trucoRaiseButton.setVisibility( View.GONE );
                }

                // Maps the current value to the value now being asked for: 1→3, 3→6, 6→9, 9→12,
                // and 12 stays 12. Example: current 6 becomes 9, so the text reads "nine" and the
                // raise button offers "twelve".
                if ( currentPlayingRoundValue == 1 ) {
                    currentPlayingRoundValue = 3;
                } else if ( currentPlayingRoundValue < 12 ) {
                    currentPlayingRoundValue += 3;
                }
                // raise button: the next value
                // truco text: the value being asked for
                switch ( currentPlayingRoundValue ) {
                    case 3:
                        m_trucoRaiseButton.setText( R.string.six_long );
                        m_trucoTextView.setText( R.string.truco_long );
                        break;
                    case 6:
                        m_trucoRaiseButton.setText( R.string.nine_long );
                        m_trucoTextView.setText( R.string.six_long );
                        break;
                    case 9:
                        m_trucoRaiseButton.setText( R.string.twelve_long );
                        m_trucoTextView.setText( R.string.nine_long );
                        break;
                    case 12:
                        // At 12 nothing is left to raise to, so the button is hidden here even if
                        // the raise-count check above made it visible.
                        m_trucoRaiseButton.setVisibility( View.GONE );
                        m_trucoTextView.setText( R.string.twelve_long );
                        break;
                }

                // Score
                m_truco_Yellow_TextView.setText( String.valueOf( mAIGameController.getScore().getFirstPlayingRoundsScore() ) );
                m_truco_Red_TextView.setText( String.valueOf( mAIGameController.getScore().getSecondPlayingRoundsScore() ) );

                // Set buffer to zero
                sbText.setLength( 0 );
                // The truco layout is shown first and the player's cards are then lowered out of
                // its way.
                m_animController.animateShowTrucoLayout();
                m_animController.animateCardsPlayerDown();
                break;
            case ANIM_HIDE_TRUCO_DIALOG:
                // Dismiss all balloons
                mTrucoBalloon_1.dismiss();
                mTrucoBalloon_2.dismiss();
                mTimeBalloon_1.dismiss();
                mTimeBalloon_2.dismiss();
                mYesBalloon_1.dismiss();
                mYesBalloon_2.dismiss();
                mNoBalloon_1.dismiss();
                mNoBalloon_2.dismiss();
                mSixBalloon_1.dismiss();
                mSixBalloon_2.dismiss();
                mNineBalloon_1.dismiss();
                mNineBalloon_2.dismiss();
                mTwelveBalloon_1.dismiss();
                mTwelveBalloon_2.dismiss();

                m_animController.animateHideTrucoLayout();

                // Just put it up if this is truly the player who clicked on truco button
                if ( getActualPlayerPos() == 1 ) {
                    m_animController.animateCardsPlayerUp();
                }
                break;
            case SET_TRUCO_PARTNER_MESSAGE:
                // arg1 is the partner's hand strength. Very strong, very strong do-not-raise and
                // strong show a yes balloon; medium and weak show a no balloon; no hand only
                // clears the text. Any other value leaves the panel as it was.
                prepareOptionsMenu();
                // Up player balloons
                switch ( msg.arg1 ) {
                    case PlayerController.TRUCO_NO_HAND:
                        m_partnerTrucoMessageTextView.setText( null );
                        break;
                    case PlayerController.TRUCO_HAND_VERY_STRONG:
                        mYesBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                        m_partnerTrucoMessageTextView.setText( m_context.getResources().getString( R.string.truco_hand_very_strong ) );
                        break;
                    case PlayerController.TRUCO_HAND_VERY_STRONG_DO_NOT_RAISE:
                        mYesBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                        m_partnerTrucoMessageTextView.setText( m_context.getResources().getString( R.string.truco_hand_very_strong_do_not_raise ) );
                        break;
                    case PlayerController.TRUCO_HAND_STRONG:
                        mYesBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                        m_partnerTrucoMessageTextView.setText( m_context.getResources().getString( R.string.truco_hand_strong ) );
                        break;
                    case PlayerController.TRUCO_HAND_MEDIUM:
                        mNoBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                        m_partnerTrucoMessageTextView.setText( m_context.getResources().getString( R.string.truco_hand_medium ) );
                        break;
                    case PlayerController.TRUCO_HAND_WEAK:
                        mNoBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                        m_partnerTrucoMessageTextView.setText( m_context.getResources().getString( R.string.truco_hand_weak ) );
                        break;
                }
                break;
            case ANIM_SHOW_TRUCO_FROM_PLAYER_DIALOG:
                prepareOptionsMenu();

                int playingRoundValue = SharedTypes.playingRoundValue.get();
                // The visible cards of the lower-right player's three card views; the last one in
                // the list is used as the balloon anchor below.
                List<CardView> playerHand = m_animController.getVisibleCards( m_animController.getLowerRightPlayer_Left_CardView(), m_animController.getLowerRightPlayer_Middle_CardView(),
                                                                              m_animController.getLowerRightPlayer_Right_CardView() );

                // With two players the call balloon sits on the last visible card, or on the
                // middle card view of the three-card layout when none is visible; value 12 has no
                // case and shows no call balloon. With four players, seat 3 anchors on the up
                // player's profile, otherwise on the last visible card with no fallback. Value 12
                // reuses the twelve balloon, as 9 does.
                if ( SharedTypes.numberOfPlayers.get() == 2 ) {
                    switch ( playingRoundValue ) {
                        case 1:
                            if ( !playerHand.isEmpty() ) {
                                mTrucoBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            } else {
                                mTrucoBalloon_1.show( m_animController.getLowerRightPlayer_Middle_CardView_3_cards(), Balloon.TOP_RIGHT );
                            }
                            break;
                        case 3:
                            if ( !playerHand.isEmpty() ) {
                                mSixBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            } else {
                                mSixBalloon_1.show( m_animController.getLowerRightPlayer_Middle_CardView_3_cards(), Balloon.TOP_RIGHT );
                            }
                            break;
                        case 6:
                            if ( !playerHand.isEmpty() ) {
                                mNineBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            } else {
                                mNineBalloon_1.show( m_animController.getLowerRightPlayer_Middle_CardView_3_cards(), Balloon.TOP_RIGHT );
                            }
                            break;
                        case 9:
                            if ( !playerHand.isEmpty() ) {
                                mTwelveBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            } else {
                                mTwelveBalloon_1.show( m_animController.getLowerRightPlayer_Middle_CardView_3_cards(), Balloon.TOP_RIGHT );
                            }
                            break;
                    }
                    // A time balloon on each opponent shows that they have not decided yet.
                    mTimeBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                    m_trucoFromPlayerAdversaryTextView.setText( R.string.truco_decision_not_yet_decided );
                } else {
                    switch ( playingRoundValue ) {
                        case 1:
                            if ( getActualPlayerPos() == 3 ) {
                                mTrucoBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                            } else if ( !playerHand.isEmpty() ) {
                                mTrucoBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            }
                            break;
                        case 3:
                            if ( getActualPlayerPos() == 3 ) {
                                mSixBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                            } else if ( !playerHand.isEmpty() ) {
                                mSixBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            }
                            break;
                        case 6:
                            if ( getActualPlayerPos() == 3 ) {
                                mNineBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                            } else if ( !playerHand.isEmpty() ) {
                                mNineBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            }
                            break;
                        case 9:
                            if ( getActualPlayerPos() == 3 ) {
                                mTwelveBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                            } else if ( !playerHand.isEmpty() ) {
                                mTwelveBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            }
                            break;
                        case 12:
                            if ( getActualPlayerPos() == 3 ) {
                                mTwelveBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                            } else if ( !playerHand.isEmpty() ) {
                                mTwelveBalloon_1.show( playerHand.get( playerHand.size() - 1 ), Balloon.TOP_RIGHT );
                            }
                            break;
                    }
                    mTimeBalloon_1.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                    mTimeBalloon_2.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                    m_trucoFromPlayerAdversaryTextView.setText( R.string.truco_decision_not_yet_decided_plural );
                }

                // Same mapping as in the truco dialog, from the current value to the value asked
                // for. Example: current 3 becomes 6, so the title reads "six" and the value label
                // shows 6.
                if ( playingRoundValue == 1 ) {
                    playingRoundValue = 3;
                } else if ( playingRoundValue < 12 ) {
                    playingRoundValue += 3;
                }
                switch ( playingRoundValue ) {
                    case 3:
                        m_trucoFromPlayerTextView.setText( R.string.truco_long );
                        break;
                    case 6:
                        m_trucoFromPlayerTextView.setText( R.string.six_long );
                        break;
                    case 9:
                        m_trucoFromPlayerTextView.setText( R.string.nine_long );
                        break;
                    case 12:
                        m_trucoFromPlayerTextView.setText( R.string.twelve_long );
                        break;
                }
                m_trucoFromPlayerValueTextView.setText( String.valueOf( playingRoundValue ) );
                m_trucoFromPlayerAdversaryTextView.setText( "" );
                // The flag is cleared once the dialog has been filled in, so the game logic can
                // continue.
                SharedTypes.animationRunning.compareAndSet( true, false );
                break;
            case ANIM_HIDE_TRUCO_FROM_PLAYER_DIALOG:
                // Dismiss all balloons
                mTrucoBalloon_1.dismiss();
                mTrucoBalloon_2.dismiss();
                mTimeBalloon_1.dismiss();
                mTimeBalloon_2.dismiss();
                mYesBalloon_1.dismiss();
                mYesBalloon_2.dismiss();
                mNoBalloon_1.dismiss();
                mNoBalloon_2.dismiss();
                mSixBalloon_1.dismiss();
                mSixBalloon_2.dismiss();
                mNineBalloon_1.dismiss();
                mNineBalloon_2.dismiss();
                mTwelveBalloon_1.dismiss();
                mTwelveBalloon_2.dismiss();
                // Clears animationRunning after the balloons are gone.
                SharedTypes.animationRunning.compareAndSet( true, false );
                break;
            case SET_TRUCO_ADVERSARY_MESSAGE:
                // arg1 is the adversaries' answer. Only accept and flee are handled; any other
                // value does nothing.
                switch ( msg.arg1 ) {
                    // adversary accepted
                    case PlayerController.TRUCO_ACCEPT:
                        // Balloons are shown only while the activity is running; destroyActivity
                        // turns this off.
                        if ( mActivityIsRunning ) {
                            if ( SharedTypes.numberOfPlayers.get() == 2 ) {
                                mYesBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                            } else {
                                mYesBalloon_1.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                                mYesBalloon_2.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                            }
                        }
                        break;
                    // adversary fled
                    case PlayerController.TRUCO_FLEE:
                        // The truco/flee layout is hidden even after the activity has stopped;
                        // only the balloons are guarded.
                        btGameScreen.setTrucoFleeLayoutInvisible();
                        if ( mActivityIsRunning ) {
                            if ( SharedTypes.numberOfPlayers.get() == 2 ) {
                                mNoBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                            } else {
                                mNoBalloon_1.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                                mNoBalloon_2.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                            }
                        }
                        break;
                }
                break;
            case MAO_DE_ONZE_SHOW:
                m_trucoFromPlayerAdversaryTextView.setText( R.string.mao_onze_bt_decision_not_yet_decided );

                // The partner's hand-of-eleven cards are shown only in a four-player game.
                if ( SharedTypes.numberOfPlayers.get() == 2 ) {
                    m_maoOnze_PartnerCards_LinearLayout.setVisibility( View.GONE );
                } else {
                    m_maoOnze_PartnerCards_LinearLayout.setVisibility( View.VISIBLE );
                }

                m_trucoFromPlayerTextView.setText( R.string.hand_of_eleven );
                m_trucoFromPlayerValueTextView.setText( null );

                // the team of the first player decides which score is checked
                PlayerController actualPlayer = mAIGameController.getPlayers()[ 0 ];
                boolean isTeamOne = actualPlayer.getTeam() == 1 ? true : false;
                // the actual player is the one who has the hand of eleven,
                if ( ( isTeamOne && mAIGameController.getScore().getFirstPlayingRoundsScore() == 11 ) || ( !isTeamOne && mAIGameController.getScore().getSecondPlayingRoundsScore() == 11 ) ) {
                    m_animController.animateShowMaoOnzePlayerDecision();
                } // the adversaries decide otherwise
                else {
                    if ( SharedTypes.numberOfPlayers.get() == 2 ) {
                        mTimeBalloon_1.show( m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT );
                    } else {
                        mTimeBalloon_1.show( m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT );
                        mTimeBalloon_2.show( m_RightPlayer_Image_Profile, Balloon.TOP_LEFT );
                    }
                    m_animController.animateShowMaoOnzeAIDecision();
                }
                break;
            case MAO_DE_ONZE_HIDE:
                mTimeBalloon_1.dismiss();
                mTimeBalloon_2.dismiss();
                m_animController.animateHideMaoOnze();
                break;
            case MAO_DE_ONZE_SET_CARDS:
                // we need now to set the cards on screen
                PlayerController[] m_players = ( PlayerController[] ) msg.obj;

                m_lowerRightPlayer_MaoOnze_Left_CardView.setCard( m_players[ 0 ].getCardViews()[ 0 ].getModelCard() );
                m_lowerRightPlayer_MaoOnze_Middle_CardView.setCard( m_players[ 0 ].getCardViews()[ 1 ].getModelCard() );
                m_lowerRightPlayer_MaoOnze_Right_CardView.setCard( m_players[ 0 ].getCardViews()[ 2 ].getModelCard() );

                if ( SharedTypes.numberOfPlayers.get() == 4 ) {
                    m_upperLeftPlayer_MaoOnze_Left_CardView.setCard( m_players[ 2 ].getCardViews()[ 0 ].getModelCard() );
                    m_upperLeftPlayer_MaoOnze_Middle_CardView.setCard( m_players[ 2 ].getCardViews()[ 1 ].getModelCard() );
                    m_upperLeftPlayer_MaoOnze_Right_CardView.setCard( m_players[ 2 ].getCardViews()[ 2 ].getModelCard() );
                }
                break;
            case MAO_DE_ONZE_MESSAGE:
                // Checking the message: 1 accepted, 2 fled
                switch ( msg.arg1 ) {
                    case AIGameController.MAO_ONZE_ACCEPT:
                        m_trucoFromPlayerAdversaryTextView.setText( R.string.hand_of_eleven_decision_accept );
                        break;
                    case AIGameController.MAO_ONZE_FLEE:
                        m_trucoFromPlayerAdversaryTextView.setText( R.string.hand_of_eleven_decision_flee );
                        break;
                }
                break;
            case SET_MATCH_SCORE:
                ImageView circleToUpdate = null;
                // The argument of the circle to update
                switch ( msg.arg2 ) {
                    case 1:
                        circleToUpdate = m_winMatch1;
                        break;
                    case 2:
                        circleToUpdate = m_winMatch2;
                        break;
                    case 3:
                        circleToUpdate = m_winMatch3;
                        break;
                    case 4:
                        circleToUpdate = m_winMatch4;
                        break;
                    case 5:
                        circleToUpdate = m_winMatch5;
                        break;
                }
                // If arg1 is 1, it's yellow,
                // other ways it's red
                if ( msg.arg1 == 1 ) {
                    // The circle's background must be a GradientDrawable; its colour is changed in
                    // place and then set back on the view.
                    GradientDrawable gradientDrawable = ( GradientDrawable ) circleToUpdate.getBackground();
                    gradientDrawable.setColor( getContext().getResources().getColor( R.color.score_yellow ) );

                    setDrawableOnImageView( circleToUpdate, gradientDrawable );
                    circleToUpdate.invalidate();
                } else {
                    GradientDrawable gradientDrawable = ( GradientDrawable ) circleToUpdate.getBackground();
                    gradientDrawable.setColor( getContext().getResources().getColor( R.color.score_red ) );

                    setDrawableOnImageView( circleToUpdate, gradientDrawable );
                    circleToUpdate.invalidate();
                }
                break;
            case SET_YOU_WIN:
                setGameEnd( true );
                break;
            case SET_YOU_LOSE:
                setGameEnd( false );
                break;
            case SET_TURN_INDICATOR:
                setTurnIndicator( msg.arg1 );
                break;
            case SHOW_CONNECTION_SCREEN:
                showConnectionScreen();
                break;
            case SET_PLAYER_JOIN_NAME:
                setPlayerJoinName( msg );
                break;
            case GAME_END_ERROR:
                endGameBecauseOfConnectionError();
                break;
            case GAME_DISCONNECT:
                endGameBecauseUserDisconnect();
                break;
            case PREPARE_OPTIONS_MENU:
                prepareOptionsMenu();
                break;
            case DISMISS_PROGRESS_DIALOG:
                // The dialog may never have been set, or may already be closed, so it is dismissed
                // only when present and showing.
                if ( m_progressDialog != null && m_progressDialog.isShowing() ) {
                    m_progressDialog.dismiss();
                }
                break;
        }
    }

    public void destroyActivity() {
        // Only clears the running flag; the adversary balloon branches check it before showing
        // anything.
        mActivityIsRunning = false;
    }

    /**
     * Asks the BluetoothGameScreen to rematch the game.
     */
    private void rematch() {
        BluetoothGameScreen mBluetoothGameScreenActivity = ( ( BluetoothGameScreen ) m_context );
        // The rematch itself is carried out by the activity.
        mBluetoothGameScreenActivity.rematch();
    }

    /**
     * prepare the option menu to be shown dynamically
     */
    private void prepareOptionsMenu() {
        BluetoothGameScreen mBluetoothGameScreenActivity = ( ( BluetoothGameScreen ) m_context );
        // Delegates to the activity so the options menu matches the current game state.
        mBluetoothGameScreenActivity.prepareOptionsMenu();
    }

    /**
     * We check the version of Android OS and change the drawable of the
     * ImageView.
     *
     * @param circleToUpdate The ImageView which will be updated.
     * @param gradientDrawable The GradientDrawable which will be used.
     */
    private void setDrawableOnImageView( ImageView circleToUpdate, GradientDrawable gradientDrawable ) {
        // API 16 and later use setBackground; older devices fall back to setBackgroundDrawable.
        if ( android.os.Build.VERSION.SDK_INT >= 16 ) {
            circleToUpdate.setBackground( gradientDrawable );
        } else {
            circleToUpdate.setBackgroundDrawable( gradientDrawable );
        }
    }

    /**
     * Set the name of the players on the second screen,
     * depends on the number of players
     *
     * @param msg Message with informations: in arg1 come player's
     *        number, in obj the player's name
     */
    private void setPlayerJoinName( Message msg ) {
        // With two players only arg1 = 2 is handled. That name goes into row three, the only
        // opponent row showConnectionScreen leaves visible, and the game is ready at once. With
        // four players, arg1 2 to 4 fill rows two to four, and only arg1 = 4 enables the enter
        // button. Other arg1 values are ignored.
        if ( SharedTypes.numberOfPlayers.get() == 2 ) {
            // In a two-player game the joining player is shown in the third row
            if ( msg.arg1 == 2 ) {
                // The name view's animation is detached before the joined player's name replaces
                // the waiting text.
                m_waiting_Players_Three_Name_TextView.setAnimation( null );
                m_waiting_Players_Three_Name_TextView.setText( ( String ) msg.obj );
                m_waiting_Players_Text_LinearLayout.setAnimation( null );
                m_waiting_Players_TextView.setText( R.string.game_ready );
                // Stop here and enable the enterGame btn
                m_waiting_Players_Ok_Button.setEnabled( true );
                m_waiting_Players_Ok_Button.setVisibility( View.VISIBLE );
            }
        } else {
            switch ( msg.arg1 ) {
                case 2:
                    m_waiting_Players_Two_Name_TextView.setAnimation( null );
                    m_waiting_Players_Two_Name_TextView.setText( ( String ) msg.obj );
                    break;
                case 3:
                    m_waiting_Players_Three_Name_TextView.setAnimation( null );
                    m_waiting_Players_Three_Name_TextView.setText( ( String ) msg.obj );
                    break;
                case 4:
                    m_waiting_Players_Four_Name_TextView.setAnimation( null );
                    m_waiting_Players_Four_Name_TextView.setText( ( String ) msg.obj );
                    m_waiting_Players_Text_LinearLayout.setAnimation( null );
                    m_waiting_Players_TextView.setText( R.string.game_ready );
                    // Stop here and enable the enterGame btn
                    m_waiting_Players_Ok_Button.setEnabled( true );
                    m_waiting_Players_Ok_Button.setVisibility( View.VISIBLE );
                    break;
            }
        }
    }

    /**
     * Set the progress dialog.
     *
     * @param pDialog
     */
    public void setProgressDialog( ProgressDialog pDialog ) {
        // Stored for later dismissal by the DISMISS_PROGRESS_DIALOG message and for
        // getProgressDialog.
        m_progressDialog = pDialog;
    }

    /**
     * Shows the connection screen: the one where you wait for
     * other players to join the game
     * This maintains with number of players in mind, turning
     * on the respective xml fields
     */
    private void showConnectionScreen() {
        // Set the first part of the waiting string:
        // "Waiting other players..."
        sbText.setLength( 0 );
        // The shared buffer is cleared first, so the waiting text does not pile up across repeated
        // calls.
        sbText.append( m_context.getResources().getString( R.string.waiting_other_players ) ).append( "..." );
        m_waiting_Players_TextView.setText( sbText );
        // Disable the enterGame btn
        m_waiting_Players_Ok_Button.setEnabled( false );
        // INVISIBLE keeps the button's space in the layout, unlike GONE, so the screen does not
        // shift when the button appears.
        m_waiting_Players_Ok_Button.setVisibility( View.INVISIBLE );

        // With two players rows two and four are hidden and row three is numbered "2", so the
        // single opponent fills that slot. With four players all rows are shown and row three is
        // numbered "3".
        if ( SharedTypes.numberOfPlayers.get() == 2 ) {
            // All the others are not ready
            m_waiting_Players_Two_TableRow.setVisibility( View.GONE );
            m_waiting_Players_Four_TableRow.setVisibility( View.GONE );
            m_waiting_Players_Three_Name_TextView.setText( R.string.waiting );
            m_waiting_Players_Three_TextView.setText( "2" );
        } else {
            // All the others are not ready
            m_waiting_Players_Two_TableRow.setVisibility( View.VISIBLE );
            m_waiting_Players_Four_TableRow.setVisibility( View.VISIBLE );
            m_waiting_Players_Two_Name_TextView.setText( R.string.waiting );
            m_waiting_Players_Three_Name_TextView.setText( R.string.waiting );
            m_waiting_Players_Three_TextView.setText( "3" );
            m_waiting_Players_Four_Name_TextView.setText( R.string.waiting );
        }

        // The screen is animated in after its texts and rows are set, so it appears already filled
        // in.
        m_animController.animateShowConnectionScreen();
    }
}
