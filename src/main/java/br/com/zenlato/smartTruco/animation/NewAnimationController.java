/*
 * Static helpers that build and start view animations for the card table: dealing a card from one
 * view into another, returning a card to the deck, sliding the turned card, expanding and
 * collapsing cards, fading the mão de onze decision panel, fading or shaking a hand around it,
 * toggling the menu and pointing the turn indicator. NewAnimationBuilder creates the animation
 * objects. This class supplies on-screen geometry, the durations and offsets below, and any
 * listener the caller passes. No state is kept between calls.
 */
package br.com.zenlato.smartTruco.animation;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.fragments.game.player.PlayerFragment.PlayerPosition;
import br.com.zenlato.smartTruco.ui.view.CardView;

public class NewAnimationController {

	/**
	 * Durations and start offsets in milliseconds, the unit Android's Animation timing uses.
	 */
	public static final long TURN_INDICATOR_DURATION = 500L;
	public static final long TURN_INDICATOR_START_OFFSET = 200L;
	public static final long DISTRIBUTE_CARDS_START_OFFSET = 500L;
	public static final long TURNED_CARD_HIDE_DURATION = 400L;
	public static final long TURNED_CARD_SHOW_DURATION = 500L;
	public static final long DISTRIBUTE_CARD_DURATION = 500L;
	public static final long EXPAND_CARDS_DURATION = 400L;
	public static final long COLLAPSE_CARDS_DURATION = 400L;

	public static final long SHOW_MAO_DE_ONZE_START_OFFSET = 400L;
	public static final long SHOW_MAO_DE_ONZE_DURATION = 500L;
	public static final long HIDE_MAO_DE_ONZE_START_OFFSET = 0L;
	public static final long HIDE_MAO_DE_ONZE_DURATION = 400L;

	public static final long HIDE_CARDS_BEFORE_MAO_DE_ONZE_START_OFFSET = 0L;
	public static final long HIDE_CARDS_BEFORE_MAO_DE_ONZE_DURATION = 750L;

	public static final long SHOW_CARDS_AFTER_MAO_DE_ONZE_START_OFFSET = 300L;
	public static final long SHOW_CARDS_AFTER_MAO_DE_ONZE_DURATION = 750L;

	public static final long DELAY_BETWEEN_CARDS_OF_SHAKE_CARDS_IN = 50L;
	public static final long SHAKE_CARDS_IN_START_OFFSET = 0L;
	public static final long SHAKE_CARDS_IN_DURATION = 700L;

	public static final long SHAKE_CARDS_OUT_START_OFFSET = 0L;
	public static final long SHAKE_CARDS_OUT_DURATION = 200L;

	public static final long TIME_SHOWING_LAST_PLAYED_CARD = 1000L;

	public static final long DELAY_BETWEEN_DISTRIBUTED_CARDS = 150L;

	public static final long DELAY_BETWEEN_CARD_ANIMATIONS_ON_MAO_DE_ONZE = 150L;


	/**
	 * Both views are measured on screen, and the destination view cvTo is the one animated, so its
	 * motion is expressed relative to the source card cvFrom.
	 */
	public static void animateDistributeCard(CardView cvFrom, CardView cvTo, long startOffset, PlayerPosition playerPosition, int cardPosition){
		// One array is reused for both lookups; each rectangle is built before the next
		// getLocationOnScreen overwrites it.
		int[] locations = new int[2];
		cvFrom.getLocationOnScreen(locations);
		Rect rFrom = new Rect(locations[0], locations[1], locations[0] + cvFrom.getWidth(), locations[1] + cvFrom.getHeight());

		cvTo.getLocationOnScreen(locations);
		Rect rTo = new Rect(locations[0], locations[1], locations[0] + cvTo.getWidth(), locations[1] + cvTo.getHeight());

		// The helpers return the offset from source to destination, and it is negated because cvTo
		// is animated. For example, with a BOTTOM seat, deck left 300 and slot left 100, the
		// offset is -200 and addTranslateX becomes 200.
		float addTranslateX = -1f * calculateTranslateX(rFrom, rTo, playerPosition);
		float addTranslateY = -1f * calculateTranslateY(rFrom, rTo, playerPosition);
		// The scale is the source size over the destination size; a 100-pixel-wide deck dealing
		// into a 50-pixel slot gives 2.0.
		float addFromX_Scale = calculateFromX_Scale(rFrom, rTo);
		float addFromY_Scale = calculateFromY_Scale(rFrom, rTo);
		float rotation = 360f;

		// Below Honeycomb the rotation depends on the seat and the card index; on newer versions
		// every dealt card gets a plain 360-degree turn.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			rotation = calculateRotation(playerPosition, cardPosition);
		}

		AnimationSet mDistributeAnim = NewAnimationBuilder.buildDistributeCards(addTranslateX, addTranslateY, addFromX_Scale, addFromY_Scale,
				DISTRIBUTE_CARD_DURATION, rotation);
		mDistributeAnim.setStartOffset(startOffset);
		// bringToFront makes the card draw above its siblings while it travels.
		cvTo.bringToFront();
		cvTo.startAnimation(mDistributeAnim);
	}

	/**
	 * Here the source card itself moves, so the source-to-deck offsets are used unnegated and no
	 * scale is applied. The listener lets the caller act when the card reaches the deck.
	 */
	public static void animateReturnCardToDeck(CardView cvFrom, CardView cvTo, long startOffset, PlayerPosition playerPosition,
			AnimationListener listener){
		int[] locations = new int[2];
		cvFrom.getLocationOnScreen(locations);
		Rect rFrom = new Rect(locations[0], locations[1], locations[0] + cvFrom.getWidth(), locations[1] + cvFrom.getHeight());

		cvTo.getLocationOnScreen(locations);
		Rect rDeck = new Rect(locations[0], locations[1], locations[0] + cvTo.getWidth(), locations[1] + cvTo.getHeight());

		float addTranslateX = calculateTranslateX(rFrom, rDeck, playerPosition);
		float addTranslateY = calculateTranslateY(rFrom, rDeck, playerPosition);

		AnimationSet retAnim = NewAnimationBuilder.buildReturnToCardDeck(addTranslateX, addTranslateY, DISTRIBUTE_CARD_DURATION);
		retAnim.setAnimationListener(listener);
		retAnim.setStartOffset(startOffset);
		cvFrom.startAnimation(retAnim);
	}

	/**
	 * Showing slides from 0 to -0.45 and hiding goes back, with different durations. fillAfter
	 * keeps the card at its end position instead of snapping back when the animation finishes.
	 */
	public static void animateTurnedCard(CardView card, boolean show, long startOffset){
		AnimationSet animation;
		if (show) {
			animation = NewAnimationBuilder.buildSlideFromSide(0.0f, -0.45f, true, TURNED_CARD_SHOW_DURATION);
		}else{
			animation = NewAnimationBuilder.buildSlideFromSide(-0.45f, 0.0f, false, TURNED_CARD_HIDE_DURATION);
		}
		animation.setStartOffset(startOffset);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		card.startAnimation(animation);
	}

	/**
	 * The collapsed view is moved toward the expanded view's place; animateCollapseCard runs the
	 * opposite direction on the expanded view.
	 */
	public static void animateExpandCard(final CardView cardCollapsed, CardView cardExpanded, AnimationListener listener){
		AnimationSet anim = NewAnimationBuilder.buildTranslateAnimationSet(cardCollapsed, cardExpanded, EXPAND_CARDS_DURATION);
		anim.setAnimationListener(listener);
		cardCollapsed.startAnimation(anim);
	}

	public static void animateCollapseCard(final CardView cardCollapsed, final CardView cardExpanded, AnimationListener listener){
		AnimationSet anim = NewAnimationBuilder.buildTranslateAnimationSet(cardExpanded, cardCollapsed, COLLAPSE_CARDS_DURATION);
		anim.setAnimationListener(listener);
		cardExpanded.startAnimation(anim);
	}

	/**
	 * The decision panel fades in after a 400 ms delay; the hide counterpart starts at once and
	 * reports its end through the listener.
	 */
	public static void animateShowMaoDeOnzePlayerDecision(View maoOnzeLayout) {
		AnimationSet animMaoOnzeLinearLayout = NewAnimationBuilder.buildFade(SHOW_MAO_DE_ONZE_DURATION, SHOW_MAO_DE_ONZE_START_OFFSET, false);
		maoOnzeLayout.startAnimation(animMaoOnzeLinearLayout);
	}

	public static void animateHideMaoDeOnzePlayerDecision(View maoOnzeLayout, AnimationListener listener){
		AnimationSet animMaoOnzeLinearLayout = NewAnimationBuilder.buildFade(HIDE_MAO_DE_ONZE_DURATION, HIDE_MAO_DE_ONZE_START_OFFSET, true);
		animMaoOnzeLinearLayout.setAnimationListener(listener);
		maoOnzeLayout.startAnimation(animMaoOnzeLinearLayout);
	}

	/**
	 * Every card starts 300 ms in, but each later card gets 150 ms less duration: 750, 600, 450
	 * for three cards, so later cards finish first. BOTTOM and RIGHT seats use the right-side
	 * variant; LEFT and TOP use the left-side one.
	 */
	public static void animateShowCardsOnHidingMaoDeOnze(CardView[] cardViews, PlayerPosition playerPosition) {
		long duration = SHOW_CARDS_AFTER_MAO_DE_ONZE_DURATION;
		long startOffset = SHOW_CARDS_AFTER_MAO_DE_ONZE_START_OFFSET;
		for (CardView card : cardViews) {
			// Clearing first drops any animation still attached to the card, such as a fill-after
			// hide, before the new one starts.
			card.clearAnimation();
			switch (playerPosition) {
			case BOTTOM:
				card.startAnimation(NewAnimationBuilder.buildFadeReturnRight(duration, startOffset, false));
				break;
			case LEFT:
				card.startAnimation(NewAnimationBuilder.buildFadeReturnLeft(duration, startOffset, false));
				break;
			case TOP:
				card.startAnimation(NewAnimationBuilder.buildFadeReturnLeft(duration, startOffset, false));
				break;
			case RIGHT:
				card.startAnimation(NewAnimationBuilder.buildFadeReturnRight(duration, startOffset, false));
				break;
			}
			duration -= DELAY_BETWEEN_CARD_ANIMATIONS_ON_MAO_DE_ONZE;
		}
	}

	/**
	 * The mirror of the show method: durations grow by 150 ms per card (750, 900, 1050), so the
	 * first card disappears first.
	 */
	public static void animateHideCardsOnShowingMaoDeOnze(CardView[] cardViews, PlayerPosition playerPosition) {
		long duration = HIDE_CARDS_BEFORE_MAO_DE_ONZE_DURATION;
		long startOffset = HIDE_CARDS_BEFORE_MAO_DE_ONZE_START_OFFSET;
		for (CardView card : cardViews) {
			card.clearAnimation();
			switch (playerPosition) {
			case BOTTOM:
				card.startAnimation(NewAnimationBuilder.buildFadeRight(duration, startOffset, true));
				break;
			case LEFT:
				card.startAnimation(NewAnimationBuilder.buildFadeLeft(duration, startOffset, true));
				break;
			case TOP:
				card.startAnimation(NewAnimationBuilder.buildFadeLeft(duration, startOffset, true));
				break;
			case RIGHT:
				card.startAnimation(NewAnimationBuilder.buildFadeRight(duration, startOffset, true));
				break;

			}
			duration += DELAY_BETWEEN_CARD_ANIMATIONS_ON_MAO_DE_ONZE;
		}
	}

	/**
	 * Every card shakes for 700 ms, with start times staggered 50 ms apart (0, 50, 100 for three
	 * cards). The TOP seat shakes vertically and the others horizontally.
	 */
	public static void animateShakeCardsOnShowingMaoDeOnze(CardView[] cardViews, PlayerPosition playerPosition) {
		long duration = SHAKE_CARDS_IN_DURATION;
		long startOffset = SHAKE_CARDS_IN_START_OFFSET;
		long delayBetweenCards =  DELAY_BETWEEN_CARDS_OF_SHAKE_CARDS_IN;
		
		boolean isVertical = false;
		if(playerPosition == PlayerPosition.TOP) {
			isVertical = true;
		}
		for (int i = 0; i < cardViews.length; i++){
			cardViews[i].startAnimation(
				NewAnimationBuilder.buildShakeIn(duration , (i*delayBetweenCards)+startOffset, isVertical)
			);
		}
	}
	
	/**
	 * Unlike the shake-in, all cards start together with no stagger and run for 200 ms.
	 */
	public static void animateShakeCardsOnHidingMaoDeOnze(CardView[] cardViews, PlayerPosition playerPosition) {
		long startOffset = SHAKE_CARDS_OUT_START_OFFSET;
		long duration = SHAKE_CARDS_OUT_DURATION;

		boolean isVertical = false;
		if(playerPosition == PlayerPosition.TOP) {
			isVertical = true;
		}
		for (int i = 0; i < cardViews.length; i++){
			cardViews[i].startAnimation(
				NewAnimationBuilder.buildShakeOut(duration, startOffset, isVertical)
			);
		}
	}

	/**
	 * The animation only runs when the menu is INVISIBLE, so in any other state the listener never
	 * fires.
	 */
	public static void enableMenuButtons(View menuView, AnimationListener listener){
		Animation anim = AnimationUtils.loadAnimation(menuView.getContext(), R.anim.truco_button_appears_anim);
		anim.setAnimationListener(listener);
		if(menuView.getVisibility() == View.INVISIBLE){
			menuView.startAnimation(anim);
		}
	}

	/**
	 * The animation only runs when the menu is VISIBLE, so a GONE or INVISIBLE menu gets no
	 * animation and no listener callback.
	 */
	public static void disableMenuButtons(View menuView, Animation.AnimationListener listener) {
		Animation anim = AnimationUtils.loadAnimation(menuView.getContext(), R.anim.truco_button_disappears_anim);
		anim.setAnimationListener(listener);
		if(menuView.getVisibility() == View.VISIBLE){
			menuView.startAnimation(anim);
		}
	}

	/**
	 * Only the BOTTOM seat gets the downward indicator; every other seat gets the upward one.
	 */
	public static void animateTurnIndicator(ImageView turnIndicator, PlayerPosition playerPosition) {
		switch (playerPosition) {
		case BOTTOM:
			turnIndicator.startAnimation(NewAnimationBuilder.buildTurnIndicatorDown(TURN_INDICATOR_DURATION, TURN_INDICATOR_START_OFFSET));
			break;
		case LEFT:
		case TOP:
		case RIGHT:
			turnIndicator.startAnimation(NewAnimationBuilder.buildTurnIndicatorUp(TURN_INDICATOR_DURATION, TURN_INDICATOR_START_OFFSET));
			break;
		}
	}

	/**
	 * The float cast keeps the fraction; a zero-width destination gives Infinity or NaN.
	 */
	private static float calculateFromX_Scale(Rect rFrom, Rect rTo) {
		float scale = rFrom.width() / (float)rTo.width();
		return scale;
	}

	private static float calculateFromY_Scale(Rect rFrom, Rect rTo) {
		float scale = rFrom.height() / (float)rTo.height();
		return scale;
	}

	/**
	 * For LEFT and RIGHT seats the X offset comes from the vertical difference, with opposite
	 * signs. For example, on the LEFT seat, with rTo.top 500 and rFrom.top 200, the offset is 300,
	 * and on the RIGHT seat it is -300. TOP and BOTTOM use the plain horizontal difference.
	 */
	private static float calculateTranslateX(Rect rFrom, Rect rTo, PlayerPosition playerPosition){
		float translate = 0f;

		if(playerPosition == PlayerPosition.LEFT){
			translate = (rTo.top - rFrom.top);
		}else if(playerPosition == PlayerPosition.RIGHT){
			translate = -1 * (rTo.top - rFrom.top);
		}else{
			translate = (rTo.left - rFrom.left);
		}

		return translate;
	}

	/**
	 * The counterpart of calculateTranslateX: the side seats take the horizontal difference,
	 * negated for LEFT, and TOP and BOTTOM take the vertical one.
	 */
	private static float calculateTranslateY(Rect rFrom, Rect rTo, PlayerPosition playerPosition){
		float translate = 0f;
		if(playerPosition == PlayerPosition.LEFT){
			translate = -1 * (rTo.left - rFrom.left);
		}else if(playerPosition == PlayerPosition.RIGHT){
			translate = (rTo.left - rFrom.left);
		}else{
			translate = (rTo.top - rFrom.top);
		}

		return translate;
	}

	/**
	 * The result starts at 360. On TOP, card 0 gets 390 and card 2 gets 330. On LEFT and RIGHT the
	 * signs flip (330 and 390). Card 1, other indices and the BOTTOM seat stay at 360.
	 */
	private static float calculateRotation(PlayerPosition playerPosition, int cardPosition) {
		float r = 360f;
		if(playerPosition == PlayerPosition.TOP){
			if(cardPosition == 0){
				r += 30f;
			}else if(cardPosition == 2){
				r += -30f;
			}
		}else if(playerPosition == PlayerPosition.RIGHT || playerPosition == PlayerPosition.LEFT){
			if(cardPosition == 0){
				r += -30f;
			}else if(cardPosition == 2){
				r += 30f;
			}
		}
		return r;
	}

}
