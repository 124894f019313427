/*
 * Drives the Android view animations of a card table with up to four seats: dealing three cards
 * per seat plus the vira card, raising and lowering the lower-right hand on that hand's turn,
 * sweeping played cards back to the deck, and showing or hiding the truco and mao onze layouts.
 * Views arrive through setters, and getAllMeasurements must run before dealing or sweeping,
 * because it fills the rectangles those animations start from and fly to. The controller is itself
 * the end listener for several sequences and reads the m_animate* flags in onAnimationEnd to pick
 * the cleanup, while small inner listener classes handle per-view cleanup. Many sequences finish
 * by clearing the shared SharedTypes.animationRunning flag, and when SharedTypes.isAppPaused is
 * set the listener callbacks are called directly, so the end state is reached without animating.
 */
package br.com.zenlato.smartTruco.animation;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.HONEYCOMB;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.ui.view.JunegullTextView;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract: concrete subclasses supply animateShowMaoOnze and animateHideMaoOnze. The class
 * implements AnimationListener but defines only onAnimationEnd and onAnimationRepeat, so
 * subclasses also supply onAnimationStart, which the paused paths here call directly.
 */
public abstract class AnimationController implements AnimationListener
{
	/**
	 * Per-slot end listener for raising a lower-right hand card. The raise animation only moves
	 * the drawing, so when it ends this copies the margins of the select placeholder onto the real
	 * card, making the raised position part of the layout. setAnimationByNumberOfCards sets both
	 * views before the animation starts; an unset view here would throw when the animation ends.
	 */
	protected class LowerRightPlayerCards_SetPlayerTurn_AnimListener implements AnimationListener
	{
		/**
		 * Placeholder whose current margins give the raised position; it is read, never moved.
		 */
		private CardView m_selectCardView = null;
		/**
		 * The live hand card whose layout params are rewritten at the end.
		 */
		private CardView m_sourceCardView = null;
		private boolean m_sendEnableMenuEvent = false;
		
		public LowerRightPlayerCards_SetPlayerTurn_AnimListener()
		{
		}

		@Override
		public void onAnimationEnd( Animation animation )
		{
			//This is requested so the change in layout parameters only is applied on animation end, instead of being applied immediately.
			FrameLayout.LayoutParams selectParams = (FrameLayout.LayoutParams) m_selectCardView.getLayoutParams( );
			int leftMargin = selectParams.leftMargin;
			int topMargin = selectParams.topMargin;
			int rightMargin = selectParams.rightMargin;
			int bottomMargin = selectParams.bottomMargin;
			
			// Both views must use FrameLayout.LayoutParams, or the cast throws. The params object
			// is changed in place and then set again, so the view requests a new layout.
			FrameLayout.LayoutParams sourceParams = (FrameLayout.LayoutParams) m_sourceCardView.getLayoutParams( );
			sourceParams.setMargins( leftMargin, topMargin, rightMargin, bottomMargin );
			m_sourceCardView.setLayoutParams(sourceParams);
			
			// Detaching the finished animation leaves the new margins alone in deciding where the
			// card is drawn.
			m_sourceCardView.setAnimation( null );
			
			// Finish the sequence of animations, so we allow the player to select the option menu now
			if ( m_sendEnableMenuEvent )
			{
				mController.uiPrepareOptionsMenu();	
			}
						
			// With three cards raised, all three listeners run this. compareAndSet turns true into
			// false once and leaves an already false flag untouched, so the first card to finish
			// releases the flag.
			SharedTypes.animationRunning.compareAndSet( true, false );
		}		

		@Override
		public void onAnimationRepeat(Animation animation) {
		}		

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		public void setSelectCardView( CardView selectCardView )
		{
			m_selectCardView = selectCardView;
		}
		
		public void setSourceCardView( CardView sourceCardView )
		{
			m_sourceCardView = sourceCardView;
		}
	}
	
	/**
	 * End listener for moving a lower-right card back to a home slot, set up by
	 * animateSetPlayerTurnLayout_Return and animateCardsPlayerDown. It copies the home
	 * placeholder's margins onto the card, as the raise listener does. It clears animationRunning
	 * only when the player has quit; otherwise the table-card animation, whose end goes to the
	 * controller's onAnimationEnd, releases the flag.
	 */
	protected class LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener implements AnimationListener
	{
		private CardView m_selectCardView = null;
		private CardView m_sourceCardView = null;
		
		public LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener()
		{
		}

		@Override
		public void onAnimationEnd( Animation animation )
		{
			//This is requested so the change in layout parameters only is applied on animation end, instead of being applied immediately.
			FrameLayout.LayoutParams sourceParams = (FrameLayout.LayoutParams) m_sourceCardView.getLayoutParams( );
			
			FrameLayout.LayoutParams selectParams = (FrameLayout.LayoutParams) m_selectCardView.getLayoutParams( );

			// Margins come straight from the home placeholder, for example the two-card left slot
			// when two cards remain and the left one is still in hand.
			sourceParams.setMargins( selectParams.leftMargin, selectParams.topMargin, selectParams.rightMargin, selectParams.bottomMargin );
			m_sourceCardView.setLayoutParams(sourceParams);
			
			m_sourceCardView.setAnimation( null );

			// The quit case skips the table-card animation, so no controller end callback would
			// arrive to clear the flag.
			if ( SharedTypes.playerHasQuit.get() )
			{
				SharedTypes.animationRunning.compareAndSet( true, false );
			}			
		}		

		@Override
		public void onAnimationRepeat(Animation animation) {
		}		

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		public void setSelectCardView( CardView selectCardView )
		{
			m_selectCardView = selectCardView;
		}
		
		public void setSourceCardView( CardView sourceCardView )
		{
			m_sourceCardView = sourceCardView;
		}			
	}
	
	/**
	 * Its only job is to release animationRunning. animateShowMaoOnzeAIDecision attaches it to the
	 * aux name animation, so the flag stays set until that animation ends.
	 */
	protected class SetAnimationRunningFalse_AnimListener implements AnimationListener
	{

		@Override
		public void onAnimationEnd(Animation animation) {			
			SharedTypes.animationRunning.compareAndSet( true, false );			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * Sets the truco frame visible when the show animation ends. animateShowTrucoLayout has
	 * already made it visible before starting, so the frame stays shown either way.
	 * animationRunning is left set here; HideTrucoDialog_AnimListener is the listener that clears
	 * it.
	 */
	protected class ShowTrucoDialog_AnimListener implements AnimationListener
	{

		@Override
		public void onAnimationEnd( Animation animation )
		{
			m_truco_FrameLayout.setVisibility( View.VISIBLE );	
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * Hides the frame only after the buttons' hide animation has played, then releases
	 * animationRunning so the next action can start.
	 */
	protected class HideTrucoDialog_AnimListener implements AnimationListener
	{

		@Override
		public void onAnimationEnd( Animation animation )
		{
			m_truco_FrameLayout.setVisibility( View.INVISIBLE );		
			SharedTypes.animationRunning.compareAndSet( true, false );
		}		

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * Counterpart of ShowTrucoDialog_AnimListener for the frame that shows another player's call;
	 * it only sets that frame visible.
	 */
	protected class ShowTrucoFromPlayerDialog_AnimListener implements AnimationListener
	{

		@Override
		public void onAnimationEnd( Animation animation )
		{
			m_trucoFromPlayerFrameLayout.setVisibility( View.VISIBLE );	
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * Hides the other-player call frame and releases animationRunning when the hide animation
	 * ends.
	 */
	protected class HideTrucoFromPlayerDialog_AnimListener implements AnimationListener
	{

		@Override
		public void onAnimationEnd( Animation animation )
		{
			m_trucoFromPlayerFrameLayout.setVisibility( View.INVISIBLE );		
			SharedTypes.animationRunning.compareAndSet( true, false ); 
		}		

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
	/**
	 * End state of the mao onze fade-in started by animateShowMaoOnzePlayerDecision. The buttons
	 * become usable, the faded hand cards are hidden for real, the mao onze layout is shown, and
	 * finished animations are detached so later animations start from views without leftover
	 * animations.
	 */
	protected class MaoOnzeFadeIn_AnimListener implements AnimationListener
	{
		@Override
		public void onAnimationEnd( Animation animation )
		{
			// Enabled only now, so a tap cannot land while the layout is still fading in;
			// MaoOnzeFadeOut_AnimListener disables them again.
			m_MaoOnze_Accept_Button.setEnabled( true );
			m_MaoOnze_Flee_Button.setEnabled( true );	
			
			// The fade animations only changed the drawing; setting INVISIBLE keeps the cards
			// hidden once those animations are detached below.
			m_upperLeftPlayer_Left_CardView.setVisibility( View.INVISIBLE );
			m_upperLeftPlayer_Middle_CardView.setVisibility( View.INVISIBLE );
			m_upperLeftPlayer_Right_CardView.setVisibility( View.INVISIBLE );
			
			m_lowerRightPlayer_Left_CardView.setVisibility( View.INVISIBLE );
			m_lowerRightPlayer_Middle_CardView.setVisibility( View.INVISIBLE );
			m_lowerRightPlayer_Right_CardView.setVisibility( View.INVISIBLE );
			
			m_maoOnze_Root_LinearLayout.setVisibility( View.VISIBLE );
			
			m_upperLeftPlayer_Name_TextView.setAnimation( null ); 
			m_scoreRelativeLayout.setAnimation( null );
			m_lowerRightPlayer_Name_TextView.setAnimation( null );
			m_lowerRightPlayer_Left_CardView.setAnimation( null );
			m_lowerRightPlayer_Middle_CardView.setAnimation( null );
			m_lowerRightPlayer_Right_CardView.setAnimation( null );
			m_CardDeck_FrameLayout.setAnimation( null );
			
			m_maoOnze_Root_LinearLayout.setAnimation( null );			
			
			m_upperLeftPlayer_Middle_CardView.setAnimation( null );
			
			// Below API 11 the tilted side cards hold their angle through a fill-after rotation
			// animation, so their animation is cleared only on API 11 and later, as in
			// removeAnimFromCards.
			if ( SDK_INT >= HONEYCOMB )
			{
				m_upperLeftPlayer_Left_CardView.setAnimation( null );
				m_upperLeftPlayer_Right_CardView.setAnimation( null );
			}
					
			// With four players there are two more players on the table
			if ( SharedTypes.numberOfPlayers.get( ) == 4 )
			{
				m_lowerLeftPlayer_Left_CardView.setVisibility( View.INVISIBLE );
				m_lowerLeftPlayer_Middle_CardView.setVisibility( View.INVISIBLE );
				m_lowerLeftPlayer_Right_CardView.setVisibility( View.INVISIBLE );
				
				m_upperRightPlayer_Left_CardView.setVisibility( View.INVISIBLE );
				m_upperRightPlayer_Middle_CardView.setVisibility( View.INVISIBLE );
				m_upperRightPlayer_Right_CardView.setVisibility( View.INVISIBLE );				
				
				// Name views and middle cards of the extra seats are cleared on every API level;
				// their side cards follow the same API rule as above.
				m_upperRightPlayer_Name_TextView.setAnimation( null );
				m_lowerLeftPlayer_Middle_CardView.setAnimation( null );				
				m_lowerLeftPlayer_Name_TextView.setAnimation( null );
				m_upperRightPlayer_Middle_CardView.setAnimation( null );

				if ( SDK_INT >= HONEYCOMB )
				{
					m_lowerLeftPlayer_Left_CardView.setAnimation( null );
					m_lowerLeftPlayer_Right_CardView.setAnimation( null );
						
					m_upperRightPlayer_Left_CardView.setAnimation( null );
					m_upperRightPlayer_Right_CardView.setAnimation( null );	
				}
			}
			
			// Allow the user to do menu actions
			SharedTypes.animationRunning.compareAndSet( true, false );
		}		

		@Override
		public void onAnimationRepeat( Animation animation )
		{
			
		}

		@Override
		public void onAnimationStart( Animation animation )
		{			
		}
	}
	
	/**
	 * Reverse of MaoOnzeFadeIn_AnimListener, started by animateHideMaoOnzePlayerDecision: the
	 * buttons are disabled as the fade starts, and the hands and names are restored when it ends.
	 */
	protected class MaoOnzeFadeOut_AnimListener implements AnimationListener
	{
		
		@Override
		public void onAnimationEnd( Animation animation )
		{
			m_upperLeftPlayer_Name_TextView.setVisibility( View.VISIBLE );
			m_upperLeftPlayer_Left_CardView.setVisibility( View.VISIBLE );
			m_upperLeftPlayer_Middle_CardView.setVisibility( View.VISIBLE );
			m_upperLeftPlayer_Right_CardView.setVisibility( View.VISIBLE );	
			
			m_lowerRightPlayer_Name_TextView.setVisibility( View.VISIBLE );
			
			m_lowerRightPlayer_Left_CardView.setVisibility( View.VISIBLE );
			m_lowerRightPlayer_Middle_CardView.setVisibility( View.VISIBLE );
			m_lowerRightPlayer_Right_CardView.setVisibility( View.VISIBLE );
			
			// GONE rather than INVISIBLE, so the mao onze layout also stops taking space in its
			// parent.
			m_maoOnze_Root_LinearLayout.setVisibility( View.GONE );
			
			// With four players there are two more players on the table
			if ( SharedTypes.numberOfPlayers.get( ) == 4 )
			{
				m_upperRightPlayer_Name_TextView.setVisibility( View.VISIBLE );
				
				m_lowerLeftPlayer_Left_CardView.setVisibility( View.VISIBLE );
				m_lowerLeftPlayer_Middle_CardView.setVisibility( View.VISIBLE );
				m_lowerLeftPlayer_Right_CardView.setVisibility( View.VISIBLE );
				m_lowerLeftPlayer_Name_TextView.setVisibility( View.VISIBLE );
				
				m_upperRightPlayer_Left_CardView.setVisibility( View.VISIBLE );
				m_upperRightPlayer_Middle_CardView.setVisibility( View.VISIBLE );
				m_upperRightPlayer_Right_CardView.setVisibility( View.VISIBLE );
			}
			
			// Allow the user to do menu actions
			SharedTypes.animationRunning.compareAndSet( true, false );
		}		

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Disabled at start so a second choice cannot be made while the layout fades out.
			m_MaoOnze_Accept_Button.setEnabled( false );
			m_MaoOnze_Flee_Button.setEnabled( false );			
		}
	}
	
	/**
	 * Restarts the turn indicator for its seat by chaining a buildTurnTrucoIndicator animation
	 * when the current one ends. Its view and seat number come from the four
	 * set...TurnIndicator_ImageView setters, which use 1 for lower right, 2 for upper right, 3 for
	 * upper left and 4 for lower left.
	 */
	protected class TurnIndicator_AnimListener implements AnimationListener
	{
		private ImageView m_turnIndicator_ImageView;
		private int m_playerPos;

		/**
		 * Uses the same 500 and 200 arguments as the first indicator animation in
		 * animatePlayerTurnIndicator_Down and _Up, with the stored seat number.
		 */
		@Override
		public void onAnimationEnd( Animation animation )
		{
			// Chain the next turn indicator animation
			m_turnIndicator_ImageView.startAnimation( AnimationBuilder.buildTurnTrucoIndicator( 500, 200, m_playerPos ) );
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		public void setTurnIndicatorImageView( ImageView turnIndicator_ImageView )
		{
			m_turnIndicator_ImageView = turnIndicator_ImageView;
		}
		
		public void setPlayerPos( int playerPos )
		{
			m_playerPos = playerPos;
		}
	}	

	/**
	 * Used for the integer resource lookups of hand and card rotation angles; setContext can
	 * replace it.
	 */
	protected Context mContext;
	/**
	 * Null when the four-argument constructor was used. onAnimationEnd calls uiPrepareOptionsMenu
	 * on it after animateSetPlayerTurnLayout, so that path needs the five-argument constructor.
	 */
	protected AIGameController mController;
	
	/**
	 * The three truco buttons share one AnimationSet in animateShowTrucoLayout and
	 * animateHideTrucoLayout.
	 */
	private Button m_Truco_Accept_Button;
	private Button m_Truco_Raise_Button;
	private Button m_Truco_Flee_Button;
	
	/**
	 * Enabled and disabled by the mao onze fade listeners.
	 */
	protected Button m_MaoOnze_Accept_Button;
	protected Button m_MaoOnze_Flee_Button;
	
	/**
	 * Deck card whose rectangle, filled by getAllMeasurements, is where dealt cards fly from and
	 * where played cards return at the end of a playing round.
	 */
	protected CardView m_cardDeck_CardView;
	/**
	 * The vira card; it slides in after the hands are dealt and is the last view swept back at the
	 * end of a game round.
	 */
	protected CardView m_vira_CardView;
	
	/**
	 * Deck rectangle in the coordinates of the layout's first child. getAllMeasurements sets it to
	 * the same values as the deck card's rect, and animateEndGameRound uses it as the return
	 * target.
	 */
	private Rect m_Vira_Rect;

	/**
	 * Margins, not coordinates, for the collapsed lower-right hand: collapseAllPlayerCards passes
	 * left, top, right and bottom straight to setMargins. They start empty, and
	 * collapseAllPlayerCards does nothing while any of them is still all zero.
	 */
	protected Rect m_lowerRightPlayer_Left_Collapsed = new Rect( );
	protected Rect m_lowerRightPlayer_Middle_Collapsed = new Rect( );
	protected Rect m_lowerRightPlayer_Right_Collapsed = new Rect( );
	
	/**
	 * Passed unchanged to measure and layout in getAllMeasurements.
	 */
	protected int m_screenWidth;
	protected int m_screenHeight;
	protected int m_screenDensity;
	
	/**
	 * Bounds of the deck frame, recorded by getAllMeasurements.
	 */
	protected int m_cardDeckFrameLayoutLeft;
	protected int m_cardDeckFrameLayoutTop;	
	protected int m_cardDeckFrameLayoutWidth;
	protected int m_cardDeckFrameLayoutHeight;
	
	// Card views
	protected CardView m_lowerLeftPlayer_Left_CardView;
	protected CardView m_lowerLeftPlayer_Middle_CardView;
	protected CardView m_lowerLeftPlayer_Right_CardView;
	protected CardView m_lowerLeftPlayer_Table_CardView;

	protected CardView m_lowerRightPlayer_Left_CardView;
	/**
	 * Home placeholders for a full hand; restoreCardsPosition and the return animations copy their
	 * margins onto the live cards.
	 */
	protected CardView lowerRightPlayer_Left_CardView_3_cards;	//Player looking from below
	/**
	 * Raise targets for a full hand, used by setAnimationByNumberOfCards; getAllMeasurements
	 * refreshes their rects.
	 */
	protected CardView m_lowerRightPlayer_Select_Left_CardView_3_cards;
	/**
	 * Home slots used when two cards remain; the matching Select_..._2_cards views are their raise
	 * targets.
	 */
	protected CardView m_lowerRightPlayer_Left_CardView_2_cards;
	protected CardView m_lowerRightPlayer_Select_Left_CardView_2_cards;
	
	protected CardView m_lowerRightPlayer_Middle_CardView;
	protected CardView lowerRightPlayer_Middle_CardView_3_cards;
	protected CardView m_lowerRightPlayer_Select_Middle_CardView_3_cards;
	/**
	 * Single raise target shared by all three cards when one card remains.
	 */
	protected CardView m_lowerRightPlayer_Select_Middle_CardView_1_cards;
	
	protected CardView m_lowerRightPlayer_Right_CardView;
	protected CardView lowerRightPlayer_Right_CardView_3_cards;	//Player looking from below
	protected CardView m_lowerRightPlayer_Select_Right_CardView_3_cards;
	protected CardView m_lowerRightPlayer_Right_CardView_2_cards;
	protected CardView m_lowerRightPlayer_Select_Right_CardView_2_cards;
	
	/**
	 * The card each seat has put on the table in the current playing round; animateEndPlayingRound
	 * sweeps these back to the deck.
	 */
	protected CardView m_lowerRightPlayer_Table_CardView;
	
	protected CardView m_upperRightPlayer_Left_CardView;
	protected CardView m_upperRightPlayer_Middle_CardView;
	protected CardView m_upperRightPlayer_Right_CardView;
	protected CardView m_upperRightPlayer_Table_CardView;
	
	protected CardView m_upperLeftPlayer_Left_CardView;
	protected CardView m_upperLeftPlayer_Middle_CardView;
	protected CardView m_upperLeftPlayer_Right_CardView;
	protected CardView m_upperLeftPlayer_Table_CardView;
	
	protected RelativeLayout m_scoreRelativeLayout;
	protected TextView m_leftRoundScoreTextView;	
	protected TextView m_rightRoundScoreTextView;	
	protected TextView m_leftScoreTextView;	
	protected TextView m_rightScoreTextView;
	
	protected FrameLayout m_CardDeck_FrameLayout;
	protected FrameLayout m_truco_FrameLayout;
	protected FrameLayout m_trucoFromPlayerFrameLayout;
	
	protected LinearLayout m_maoOnze_Root_LinearLayout;
	protected LinearLayout m_waiting_Players_LinearLayout;
	protected LinearLayout m_waiting_Players_Text_LinearLayout;
	
	// TextViews
	protected TextView m_lowerLeftPlayer_Name_TextView;	
	protected TextView m_lowerRightPlayer_Name_TextView;
	protected TextView m_lowerRightPlayer_Name_Aux_TextView;
	protected TextView m_upperRightPlayer_Name_TextView;
	protected TextView m_upperLeftPlayer_Name_TextView;

	protected JunegullTextView m_waiting_Players_Two_Name_TextView;
	protected JunegullTextView m_waiting_Players_Three_Name_TextView;
	protected JunegullTextView m_waiting_Players_Four_Name_TextView;
	
	/**
	 * Tell onAnimationEnd which cleanup belongs to the animation that just ended. Each is set by
	 * its animate method and cleared by onAnimationEnd once its branch has run.
	 */
	protected boolean m_animateEndPlayingRound = false;
	protected boolean m_animateEndGameRound = false;
	protected boolean m_animateSetPlayerTurn = false;
	protected boolean m_animateSetPlayerTurn_Return = false;
	
	protected ImageView m_lowerRightPlayer_TurnIndicator_ImageView;
	protected ImageView m_upperRightPlayer_TurnIndicator_ImageView;
	protected ImageView m_upperLeftPlayer_TurnIndicator_ImageView;
	protected ImageView m_lowerLeftPlayer_TurnIndicator_ImageView;
	
	/**
	 * Shared timer for dealing sounds. cancelSoundThreads cancels it and sets it to null, after
	 * which animateDistributeCardView schedules no sound.
	 */
	protected Timer m_soundTimer = new Timer( );
	
	/**
	 * Raise or return animations for the three hand slots. Each raise or return call rebuilds
	 * them, and the per-slot listeners are attached to whatever they hold at that moment.
	 */
	protected AnimationSet leftCardTurnAnimation;
	protected AnimationSet middleCardTurnAnimation;
	protected AnimationSet rightCardTurnAnimation;	
	
	/**
	 * One listener per hand slot, so the three concurrent card animations each keep their own
	 * source and target views; the same instances are reconfigured on every call.
	 */
	protected LowerRightPlayerCards_SetPlayerTurn_AnimListener lowerRightPlayer_Left_SetPlayerTurn_AnimListener;
	protected LowerRightPlayerCards_SetPlayerTurn_AnimListener lowerRightPlayer_Middle_SetPlayerTurn_AnimListener;
	protected LowerRightPlayerCards_SetPlayerTurn_AnimListener lowerRightPlayer_Right_SetPlayerTurn_AnimListener;
	
	protected LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener;
	protected LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener;
	protected LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener;
	
	/**
	 * Shared listener instances created once in the constructors and attached to each new
	 * AnimationSet that needs them.
	 */
	protected SetAnimationRunningFalse_AnimListener setAnimationRunningFalse_AnimListener;
	protected ShowTrucoDialog_AnimListener showTrucoDialog_AnimListener;
	protected HideTrucoDialog_AnimListener hideTrucoDialog_AnimListener;
	protected ShowTrucoFromPlayerDialog_AnimListener showTrucoFromPlayerDialog_AnimListener;
	protected HideTrucoFromPlayerDialog_AnimListener hideTrucoFromPlayerDialog_AnimListener;
	protected MaoOnzeFadeIn_AnimListener maoOnzeFadeIn_AnimListener;
	protected MaoOnzeFadeOut_AnimListener maoOnzeFadeOut_AnimListener;
	
	/**
	 * Turn indicator listeners, one per seat, given their view and seat number by the
	 * TurnIndicator_ImageView setters.
	 */
	protected TurnIndicator_AnimListener lowerRightPlayer_TurnIndicator_AnimListener;
	protected TurnIndicator_AnimListener upperRightPlayer_TurnIndicator_AnimListener;
	protected TurnIndicator_AnimListener upperLeftPlayer_TurnIndicator_AnimListener;
	protected TurnIndicator_AnimListener lowerLeftPlayer_TurnIndicator_AnimListener;
	
	/**
	 * Sets the right hand layout and, on APIs below 11, applies its rotation.
	 */
	public void setRightLayoutCard( FrameLayout rightLayoutCard )
	{
		mRightLayoutCard = rightLayoutCard;
		
		// Here is the place to make the animation of the rotation. 
		if ( SDK_INT < HONEYCOMB )
		{
			// The angle comes from an integer resource. A zero-duration RotateAnimation around the
			// view centre (0.5 of its own width and height) with fill-after keeps the hand drawn
			// at that angle while this animation stays attached. mContext must already be set,
			// which both constructors do.
			float rotation = mContext.getResources( ).getInteger( R.integer.right_layout_hand_rotation );
			
			Animation animRightLayout = new RotateAnimation( 0f, rotation, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F );
			animRightLayout.setDuration( 0 );
			animRightLayout.setFillAfter( true );			
			mRightLayoutCard.startAnimation( animRightLayout );
		}
	}
	
	/**
	 * Set by setRightLayoutCard; below API 11 it carries the fill-after rotation.
	 */
	private FrameLayout mRightLayoutCard;
	
	/**
	 * Sets the left hand layout and, on APIs below 11, applies its rotation.
	 */
	public void setLeftLayoutCard( FrameLayout leftLayoutCard )
	{
		mLeftLayoutCard = leftLayoutCard;
		
		// Here is the place to make the animation of the rotation. 
		if ( SDK_INT < HONEYCOMB )
		{
			// Same zero-duration, fill-after rotation as the right hand, using the left hand's
			// angle resource.
			float rotation = mContext.getResources( ).getInteger( R.integer.left_layout_hand_rotation );
			
			Animation animLeftLayout = new RotateAnimation( 0f, rotation, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F );
			animLeftLayout.setDuration( 0 );
			animLeftLayout.setFillAfter( true );
			mLeftLayoutCard.startAnimation( animLeftLayout );
		}
	}	
	
	private FrameLayout mLeftLayoutCard;
	
	/**
	 * Plays the send-card animation on another view. It is static, so it uses no controller state.
	 * cardToAnimate must be a ViewGroup with at least one child, because that first child is
	 * hidden when the animation ends.
	 */
	public static void animateMultiplayerSendCard( View cardToAnimate )
	{
		// A 300 ms animation with no delay.
		long duration = 300;
		long startOffset = 0;
		
		AnimationSet anim = AnimationBuilder.buildMultiplayerSendCard( duration, startOffset );
		
		// Hide the card's first child once it has been sent
		anim.setAnimationListener( new AnimationListener( )
		{

			@Override
			public void onAnimationEnd( Animation animation )
			{
				( (ViewGroup) cardToAnimate ).getChildAt( 0 ).setVisibility( View.INVISIBLE );
			}

			@Override
			public void onAnimationRepeat( Animation animation )
			{
			}

			@Override
			public void onAnimationStart( Animation animation )
			{
			}
			
		});
		
		// While paused the animation is skipped and its end state, the first child hidden, is
		// applied at once.
		if ( SharedTypes.isAppPaused.get( ) )
		{
			( (ViewGroup) cardToAnimate ).getChildAt( 0 ).setVisibility( View.INVISIBLE );
		}
		else
		{
			cardToAnimate.startAnimation( anim );			
		}
	}
	
	/**
	 * Builds the controller without a game controller. The listener objects are created here
	 * because the setters and animate methods use them straight away; each hand slot gets separate
	 * raise and return listeners since the three card animations run together.
	 */
	public AnimationController( int screenWidth, int screenHeight, int screenDensity, Context contextToSet )
	{
		m_screenWidth = screenWidth;
		m_screenHeight = screenHeight;		
		m_screenDensity = screenDensity;
		
		mContext = contextToSet;
		
		// Initialize the Listener objects
		lowerRightPlayer_Left_SetPlayerTurn_AnimListener = new LowerRightPlayerCards_SetPlayerTurn_AnimListener( );
		lowerRightPlayer_Middle_SetPlayerTurn_AnimListener = new LowerRightPlayerCards_SetPlayerTurn_AnimListener( );
		lowerRightPlayer_Right_SetPlayerTurn_AnimListener = new LowerRightPlayerCards_SetPlayerTurn_AnimListener( );
		
		lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener = new LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener( );
		lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener = new LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener( );
		lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener = new LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener( );
				
		setAnimationRunningFalse_AnimListener = new SetAnimationRunningFalse_AnimListener( );
		showTrucoDialog_AnimListener = new ShowTrucoDialog_AnimListener( );
		hideTrucoDialog_AnimListener = new HideTrucoDialog_AnimListener( );
		showTrucoFromPlayerDialog_AnimListener = new ShowTrucoFromPlayerDialog_AnimListener( );
		hideTrucoFromPlayerDialog_AnimListener = new HideTrucoFromPlayerDialog_AnimListener( );
		maoOnzeFadeIn_AnimListener = new MaoOnzeFadeIn_AnimListener( );
		maoOnzeFadeOut_AnimListener = new MaoOnzeFadeOut_AnimListener( );
		
		lowerRightPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		upperRightPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		upperLeftPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		lowerLeftPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		
		//Initialize boolean variables
		m_animateEndPlayingRound = false;
		m_animateSetPlayerTurn = false;
		m_animateSetPlayerTurn_Return = false;
	}
	
	/**
	 * Same setup as the other constructor, plus the game controller that onAnimationEnd notifies
	 * after a turn raise.
	 */
	public AnimationController( int screenWidth, int screenHeight, int screenDensity, Context contextToSet, AIGameController gameController )
	{
		mController = gameController;
		
		m_screenWidth = screenWidth;
		m_screenHeight = screenHeight;		
		m_screenDensity = screenDensity;
		
		mContext = contextToSet;
		
		// Initialize the Listener objects
		lowerRightPlayer_Left_SetPlayerTurn_AnimListener = new LowerRightPlayerCards_SetPlayerTurn_AnimListener( );
		lowerRightPlayer_Middle_SetPlayerTurn_AnimListener = new LowerRightPlayerCards_SetPlayerTurn_AnimListener( );
		lowerRightPlayer_Right_SetPlayerTurn_AnimListener = new LowerRightPlayerCards_SetPlayerTurn_AnimListener( );
		
		lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener = new LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener( );
		lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener = new LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener( );
		lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener = new LowerRightPlayerCards_SetPlayerTurnReturn_AnimListener( );
				
		setAnimationRunningFalse_AnimListener = new SetAnimationRunningFalse_AnimListener( );
		showTrucoDialog_AnimListener = new ShowTrucoDialog_AnimListener( );
		hideTrucoDialog_AnimListener = new HideTrucoDialog_AnimListener( );
		showTrucoFromPlayerDialog_AnimListener = new ShowTrucoFromPlayerDialog_AnimListener( );
		hideTrucoFromPlayerDialog_AnimListener = new HideTrucoFromPlayerDialog_AnimListener( );
		maoOnzeFadeIn_AnimListener = new MaoOnzeFadeIn_AnimListener( );
		maoOnzeFadeOut_AnimListener = new MaoOnzeFadeOut_AnimListener( );
		
		lowerRightPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		upperRightPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		upperLeftPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		lowerLeftPlayer_TurnIndicator_AnimListener = new TurnIndicator_AnimListener( );
		
		//Initialize boolean variables
		m_animateEndPlayingRound = false;
		m_animateSetPlayerTurn = false;
		m_animateSetPlayerTurn_Return = false;
	}
		
	/**
	 * Puts the three live lower-right cards back at the full-hand home positions by copying
	 * margins from the _3_cards placeholders, undoing any earlier raise, two-card or collapsed
	 * layout before a new deal. All six views must be set and use FrameLayout.LayoutParams.
	 */
	private void restoreCardsPosition( )
	{
		FrameLayout.LayoutParams sourceParams = (FrameLayout.LayoutParams) m_lowerRightPlayer_Left_CardView.getLayoutParams( );
		FrameLayout.LayoutParams selectParams = (FrameLayout.LayoutParams) lowerRightPlayer_Left_CardView_3_cards.getLayoutParams( );
		
		sourceParams.setMargins( selectParams.leftMargin, selectParams.topMargin, selectParams.rightMargin, selectParams.bottomMargin );
		m_lowerRightPlayer_Left_CardView.setLayoutParams(sourceParams);
		
		sourceParams = (FrameLayout.LayoutParams) m_lowerRightPlayer_Middle_CardView.getLayoutParams( );
		selectParams = (FrameLayout.LayoutParams) lowerRightPlayer_Middle_CardView_3_cards.getLayoutParams( );
		
		sourceParams.setMargins( selectParams.leftMargin, selectParams.topMargin, selectParams.rightMargin, selectParams.bottomMargin );
		m_lowerRightPlayer_Middle_CardView.setLayoutParams(sourceParams);
		
		sourceParams = (FrameLayout.LayoutParams) m_lowerRightPlayer_Right_CardView.getLayoutParams( );
		selectParams = (FrameLayout.LayoutParams) lowerRightPlayer_Right_CardView_3_cards.getLayoutParams( );
		
		sourceParams.setMargins( selectParams.leftMargin, selectParams.topMargin, selectParams.rightMargin, selectParams.bottomMargin );
		m_lowerRightPlayer_Right_CardView.setLayoutParams(sourceParams);
	}
	
	/**
	 * Deals a card that needs no rotation restored after it lands.
	 */
	private void animateDistributeCardView( final CardView cvWho, final CardView cvFrom, long startOffset, long duration )
	{
		animateDistributeCardView( cvWho, cvFrom, startOffset, duration, false, 0 );
	}
	
	/**
	 * Flies cvWho in from the deck. The translation and scale start values come from cvFrom's and
	 * cvWho's getRect rectangles, which getAllMeasurements fills, so it must have run first. The
	 * card stays hidden until its flight ends, so the cards appear one at a time.
	 */
	private void animateDistributeCardView( final CardView cvWho, final CardView cvFrom, long startOffset, long duration, final boolean rotationCard, final float rotation )
	{
		float fromX_translate = AnimationBuilder.calculateFromX_Translate( cvFrom.getRect( ), cvWho.getRect( ) );
		float fromY_translate = AnimationBuilder.calculateFromY_Translate( cvFrom.getRect( ), cvWho.getRect( ) );
		float fromX_scale = AnimationBuilder.calculateFromX_Scale( cvFrom.getRect( ), cvWho.getRect( ) ); ;
		float fromY_scale =AnimationBuilder.calculateFromY_Scale( cvFrom.getRect( ), cvWho.getRect( ) );
		
		AnimationSet m_distAnim = AnimationBuilder.buildDistributeCards( fromX_translate, fromY_translate, fromX_scale, fromY_scale, duration );
		// The start offset staggers the cards; animateDistributeEachCard gives each card its own
		// offset.
		m_distAnim.setStartOffset( startOffset );
		
		// Show the dealt CardView when its animation ends
		m_distAnim.setAnimationListener( new AnimationListener( )
		{
			
			@Override
			public void onAnimationStart( Animation animation )
			{
				
				// Programming sound intervals to mock card throwing sounds by the dealer
				if ( m_soundTimer != null )
				{
					// The sound goes on the shared timer with the card's start offset as its
					// delay; a null timer, left by cancelSoundThreads, means no sound.
					m_soundTimer.schedule( 
						new TimerTask( )
						{

							@Override
							public void run( )
							{
								// Runs on the timer thread; the sound is skipped while the game
								// threads are paused or stopped.
								if ( ! SharedTypes.pauseThread.get( ) && ! SharedTypes.stopThread.get( ) )
								{
									SoundManager.getInstance( ).playGivingCards( );
								}
																
								// The task cancels itself after its single run.
								cancel( );
							}
							
						}, animation.getStartOffset( ) );
				}

			}

			@Override
			public void onAnimationRepeat( Animation animation )
			{
			}

			@Override
			public void onAnimationEnd( Animation animation )
			{
				cvWho.setVisibility( View.VISIBLE );
				
				// Re-apply the card's rotation on APIs below 11
				if ( rotationCard && SDK_INT < HONEYCOMB )
				{
					Animation rotationAnim = AnimationBuilder.buildRotationAnim( rotation, 0, 0 );					
					
					cvWho.startAnimation( rotationAnim );
				}
			}
		} );

		// Raised above its siblings, so the flying card is drawn over cards already dealt.
		cvWho.bringToFront( );
		
		// Paused: the flight is skipped and the card shown in its slot at once; no sound is
		// scheduled, because the animation never starts.
		if ( SharedTypes.isAppPaused.get( ) )
		{
			cvWho.setVisibility( View.VISIBLE );			
		}
		else
		{
			cvWho.startAnimation( m_distAnim );			
		}

		bringPlayerNamesToFront( );
	}
	
	/**
	 * Deals three cards to each seat, then slides in the vira. The first true flag in the order
	 * lowerLeft, lowerRight, upperRight, upperLeft picks the seat order; if all are false no hand
	 * card is dealt, but the vira still slides in. With two players only the upper-left and
	 * lower-right seats get cards.
	 */
	public void animateDistributeEachCard( boolean lowerLeft, boolean lowerRight, boolean upperRight, boolean upperLeft )
	{		
		// Marks dealing as in progress; it is cleared when the vira arrives, or at once when
		// paused.
		SharedTypes.distributeEachCard.set( true );
		
		// Reset the cards position before distributing
		restoreCardsPosition( );
		
		// The loops add the upper-right and lower-left seats only when this equals 4.
		int numberOfPlayers = SharedTypes.numberOfPlayers.get( );
		
		// Three cards per player, dealt one at a time with a fixed pause between each card.
		long lInBetween = 150;
		long lInBetweenOffset = 500;
		long lDuration = 500;
		// Offset of the card that starts last. Cards are handed out in code order with offsets
		// counting down, so the first card in code order flies last. Two players: 150 × 2 × 3 −
		// 150 = 750, so after the 500 ms lead the six cards start at 1250, 1100, 950, 800, 650 and
		// 500 ms.
		long lFinishingOffset = lInBetween * numberOfPlayers * 3 - 150;
		long lLastOffset = lFinishingOffset;
		
		// iLeft walks slots 3, 2, 1 for the left-side seats while iRight walks 1, 2, 3 for the
		// right-side seats; each loop runs three passes and deals one card per seat per pass.
		int iLeft = 3;
		int iRight = 1;
		
		if ( lowerLeft )
		{
			// Order per pass: upper left, upper right, lower right, lower left. Two players, first
			// pass: upper-left slot 3 at 1250 ms, then lower-right slot 1 at 1100 ms.
			while ( iLeft >= 1 && iRight <= 3 )
			{				
				animateDistributeUpperLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
				
				lLastOffset -= lInBetween;
				
				if ( numberOfPlayers == 4 )
				{
					animateDistributeUpperRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
					
					lLastOffset -= lInBetween;
				}
				
				animateDistributeLowerRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
				
				lLastOffset -= lInBetween;
				
				if ( numberOfPlayers == 4 )
				{
					animateDistributeLowerLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
					
					lLastOffset -= lInBetween;
				}
				
				iLeft--;
				iRight++;
			}
		}
		else if ( lowerRight )
		{
			// Order per pass: lower left, upper left, upper right, lower right.
			while ( iLeft >= 1 && iRight <= 3 )
			{
				if ( numberOfPlayers == 4 )
				{
					animateDistributeLowerLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
					
					lLastOffset -= lInBetween;
				}

				animateDistributeUpperLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
				
				lLastOffset -= lInBetween;
				
				if ( numberOfPlayers == 4 )
				{
					animateDistributeUpperRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
					
					lLastOffset -= lInBetween;
				}
				
				animateDistributeLowerRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
				
				lLastOffset -= lInBetween;
				
				iLeft--;
				iRight++;
			}
		}
		else if ( upperRight )
		{
			// Order per pass: lower right, lower left, upper left, upper right.
			while ( iLeft >= 1 && iRight <= 3 )
			{				
				animateDistributeLowerRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
				
				lLastOffset -= lInBetween;
				
				if ( numberOfPlayers == 4 )
				{
					animateDistributeLowerLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
					
					lLastOffset -= lInBetween;
				}

				animateDistributeUpperLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
				
				lLastOffset -= lInBetween;
				
				if ( numberOfPlayers == 4 )
				{
					animateDistributeUpperRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
					
					lLastOffset -= lInBetween;
				}

				iLeft--;
				iRight++;
			}
		}
		else if ( upperLeft )
		{
			// Order per pass: upper right, lower right, lower left, upper left.
			while ( iLeft >= 1 && iRight <= 3 )
			{				
				if ( numberOfPlayers == 4 )
				{
					animateDistributeUpperRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
					
					lLastOffset -= lInBetween;
				}

				animateDistributeLowerRightCards( lInBetweenOffset + lLastOffset, iRight, lDuration );
				
				lLastOffset -= lInBetween;
				
				if ( numberOfPlayers == 4 )
				{
					animateDistributeLowerLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
					
					lLastOffset -= lInBetween;
				}
				
				animateDistributeUpperLeftCards( lInBetweenOffset + lLastOffset, iLeft, lDuration );
				
				lLastOffset -= lInBetween;
				
				iLeft--;
				iRight++;
			}
		}			
		
		// Animate m_vira_CardView from the left side of the screen after the distributions are done
		AnimationSet slideFromSide = AnimationBuilder.buildSlideFromSide( false, true, 500 );
		// The vira starts when the last dealt card lands: 500 + 750 + 500 = 1750 ms with two
		// players, matching the 1250 ms start plus 500 ms flight of the latest card; with four
		// players it is 500 + 1650 + 500 = 2650 ms.
		slideFromSide.setStartOffset( lInBetweenOffset + lFinishingOffset + lDuration );
		slideFromSide.setAnimationListener( new AnimationListener( )
		{

			@Override
			public void onAnimationEnd( Animation animation )
			{
				m_vira_CardView.setVisibility( View.VISIBLE );
				
				// Detaches the finished deal animations once every card has landed.
				removeAnimFromCards( );
				
				// Allow the user to do menu actions
				SharedTypes.animationRunning.compareAndSet( true, false );
				SharedTypes.distributeEachCard.compareAndSet( true, false );
			}

			@Override
			public void onAnimationRepeat( Animation animation )
			{
				
			}

			@Override
			public void onAnimationStart( Animation animation )
			{
				// A separate Timer, not m_soundTimer, so cancelSoundThreads does not affect this
				// vira sound.
				Timer soundTimer = new Timer( );
				
				soundTimer.schedule( 
						new TimerTask( )
						{

							@Override
							public void run( )
							{
								if ( ! SharedTypes.pauseThread.get( ) && ! SharedTypes.stopThread.get( ) )
								{
									SoundManager.getInstance( ).playGivingCards( );
								}
							}
							
						}, animation.getStartOffset( ) );
			}
			
		} );
		
		// Paused: the card animations were already skipped by animateDistributeCardView, so the
		// end state of the whole deal is applied here at once.
		if ( SharedTypes.isAppPaused.get( ) )
		{
			m_vira_CardView.setVisibility( View.VISIBLE );
			
			removeAnimFromCards( );
			
			// Allow the user to do menu actions
			SharedTypes.animationRunning.compareAndSet( true, false );
			SharedTypes.distributeEachCard.compareAndSet( true, false );
		}
		else
		{
			m_vira_CardView.startAnimation(slideFromSide);			
		}
	}
	
	

	/**
	 * Middle card of the lower-left seat; it is not tilted, so no rotation is restored.
	 */
	private void animateDistributeLowerLeft_MiddleCard( long startOffset, long duration )
	{
		animateDistributeCardView( m_lowerLeftPlayer_Middle_CardView, m_cardDeck_CardView, startOffset, duration );
	}
	
	/**
	 * Side cards are tilted, so the angle from an integer resource is passed on and reapplied
	 * below API 11 once the card lands.
	 */
	private void animateDistributeLowerLeft_LeftCard( long startOffset, long duration )
	{
		float rotation = mContext.getResources( ).getInteger( R.integer.left_player_left_card_rotation );
		
		animateDistributeCardView( m_lowerLeftPlayer_Left_CardView, m_cardDeck_CardView, startOffset, duration, true, rotation );
	}
	
	private void animateDistributeLowerLeft_RightCard( long startOffset, long duration )
	{
		float rotation = mContext.getResources( ).getInteger( R.integer.left_player_right_card_rotation );
		
		animateDistributeCardView( m_lowerLeftPlayer_Right_CardView, m_cardDeck_CardView, startOffset, duration, true, rotation );
	}
	
	/**
	 * Maps slot 1, 2, 3 to the left, middle and right card. Any other value deals all three at the
	 * same offset with durations 500, 700 and 900 ms, so the right card lands first and the left
	 * card last.
	 */
	private void animateDistributeLowerLeftCards( long startOffset, int cardToDistribute, long duration )
	{
		switch ( cardToDistribute )
		{
			case 1: 
				animateDistributeLowerLeft_LeftCard( startOffset, duration );				
				break;
				
			case 2:
				animateDistributeLowerLeft_MiddleCard( startOffset, duration );				
				break;
				
			case 3:
				animateDistributeLowerLeft_RightCard( startOffset, duration );				
				break;
				
			default:
				animateDistributeLowerLeft_RightCard( startOffset, 500 );
				animateDistributeLowerLeft_MiddleCard( startOffset, 700 );
				animateDistributeLowerLeft_LeftCard( startOffset, 900 );
		}				
		
		bringPlayerNamesToFront( );
	}
	
	/**
	 * Lower-right cards are dealt without rotation.
	 */
	private void animateDistributeLowerRight_LeftCard( long startOffset, long duration )
	{
		animateDistributeCardView( m_lowerRightPlayer_Left_CardView, m_cardDeck_CardView, startOffset, duration );
	}
	
	private void animateDistributeLowerRight_MiddleCard( long startOffset, long duration )
	{
		animateDistributeCardView( m_lowerRightPlayer_Middle_CardView, m_cardDeck_CardView, startOffset, duration );
	}
	
	private void animateDistributeLowerRight_RightCard( long startOffset, long duration )
	{
		animateDistributeCardView( m_lowerRightPlayer_Right_CardView, m_cardDeck_CardView, startOffset, duration );
	}

	/**
	 * Same slot mapping; in the fallback the left card takes 900 ms and the right 500 ms, the
	 * mirror of the lower-left seat.
	 */
	private void animateDistributeLowerRightCards( long startOffset, int cardToDistribute, long duration )
	{
		switch ( cardToDistribute )
		{	
			case 1: 
				animateDistributeLowerRight_LeftCard( startOffset, duration );
				
				break;
				
			case 2:
				animateDistributeLowerRight_MiddleCard( startOffset, duration );
				
				break;
				
			case 3:
				animateDistributeLowerRight_RightCard( startOffset, duration );
				
				break;
				
			default:
				animateDistributeLowerRight_LeftCard( startOffset, 900 );
				animateDistributeLowerRight_MiddleCard( startOffset, 700 );
				animateDistributeLowerRight_RightCard( startOffset, 500 );
		}
		
		bringPlayerNamesToFront( );
	}
	
	private void animateDistributeUpperLeft_MiddleCard( long startOffset, long duration )
	{
		animateDistributeCardView( m_upperLeftPlayer_Middle_CardView, m_cardDeck_CardView, startOffset, duration );		
	}
	
	/**
	 * Upper-left side cards use the top_player angle resources.
	 */
	private void animateDistributeUpperLeft_LeftCard( long startOffset, long duration )
	{
		float rotation = mContext.getResources( ).getInteger( R.integer.top_player_left_card_rotation );
		
		animateDistributeCardView( m_upperLeftPlayer_Left_CardView, m_cardDeck_CardView, startOffset, duration, true, rotation );		
	}
	
	private void animateDistributeUpperLeft_RightCard( long startOffset, long duration )
	{
		float rotation = mContext.getResources( ).getInteger( R.integer.top_player_right_card_rotation );
		
		animateDistributeCardView( m_upperLeftPlayer_Right_CardView, m_cardDeck_CardView, startOffset, duration, true, rotation );		
	}
	/**
	 * Same slot mapping as the lower-left seat, including the 500/700/900 ms fallback from right
	 * to left.
	 */
	private void animateDistributeUpperLeftCards( long startOffset, int cardToDistribute, long duration )
	{		
		switch ( cardToDistribute )
		{	
			case 1: 
				animateDistributeUpperLeft_LeftCard( startOffset, duration );
				
				break;
				
			case 2:
				animateDistributeUpperLeft_MiddleCard( startOffset, duration );
				
				break;
				
			case 3:
				animateDistributeUpperLeft_RightCard( startOffset, duration );
				
				break;
				
			default:
				animateDistributeUpperLeft_RightCard( startOffset, 500 );
				animateDistributeUpperLeft_MiddleCard( startOffset, 700 );
				animateDistributeUpperLeft_LeftCard( startOffset, 900 );
		}
		
		bringPlayerNamesToFront( );
	}
	
	private void animateDistributeUpperRight_MiddleCard( long startOffset, long duration )
	{
		animateDistributeCardView( m_upperRightPlayer_Middle_CardView, m_cardDeck_CardView, startOffset, duration );
	}
	
	/**
	 * Upper-right side cards use the right_player angle resources.
	 */
	private void animateDistributeUpperRight_LeftCard( long startOffset, long duration )
	{
		float rotation = mContext.getResources( ).getInteger( R.integer.right_player_left_card_rotation );
		
		animateDistributeCardView( m_upperRightPlayer_Left_CardView, m_cardDeck_CardView, startOffset, duration, true, rotation );
	}
	
	private void animateDistributeUpperRight_RightCard( long startOffset, long duration )
	{
		float rotation = mContext.getResources( ).getInteger( R.integer.right_player_right_card_rotation );
		
		animateDistributeCardView( m_upperRightPlayer_Right_CardView, m_cardDeck_CardView, startOffset, duration, true, rotation );
	}
	
	/**
	 * Fallback durations run 900, 700, 500 ms from left to right, as for the lower-right seat.
	 */
	private void animateDistributeUpperRightCards( long startOffset, int cardToDistribute, long duration )
	{
		switch ( cardToDistribute )
		{	
			case 1: 
				animateDistributeUpperRight_LeftCard( startOffset, duration );
				
				break;
				
			case 2:
				animateDistributeUpperRight_MiddleCard( startOffset, duration );
				
				break;
				
			case 3:
				animateDistributeUpperRight_RightCard( startOffset, duration );
				
				break;
				
			default:
				animateDistributeUpperRight_LeftCard( startOffset, 900 );
				animateDistributeUpperRight_MiddleCard( startOffset, 700 );
				animateDistributeUpperRight_RightCard( startOffset, 500 );
		}
		
		bringPlayerNamesToFront( );
	}
	
	/**
	 * Sweeps every visible card, including hands, table cards and the vira, back to the deck at
	 * the end of a game round. Visible cards get start offsets growing by 150 ms from 500 ms and a
	 * common 500, so the last visible one ends last and is the only one given this controller as
	 * listener.
	 */
	public void animateEndGameRound( )
	{
		long startOffset = 500;
		long inBetween = 150;
		int i;
		
		// Confirm the animation!
		m_animateEndGameRound = true;
		
		// Seventeen views: four per seat (left, middle, right, table) and the vira last; all must
		// be set, since each is asked for its visibility.
		CardView [ ] cvArray = new CardView [ ] 
		{ 
			m_lowerLeftPlayer_Left_CardView, 
			m_lowerLeftPlayer_Middle_CardView,
			m_lowerLeftPlayer_Right_CardView,
			m_lowerLeftPlayer_Table_CardView,

			m_lowerRightPlayer_Left_CardView, 
			m_lowerRightPlayer_Middle_CardView, 
			m_lowerRightPlayer_Right_CardView, 
			m_lowerRightPlayer_Table_CardView, 
			
			m_upperRightPlayer_Left_CardView, 
			m_upperRightPlayer_Middle_CardView, 
			m_upperRightPlayer_Right_CardView, 
			m_upperRightPlayer_Table_CardView,
			
			m_upperLeftPlayer_Left_CardView, 
			m_upperLeftPlayer_Middle_CardView, 
			m_upperLeftPlayer_Right_CardView, 
			m_upperLeftPlayer_Table_CardView,
			
			m_vira_CardView
		};

		// Index of the last visible card, or -1 when nothing is visible.
		int lastAnimatedCardView = -1;
		
		for ( i = 0; i < cvArray.length; i++ )
		{
			if ( cvArray[i].getVisibility( ) == View.VISIBLE )
			{
				lastAnimatedCardView = i;
			}
		}
		
		for ( i = 0; i < cvArray.length; i++ )
		{
			if ( cvArray[i].getVisibility( ) == View.VISIBLE )
			{				
				// Let's build the animations
				AnimationSet anim = AnimationBuilder.buildReturnToCardDeck( cvArray[i].getRect( ), m_Vira_Rect, 500, startOffset );				
				
				// Example: if three cards are visible they start at 500, 650 and 800 ms; the third
				// ends at 1300 ms and triggers onAnimationEnd once.
				if ( i == lastAnimatedCardView )
				{
					anim.setAnimationListener( this );
				}
				
				// Paused: the start and end callbacks are called directly for each visible card,
				// so onAnimationEnd runs once per card; its flags are cleared on the first call,
				// and later calls only clear animationRunning again.
				if ( SharedTypes.isAppPaused.get( ) )
				{
					onAnimationStart( anim );
					onAnimationEnd( anim );
				}
				else
				{
					cvArray[i].startAnimation( anim );					
				}
				
				startOffset = startOffset + inBetween;
			}
		}
			
		// With no visible card no end callback will come, so the flag is released here with a
		// plain set.
		if ( lastAnimatedCardView == -1 )
		{
			SharedTypes.animationRunning.set( false );
		}
				
		bringPlayerNamesToFront( );
	}
	
	/**
	 * Cleans up the table after each playing round.
	 */
	public void animateEndPlayingRound( )
	{
		// Table cards leave 50 ms apart starting at 300 ms, each with a 500 ms flight; four cards
		// start at 300, 350, 400 and 450 ms.
		long startOffset = 300;
		long inBetween = 50;
		
		// Reset the flag; it is set again for each table card animated
		m_animateEndPlayingRound = false;
		
		// The target is the deck card's rect, which getAllMeasurements sets to the same values as
		// m_Vira_Rect.
		AnimationSet anim;
		
		// Each visible table card gets this controller as listener. The first end to arrive hides
		// all four table cards and clears m_animateEndPlayingRound, so later ends skip that branch
		// and only touch animationRunning.
		if ( m_lowerLeftPlayer_Table_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Confirm the animation!
			m_animateEndPlayingRound = true;
			
			// Let's build the animations
			anim = AnimationBuilder.buildReturnToCardDeck( m_lowerLeftPlayer_Table_CardView.getRect( ), m_cardDeck_CardView.getRect( ), 500, startOffset );
			
			anim.setAnimationListener( this );
			
			// Paused: the callbacks run at once; each later block sets the flag again before its
			// own direct call.
			if ( SharedTypes.isAppPaused.get( ) )
			{
				onAnimationStart( anim );
				onAnimationEnd( anim );
			}
			else
			{
				m_lowerLeftPlayer_Table_CardView.startAnimation( anim );				
			}
			
			startOffset = startOffset + inBetween;
		}
		
		if ( m_lowerRightPlayer_Table_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Confirm the animation!
			m_animateEndPlayingRound = true;
			
			// Let's build the animations
			anim = AnimationBuilder.buildReturnToCardDeck( m_lowerRightPlayer_Table_CardView.getRect( ), m_cardDeck_CardView.getRect( ), 500, startOffset );
			anim.setAnimationListener( this );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				onAnimationStart( anim );
				onAnimationEnd( anim );
			}
			else
			{
				m_lowerRightPlayer_Table_CardView.startAnimation( anim );				
			}
			
			startOffset = startOffset + inBetween;
		}
		
		if ( m_upperRightPlayer_Table_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Confirm the animation!
			m_animateEndPlayingRound = true;
			
			// Let's build the animations
			anim = AnimationBuilder.buildReturnToCardDeck( m_upperRightPlayer_Table_CardView.getRect( ), m_cardDeck_CardView.getRect( ), 500, startOffset );			
			anim.setAnimationListener( this );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				onAnimationStart( anim );
				onAnimationEnd( anim );
			}
			else
			{
				m_upperRightPlayer_Table_CardView.startAnimation( anim );				
			}
			
			startOffset = startOffset + inBetween;
		}
		
		if ( m_upperLeftPlayer_Table_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Confirm the animation!
			m_animateEndPlayingRound = true;
			
			// Let's build the animations
			anim = AnimationBuilder.buildReturnToCardDeck( m_upperLeftPlayer_Table_CardView.getRect( ), m_cardDeck_CardView.getRect( ), 500, startOffset );			
			anim.setAnimationListener( this );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				onAnimationStart( anim );
				onAnimationEnd( anim );
			}
			else
			{
				m_upperLeftPlayer_Table_CardView.startAnimation( anim );				
			}
			
			startOffset = startOffset + inBetween;
		}
		
		// If no animations were done, let other animations be started.
		if ( ! m_animateEndPlayingRound )
		{
			// Allow the user to do menu actions
			SharedTypes.animationRunning.compareAndSet( true, false );
		}
		
		bringPlayerNamesToFront( );
		// The end-of-round sound plays even when no table card was visible.
		SoundManager.getInstance( ).playEndRound( );
	}
	
	/**
	 * Hides the AI's mao onze call: the extra seat's visible hand and, with animateTopNames, the
	 * aux name view run 200 ms hide animations, and animationRunning is released at once rather
	 * than from a listener.
	 */
	public void animateHideMaoOnzeAIDecision( )
	{
		long duration = 200;
		long startOffset = 0;
		
		AnimationSet animMaoOnze = AnimationBuilder.buildHideTrucoFromPlayerFrameAnimation( duration, startOffset + 0 );
		animMaoOnze.setAnimationListener( hideTrucoFromPlayerDialog_AnimListener );
		
		// With four players the lower left player's cards are animated too.
		if ( SharedTypes.numberOfPlayers.get( ) == 4 )
		{
			if ( SharedTypes.animateTopNames.get( ) )
			{
				AnimationSet anim = AnimationBuilder.buildHideTrucoFromPlayerAnyOtherElement( duration, startOffset + 0 );
				anim.setFillEnabled( true );
				anim.setFillBefore( false );
				anim.setFillAfter( true );
			}
			
			// Only visible lower-left cards are animated; each is brought to the front so its
			// animation draws over neighbouring views.
			if ( m_lowerLeftPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
			{
				m_lowerLeftPlayer_Right_CardView.bringToFront( );
				m_lowerLeftPlayer_Right_CardView.startAnimation( AnimationBuilder.buildHideTrucoFromPlayerAnyOtherElement( duration, startOffset + 0 ) );
			}
			if ( m_lowerLeftPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
			{
				m_lowerLeftPlayer_Middle_CardView.bringToFront( );
				m_lowerLeftPlayer_Middle_CardView.startAnimation( AnimationBuilder.buildHideTrucoFromPlayerAnyOtherElement( duration, startOffset + 0 ) );			
			}
			if ( m_lowerLeftPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
			{
				m_lowerLeftPlayer_Left_CardView.bringToFront( );
				m_lowerLeftPlayer_Left_CardView.startAnimation( AnimationBuilder.buildHideTrucoFromPlayerAnyOtherElement( duration, startOffset + 0 ) );
			}
		}
		
		// With fill-after the aux name keeps the animation's end state after 200 ms instead of
		// snapping back.
		if ( SharedTypes.animateTopNames.get( ) )
		{
			m_lowerRightPlayer_Name_Aux_TextView.bringToFront( );
			AnimationSet anim = AnimationBuilder.buildHideTrucoFromPlayerAnyOtherElement( duration, startOffset + 0 );
			anim.setFillEnabled( true );
			anim.setFillBefore( false );
			anim.setFillAfter( true );				
			m_lowerRightPlayer_Name_Aux_TextView.startAnimation( anim );
		}

		// Allow the user to do menu actions
		SharedTypes.animationRunning.compareAndSet( true, false );
		
		bringPlayerNamesToFront( );
	}
	
	/**
	 * Returns the hands after the human's mao onze choice. Each card starts a fade-return
	 * animation after a 200 ms delay, left-side seats with buildFadeReturnLeft and right-side
	 * seats with buildFadeReturnRight, while the mao onze layout fades out and
	 * MaoOnzeFadeOut_AnimListener restores visibility. Card animations start even when paused;
	 * only the layout's end state is applied directly.
	 */
	public void animateHideMaoOnzePlayerDecision( )
	{
		long duration = 500;
		long startOffset = 0;
		
		// Upper-left durations shrink from left to right: 700, 600, 500 ms.
		AnimationSet animUpperLeftPlayerLeftCardView = AnimationBuilder.buildFadeReturnLeft( duration + 200, startOffset + 200, false );
		
		if ( SDK_INT < HONEYCOMB )
		{
			animUpperLeftPlayerLeftCardView.setAnimationListener( new AnimationListener( )
			{
	
				@Override
				public void onAnimationStart( Animation animation )
				{
				}
	
				@Override
				public void onAnimationEnd( Animation animation )
				{
					// Re-apply the card's rotation after the fade on APIs below 11
					float rotation = mContext.getResources( ).getInteger( R.integer.top_player_left_card_rotation );
					
					Animation anim = AnimationBuilder.buildRotationAnim( rotation, 0, 0 );
					m_upperLeftPlayer_Left_CardView.startAnimation( anim );
				}
	
				@Override
				public void onAnimationRepeat( Animation animation )
				{
				}
				
			} );
		}
		
		m_upperLeftPlayer_Left_CardView.startAnimation( animUpperLeftPlayerLeftCardView );
		
		// The middle card is not tilted, so it gets no rotation listener.
		AnimationSet animUpperLeftPlayerMiddleCardView = AnimationBuilder.buildFadeReturnLeft( duration + 100, startOffset + 200, false );		
		m_upperLeftPlayer_Middle_CardView.startAnimation( animUpperLeftPlayerMiddleCardView );					
		
		AnimationSet animUpperLeftPlayerRightCardView = AnimationBuilder.buildFadeReturnLeft( duration, startOffset + 200, false );
		
		if ( SDK_INT < HONEYCOMB )
		{
			animUpperLeftPlayerRightCardView.setAnimationListener( new AnimationListener( )
			{
				
				@Override
				public void onAnimationStart( Animation animation )
				{
				}
	
				@Override
				public void onAnimationEnd( Animation animation )
				{
					// Re-apply the card's rotation after the fade on APIs below 11
					float rotation = mContext.getResources( ).getInteger( R.integer.top_player_right_card_rotation );
					
					Animation anim = AnimationBuilder.buildRotationAnim( rotation, 0, 0 );
					m_upperLeftPlayer_Right_CardView.startAnimation( anim );
				}
	
				@Override
				public void onAnimationRepeat( Animation animation )
				{
				}
			} );
		}			
		
		m_upperLeftPlayer_Right_CardView.startAnimation( animUpperLeftPlayerRightCardView );
		
		// Lower left player
		if ( m_lowerLeftPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Lower-left cards are animated only when visible, with the same 700/600/500 ms
			// pattern as the upper-left seat.
			AnimationSet animLowerLeftPlayerLeftCardView = AnimationBuilder.buildFadeReturnLeft( duration + 200, startOffset + 200, false );
			
			if ( SDK_INT < HONEYCOMB )
			{
				animLowerLeftPlayerLeftCardView.setAnimationListener( new AnimationListener( )
				{
					
					@Override
					public void onAnimationStart( Animation animation )
					{
					}
		
					@Override
					public void onAnimationEnd( Animation animation )
					{
						// Re-apply the card's rotation after the fade on APIs below 11
						float rotation = mContext.getResources( ).getInteger( R.integer.left_player_left_card_rotation );
						
						Animation anim = AnimationBuilder.buildRotationAnim( rotation, 0, 0 );
						m_lowerLeftPlayer_Left_CardView.startAnimation( anim );
					}
		
					@Override
					public void onAnimationRepeat( Animation animation )
					{
					}
				} );	
			}		
			
			m_lowerLeftPlayer_Left_CardView.startAnimation( animLowerLeftPlayerLeftCardView );			
		}
		
		if ( m_lowerLeftPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animLowerLeftPlayerMiddleCardView = AnimationBuilder.buildFadeReturnLeft( duration + 100, startOffset + 200, false );
			m_lowerLeftPlayer_Middle_CardView.startAnimation( animLowerLeftPlayerMiddleCardView );		
		}
		
		if ( m_lowerLeftPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animLowerLeftPlayerRightCardView = AnimationBuilder.buildFadeReturnLeft( duration, startOffset + 200, false );
			
			if ( SDK_INT < HONEYCOMB )
			{
				animLowerLeftPlayerRightCardView.setAnimationListener( new AnimationListener( )
				{
					
					@Override
					public void onAnimationStart( Animation animation )
					{
					}
		
					@Override
					public void onAnimationEnd( Animation animation )
					{
						// Re-apply the card's rotation after the fade on APIs below 11
						float rotation = mContext.getResources( ).getInteger( R.integer.left_player_right_card_rotation );
						
						Animation anim = AnimationBuilder.buildRotationAnim( rotation, 0, 0 );
						m_lowerLeftPlayer_Right_CardView.startAnimation( anim );
					}
		
					@Override
					public void onAnimationRepeat( Animation animation )
					{
					}
				} );
			}		
	
			m_lowerLeftPlayer_Right_CardView.startAnimation( animLowerLeftPlayerRightCardView );
		}
		
		// Upper right player
		if ( m_upperRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Upper-right durations grow from left to right, 500, 600, 700 ms, mirroring the
			// left-side seats.
			AnimationSet animUpperRightPlayerLeftCardView = AnimationBuilder.buildFadeReturnRight( duration, startOffset + 200, false );
			
			if ( SDK_INT < HONEYCOMB )
			{
				animUpperRightPlayerLeftCardView.setAnimationListener( new AnimationListener( )
				{
					
					@Override
					public void onAnimationStart( Animation animation )
					{
					}
		
					@Override
					public void onAnimationEnd( Animation animation )
					{
						// Re-apply the card's rotation after the fade on APIs below 11
						float rotation = mContext.getResources( ).getInteger( R.integer.right_player_left_card_rotation );
						
						Animation anim = AnimationBuilder.buildRotationAnim( rotation, 0, 0 );
						m_upperRightPlayer_Left_CardView.startAnimation( anim );
					}
		
					@Override
					public void onAnimationRepeat( Animation animation )
					{
					}
				} );
			}		

			m_upperRightPlayer_Left_CardView.startAnimation( animUpperRightPlayerLeftCardView );
		}
		
		if ( m_upperRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animUpperRightPlayerMiddleCardView = AnimationBuilder.buildFadeReturnRight( duration + 100, startOffset + 200, false );
			m_upperRightPlayer_Middle_CardView.startAnimation( animUpperRightPlayerMiddleCardView );		
		}
		
		if ( m_upperRightPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animUpperRightPlayerRightCardView = AnimationBuilder.buildFadeReturnRight( duration + 200, startOffset + 200, false );
			
			if ( SDK_INT < HONEYCOMB )
			{
				animUpperRightPlayerRightCardView.setAnimationListener( new AnimationListener( )
				{
					
					@Override
					public void onAnimationStart( Animation animation )
					{
					}
		
					@Override
					public void onAnimationEnd( Animation animation )
					{
						// Re-apply the card's rotation after the fade on APIs below 11
						float rotation = mContext.getResources( ).getInteger( R.integer.right_player_right_card_rotation );
						
						Animation anim = AnimationBuilder.buildRotationAnim( rotation, 0, 0 );
						m_upperRightPlayer_Right_CardView.startAnimation( anim );
					}
		
					@Override
					public void onAnimationRepeat( Animation animation )
					{
					}
				} );
			}		
			
			m_upperRightPlayer_Right_CardView.startAnimation( animUpperRightPlayerRightCardView );
		}
		
		// Lower right player
		AnimationSet animLowerRightPlayerLeftCardView = AnimationBuilder.buildFadeReturnRight( duration, startOffset + 200, false );
		// The lower-right hand is always animated, 500/600/700 ms from left to right, and needs no
		// rotation listener.
		m_lowerRightPlayer_Left_CardView.startAnimation( animLowerRightPlayerLeftCardView );
		
		AnimationSet animLowerRightPlayerMiddleCardView = AnimationBuilder.buildFadeReturnRight( duration + 100, startOffset + 200, false );
		m_lowerRightPlayer_Middle_CardView.startAnimation( animLowerRightPlayerMiddleCardView );		
		
		AnimationSet animLowerRightPlayerRightCardView = AnimationBuilder.buildFadeReturnRight( duration + 200, startOffset + 200, false );
		m_lowerRightPlayer_Right_CardView.startAnimation( animLowerRightPlayerRightCardView );

		// Fade out the Mao Onze layout
		AnimationSet animMaoOnzeHorizontalLinearLayout = AnimationBuilder.buildFade( duration, startOffset, true );
		
		// Its listener disables the mao onze buttons at start and restores hands and names at the
		// end.
		animMaoOnzeHorizontalLinearLayout.setAnimationListener( maoOnzeFadeOut_AnimListener );
		
		// Paused: the listener's start and end run directly, so the buttons are disabled and the
		// table restored without the fade.
		if ( SharedTypes.isAppPaused.get( ) )
		{
			maoOnzeFadeOut_AnimListener.onAnimationStart( animMaoOnzeHorizontalLinearLayout );
			maoOnzeFadeOut_AnimListener.onAnimationEnd( animMaoOnzeHorizontalLinearLayout );
		}
		else
		{
			m_maoOnze_Root_LinearLayout.startAnimation( animMaoOnzeHorizontalLinearLayout );			
		}
	}
		
	/**
	 * Hides the truco buttons with one shared 400 ms AnimationSet; its listener hides the whole
	 * frame and releases animationRunning when it ends. The raise button is animated only while it
	 * is visible.
	 */
	public void animateHideTrucoLayout( )
	{
		long duration = 400;
		
		AnimationSet animTruco = AnimationBuilder.buildHideTrucoFrameAnimation( duration );
		animTruco.setAnimationListener( hideTrucoDialog_AnimListener );
		
		// Paused: nothing animates; the frame is hidden and the flag released directly.
		if ( SharedTypes.isAppPaused.get( ) )
		{
			hideTrucoDialog_AnimListener.onAnimationStart( animTruco );
			hideTrucoDialog_AnimListener.onAnimationEnd( animTruco );
		}
		else
		{
			m_Truco_Accept_Button.startAnimation( animTruco );
			
			if ( m_Truco_Raise_Button.getVisibility( ) == View.VISIBLE  )
			{
				m_Truco_Raise_Button.startAnimation( animTruco );
			}
			
			m_Truco_Flee_Button.startAnimation( animTruco );
		}
		
		bringPlayerNamesToFront( );
	}
	
	/**
	 * Seat numbers follow the indicator setters: 1 lower right and 4 lower left go through _Down,
	 * 2 upper right and 3 upper left through _Up; any other value starts nothing.
	 */
	public void animatePlayerTurnIndicator( int playerPos )
	{
		switch ( playerPos )
		{
			case 1:
			case 4:
				animatePlayerTurnIndicator_Down( playerPos );
				
				break;
				
			case 2:
			case 3:
				animatePlayerTurnIndicator_Up( playerPos );
				
				break;
				
			default:
				break;				
		}
	}
	
	/**
	 * Any value other than 1 reaches the lower-left indicator; the switch passes only 1 or 4.
	 */
	private void animatePlayerTurnIndicator_Down( int playerPos )
	{
		// Should be 1 or 4
		if ( playerPos == 1 )
		{
			m_lowerRightPlayer_TurnIndicator_ImageView.startAnimation( AnimationBuilder.buildTurnIndicator( 500, 200, playerPos ) );
		}
		// Should be 4
		else
		{
			m_lowerLeftPlayer_TurnIndicator_ImageView.startAnimation( AnimationBuilder.buildTurnIndicator( 500, 200, playerPos ) );
		}
	}
	
	/**
	 * Any value other than 2 reaches the upper-left indicator; the switch passes only 2 or 3.
	 */
	private void animatePlayerTurnIndicator_Up( int playerPos )
	{
		if ( playerPos == 2 )
		{
			m_upperRightPlayer_TurnIndicator_ImageView.startAnimation( AnimationBuilder.buildTurnIndicator( 500, 200, playerPos ) );
		}
		else
		{
			m_upperLeftPlayer_TurnIndicator_ImageView.startAnimation( AnimationBuilder.buildTurnIndicator( 500, 200, playerPos ) );
		}
	}

	
	/**
	 * Returns a new list of the given cards that are VISIBLE, in left, middle, right order; it is
	 * empty when none is visible, and the callers here use only its size.
	 */
	public List< CardView > getVisibleCards( CardView cardLeft, CardView cardMiddle, CardView cardRight )
	{
		List< CardView > visibleCards = new ArrayList< CardView >( );
				
		if ( cardLeft.getVisibility( ) == View.VISIBLE )
		{
			visibleCards.add( cardLeft );
		}
		
		if ( cardMiddle.getVisibility( ) == View.VISIBLE )
		{
			visibleCards.add( cardMiddle );
		}
		
		if ( cardRight.getVisibility( ) == View.VISIBLE )
		{
			visibleCards.add( cardRight );
		}
		
		return visibleCards;
	}
	
	/**
	 * Builds the 400 ms raise animations for the lower-right hand and points each slot's listener
	 * at its source card and raise target. Targets depend on how many cards remain, so the hand
	 * closes up: three cards go to their own select slots, two to the two-card select slots, fewer
	 * to the single middle slot.
	 */
	public void setAnimationByNumberOfCards( List< CardView > visibleCards )
	{		
		int animationTime = 400;
		
		lowerRightPlayer_Left_SetPlayerTurn_AnimListener.setSourceCardView( m_lowerRightPlayer_Left_CardView );
		
		lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.setSourceCardView( m_lowerRightPlayer_Middle_CardView );
		
		lowerRightPlayer_Right_SetPlayerTurn_AnimListener.setSourceCardView( m_lowerRightPlayer_Right_CardView );

		if ( visibleCards.size( ) == 3 )
		{			
			leftCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Left_CardView, m_lowerRightPlayer_Select_Left_CardView_3_cards, animationTime );		
			leftCardTurnAnimation.setAnimationListener( lowerRightPlayer_Left_SetPlayerTurn_AnimListener );
			
			lowerRightPlayer_Left_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Left_CardView_3_cards );	
			
			middleCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Middle_CardView, 
					m_lowerRightPlayer_Select_Middle_CardView_3_cards, animationTime );			
			middleCardTurnAnimation.setAnimationListener( lowerRightPlayer_Middle_SetPlayerTurn_AnimListener );
			
			lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Middle_CardView_3_cards );		

			rightCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Right_CardView, 
					m_lowerRightPlayer_Select_Right_CardView_3_cards, animationTime );			
			rightCardTurnAnimation.setAnimationListener( lowerRightPlayer_Right_SetPlayerTurn_AnimListener );

			lowerRightPlayer_Right_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Right_CardView_3_cards );		
		}
		else if ( visibleCards.size( ) == 2 )
		{
			// Two cards left: the leftmost remaining card takes the two-card left target and the
			// other the two-card right target. Only the animations of the two visible cards are
			// rebuilt; the third slot keeps an older animation, but the callers start only visible
			// cards.
			if ( m_lowerRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
			{
				leftCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Left_CardView, 
						m_lowerRightPlayer_Select_Left_CardView_2_cards, animationTime );			
				leftCardTurnAnimation.setAnimationListener( lowerRightPlayer_Left_SetPlayerTurn_AnimListener );

				lowerRightPlayer_Left_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Left_CardView_2_cards );
				
				if ( m_lowerRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
				{
					middleCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Middle_CardView, 
							m_lowerRightPlayer_Select_Right_CardView_2_cards, animationTime );			
					middleCardTurnAnimation.setAnimationListener( lowerRightPlayer_Middle_SetPlayerTurn_AnimListener );
					
					lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Right_CardView_2_cards );
				}
				else
				{
					rightCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Right_CardView, 
							m_lowerRightPlayer_Select_Right_CardView_2_cards, animationTime );			
					rightCardTurnAnimation.setAnimationListener( lowerRightPlayer_Right_SetPlayerTurn_AnimListener );
					
					lowerRightPlayer_Right_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Right_CardView_2_cards );
				}
			}
			else
			{
				middleCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Middle_CardView, 
						m_lowerRightPlayer_Select_Left_CardView_2_cards, animationTime );			
				middleCardTurnAnimation.setAnimationListener( lowerRightPlayer_Middle_SetPlayerTurn_AnimListener );
				
				lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Left_CardView_2_cards );

				rightCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Right_CardView, 
						m_lowerRightPlayer_Select_Right_CardView_2_cards, animationTime );			
				rightCardTurnAnimation.setAnimationListener( lowerRightPlayer_Right_SetPlayerTurn_AnimListener );
				
				lowerRightPlayer_Right_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Right_CardView_2_cards );				
			}
		}
		else
		{
			// One card or none: all three animations aim at the single middle target, so whichever
			// card remains ends centred.
			leftCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Left_CardView, 
					m_lowerRightPlayer_Select_Middle_CardView_1_cards, animationTime );			
			leftCardTurnAnimation.setAnimationListener( lowerRightPlayer_Left_SetPlayerTurn_AnimListener );
			
			lowerRightPlayer_Left_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Middle_CardView_1_cards );
			
			middleCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Middle_CardView, 
					m_lowerRightPlayer_Select_Middle_CardView_1_cards, animationTime );			
			middleCardTurnAnimation.setAnimationListener( lowerRightPlayer_Middle_SetPlayerTurn_AnimListener );
			
			lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Middle_CardView_1_cards );		

			rightCardTurnAnimation = AnimationBuilder.getPlayerTurnAnimationSet( m_lowerRightPlayer_Right_CardView, 
					m_lowerRightPlayer_Select_Middle_CardView_1_cards, animationTime );			
			rightCardTurnAnimation.setAnimationListener( lowerRightPlayer_Right_SetPlayerTurn_AnimListener );

			lowerRightPlayer_Right_SetPlayerTurn_AnimListener.setSelectCardView( m_lowerRightPlayer_Select_Middle_CardView_1_cards );	
		}
	}
	
	/**
	 * Raises the player's cards when it is the player's turn.
	 */
	public void animateSetPlayerTurnLayout( )
	{
		List< CardView > visibleCards =  getVisibleCards( m_lowerRightPlayer_Left_CardView, m_lowerRightPlayer_Middle_CardView, m_lowerRightPlayer_Right_CardView );

		// Confirm the animation!
		m_animateSetPlayerTurn = true;
		
		// Rebuilds the three raise animations and their listeners before any of them is started.
		setAnimationByNumberOfCards( visibleCards );	
		
		m_lowerLeftPlayer_Table_CardView.bringToFront( );
		
		// Let's build the animations			
		if ( m_lowerRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Paused: the listener's end copies the raised margins at once, giving the same final
			// layout without motion.
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Left_SetPlayerTurn_AnimListener.onAnimationStart( leftCardTurnAnimation );
				lowerRightPlayer_Left_SetPlayerTurn_AnimListener.onAnimationEnd( leftCardTurnAnimation );				
			}
			else
			{
				m_lowerRightPlayer_Left_CardView.startAnimation( leftCardTurnAnimation );				
			}
		}
		
		if ( m_lowerRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.onAnimationStart( middleCardTurnAnimation );
				lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.onAnimationEnd( middleCardTurnAnimation );				
			}
			else
			{
				m_lowerRightPlayer_Middle_CardView.startAnimation( middleCardTurnAnimation );				
			}
		}
		
		if ( m_lowerRightPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Right_SetPlayerTurn_AnimListener.onAnimationStart( rightCardTurnAnimation );
				lowerRightPlayer_Right_SetPlayerTurn_AnimListener.onAnimationEnd( rightCardTurnAnimation );
			}
			else
			{
				m_lowerRightPlayer_Right_CardView.startAnimation( rightCardTurnAnimation );
			}
		}			
		
		// Invisible placeholder animation whose end notifies this controller
		AlphaAnimation fakeAnim = new AlphaAnimation( 0f, 0f );
		// 500 ms, longer than the 400 ms raises, so the controller's onAnimationEnd, which
		// prepares the options menu and allows a player move, runs after the cards are up.
		fakeAnim.setDuration( 500 );
		fakeAnim.setStartOffset( 0 );
		
		fakeAnim.setAnimationListener( this );	
		
		if ( SharedTypes.isAppPaused.get( ) )
		{
			onAnimationStart( fakeAnim );
			onAnimationEnd( fakeAnim );
		}
		else
		{
			m_lowerRightPlayer_Name_Aux_TextView.startAnimation( fakeAnim );			
		}
		
		bringPlayerNamesToFront( );
		
		// Same sound call as at the end of a playing round.
		SoundManager.getInstance( ).playEndRound( );
	}
	
	/**
	 * Returns the player's cards to their normal position.
	 */
	public void animateSetPlayerTurnLayout_Return( )
	{
		// Confirm the animation!
		m_animateSetPlayerTurn_Return = true;
		
		SharedTypes.numberOfPlayers.get( );
		
		// Where the cards return
		CardView cardViewLeftTo = lowerRightPlayer_Left_CardView_3_cards;
		CardView cardViewMiddleTo = lowerRightPlayer_Middle_CardView_3_cards;
		CardView cardViewRightTo = lowerRightPlayer_Right_CardView_3_cards;
		
		m_lowerLeftPlayer_Table_CardView.bringToFront( );
		
		List< CardView > visibleCards =  getVisibleCards( m_lowerRightPlayer_Left_CardView, m_lowerRightPlayer_Middle_CardView, m_lowerRightPlayer_Right_CardView );
		
		// Two cards left: the targets mirror setAnimationByNumberOfCards but use the two-card home
		// slots; with middle and right remaining they go to the left and right two-card slots.
		if ( visibleCards.size( ) == 2 )
		{
			// If the left card is still in hand it takes the left slot of the two-card layout
			if ( m_lowerRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE  )
			{
				cardViewLeftTo = m_lowerRightPlayer_Left_CardView_2_cards;
				
				// The other remaining card takes the right slot
				if ( m_lowerRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE  )
				{
					cardViewMiddleTo = m_lowerRightPlayer_Right_CardView_2_cards;
				}
				else
				{
					cardViewRightTo = m_lowerRightPlayer_Right_CardView_2_cards;
				}
			}
			else
			{
				cardViewMiddleTo = m_lowerRightPlayer_Left_CardView_2_cards;
				cardViewRightTo = m_lowerRightPlayer_Right_CardView_2_cards;
			}
		}
		else if ( visibleCards.size( ) == 1 )
		{
			// One card: every slot returns to the middle full-hand slot. With no visible card the
			// full-hand defaults stay, but no card animation starts.
			cardViewLeftTo = lowerRightPlayer_Middle_CardView_3_cards;
			cardViewMiddleTo = lowerRightPlayer_Middle_CardView_3_cards;
			cardViewRightTo = lowerRightPlayer_Middle_CardView_3_cards;
		}
		
		// Return durations are 300, 400 and 500 ms from left to right, so the cards settle one
		// after another.
		leftCardTurnAnimation = AnimationBuilder.getPlayerReturnAnimationSet( m_lowerRightPlayer_Left_CardView, cardViewLeftTo, 300 );
		leftCardTurnAnimation.setAnimationListener( lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener );
		
		lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.setSelectCardView( cardViewLeftTo );
		lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.setSourceCardView( m_lowerRightPlayer_Left_CardView );
		
		middleCardTurnAnimation = AnimationBuilder.getPlayerReturnAnimationSet( m_lowerRightPlayer_Middle_CardView, cardViewMiddleTo, 400 );
		middleCardTurnAnimation.setAnimationListener( lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener );
		
		lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.setSelectCardView( cardViewMiddleTo );
		lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.setSourceCardView( m_lowerRightPlayer_Middle_CardView );
		
		rightCardTurnAnimation = AnimationBuilder.getPlayerReturnAnimationSet( m_lowerRightPlayer_Right_CardView, cardViewRightTo, 500 );
		rightCardTurnAnimation.setAnimationListener( lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener );
		
		lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.setSelectCardView( cardViewRightTo );
		lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.setSourceCardView( m_lowerRightPlayer_Right_CardView );
		
		long duration = 0;
		long startOffset = 0;
		
		// Zero-length table-card animation whose end reaches onAnimationEnd with
		// m_animateSetPlayerTurn_Return set, showing the table card and releasing
		// animationRunning.
		AnimationSet animPlayerTableCard = AnimationBuilder.buildSetPlayerTurnLayout_Return_TableCards( duration, startOffset );
		animPlayerTableCard.setAnimationListener( this );
		
		// Let's build the animations			
		if ( m_lowerRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Necessary to see the animation
			m_lowerRightPlayer_Left_CardView.bringToFront( );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.onAnimationStart( leftCardTurnAnimation );
				lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.onAnimationEnd( leftCardTurnAnimation );
			}
			else
			{
				m_lowerRightPlayer_Left_CardView.startAnimation( leftCardTurnAnimation );				
			}
		}
		
		if ( m_lowerRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Necessary to see the animation
			m_lowerRightPlayer_Middle_CardView.bringToFront( );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.onAnimationStart( middleCardTurnAnimation );
				lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.onAnimationEnd( middleCardTurnAnimation );
			}
			else
			{
				m_lowerRightPlayer_Middle_CardView.startAnimation( middleCardTurnAnimation );				
			}
		}
		
		if ( m_lowerRightPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Necessary to see the animation
			m_lowerRightPlayer_Right_CardView.bringToFront( );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.onAnimationStart( rightCardTurnAnimation );
				lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.onAnimationEnd( rightCardTurnAnimation );
			}
			else
			{
				m_lowerRightPlayer_Right_CardView.startAnimation( rightCardTurnAnimation );	
			}			
		}			
		
		// Only animate the table card if the player hasn't quit
		if ( ! SharedTypes.playerHasQuit.get( ) )
		{
			if ( SharedTypes.isAppPaused.get( ) )
			{
				onAnimationStart( animPlayerTableCard );
				onAnimationEnd( animPlayerTableCard );
			}
			else
			{
				m_lowerRightPlayer_Table_CardView.startAnimation( animPlayerTableCard );				
			}
		}
		else
		{
			// Without the table-card animation no controller end callback comes, so the flag is
			// cleared here; the return listeners release animationRunning in this case.
			m_animateSetPlayerTurn_Return = false;
		}
		
		bringPlayerNamesToFront( );
		
		SoundManager.getInstance( ).playEndRound( );
	}
		
	/**
	 * Raises the lower-right hand like animateSetPlayerTurnLayout, but without the placeholder
	 * animation, menu preparation, move permission or sound; animationRunning is released by the
	 * per-card raise listeners.
	 */
	public void animateCardsPlayerUp( )
	{
		List< CardView > visibleCards =  getVisibleCards( m_lowerRightPlayer_Left_CardView, m_lowerRightPlayer_Middle_CardView, m_lowerRightPlayer_Right_CardView );
		
		setAnimationByNumberOfCards( visibleCards );
		
		// Let's build the animations			
		if ( m_lowerRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Left_SetPlayerTurn_AnimListener.onAnimationStart( leftCardTurnAnimation );
				lowerRightPlayer_Left_SetPlayerTurn_AnimListener.onAnimationEnd( leftCardTurnAnimation );				
			}
			else
			{
				m_lowerRightPlayer_Left_CardView.startAnimation( leftCardTurnAnimation );
			}
		}
		
		if ( m_lowerRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.onAnimationStart( middleCardTurnAnimation );
				lowerRightPlayer_Middle_SetPlayerTurn_AnimListener.onAnimationEnd( middleCardTurnAnimation );				
			}
			else
			{
				m_lowerRightPlayer_Middle_CardView.startAnimation( middleCardTurnAnimation );
			}
		}
		
		if ( m_lowerRightPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Right_SetPlayerTurn_AnimListener.onAnimationStart( rightCardTurnAnimation );
				lowerRightPlayer_Right_SetPlayerTurn_AnimListener.onAnimationEnd( rightCardTurnAnimation );				
			}
			else
			{
				m_lowerRightPlayer_Right_CardView.startAnimation( rightCardTurnAnimation );
			}
		}		
	}
	
	/**
	 * Lowers the lower-right hand with the same targets and timings as
	 * animateSetPlayerTurnLayout_Return, but m_animateSetPlayerTurn_Return is not set here, so the
	 * table-card animation's end does not show the table card; it still releases animationRunning.
	 * No sound is played.
	 */
	public void animateCardsPlayerDown( )
	{
		CardView cardViewLeftTo = lowerRightPlayer_Left_CardView_3_cards;
		CardView cardViewMiddleTo = lowerRightPlayer_Middle_CardView_3_cards;
		CardView cardViewRightTo = lowerRightPlayer_Right_CardView_3_cards;

		List< CardView > visibleCards =  getVisibleCards( m_lowerRightPlayer_Left_CardView, m_lowerRightPlayer_Middle_CardView, m_lowerRightPlayer_Right_CardView );
		
		if ( visibleCards.size( ) == 2 )
		{
			// If the left card is still in hand it takes the left slot of the two-card layout
			if ( m_lowerRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE  )
			{
				cardViewLeftTo = m_lowerRightPlayer_Left_CardView_2_cards;
				
				// The other remaining card takes the right slot
				if ( m_lowerRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE  )
				{
					cardViewMiddleTo = m_lowerRightPlayer_Right_CardView_2_cards;
				}
				else
				{
					cardViewRightTo = m_lowerRightPlayer_Right_CardView_2_cards;
				}
			}
			else
			{
				cardViewMiddleTo = m_lowerRightPlayer_Left_CardView_2_cards;
				cardViewRightTo = m_lowerRightPlayer_Right_CardView_2_cards;
			}
		}
		else if ( visibleCards.size( ) == 1 )
		{
			cardViewLeftTo = lowerRightPlayer_Middle_CardView_3_cards;
			cardViewMiddleTo = lowerRightPlayer_Middle_CardView_3_cards;
			cardViewRightTo = lowerRightPlayer_Middle_CardView_3_cards;
		}
		
		leftCardTurnAnimation = AnimationBuilder.getPlayerReturnAnimationSet( m_lowerRightPlayer_Left_CardView, cardViewLeftTo, 300 );
		leftCardTurnAnimation.setAnimationListener( lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener );
		
		lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.setSelectCardView( cardViewLeftTo );
		lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.setSourceCardView( m_lowerRightPlayer_Left_CardView );
		
		middleCardTurnAnimation = AnimationBuilder.getPlayerReturnAnimationSet( m_lowerRightPlayer_Middle_CardView, cardViewMiddleTo, 400 );
		middleCardTurnAnimation.setAnimationListener( lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener );
		
		lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.setSelectCardView( cardViewMiddleTo );
		lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.setSourceCardView( m_lowerRightPlayer_Middle_CardView );
		
		rightCardTurnAnimation = AnimationBuilder.getPlayerReturnAnimationSet( m_lowerRightPlayer_Right_CardView, cardViewRightTo, 500 );
		rightCardTurnAnimation.setAnimationListener( lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener );
		
		lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.setSelectCardView( cardViewRightTo );
		lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.setSourceCardView( m_lowerRightPlayer_Right_CardView );
		
		long duration = 0;
		long startOffset = 0;
		
		AnimationSet animPlayerTableCard = AnimationBuilder.buildSetPlayerTurnLayout_Return_TableCards( duration, startOffset );
		animPlayerTableCard.setAnimationListener( this );
		
		// Let's build the animations			
		if ( m_lowerRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Necessary to see the animation
			m_lowerRightPlayer_Left_CardView.bringToFront( );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.onAnimationStart( leftCardTurnAnimation );
				lowerRightPlayer_Left_SetPlayerTurnReturn_AnimListener.onAnimationEnd( leftCardTurnAnimation );				
			}
			else
			{
				m_lowerRightPlayer_Left_CardView.startAnimation( leftCardTurnAnimation );
			}
		}
		
		if ( m_lowerRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Necessary to see the animation
			m_lowerRightPlayer_Middle_CardView.bringToFront( );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.onAnimationStart( middleCardTurnAnimation );
				lowerRightPlayer_Middle_SetPlayerTurnReturn_AnimListener.onAnimationEnd( middleCardTurnAnimation );
			}
			else
			{
				m_lowerRightPlayer_Middle_CardView.startAnimation( middleCardTurnAnimation );				
			}
		}
		
		if ( m_lowerRightPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Necessary to see the animation
			m_lowerRightPlayer_Right_CardView.bringToFront( );
			
			if ( SharedTypes.isAppPaused.get( ) )
			{
				lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.onAnimationStart( rightCardTurnAnimation );
				lowerRightPlayer_Right_SetPlayerTurnReturn_AnimListener.onAnimationEnd( rightCardTurnAnimation );
			}
			else
			{
				m_lowerRightPlayer_Right_CardView.startAnimation( rightCardTurnAnimation );
			}
		}			
		
		// Only animate the table card if the player hasn't quit
		if ( ! SharedTypes.playerHasQuit.get( ) )
		{
			if ( SharedTypes.isAppPaused.get( ) )
			{
				onAnimationStart( animPlayerTableCard );
				onAnimationEnd( animPlayerTableCard );
			}
			else
			{
				m_lowerRightPlayer_Table_CardView.startAnimation( animPlayerTableCard );				
			}			
		}
		else
		{
			m_animateSetPlayerTurn_Return = false;
		}
		
		bringPlayerNamesToFront( );		
	}
	
	/**
	 * Shows the AI's mao onze call by animating the extra seat's visible hand and, when
	 * animateTopNames is set, the aux name view, whose animation releases animationRunning when it
	 * ends. Without animateTopNames the flag is released at once.
	 */
	public void animateShowMaoOnzeAIDecision( )
	{
		long duration = 700;
		long startOffset = 0;
		
		AnimationSet animTruco = AnimationBuilder.buildShowTrucoFromPlayerFrameAnimation( duration, startOffset );
		animTruco.setAnimationListener( showTrucoFromPlayerDialog_AnimListener );
		
		AnimationSet animRightPlayerName = AnimationBuilder.buildShowTrucoFromPlayerAnyOtherElement( duration, startOffset + 200 );
		animRightPlayerName.setAnimationListener( setAnimationRunningFalse_AnimListener );
		
		// With four players the lower left player's cards are animated too.
		if ( SharedTypes.numberOfPlayers.get( ) == 4 )
		{
			if ( ! SharedTypes.animateTopNames.get( ) )
			{
			}
			
			// Each lower left card starts 50 ms after the previous one
			if ( m_lowerLeftPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
			{
				// Offsets are right 150, middle 100, left 50 ms, so the left card starts first.
				m_lowerLeftPlayer_Right_CardView.bringToFront( );
				m_lowerLeftPlayer_Right_CardView.startAnimation( AnimationBuilder.buildShowTrucoFromPlayerAnyOtherElement( duration, startOffset + 150 ) );
			}
			if ( m_lowerLeftPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
			{
				m_lowerLeftPlayer_Middle_CardView.bringToFront( );
				m_lowerLeftPlayer_Middle_CardView.startAnimation( AnimationBuilder.buildShowTrucoFromPlayerAnyOtherElement( duration, startOffset + 100 ) );			
			}
			if ( m_lowerLeftPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
			{
				m_lowerLeftPlayer_Left_CardView.bringToFront( );
				m_lowerLeftPlayer_Left_CardView.startAnimation( AnimationBuilder.buildShowTrucoFromPlayerAnyOtherElement( duration, startOffset + 50 ) );
			}
		}
		
		if ( SharedTypes.animateTopNames.get( ) )
		{
			m_lowerRightPlayer_Name_Aux_TextView.bringToFront( );
			
			// Paused: the listener runs directly and releases the flag.
			if ( SharedTypes.isAppPaused.get( ) )
			{
				setAnimationRunningFalse_AnimListener.onAnimationStart( animRightPlayerName );
				setAnimationRunningFalse_AnimListener.onAnimationEnd( animRightPlayerName );				
			}
			else
			{
				m_lowerRightPlayer_Name_Aux_TextView.startAnimation( animRightPlayerName );				
			}
		}
		else
		{
			SharedTypes.animationRunning.compareAndSet( true, false );
		}
		
		bringPlayerNamesToFront( );
	}
		
	/**
	 * Starts the human's mao onze choice: every hand card fades (left-side seats through
	 * buildFadeLeft, right-side seats through buildFadeRight, 500/600/700 ms) and the mao onze
	 * layout fades in after 200 ms. MaoOnzeFadeIn_AnimListener then hides the hands, shows the
	 * layout and enables its buttons.
	 */
	public void animateShowMaoOnzePlayerDecision( )
	{
		long duration = 500;
		long startOffset = 0;
		
		AnimationSet animUpperLeftPlayerLeftCardView = AnimationBuilder.buildFadeLeft( duration, startOffset, true );
		m_upperLeftPlayer_Left_CardView.startAnimation( animUpperLeftPlayerLeftCardView );
		
		AnimationSet animUpperLeftPlayerMiddleCardView = AnimationBuilder.buildFadeLeft( duration + 100, startOffset, true );
		m_upperLeftPlayer_Middle_CardView.startAnimation( animUpperLeftPlayerMiddleCardView );
		
		AnimationSet animUpperLeftPlayerRightCardView = AnimationBuilder.buildFadeLeft( duration + 200, startOffset, true );
		m_upperLeftPlayer_Right_CardView.startAnimation( animUpperLeftPlayerRightCardView );
		
		// Lower left player
		if ( m_lowerLeftPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			// Extra-seat cards are animated only when visible, since those seats may hold no
			// cards.
			AnimationSet animLowerLeftPlayerLeftCardView = AnimationBuilder.buildFadeLeft( duration, startOffset, true );
			m_lowerLeftPlayer_Left_CardView.startAnimation( animLowerLeftPlayerLeftCardView );
		}
		
		if ( m_lowerLeftPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animLowerLeftPlayerMiddleCardView = AnimationBuilder.buildFadeLeft( duration + 100, startOffset, true );
			m_lowerLeftPlayer_Middle_CardView.startAnimation( animLowerLeftPlayerMiddleCardView );
		}
		
		if ( m_lowerLeftPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animLowerLeftPlayerRightCardView = AnimationBuilder.buildFadeLeft( duration + 200, startOffset, true );
			m_lowerLeftPlayer_Right_CardView.startAnimation( animLowerLeftPlayerRightCardView );
		}
		
		// Upper right player
		if ( m_upperRightPlayer_Left_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animUpperRightPlayerLeftCardView = AnimationBuilder.buildFadeRight( duration, startOffset, true );
			m_upperRightPlayer_Left_CardView.startAnimation( animUpperRightPlayerLeftCardView );
		}
		
		if ( m_upperRightPlayer_Middle_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animUpperRightPlayerMiddleCardView = AnimationBuilder.buildFadeRight( duration + 100, startOffset, true );
			m_upperRightPlayer_Middle_CardView.startAnimation( animUpperRightPlayerMiddleCardView );	
		}
		
		if ( m_upperRightPlayer_Right_CardView.getVisibility( ) == View.VISIBLE )
		{
			AnimationSet animUpperRightPlayerRightCardView = AnimationBuilder.buildFadeRight( duration + 200, startOffset, true );
			m_upperRightPlayer_Right_CardView.startAnimation( animUpperRightPlayerRightCardView );
		}
		
		// Lower right player
		AnimationSet animLowerRightPlayerLeftCardView = AnimationBuilder.buildFadeRight( duration, startOffset, true );
		m_lowerRightPlayer_Left_CardView.startAnimation( animLowerRightPlayerLeftCardView );
		
		AnimationSet animLowerRightPlayerMiddleCardView = AnimationBuilder.buildFadeRight( duration + 100, startOffset, true );
		m_lowerRightPlayer_Middle_CardView.startAnimation( animLowerRightPlayerMiddleCardView );		
		
		AnimationSet animLowerRightPlayerRightCardView = AnimationBuilder.buildFadeRight( duration + 200, startOffset, true );
		m_lowerRightPlayer_Right_CardView.startAnimation( animLowerRightPlayerRightCardView );

		// Runs 500 ms after a 200 ms delay, so it ends at 700 ms, together with the slowest card
		// fade.
		AnimationSet animMaoOnzeLinearLayout = AnimationBuilder.buildFade( duration, startOffset + 200, false );
		
		animMaoOnzeLinearLayout.setAnimationListener( maoOnzeFadeIn_AnimListener );
		
		// Paused: the fade-in end state is applied at once, while the card fades above still
		// start.
		if ( SharedTypes.isAppPaused.get( ) )
		{
			maoOnzeFadeIn_AnimListener.onAnimationStart( animMaoOnzeLinearLayout );
			maoOnzeFadeIn_AnimListener.onAnimationEnd( animMaoOnzeLinearLayout );
		}
		else
		{
			m_maoOnze_Root_LinearLayout.startAnimation( animMaoOnzeLinearLayout );			
		}
	}
	
	/**
	 * Implemented by each concrete subclass.
	 */
	public abstract void animateHideMaoOnze( );
	
	/**
	 * Implemented by each concrete subclass.
	 */
	public abstract void animateShowMaoOnze( );

	/**
	 * Shows the truco buttons with one shared 700 ms AnimationSet. The frame is made visible
	 * before the animation, so the buttons are drawn while they animate. This method does not
	 * release animationRunning; animateHideTrucoLayout's listener does.
	 */
	public void animateShowTrucoLayout( )
	{
		long duration = 700;
		
		AnimationSet animTruco = AnimationBuilder.buildShowTrucoFrameAnimation( duration );
		animTruco.setAnimationListener( showTrucoDialog_AnimListener );
		
		// Set the Visibility!
		m_truco_FrameLayout.setVisibility( View.VISIBLE );
		
		// Paused: the listener runs directly, leaving the frame visible.
		if ( SharedTypes.isAppPaused.get( ) )
		{
			showTrucoDialog_AnimListener.onAnimationStart( animTruco );
			showTrucoDialog_AnimListener.onAnimationEnd( animTruco );
		}
		else
		{
			m_Truco_Accept_Button.startAnimation( animTruco );
			
			// Only animate the raise button when it is shown
			if ( m_Truco_Raise_Button.getVisibility( ) == View.VISIBLE  )
			{
				m_Truco_Raise_Button.startAnimation( animTruco );
			}
			
			m_Truco_Flee_Button.startAnimation( animTruco );
		}
		
		bringPlayerNamesToFront( );
	}	
	
	/**
	 * Called after each dealt card and at the end of many animate methods, so code placed here
	 * runs after each of them.
	 */
	private void bringPlayerNamesToFront( )
	{
		// Intentionally empty
	}
	
	/**
	 * Cancels the shared timer, dropping any dealing sound not yet played, and nulls it so later
	 * deals skip scheduling instead of using a cancelled Timer, which would throw. Calling it
	 * again does nothing.
	 */
	public void cancelSoundThreads( )
	{
		if ( m_soundTimer != null )
		{
			m_soundTimer.cancel( );
			
			m_soundTimer = null;
		}
	}
	
	/**
	 * True only when all four edges are 0, the state of a new Rect(); a rect such as (0, 0, 0, 5)
	 * counts as set.
	 */
	private boolean checkIfRectangleIsZero( Rect rectToCheck )
	{
		return rectToCheck.left == 0 && rectToCheck.right == 0 && rectToCheck.top == 0 && rectToCheck.bottom == 0;
	}
	
	/**
	 * Moves the three lower-right cards to the margins held in the _Collapsed rects.
	 */
	public void collapseAllPlayerCards( )
	{
		// We cannot do this if the Rect isn't measured yet.
		if ( checkIfRectangleIsZero( m_lowerRightPlayer_Left_Collapsed ) ||
				checkIfRectangleIsZero( m_lowerRightPlayer_Middle_Collapsed ) ||
				checkIfRectangleIsZero( m_lowerRightPlayer_Right_Collapsed ) )
		{
			return;
		}
		
		// Each rect edge becomes the matching margin; a rect of (20, 0, 0, 10) gives left margin
		// 20 and bottom margin 10.
		FrameLayout.LayoutParams leftParam = ( FrameLayout.LayoutParams ) m_lowerRightPlayer_Left_CardView.getLayoutParams( );
		int leftMargin = m_lowerRightPlayer_Left_Collapsed.left;
		int topMargin = m_lowerRightPlayer_Left_Collapsed.top;
		int rightMargin = m_lowerRightPlayer_Left_Collapsed.right;
		int bottomMargin = m_lowerRightPlayer_Left_Collapsed.bottom;
		
		leftParam.setMargins( leftMargin, topMargin, rightMargin, bottomMargin );
		m_lowerRightPlayer_Left_CardView.setLayoutParams( leftParam );
		
		FrameLayout.LayoutParams middleParam = ( FrameLayout.LayoutParams ) m_lowerRightPlayer_Middle_CardView.getLayoutParams( );
		
		leftMargin = m_lowerRightPlayer_Middle_Collapsed.left;
		topMargin = m_lowerRightPlayer_Middle_Collapsed.top;
		rightMargin = m_lowerRightPlayer_Middle_Collapsed.right;
		bottomMargin = m_lowerRightPlayer_Middle_Collapsed.bottom;
		
		middleParam.setMargins( leftMargin, topMargin, rightMargin, bottomMargin );
		m_lowerRightPlayer_Middle_CardView.setLayoutParams( middleParam );
		
		FrameLayout.LayoutParams rightParam = ( FrameLayout.LayoutParams ) m_lowerRightPlayer_Right_CardView.getLayoutParams( );
		
		leftMargin = m_lowerRightPlayer_Right_Collapsed.left;
		topMargin = m_lowerRightPlayer_Right_Collapsed.top;
		rightMargin = m_lowerRightPlayer_Right_Collapsed.right;
		bottomMargin = m_lowerRightPlayer_Right_Collapsed.bottom;
		
		rightParam.setMargins( leftMargin, topMargin, rightMargin, bottomMargin );
		m_lowerRightPlayer_Right_CardView.setLayoutParams( rightParam );
	}
	
	/**
	 * Forces a measure and layout of the root and its first child at screen size, then records
	 * where the deck and every seat's cards sit, so the deal and sweep animations know their start
	 * and end rectangles. Results go into the rects returned by getRect of the views set earlier,
	 * so those setters must run first.
	 */
	public void getAllMeasurements( ViewGroup root )
	{		
		// Refresh the Root Measurers
		try 
		{ 
			// The screen width and height are passed as the measure specs; a RuntimeException from
			// measuring is swallowed, so layout still runs.
			root.measure( m_screenWidth, m_screenHeight ); 
		} 
		catch( RuntimeException e ) 
		{ 
		}
		
		root.layout( 0, 0, m_screenWidth, m_screenHeight );
		
		// The first child must be a ViewGroup; every lookup below searches inside it.
		ViewGroup root1 = (ViewGroup) root.getChildAt( 0 );
		
		try 
		{ 
			root1.measure( m_screenWidth, m_screenHeight ); 
		} 
		catch( RuntimeException e ) 
		{ 
		}
		
		root1.layout( 0, 0, m_screenWidth, m_screenHeight );
		
		FrameLayout cardDeckFrameLayout = (FrameLayout) root1.findViewById( R.id.CardDeck_FrameLayout );
		m_cardDeckFrameLayoutLeft = cardDeckFrameLayout.getLeft( );
		m_cardDeckFrameLayoutTop = cardDeckFrameLayout.getTop( );
		m_cardDeckFrameLayoutWidth = cardDeckFrameLayout.getWidth( );
		m_cardDeckFrameLayoutHeight = cardDeckFrameLayout.getHeight( );
		
		CardView cardDeck = (CardView) root1.findViewById( R.id.Card_Deck_CardView );
		
		// Target rectangle used when returning cards to the deck at the end of a game round
		m_Vira_Rect = new Rect( cardDeckFrameLayout.getLeft( ) + cardDeck.getLeft( ), 
				cardDeckFrameLayout.getTop( ) + cardDeck.getTop( ),
				cardDeckFrameLayout.getLeft( ) + cardDeck.getRight( ),
				cardDeckFrameLayout.getTop( ) + cardDeck.getBottom( ) );
			
		// The deck card's own rect gets the same values as m_Vira_Rect. The deck view sits inside
		// the deck frame, so the frame's offset is added: frame left 100 with deck left 10 and
		// right 60 gives 110 to 160.
		m_cardDeck_CardView.getRect( ).set( cardDeckFrameLayout.getLeft( ) + cardDeck.getLeft( ),
				cardDeckFrameLayout.getTop( ) + cardDeck.getTop( ),
				cardDeckFrameLayout.getLeft( ) + cardDeck.getRight( ),
				cardDeckFrameLayout.getTop( ) + cardDeck.getBottom( ) );
		
		// *** Card Views ***
		
		// Lower Left CardViews
		CardView lowerLeftPlayer_LeftCard = (CardView) root1.findViewById( R.id.LowerLeft_Player_Left_CardView );
		// Seat cards take their own left, top, right and bottom unchanged, without the parent
		// offset added for the deck.
		m_lowerLeftPlayer_Left_CardView.getRect( ).set( lowerLeftPlayer_LeftCard.getLeft( ), lowerLeftPlayer_LeftCard.getTop( ),
				lowerLeftPlayer_LeftCard.getRight( ), lowerLeftPlayer_LeftCard.getBottom( ) );

		CardView lowerLeftPlayer_MiddleCard = (CardView) root1.findViewById( R.id.LowerLeft_Player_Middle_CardView );
		m_lowerLeftPlayer_Middle_CardView.getRect( ).set( lowerLeftPlayer_MiddleCard.getLeft( ), lowerLeftPlayer_MiddleCard.getTop( ),
				lowerLeftPlayer_MiddleCard.getRight( ), lowerLeftPlayer_MiddleCard.getBottom( ) );

		CardView lowerLeftPlayer_RightCard = (CardView) root1.findViewById( R.id.LowerLeft_Player_Right_CardView );
		m_lowerLeftPlayer_Right_CardView.getRect( ).set( lowerLeftPlayer_RightCard.getLeft( ), lowerLeftPlayer_RightCard.getTop( ),
				lowerLeftPlayer_RightCard.getRight( ), lowerLeftPlayer_RightCard.getBottom( ) );

		CardView lowerLeftPlayer_TableCard = (CardView) root1.findViewById( R.id.LowerLeft_Player_Table_CardView );
		m_lowerLeftPlayer_Table_CardView.getRect( ).set( lowerLeftPlayer_TableCard.getLeft( ), lowerLeftPlayer_TableCard.getTop( ),
				lowerLeftPlayer_TableCard.getRight( ), lowerLeftPlayer_TableCard.getBottom( ) );
		
		// Lower Right CardViews
		CardView lowerRightPlayer_LeftCard = (CardView) root1.findViewById( R.id.LowerRight_Player_Left_CardView );
		m_lowerRightPlayer_Left_CardView.getRect( ).set( lowerRightPlayer_LeftCard.getLeft( ), lowerRightPlayer_LeftCard.getTop( ),
				lowerRightPlayer_LeftCard.getRight( ), lowerRightPlayer_LeftCard.getBottom( ) );		

		// Select left card position
		CardView lowerRightPlayer_Select_LeftCard = (CardView) root1.findViewById( R.id.LowerRight_Player_Select_Left_CardView );
		// Only the full-hand select slots are measured here; the two-card and single-card targets
		// keep the rects they already have.
		m_lowerRightPlayer_Select_Left_CardView_3_cards.getRect( ).set( lowerRightPlayer_Select_LeftCard.getLeft( ), lowerRightPlayer_Select_LeftCard.getTop( ),
				lowerRightPlayer_Select_LeftCard.getRight( ), lowerRightPlayer_Select_LeftCard.getBottom( ) );
		
		CardView lowerRightPlayer_MiddleCard = (CardView) root1.findViewById( R.id.LowerRight_Player_Middle_CardView );
		m_lowerRightPlayer_Middle_CardView.getRect( ).set( lowerRightPlayer_MiddleCard.getLeft( ), lowerRightPlayer_MiddleCard.getTop( ),
				lowerRightPlayer_MiddleCard.getRight( ), lowerRightPlayer_MiddleCard.getBottom( ) );
		
		// Select middle card position
		CardView lowerRightPlayer_Select_MiddleCard = (CardView) root1.findViewById( R.id.LowerRight_Player_Select_Middle_CardView );
		m_lowerRightPlayer_Select_Middle_CardView_3_cards.getRect( ).set( lowerRightPlayer_Select_MiddleCard.getLeft( ), lowerRightPlayer_Select_MiddleCard.getTop( ),
				lowerRightPlayer_Select_MiddleCard.getRight( ), lowerRightPlayer_Select_MiddleCard.getBottom( ) );
		
		CardView lowerRightPlayer_RightCard = (CardView) root1.findViewById( R.id.LowerRight_Player_Right_CardView );
		m_lowerRightPlayer_Right_CardView.getRect( ).set( lowerRightPlayer_RightCard.getLeft( ), lowerRightPlayer_RightCard.getTop( ),
				lowerRightPlayer_RightCard.getRight( ), lowerRightPlayer_RightCard.getBottom( ) );
		
		// Select right card position
		CardView lowerRightPlayer_Select_RightCard = (CardView) root1.findViewById( R.id.LowerRight_Player_Select_Right_CardView );
		m_lowerRightPlayer_Select_Right_CardView_3_cards.getRect( ).set( lowerRightPlayer_Select_RightCard.getLeft( ), lowerRightPlayer_Select_RightCard.getTop( ),
				lowerRightPlayer_Select_RightCard.getRight( ), lowerRightPlayer_Select_RightCard.getBottom( ) );
		
		CardView lowerRightPlayer_TableCard = (CardView) root1.findViewById( R.id.LowerRight_Player_Table_CardView );
		m_lowerRightPlayer_Table_CardView.getRect( ).set( lowerRightPlayer_TableCard.getLeft( ), lowerRightPlayer_TableCard.getTop( ),
				lowerRightPlayer_TableCard.getRight( ), lowerRightPlayer_TableCard.getBottom( ) );
		
		// Upper Right CardViews
		CardView upperRightPlayer_LeftCard = (CardView) root1.findViewById( R.id.UpperRight_Player_Left_CardView );
		m_upperRightPlayer_Left_CardView.getRect( ).set( upperRightPlayer_LeftCard.getLeft( ), upperRightPlayer_LeftCard.getTop( ),
				upperRightPlayer_LeftCard.getRight( ), upperRightPlayer_LeftCard.getBottom( ) );
		
		CardView upperRightPlayer_MiddleCard = (CardView) root1.findViewById( R.id.UpperRight_Player_Middle_CardView );
		m_upperRightPlayer_Middle_CardView.getRect( ).set( upperRightPlayer_MiddleCard.getLeft( ), upperRightPlayer_MiddleCard.getTop( ),
				upperRightPlayer_MiddleCard.getRight( ), upperRightPlayer_MiddleCard.getBottom( ) );
		
		CardView upperRightPlayer_RightCard = (CardView) root1.findViewById( R.id.UpperRight_Player_Right_CardView );
		m_upperRightPlayer_Right_CardView.getRect( ).set( upperRightPlayer_RightCard.getLeft( ), upperRightPlayer_RightCard.getTop( ),
				upperRightPlayer_RightCard.getRight( ), upperRightPlayer_RightCard.getBottom( ) );
		
		CardView upperRightPlayer_TableCard = (CardView) root1.findViewById( R.id.UpperRight_Player_Table_CardView );
		m_upperRightPlayer_Table_CardView.getRect( ).set( upperRightPlayer_TableCard.getLeft( ), upperRightPlayer_TableCard.getTop( ),
				upperRightPlayer_TableCard.getRight( ), upperRightPlayer_TableCard.getBottom( ) );

		// Upper Left CardViews
		CardView upperLeftPlayer_LeftCard = (CardView) root1.findViewById( R.id.UpperLeft_Player_Left_CardView );
		m_upperLeftPlayer_Left_CardView.getRect( ).set( upperLeftPlayer_LeftCard.getLeft( ), upperLeftPlayer_LeftCard.getTop( ),
				upperLeftPlayer_LeftCard.getRight( ), upperLeftPlayer_LeftCard.getBottom( ) );	
		
		CardView upperLeftPlayer_MiddleCard = (CardView) root1.findViewById( R.id.UpperLeft_Player_Middle_CardView );
		m_upperLeftPlayer_Middle_CardView.getRect( ).set( upperLeftPlayer_MiddleCard.getLeft( ), upperLeftPlayer_MiddleCard.getTop( ),
				upperLeftPlayer_MiddleCard.getRight( ), upperLeftPlayer_MiddleCard.getBottom( ) );
		
		CardView upperLeftPlayer_RightCard = (CardView) root1.findViewById( R.id.UpperLeft_Player_Right_CardView );
		m_upperLeftPlayer_Right_CardView.getRect( ).set( upperLeftPlayer_RightCard.getLeft( ), upperLeftPlayer_RightCard.getTop( ),
				upperLeftPlayer_RightCard.getRight( ), upperLeftPlayer_RightCard.getBottom( ) );
		
		CardView upperLeftPlayer_TableCard = (CardView) root1.findViewById( R.id.UpperLeft_Player_Table_CardView );
		m_upperLeftPlayer_Table_CardView.getRect( ).set( upperLeftPlayer_TableCard.getLeft( ), upperLeftPlayer_TableCard.getTop( ),
				upperLeftPlayer_TableCard.getRight( ), upperLeftPlayer_TableCard.getBottom( ) );
	}
	
	/**
	 * End callback for every animation that lists this controller. Each flag branch runs on its
	 * own and clears its flag, and animationRunning is released at the end whichever branch ran.
	 * Example: after animateEndPlayingRound with two table cards, the first end hides the table
	 * cards and clears the flag; the second end reaches only the final release.
	 */
	@Override
	public void onAnimationEnd( Animation animation )
	{		
		// Hide the table cards after the playing round
		if ( m_animateEndPlayingRound )
		{
			// Hide the Card Layouts
			m_lowerLeftPlayer_Table_CardView.setVisibility( View.INVISIBLE );			
			m_lowerRightPlayer_Table_CardView.setVisibility( View.INVISIBLE );
			m_upperRightPlayer_Table_CardView.setVisibility( View.INVISIBLE );
			m_upperLeftPlayer_Table_CardView.setVisibility( View.INVISIBLE );
			
			m_animateEndPlayingRound = false;
		}
		
		// Only the lower-right table card is hidden and detached here; the other swept views are
		// left as their animations end.
		if ( m_animateEndGameRound )
		{
			// Hide the Card Layouts
			m_lowerRightPlayer_Table_CardView.setVisibility( View.INVISIBLE );
			
			// Clear the animation left on the table card
			m_lowerRightPlayer_Table_CardView.setAnimation( null );
			
			m_animateEndGameRound = false;
		}
		
		if ( m_animateSetPlayerTurn )
		{
			// Needs mController; this is the point where a turn raise lets the player act.
			mController.uiPrepareOptionsMenu( );
			
			// Let the player pick a card.
			SharedTypes.allowPlayerMove.compareAndSet( false, true );		
			
			m_animateSetPlayerTurn = false;
		}

		// Show the table card again
		if ( m_animateSetPlayerTurn_Return )
		{
			// Shows the table card again after the hand has returned.
			m_lowerRightPlayer_Table_CardView.setVisibility( View.VISIBLE );
			
			m_animateSetPlayerTurn_Return = false;
		}			
		
		// Allow the user to select the option menu now
		SharedTypes.animationRunning.compareAndSet( true, false );
	}

	@Override
	public void onAnimationRepeat( Animation animation )
	{		
	}
	
	/**
	 * Removes cancelled tasks from the shared timer's queue; pending sounds stay scheduled.
	 */
	public void purgeSoundThreads( )
	{
		if ( m_soundTimer != null )
		{
			m_soundTimer.purge( );
		}
	}
	
	/**
	 * Detaches finished deal animations from the hand and table cards so each view draws at its
	 * layout position.
	 */
	public void removeAnimFromCards( )
	{
		m_lowerLeftPlayer_Middle_CardView.setAnimation( null );
		m_lowerLeftPlayer_Table_CardView.setAnimation( null );
		
		m_lowerRightPlayer_Left_CardView.setAnimation( null );
		m_lowerRightPlayer_Middle_CardView.setAnimation( null );
		m_lowerRightPlayer_Right_CardView.setAnimation( null );
		m_lowerRightPlayer_Table_CardView.setAnimation( null );
		
		m_upperRightPlayer_Middle_CardView.setAnimation( null );
		m_upperRightPlayer_Table_CardView.setAnimation( null );
		
		m_upperLeftPlayer_Middle_CardView.setAnimation( null );
		m_upperLeftPlayer_Table_CardView.setAnimation( null );
			
		// The rotated side cards keep their rotation animation on APIs below 11
		if ( SDK_INT >= HONEYCOMB )
		{
			m_lowerLeftPlayer_Left_CardView.setAnimation( null );
			
			m_lowerLeftPlayer_Right_CardView.setAnimation( null );
				
			m_upperLeftPlayer_Left_CardView.setAnimation( null );
			m_upperLeftPlayer_Right_CardView.setAnimation( null );	

			m_upperRightPlayer_Right_CardView.setAnimation( null );
			m_upperRightPlayer_Left_CardView.setAnimation( null );
		}
	}		
	
	public void setCardDeck_CardView( CardView cvCardDeck )
	{
		m_cardDeck_CardView = cvCardDeck;
	}
	
	public void setCardDeck_FrameLayout( FrameLayout flCardDeck )
	{
		m_CardDeck_FrameLayout = flCardDeck;
	}	
	
	public void setGame_FrameLayout( FrameLayout flGame )
	{
		
	}
	
	public void setLeftRoundScoreTextView( TextView tvLeftRoundScore )
	{
		m_leftRoundScoreTextView = tvLeftRoundScore;
	}
	
	public void setLeftScoreTextView( TextView tvLeftScore )
	{
		m_leftScoreTextView = tvLeftScore;
	}
	
	public void setLowerLeftPlayer_Name_TextView( TextView tvLowerLeftPlayer_Name )
	{
		m_lowerLeftPlayer_Name_TextView = tvLowerLeftPlayer_Name;
	}
	
	public void setLowerLeftPlayer_Left_CardView( CardView cvLowerLeftPlayer_Left )
	{
		m_lowerLeftPlayer_Left_CardView = cvLowerLeftPlayer_Left;
	}
	
	public void setLowerLeftPlayer_Middle_CardView( CardView cvLowerLeftPlayer_Middle )
	{
		m_lowerLeftPlayer_Middle_CardView = cvLowerLeftPlayer_Middle;		
	}
	
	public void setLowerLeftPlayer_Right_CardView( CardView cvLowerLeftPlayer_Right )
	{
		m_lowerLeftPlayer_Right_CardView = cvLowerLeftPlayer_Right;	
	}
	
	public void setLowerLeftPlayer_Table_CardView( CardView cvLowerLeftPlayer_Table )
	{
		m_lowerLeftPlayer_Table_CardView = cvLowerLeftPlayer_Table;
	}
	
	/**
	 * Also points the lower-left indicator listener at this view with seat number 4.
	 */
	public void setLowerLeftPlayer_TurnIndicator_ImageView( ImageView lowerLeftPlayer_TurnIndicator_ImageView )
	{
		m_lowerLeftPlayer_TurnIndicator_ImageView = lowerLeftPlayer_TurnIndicator_ImageView;
		
		this.lowerLeftPlayer_TurnIndicator_AnimListener.setTurnIndicatorImageView( m_lowerLeftPlayer_TurnIndicator_ImageView );
		this.lowerLeftPlayer_TurnIndicator_AnimListener.setPlayerPos( 4 );		
	}
	
	public CardView getLowerRightPlayer_Left_CardView( )
	{
		return m_lowerRightPlayer_Left_CardView;
	}
	
	public CardView getLowerRightPlayer_Middle_CardView( )
	{
		return m_lowerRightPlayer_Middle_CardView;
	}
	
	public CardView getLowerRightPlayer_Right_CardView( )
	{
		return m_lowerRightPlayer_Right_CardView;
	}
	
	/**
	 * Full-hand home slot copied by restoreCardsPosition and used as the default return target.
	 */
	public void setLowerRightPlayer_Left_CardView_3_cards( CardView lowerRightPlayer_Left_CardView ) {
		this.lowerRightPlayer_Left_CardView_3_cards = lowerRightPlayer_Left_CardView;
	}

	public void setLowerRightPlayer_Middle_CardView_3_cards( CardView lowerRightPlayer_Middle_CardView ) {
		this.lowerRightPlayer_Middle_CardView_3_cards = lowerRightPlayer_Middle_CardView;
	}

	/**
	 * Single-card raise target used by setAnimationByNumberOfCards when one card remains.
	 */
	public void setM_lowerRightPlayer_Select_Middle_CardView_1_cards( CardView lowerRightPlayer_Select_Middle_CardView_1_cards ) {
		this.m_lowerRightPlayer_Select_Middle_CardView_1_cards = lowerRightPlayer_Select_Middle_CardView_1_cards;
	}

	public CardView getLowerRightPlayer_Middle_CardView_3_cards( ) {
		return lowerRightPlayer_Middle_CardView_3_cards;
	}

	public void setLowerRightPlayer_Right_CardView_3_cards( CardView lowerRightPlayer_Right_CardView ) {
		this.lowerRightPlayer_Right_CardView_3_cards = lowerRightPlayer_Right_CardView;
	}	
	
	public void setLowerRightPlayer_Left_CardView( CardView cvLowerRightPlayer_Left )
	{
		m_lowerRightPlayer_Left_CardView = cvLowerRightPlayer_Left;
	}
	
	public void setLowerRightPlayer_Left_CardView_2_cards( CardView cvLowerRightPlayer_Left2 )
	{
		m_lowerRightPlayer_Left_CardView_2_cards = cvLowerRightPlayer_Left2;
	}
	
	public void setLowerRightPlayer_Middle_CardView( CardView cvLowerRightPlayer_Middle )
	{
		m_lowerRightPlayer_Middle_CardView = cvLowerRightPlayer_Middle;
	}
	
	public void setLowerRightPlayer_Name_Aux_TextView( TextView tvLowerRightPlayer_Name_Aux )
	{
		m_lowerRightPlayer_Name_Aux_TextView = tvLowerRightPlayer_Name_Aux;
	}

	public void setLowerRightPlayer_Name_TextView( TextView tvLowerRightPlayer_Name )
	{
		m_lowerRightPlayer_Name_TextView = tvLowerRightPlayer_Name;
	}
	
	public void setLowerRightPlayer_Right_CardView( CardView cvLowerRightPlayer_Right )
	{
		m_lowerRightPlayer_Right_CardView = cvLowerRightPlayer_Right;
	}		
	
	public void setLowerRightPlayer_Right_CardView_2_cards( CardView cvLowerRightPlayer_Right2 )
	{
		m_lowerRightPlayer_Right_CardView_2_cards = cvLowerRightPlayer_Right2;
	}		
	
	/**
	 * Stored as the full-hand select target.
	 */
	public void setLowerRightPlayer_Select_Left_CardView( CardView cvLowerRightPlayer_Select_Left )
	{
		m_lowerRightPlayer_Select_Left_CardView_3_cards = cvLowerRightPlayer_Select_Left;		
	}
	
	public void setLowerRightPlayer_Select_Left_CardView_2_cards( CardView cvLowerRightPlayer_Select_Left2 )
	{
		m_lowerRightPlayer_Select_Left_CardView_2_cards = cvLowerRightPlayer_Select_Left2;
	}


	public void setLowerRightPlayer_Select_Middle_CardView( CardView cvLowerRightPlayer_Select_Middle )
	{
		m_lowerRightPlayer_Select_Middle_CardView_3_cards = cvLowerRightPlayer_Select_Middle;
	}		
	
	public void setLowerRightPlayer_Select_Right_CardView( CardView cvLowerRightPlayer_Select_Right )
	{
		m_lowerRightPlayer_Select_Right_CardView_3_cards = cvLowerRightPlayer_Select_Right;
	}
	
	public void setLowerRightPlayer_Select_Right_CardView_2_cards( CardView cvLowerRightPlayer_Select_Right2 )
	{
		m_lowerRightPlayer_Select_Right_CardView_2_cards = cvLowerRightPlayer_Select_Right2;
	}
	
	public void setLowerRightPlayer_Table_CardView( CardView cvLowerRightPlayer_Table )
	{
		m_lowerRightPlayer_Table_CardView = cvLowerRightPlayer_Table;		
	}
	
	/**
	 * Also points the lower-right indicator listener at this view with seat number 1.
	 */
	public void setLowerRightPlayer_TurnIndicator_ImageView( ImageView lowerRightPlayer_TurnIndicator_ImageView )
	{
		m_lowerRightPlayer_TurnIndicator_ImageView = lowerRightPlayer_TurnIndicator_ImageView;
		
		this.lowerRightPlayer_TurnIndicator_AnimListener.setTurnIndicatorImageView( m_lowerRightPlayer_TurnIndicator_ImageView );
		this.lowerRightPlayer_TurnIndicator_AnimListener.setPlayerPos( 1 );		
	}	
	
	public void setMaoOnze_Accept_Button( Button maoOnze_Accept_Button )
	{		
		m_MaoOnze_Accept_Button = maoOnze_Accept_Button;
	}

	public void setMaoOnze_Flee_Button( Button maoOnze_Flee_Button )
	{		
		m_MaoOnze_Flee_Button = maoOnze_Flee_Button;
	}
	
	public void setMaoOnze_Root_LinearLayout( LinearLayout maoOnze_Root_LinearLayout )
	{
		m_maoOnze_Root_LinearLayout = maoOnze_Root_LinearLayout;
	}	

	public void setTruco_Accept_Button( Button truco_Accept_Button )
	{		
		m_Truco_Accept_Button = truco_Accept_Button;
	}
	
	public void setTruco_Raise_Button( Button truco_Raise_Button )
	{		
		m_Truco_Raise_Button = truco_Raise_Button;
	}	
	
	public void setTruco_Flee_Button( Button truco_Flee_Button )
	{		
		m_Truco_Flee_Button = truco_Flee_Button;
	}
	
	public void setPartnerCardsLinearLayout( LinearLayout maoOnze_PartnerCards_LinearLayout )
	{		
	}		
	
	public void setPartnerCardsTextView( JunegullTextView maoOnze_PartnerCards_TextView )
	{		
	}	
	
	public void setRightRoundScoreTextView( TextView tvRightRoundScore )
	{
		m_rightRoundScoreTextView = tvRightRoundScore;
	}
	
	public void setRightScoreTextView( TextView tvRightScore )
	{
		m_rightScoreTextView = tvRightScore;
	}
	
	public void setScore_RelativeLayout( RelativeLayout rlScore )
	{
		m_scoreRelativeLayout = rlScore;
	}
	
	public void setTruco_FrameLayout( FrameLayout flTruco )
	{
		m_truco_FrameLayout = flTruco;
	}
	
	public void setTrucoFromPlayerAdversaryTextView( TextView trucoFromPlayerAdversaryTextView )
	{
	}	
	
	public void setTrucoFromPlayerFrameLayout( FrameLayout trucoFromPlayerFrameLayout )
	{
		m_trucoFromPlayerFrameLayout = trucoFromPlayerFrameLayout;
	}	
	
	public void setTrucoFromPlayerTextView( TextView trucoFromPlayerTextView )
	{
	}	
	
	public void setTrucoFromPlayerValueTextView( TextView trucoFromPlayerValueTextView )
	{
	}	
	
	public void setUpperLeftPlayer_Left_CardView( CardView cvUpperLeftPlayer_Left )
	{
		m_upperLeftPlayer_Left_CardView = cvUpperLeftPlayer_Left;		
	}	
	
	public void setUpperLeftPlayer_Middle_CardView( CardView cvUpperLeftPlayer_Middle )
	{
		m_upperLeftPlayer_Middle_CardView = cvUpperLeftPlayer_Middle;		
	}	
	
	public void setUpperLeftPlayer_Name_TextView( TextView tvUpperLeftPlayer_Name )
	{
		m_upperLeftPlayer_Name_TextView = tvUpperLeftPlayer_Name;
	}
	
	public void setUpperLeftPlayer_Right_CardView( CardView cvUpperLeftPlayer_Right )
	{
		m_upperLeftPlayer_Right_CardView = cvUpperLeftPlayer_Right;	
	}
	
	public void setUpperLeftPlayer_Table_CardView( CardView cvUpperLeftPlayer_Table )
	{
		m_upperLeftPlayer_Table_CardView = cvUpperLeftPlayer_Table;	
	}	
	
	/**
	 * Also points the upper-left indicator listener at this view with seat number 3.
	 */
	public void setUpperLeftPlayer_TurnIndicator_ImageView( ImageView upperLeftPlayer_TurnIndicator_ImageView )
	{
		m_upperLeftPlayer_TurnIndicator_ImageView = upperLeftPlayer_TurnIndicator_ImageView;
		
		this.upperLeftPlayer_TurnIndicator_AnimListener.setTurnIndicatorImageView( m_upperLeftPlayer_TurnIndicator_ImageView );
		this.upperLeftPlayer_TurnIndicator_AnimListener.setPlayerPos( 3 );		
	}		
	
	public void setUpperRightPlayer_Middle_CardView( CardView cvUpperRightPlayer_Middle )
	{
		m_upperRightPlayer_Middle_CardView = cvUpperRightPlayer_Middle;		
	}
	
	public void setUpperRightPlayer_Name_TextView( TextView tvUpperRightPlayer_Name )
	{
		m_upperRightPlayer_Name_TextView = tvUpperRightPlayer_Name;		
	}		
	
	public void setUpperRightPlayer_Left_CardView( CardView cvUpperRightPlayer_Left )
	{
		m_upperRightPlayer_Left_CardView = cvUpperRightPlayer_Left;
	}		
	
	public void setUpperRightPlayer_Right_CardView( CardView cvUpperRightPlayer_Right )
	{
		m_upperRightPlayer_Right_CardView = cvUpperRightPlayer_Right;
	}	
	
	public void setUpperRightPlayer_Table_CardView( CardView cvUpperRightPlayer_Table )
	{
		m_upperRightPlayer_Table_CardView = cvUpperRightPlayer_Table;
	}		
	
	/**
	 * Also points the upper-right indicator listener at this view with seat number 2.
	 */
	public void setUpperRightPlayer_TurnIndicator_ImageView( ImageView upperRightPlayer_TurnIndicator_ImageView )
	{
		m_upperRightPlayer_TurnIndicator_ImageView = upperRightPlayer_TurnIndicator_ImageView;
		
		this.upperRightPlayer_TurnIndicator_AnimListener.setTurnIndicatorImageView( m_upperRightPlayer_TurnIndicator_ImageView );
		this.upperRightPlayer_TurnIndicator_AnimListener.setPlayerPos( 2 );		
	}
	
	public void setWaiting_Players_LinearLayout( LinearLayout waiting_Players_LinearLayout )
	{
		m_waiting_Players_LinearLayout = waiting_Players_LinearLayout;
	}
	
	public void setWaiting_Players_Text_LinearLayout( LinearLayout waiting_Players_Text_LinearLayout )
	{
		m_waiting_Players_Text_LinearLayout =  waiting_Players_Text_LinearLayout;
	}		
	
	/**
	 * Shows the waiting screen: the panel fades in over 500 ms, and one blink AnimationSet is
	 * shared by the text and the waiting name views. With two players only the third name view
	 * blinks; otherwise the second, third and fourth all blink. The waiting-name fields must
	 * already hold views.
	 */
	public void animateShowConnectionScreen( )
	{		
		AnimationSet animFade = AnimationBuilder.buildFade( 500, 0, false );
		m_waiting_Players_LinearLayout.startAnimation( animFade );
		
		AnimationSet animBlink = AnimationBuilder.buildBlink( 0 );
		m_waiting_Players_Text_LinearLayout.startAnimation( animBlink );
		
		if ( SharedTypes.numberOfPlayers.get( ) == 2 )
		{
			m_waiting_Players_Three_Name_TextView.startAnimation( animBlink );
		}		
		else
		{
			m_waiting_Players_Two_Name_TextView.startAnimation( animBlink );
			m_waiting_Players_Three_Name_TextView.startAnimation( animBlink );
			m_waiting_Players_Four_Name_TextView.startAnimation( animBlink );			
		}
	}
	
	/**
	 * Replaces the context used for the rotation resource lookups.
	 */
	public void setContext( Context context )
	{
		mContext = context;
	}
	
	public void setVira_CardView( CardView cvVira )
	{
		m_vira_CardView = cvVira;
	}
}
