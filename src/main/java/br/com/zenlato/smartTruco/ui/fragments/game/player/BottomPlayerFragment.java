/*
 * Drives the bottom seat's hand. It inflates the bottom layout, places the played-card view and
 * the turn timer by orientation, and swaps each card between a collapsed and an expanded view.
 * expandCards builds the expanded views from the current hand and wires tap and long-press
 * handlers. A tap disables further taps and passes the card to the Game singleton, while a long
 * press flips a card face down from the second round on. collapseCards rebuilds the collapsed
 * views and detaches those handlers; both passes index the two view arrays in parallel, so they
 * rely on the same hand size.
 */
package br.com.zenlato.smartTruco.ui.fragments.game.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.NewAnimationController;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.state.player.MaoDeOnzeResponseState;
import br.com.zenlato.smartTruco.state_machine.state.player.TrucoResponseState;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;
import br.com.zenlato.widget.TextTimeView;

public class BottomPlayerFragment extends PlayerFragment {

    /**
     * Full hand size. A hand this large means the first round is still on, and onLongClickCard
     * uses that to refuse hiding.
     */
    private static final int AMOUNT_OF_CARDS = 3;

    /**
     * Views shown while the hand is expanded and tappable, parallel by index to mCollapsedCards.
     * It is null until expandCards first runs, which getBalloonAnchorView checks for.
     */
    private CardView[] mExpandedCards;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mRootView = inflater.inflate( R.layout.fragment_player_bottom, container, false);
        setReferences();
        return mRootView;
    }

    @Override
    public void configureCardPosition( Configuration configuration ) {

        // Reuses the played card's current size, so this only gives a sensible result after that
        // view has been laid out; before that, width and height are 0.
        int width = mPlayedCard.getWidth();
        int height = mPlayedCard.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( width, height );
        params.gravity = Gravity.TOP | Gravity.LEFT;
        int marginLeft;
        int marginTop;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics( metrics );
        int SCREEN_WIDTH = metrics.widthPixels;
        int SCREEN_HEIGHT = metrics.heightPixels;

        switch( configuration.orientation ) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape the card's left edge sits on the horizontal centre rather than the
                // card being centred on it; the vertical position matches portrait.
                marginLeft = SCREEN_WIDTH / 2;
                // Puts the card's centre three quarters of the way down, with the integer division
                // done first. For example, screen height 1280 and card height 200 give 1280/4*3 -
                // 100 = 860.
                marginTop = ( SCREEN_HEIGHT / 4 * 3 ) - ( height / 2 );
                params.setMargins( marginLeft, marginTop, marginLeft + width, marginTop + height );
                mPlayedCard.setLayoutParams( params );
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Centres the card horizontally. For example, screen width 720 and card width 100
                // give 360 - 50 = 310.
                marginLeft = ( SCREEN_WIDTH / 2 ) - ( width / 2 );
                marginTop = ( SCREEN_HEIGHT / 4 * 3 ) - ( height / 2 );
                params.setMargins( marginLeft, marginTop, marginLeft + width, marginTop + height );
                mPlayedCard.setLayoutParams( params );
                break;
            // Any other orientation value leaves the played card's layout as it was.
            default:
                break;
        }
        // The timer is repositioned here as well, because its place differs between portrait and
        // landscape.
        configureTimeoutPosition();
    }

    @Override
    protected PlayerFragment.PlayerPosition getPlayerPosition() {
        return PlayerFragment.PlayerPosition.BOTTOM;
    }

    /**
     * Returns the last visible card. Expanded cards win because their loop runs second and
     * overwrites any collapsed match; when no card is visible, it falls back to the three-card
     * layout's right card.
     */
    @Override
    protected View getBalloonAnchorView() {
        View anchorView = null;

        if ( mCollapsedCards != null ) {
            for ( CardView collapsedCard : mCollapsedCards ) {
                if ( collapsedCard.getVisibility() == View.VISIBLE ) {
                    anchorView = collapsedCard;
                }
            }
        }

        if ( mExpandedCards != null ) {
            for ( CardView expandedCard : mExpandedCards ) {
                if ( expandedCard.getVisibility() == View.VISIBLE ) {
                    anchorView = expandedCard;
                }
            }
        }

        if ( anchorView == null ) {
            anchorView = mRootView.findViewById( R.id.right_card );
        }

        return anchorView;
    }

    /**
     * Picks the collapsed view set laid out for 1, 2 or 3 cards and binds each view to the hand
     * card of the same index. Any other hand size leaves mCollapsedCards untouched.
     */
    @Override
    public void setCollapsedCardReferences() {
        switch( mPlayer.getCards().size() ) {
            case 1:
                mCollapsedCards = new CardView[1];
                mCollapsedCards[0] = (CardView) mRootView.findViewById( R.id.middle_card_1 );
                mCollapsedCards[0].setCard( mPlayer.getCards().get( 0 ) );
                break;
            case 2:
                mCollapsedCards = new CardView[2];
                mCollapsedCards[0] = (CardView) mRootView.findViewById( R.id.left_card_2 );
                mCollapsedCards[1] = (CardView) mRootView.findViewById( R.id.right_card_2 );
                mCollapsedCards[0].setCard( mPlayer.getCards().get( 0 ) );
                mCollapsedCards[1].setCard( mPlayer.getCards().get( 1 ) );
                break;
            case 3:
                mCollapsedCards = new CardView[3];
                mCollapsedCards[0] = (CardView) mRootView.findViewById( R.id.left_card );
                mCollapsedCards[1] = (CardView) mRootView.findViewById( R.id.middle_card );
                mCollapsedCards[2] = (CardView) mRootView.findViewById( R.id.right_card );
                mCollapsedCards[0].setCard( mPlayer.getCards().get( 0 ) );
                mCollapsedCards[1].setCard( mPlayer.getCards().get( 1 ) );
                mCollapsedCards[2].setCard( mPlayer.getCards().get( 2 ) );
                break;
        }
    }

    /**
     * Mirrors setCollapsedCardReferences for the expanded view set. It must see the same hand size
     * so that both arrays line up index by index.
     */
    private void setExpandedCardReferences() {
        switch( mPlayer.getCards().size() ) {
            case 1:
                mExpandedCards = new CardView[1];
                mExpandedCards[0] = (CardView) mRootView.findViewById( R.id.middle_card_expanded_1 );
                mExpandedCards[0].setCard( mPlayer.getCards().get( 0 ) );
                break;
            case 2:
                mExpandedCards = new CardView[2];
                mExpandedCards[0] = (CardView) mRootView.findViewById( R.id.left_card_expanded_2 );
                mExpandedCards[1] = (CardView) mRootView.findViewById( R.id.right_card_expanded_2 );
                mExpandedCards[0].setCard( mPlayer.getCards().get( 0 ) );
                mExpandedCards[1].setCard( mPlayer.getCards().get( 1 ) );
                break;
            case 3:
                mExpandedCards = new CardView[3];
                mExpandedCards[0] = (CardView) mRootView.findViewById( R.id.left_card_expanded );
                mExpandedCards[1] = (CardView) mRootView.findViewById( R.id.middle_card_expanded );
                mExpandedCards[2] = (CardView) mRootView.findViewById( R.id.right_card_expanded );
                mExpandedCards[0].setCard( mPlayer.getCards().get( 0 ) );
                mExpandedCards[1].setCard( mPlayer.getCards().get( 1 ) );
                mExpandedCards[2].setCard( mPlayer.getCards().get( 2 ) );
                break;
        }
    }

    /**
     * Swaps every collapsed card for its expanded counterpart. mCollapsedCards must already match
     * the current hand, because its length drives the loop and is used to index mExpandedCards.
     */
    public void expandCards() {
        setExpandedCardReferences();
        for ( int i = 0; i < mCollapsedCards.length; i++ ) {

            final CardView cvCollapsed = mCollapsedCards[i];
            final CardView cvExpanded = mExpandedCards[i];

            // Stops any animation still running on either view before a new one starts.
            cvCollapsed.clearAnimation();
            cvExpanded.clearAnimation();

            cvExpanded.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    onClickCard( (CardView)view );
                }
            } );

            cvExpanded.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View view ) {
                    return onLongClickCard( (CardView)view );
                }
            } );

            // In mao de ferro every expanded card is drawn hidden, yet onClickCard still reports
            // such cards as not hidden.
            if ( Game.getInstance().getMatch().isMaoDeFerro() ) {
                cvExpanded.setHidden( true );
            }

            // While the scene is showing, the swap is animated and visibility flips only when the
            // animation ends; otherwise it flips at once.
            if ( Game.getInstance().getScene().isShowing() ) {

                NewAnimationController.animateExpandCard( cvCollapsed, cvExpanded, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart( Animation animation ) {

                    }

                    @Override
                    public void onAnimationRepeat( Animation animation ) {

                    }

                    @Override
                    public void onAnimationEnd( Animation animation ) {
                        cvCollapsed.setVisibility( View.INVISIBLE );
                        cvExpanded.setVisibility( View.VISIBLE );
                    }
                } );

            } else {
                cvCollapsed.setVisibility( View.INVISIBLE );
                cvExpanded.setVisibility( View.VISIBLE );
            }
        }

        // One sound for the whole hand, played after the loop rather than once per card.
        SoundManager.getInstance().playDragCard( 400L );
    }

    /**
     * Reverses expandCards. Rebuilding the collapsed references first keeps them matched to the
     * current hand, and clearing both listeners leaves the expanded views inert.
     */
    public void collapseCards() {
        setCollapsedCardReferences();
        for ( int i = 0; i < mCollapsedCards.length; i++ ) {

            final CardView cvCollapsed = mCollapsedCards[i];
            final CardView cvExpanded = mExpandedCards[i];

            cvCollapsed.clearAnimation();
            cvExpanded.clearAnimation();

            cvExpanded.setOnClickListener( null );
            cvExpanded.setOnLongClickListener( null );

            if ( Game.getInstance().getScene().isShowing() ) {

                NewAnimationController.animateCollapseCard( cvCollapsed, cvExpanded, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart( Animation animation ) {

                    }

                    @Override
                    public void onAnimationRepeat( Animation animation ) {

                    }

                    @Override
                    public void onAnimationEnd( Animation animation ) {
                        cvCollapsed.setVisibility( View.VISIBLE );
                        cvExpanded.setVisibility( View.INVISIBLE );
                    }
                } );

            } else {
                cvCollapsed.setVisibility( View.VISIBLE );
                cvExpanded.setVisibility( View.INVISIBLE );
            }
        }

        SoundManager.getInstance().playDragCard( 400L );
    }

    /**
     * Besides the inherited removal, it rebuilds mExpandedCards without the card through the
     * shared removeCard helper.
     */
    @Override
    protected void removeCard( Card card ) {
        super.removeCard( card );

        mExpandedCards = removeCard( card, mExpandedCards );
    }

    private void onClickCard( CardView cvSource ) {
        // Taps are disabled first, so a second tap cannot play another card before the game
        // handles this one.
        disableClickInCards();

        // In mao de ferro the card is never sent as hidden, even though expandCards marks every
        // view hidden; otherwise the view's own hidden flag is sent.
        boolean isCardHidden = !Game.getInstance().getMatch().isMaoDeFerro()
                            && cvSource.getHidden();

        Game.getInstance().handleUIPlayCardMessage( cvSource.getModelCard(), isCardHidden );
    }

    private boolean onLongClickCard( CardView cvSource ) {

        // A card can only be hidden after the first round, and never in mao de ferro
        if ( Game.getInstance().getMatch().isMaoDeFerro() || mPlayer.getCards().size() >= AMOUNT_OF_CARDS ) {
            VibrateManager.getInstance().cardHideFailVibration();
        } else {

            // Clears the hidden flag on every other expanded card before flipping the pressed one,
            // so no other card stays marked hidden.
            for ( CardView cardView : mExpandedCards ) {
                if ( cardView != cvSource ) {
                    cardView.setHidden( false );
                }
            }
            cvSource.flipCard();
            VibrateManager.getInstance().cardHideVibration();
            SoundManager.getInstance().playFlipCard();
        }
        // Returning true consumes the long press, so Android does not also deliver a click, which
        // would play the card.
        return true;
    }


    /**
     * Plays a card from code through the same path as a tap. Matching is by reference, and once
     * clicks are disabled there is no handler left to run.
     */
    public void performClickInCard( Card card ) {

        for ( CardView cardView : mExpandedCards ) {
            if ( cardView.getModelCard() == card ) {
                cardView.performClick();
            }
        }
    }

    /**
     * Only click listeners are removed; the long-press handlers stay attached.
     */
    public void disableClickInCards() {

        for ( CardView cardView : mExpandedCards ) {
            cardView.setOnClickListener( null );
        }
    }

    @Override
    public void startTimer( int totalTime ) {
        // Places the timer for the player's current state before the inherited timer start runs.
        configureTimeoutPosition();

        super.startTimer( totalTime );
    }

    /**
     * In portrait the timer's spot depends on which response state the player's state machine is
     * in, while landscape uses one spot for every state. Any other orientation leaves the timer
     * where it is.
     */
    private void configureTimeoutPosition() {
        FrameLayout.LayoutParams timeoutParams = null;

        switch ( getResources().getConfiguration().orientation ) {
            case Configuration.ORIENTATION_PORTRAIT :
                if ( mPlayer.getStateMachine().getCurrentState() instanceof MaoDeOnzeResponseState ) {
                    timeoutParams = getMaoDeOnzeTimeoutParams();
                } else if ( mPlayer.getStateMachine().getCurrentState() instanceof TrucoResponseState ) {
                    timeoutParams = getTrucoTimeoutParams();
                } else {
                    timeoutParams = getPlayTimeoutParams();
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                timeoutParams = getLandscapeTimeoutParams();
                break;
        }


        // Each getter edits the timer's existing params object in place, so setting it back is
        // what makes the layout apply the change.
        if ( timeoutParams != null ) {
            ( (TextTimeView)mTimerView ).setLayoutParams( timeoutParams );
            ( (TextTimeView)mTimerView ).invalidate();
        }
    }

    /**
     * Pins the timer to the top-right corner, using the same dp margin, converted to pixels, on
     * both the top and right sides.
     */
    private FrameLayout.LayoutParams getLandscapeTimeoutParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ( (TextTimeView)mTimerView ).getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        int margin = (int) ScreenUtils.dpToPixel( getResources().getInteger( R.integer.timeout_margin ) );
        params.topMargin = margin;
        params.rightMargin = margin;

        return params;
    }

    private FrameLayout.LayoutParams getPlayTimeoutParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ( (TextTimeView)mTimerView ).getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        int marginBottom = (int) ScreenUtils.dpToPixel( getResources().getInteger( R.integer.timeout_play_portrait_margin_bottom ) );
        int marginRight = (int) ScreenUtils.dpToPixel( getResources().getInteger( R.integer.timeout_margin ) );
        params.bottomMargin = marginBottom;
        params.rightMargin = marginRight;
        return params;
    }

    private FrameLayout.LayoutParams getTrucoTimeoutParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ( (TextTimeView)mTimerView ).getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        int marginRight = (int) ScreenUtils.dpToPixel( getResources().getInteger( R.integer.timeout_truco_portrait_margin_right ) );
        int marginBottom = (int) ScreenUtils.dpToPixel( getResources().getInteger( R.integer.timeout_truco_portrait_margin_bottom ) );
        params.rightMargin = marginRight;
        params.bottomMargin = marginBottom;
        return params;
    }

    private FrameLayout.LayoutParams getMaoDeOnzeTimeoutParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ( (TextTimeView)mTimerView ).getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        int marginBottom = (int) ScreenUtils.dpToPixel( getResources().getInteger( R.integer.timeout_mao_de_onze_portrait_margin_bottom ) );
        params.bottomMargin = marginBottom;
        // Set to zero because the params object is shared with the other getters, which set a
        // right margin that would shift the centred timer.
        params.rightMargin = 0;

        return params;
    }
}
