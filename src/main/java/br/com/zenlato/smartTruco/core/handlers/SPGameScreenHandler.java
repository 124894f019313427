/*
 * Turns Android Messages posted to this Handler into updates of the single-player truco game
 * screen. Each message's `what` picks a TypeOfMessage case, and `arg1`, `arg2`, `obj` and the data
 * Bundle carry that case's payload. The cases set card views, scores, the truco and hand-of-eleven
 * panels, speech balloons, match circles and the turn indicator, and they start the matching
 * AnimationController animations. Game state is read from the atomic fields in SharedTypes, and
 * several cases reset `animationRunning` to false once their work is queued. `setActivity` must be
 * called before any message that asks about tutorial stages, and `m_context` must be a
 * SinglePlayerGameScreen.
 */
package br.com.zenlato.smartTruco.core.handlers;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationController;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.bluetooth.local.serializable.GameStartInfo;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.ui.activities.singleplayer.SinglePlayerGameScreen;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.widget.Balloon;

import java.util.List;

public class SPGameScreenHandler extends AbstractGameScreenHandler {

	/**
	 * Screen that answers the tutorial-stage queries and runs tutorial steps. It stays null until
	 * setActivity is called, so any tutorial-related message before that throws a
	 * NullPointerException.
	 */
	public SinglePlayerGameScreen activity;

	/**
	 * Becomes true when the player calls truco during the second tutorial round, and nothing in
	 * this class sets it back. It lets SET_TURN_INDICATOR pass the real value instead of -1 in
	 * that tutorial.
	 */
	private boolean isCalledTruco = false;

	/**
	 * Creates the text buffer that the truco dialog empties, and keeps the animation controller
	 * that every ANIM_* case drives.
	 */
	public SPGameScreenHandler(final AnimationController animController) {
		super();

		sbText = new StringBuilder();
		m_animController = animController;
	}

	public void setActivity(SinglePlayerGameScreen activity) {
		this.activity = activity;
	}

	/**
	 * Each of these tutorial queries forwards to the activity, so setActivity must have been
	 * called first.
	 */
	public boolean isInFirstRoundTutorial() {
		return activity.isInFirstRoundTutorial();
	}

	public boolean isInSecondRoundTutorial() {
		return activity.isInSecondRoundTutorial();
	}

	public boolean isInThirdRoundTutorial() {
		return activity.isInThirdRoundTutorial();
	}

	public boolean isInFourthRoundTutorial() {
		return activity.isInFourthRoundTutorial();
	}

	public boolean isInFifthRoundTutorial() {
		return activity.isInFifthRoundTutorial();
	}

	/**
	 * Runs on the Handler's looper thread, so every view change below happens there, one message
	 * at a time.
	 */
	@Override
	public void handleMessage(Message msg) {
		PlayerController playerTarget;
		SinglePlayerGameScreen spGameScreen = (SinglePlayerGameScreen) m_context;
		// Resolved from arg1 for every message, even in cases where arg1 holds a score, a position
		// or a decision code. Only the card cases use the result.
		playerTarget = getReferencedPlayer(msg.arg1);

		// `msg.what` must be a valid TypeOfMessage ordinal, otherwise the array index throws.
		// `values()` returns a new array on each call.
		Log.e("ROBIN",
				"type of message: "
						+ TypeOfMessage.values()[msg.what]);

		switch (TypeOfMessage.values()[msg.what]) {

		case SET_CARD:
			if (msg.obj != null) {
				Log.e("ROBIN", "card value: "
						+ ((Card) msg.obj).getValue());
				Log.e("ROBIN", "card suit: "
						+ ((Card) msg.obj).getSuit());
			}
			// arg2 is the slot in the target player's card-view array, and obj is the Card to show
			// or null to clear the slot.
			playerTarget.getCardViews()[msg.arg2].setCard((Card) msg.obj);

			// Clearing slot 3 releases the shared animation flag. compareAndSet(true, false) does
			// nothing if the flag is already false.
			if (msg.arg2 == 3 && msg.obj == null) {
				SharedTypes.animationRunning.compareAndSet(true, false);
			}
			break;

		case HIDE_CARD:
			// obj must be a non-null Boolean, because unboxing null throws.
			playerTarget.getCardViews()[msg.arg2]
					.setHidden(((Boolean) msg.obj).booleanValue());
			break;

		case CARDVIEW_VISIBLE:
			// obj carries a View visibility constant such as View.VISIBLE or View.GONE, boxed as
			// an Integer.
			playerTarget.getCardViews()[msg.arg2]
					.setVisibility(((Integer) msg.obj).intValue());
			break;

		case SET_VIRA:
			m_Vira.setCard((Card) msg.obj);
			break;

		case BRING_TO_FRONT:
			playerTarget.getCardViews()[msg.arg2].bringToFront();
			break;

		// For all four score cases, arg1 is the score value itself, and the boolean picks the left
		// (true) or right (false) side.
		case SET_LEFT_SCORE:
			setScore(true, String.valueOf(msg.arg1));
			break;

		case SET_LEFT_ROUND_SCORE:
			setRoundScore(true, msg.arg1);
			break;

		case SET_RIGHT_SCORE:
			setScore(false, String.valueOf(msg.arg1));
			break;

		case SET_RIGHT_ROUND_SCORE:
			setRoundScore(false, msg.arg1);
			break;

		case TOAST:
			// Bundle.getBoolean returns false when the "Team" key is missing, so such a message
			// goes to handleHandMsg.
			if (!msg.getData().getBoolean("Team"))
				handleHandMsg(msg);
			else
				handleRoundMsg(msg);
			break;

		case SET_PLAYER_TURN_LAYOUT:
			setPlayerTurnLayout();
			break;

		case SET_SCREEN_FOR_NUMBER_OF_PLAYERS:
			setScreenForNumberOfPlayers(msg);
			break;

		// arg1 chooses which single card view is shown as the cards are dealt. With 2 players,
		// arg1 = 2 shows only the upper-left card. With 4 players, arg1 = 2 shows only the
		// upper-right middle card. Any other player count leaves all four flags false.
		case ANIM_START_PLAYING_ROUND:

			boolean lowerRightPlayer_RightCard_Visible = false;
			boolean upperRightPlayer_MiddleCard_Visible = false;
			boolean upperLeftPlayer_Leftcard_Visible = false;
			boolean lowerLeftPlayer_Rightcard_Visible = false;

			switch (SharedTypes.numberOfPlayers.get()) {
			case 2:

				if (msg.arg1 == 1)
					lowerRightPlayer_RightCard_Visible = true;
				else
					lowerRightPlayer_RightCard_Visible = false;

				if (msg.arg1 == 2)
					upperLeftPlayer_Leftcard_Visible = true;
				else
					upperLeftPlayer_Leftcard_Visible = false;

				break;

			case 4:

				if (msg.arg1 == 1)
					lowerRightPlayer_RightCard_Visible = true;
				else
					lowerRightPlayer_RightCard_Visible = false;

				if (msg.arg1 == 2)
					upperRightPlayer_MiddleCard_Visible = true;
				else
					upperRightPlayer_MiddleCard_Visible = false;

				if (msg.arg1 == 3)
					upperLeftPlayer_Leftcard_Visible = true;
				else
					upperLeftPlayer_Leftcard_Visible = false;

				if (msg.arg1 == 4)
					lowerLeftPlayer_Rightcard_Visible = true;
				else
					lowerLeftPlayer_Rightcard_Visible = false;

				break;
			}

			// The flags are passed in the order lower-left, lower-right, upper-right, upper-left,
			// which differs from the order they are declared in.
			m_animController.animateDistributeEachCard(
					lowerLeftPlayer_Rightcard_Visible,
					lowerRightPlayer_RightCard_Visible,
					upperRightPlayer_MiddleCard_Visible,
					upperLeftPlayer_Leftcard_Visible);

			break;

		case ANIM_END_PLAYING_ROUND:

			// Only the first tutorial stage that reports itself active is finished. This chain
			// checks stages one, two, four and five.
			if (activity.isInFirstRoundTutorial())
				activity.finishFirstRoundTutorial();
			else if (activity.isInSecondRoundTutorial())
				activity.finishSecondRoundTutorial();
			else if (activity.isInFourthRoundTutorial())
				activity.finishFourthRoundTutorial();
			else if (activity.isInFifthRoundTutorial())
				activity.finishFifthRoundTutorial();

			spGameScreen.setTrucoFleeLayoutInvisible();
			m_animController.animateEndPlayingRound();
			break;

		case ANIM_SET_PLAYER_TURN:

			// Starts the first active tutorial stage among one, two, four, five and six before the
			// turn layout animates.
			if (activity.isInFirstRoundTutorial())
				activity.initFirstRoundTutorial();
			else if (activity.isInSecondRoundTutorial())
				activity.initSecondRoundTutorial();
			else if (activity.isInFourthRoundTutorial())
				activity.initFourthRoundTutorial();
			else if (activity.isInFifthRoundTutorial())
				activity.initFifthRoundTutorial();
			else if (activity.isInSixthRoundTutorial())
				activity.initSixthRoundTutorial();

			spGameScreen.setTrucoFleeLayoutGone();
			m_animController.animateSetPlayerTurnLayout();
			break;

		case ANIM_SET_PLAYER_TURN_RETURN:

			// The options menu is refreshed before the turn layout animates back.
			prepareOptionsMenu();
			m_animController.animateSetPlayerTurnLayout_Return();
			break;

		case ANIM_END_GAME_ROUND:

			spGameScreen.setTrucoFleeLayoutGone();
			m_animController.animateEndGameRound();
			break;

		case ANIM_SHOW_TRUCO_DIALOG:

			if (isInThirdRoundTutorial())
				activity.initThirdRoundTutorial();

			prepareOptionsMenu();

			// The balloon shows the bet currently on the table, read from the shared round value:
			// 1 gives "truco", 3 gives six, 6 gives nine and 9 gives twelve. Any other value shows
			// no balloon.
			final int currentPlayingRoundValue = SharedTypes.playingRoundValue
					.get();

			// With 2 players, the single opponent sits at the top and there is no partner, so the
			// partner text is cleared. With 4 players, both opponents (left and right) get a
			// balloon, and the partner text says "not yet decided".
			if (SharedTypes.numberOfPlayers.get() == 2) {

				m_partnerTrucoMessageTextView.setText(null);

				if (currentPlayingRoundValue == 1)
					mTrucoBalloon_1.show(m_UpPlayer_Image_Profile,
							Balloon.BOTTOM_RIGHT);
				else if (currentPlayingRoundValue == 3)
					mSixBalloon_1.show(m_UpPlayer_Image_Profile,
							Balloon.BOTTOM_RIGHT);
				else if (currentPlayingRoundValue == 6)
					mNineBalloon_1.show(m_UpPlayer_Image_Profile,
							Balloon.BOTTOM_RIGHT);
				else if (currentPlayingRoundValue == 9)
					mTwelveBalloon_1.show(m_UpPlayer_Image_Profile,
							Balloon.BOTTOM_RIGHT);

			} else { // 4 players

				if (currentPlayingRoundValue == 1) {

					mTrucoBalloon_1.show(m_LeftPlayer_Image_Profile,
							Balloon.TOP_RIGHT);
					mTrucoBalloon_2.show(m_RightPlayer_Image_Profile,
							Balloon.TOP_LEFT);

				} else if (currentPlayingRoundValue == 3) {

					mSixBalloon_1.show(m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT);
					mSixBalloon_2.show(m_RightPlayer_Image_Profile,
							Balloon.TOP_LEFT);

				} else if (currentPlayingRoundValue == 6) {

					mNineBalloon_1.show(m_LeftPlayer_Image_Profile,
							Balloon.TOP_RIGHT);
					mNineBalloon_2.show(m_RightPlayer_Image_Profile,
							Balloon.TOP_LEFT);

				} else if (currentPlayingRoundValue == 9) {

					mTwelveBalloon_1.show(m_LeftPlayer_Image_Profile,
							Balloon.TOP_RIGHT);
					mTwelveBalloon_2.show(m_RightPlayer_Image_Profile,
							Balloon.TOP_LEFT);
				}

				m_partnerTrucoMessageTextView
						.setText(R.string.truco_decision_not_yet_decided);
			}

			m_trucoAcceptButton.setEnabled(true);
			m_trucoFleeButton.setEnabled(true);

			// Raising stays possible only while fewer than three raises have been made. After the
			// third raise the button is disabled and removed from the layout.
			if (SharedTypes.numberOfTimesTrucoWasRaised.get() < 3) {
				m_trucoRaiseButton.setEnabled(true);
				m_trucoRaiseButton.setVisibility(View.VISIBLE);
			} else {
				m_trucoRaiseButton.setEnabled(false);
				m_trucoRaiseButton.setVisibility(View.GONE);
			}

			// Works out the bet that follows the current value: 1→3, 3→6, 6→9, 9→12, and 12 stays
			// 12. The title shows that bet and the raise button shows the step after it. At 12 the
			// raise button is hidden even if the check above had made it visible.
			int trucoText = currentPlayingRoundValue;

			if (trucoText == 1)
				trucoText = 3;
			else if (trucoText < 12)
				trucoText += 3;

			switch (trucoText) {

			case 3:
				m_trucoRaiseButton.setText(R.string.six_long);
				m_trucoTextView.setText(R.string.truco_long);
				break;

			case 6:
				m_trucoRaiseButton.setText(R.string.nine_long);
				m_trucoTextView.setText(R.string.six_long);
				break;

			case 9:
				m_trucoRaiseButton.setText(R.string.twelve_long);
				m_trucoTextView.setText(R.string.nine_long);
				break;

			case 12:
				m_trucoRaiseButton.setVisibility(View.GONE);
				m_trucoTextView.setText(R.string.twelve_long);
				break;
			}

			// The yellow label shows the first team's round score and the red label shows the
			// second team's.
			m_truco_Yellow_TextView.setText(String.valueOf(mAIGameController
					.getScore().getFirstPlayingRoundsScore()));
			m_truco_Red_TextView.setText(String.valueOf(mAIGameController
					.getScore().getSecondPlayingRoundsScore()));

			sbText.setLength(0);
			// The player's cards are moved down while the dialog is open. ANIM_HIDE_TRUCO_DIALOG
			// moves them back up only when the actual player position is 1.
			m_animController.animateShowTrucoLayout();
			m_animController.animateCardsPlayerDown();

			break;

		case ANIM_HIDE_TRUCO_DIALOG:

			// All fourteen balloons are dismissed whichever ones were shown, so any mix left by
			// the show cases is cleared.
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
			if (getActualPlayerPos() == 1)
				m_animController.animateCardsPlayerUp();
			break;

		case SET_TRUCO_PARTNER_MESSAGE:

			prepareOptionsMenu();
			Log.e("ROBIN", "getActualPlayerPos " + getActualPlayerPos());

			// arg1 is the partner's hand-strength code. The three strong codes show a "yes"
			// balloon and the medium and weak codes show a "no" balloon, each over the top
			// player's profile, with matching text. TRUCO_NO_HAND only clears the text, and an
			// unknown code changes nothing.
			switch (msg.arg1) {
			case PlayerController.TRUCO_NO_HAND:
				m_partnerTrucoMessageTextView.setText(null);
				break;
			case PlayerController.TRUCO_HAND_VERY_STRONG:
				mYesBalloon_1.show(m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT);
				m_partnerTrucoMessageTextView.setText(m_context.getResources()
						.getString(R.string.truco_hand_very_strong));
				break;
			case PlayerController.TRUCO_HAND_VERY_STRONG_DO_NOT_RAISE:
				mYesBalloon_1.show(m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT);
				m_partnerTrucoMessageTextView
						.setText(m_context.getResources().getString(
								R.string.truco_hand_very_strong_do_not_raise));
				break;
			case PlayerController.TRUCO_HAND_STRONG:
				mYesBalloon_1.show(m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT);
				m_partnerTrucoMessageTextView.setText(m_context.getResources()
						.getString(R.string.truco_hand_strong));
				break;
			case PlayerController.TRUCO_HAND_MEDIUM:
				mNoBalloon_1.show(m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT);
				m_partnerTrucoMessageTextView.setText(m_context.getResources()
						.getString(R.string.truco_hand_medium));
				break;
			case PlayerController.TRUCO_HAND_WEAK:
				mNoBalloon_1.show(m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT);
				m_partnerTrucoMessageTextView.setText(m_context.getResources()
						.getString(R.string.truco_hand_weak));
				break;
			}
			break;

		case ANIM_SHOW_TRUCO_FROM_PLAYER_DIALOG:

			boolean inSecondTutorial = activity.isInSecondRoundTutorial();
			// In the second tutorial, calling truco hides both tutorial overlays and sets
			// isCalledTruco, which changes later turn-indicator messages.
			if (inSecondTutorial) {
				activity.getTutorialOverlay().setVisibility(View.INVISIBLE);
				activity.getTutorialTrucoOverlay().setVisibility(
						View.INVISIBLE);
				isCalledTruco = true;
			}

			prepareOptionsMenu();

			final int playingRoundValue = SharedTypes.playingRoundValue.get();
			// Keeps only the visible cards among the lower-right player's three card views.
			// Balloons are anchored to the last of them, so they follow the hand as cards are
			// played.
			final List<CardView> playerHand = m_animController
					.getVisibleCards(m_animController
							.getLowerRightPlayer_Left_CardView(),
							m_animController
									.getLowerRightPlayer_Middle_CardView(),
							m_animController
									.getLowerRightPlayer_Right_CardView());

			if (SharedTypes.numberOfPlayers.get() == 2) {

				Log.e("ROBIN", "playingRoundValue " + playingRoundValue);
				Log.e("ROBIN", "getActualPlayerPos " + getActualPlayerPos());
				switch (playingRoundValue) {
				// With 2 players and an empty hand, the balloon falls back to the three-card
				// middle view, so it is always shown.
				case 1:
					if (!playerHand.isEmpty())
						mTrucoBalloon_1.show(
								playerHand.get(playerHand.size() - 1),
								Balloon.TOP_RIGHT);
					else
						mTrucoBalloon_1.show(m_animController
								.getLowerRightPlayer_Middle_CardView_3_cards(),
								Balloon.TOP_RIGHT);

					break;

				case 3:
					// For values 3, 6 and 9, positions 1 and 3 get the balloon for the current
					// value, and other positions get the one for the step below. For example,
					// value 6 at position 2 shows the six balloon and not the nine balloon.
					if (getActualPlayerPos() == 1
							|| getActualPlayerPos() == 3) {
						if (!playerHand.isEmpty())
							mSixBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
						else
							mSixBalloon_1
									.show(m_animController
											.getLowerRightPlayer_Middle_CardView_3_cards(),
											Balloon.TOP_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mTrucoBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
						else
							mTrucoBalloon_1
									.show(m_animController
											.getLowerRightPlayer_Middle_CardView_3_cards(),
											Balloon.TOP_RIGHT);
					}
					break;

				case 6:
					if (getActualPlayerPos() == 1
							|| getActualPlayerPos() == 3) {
						if (!playerHand.isEmpty())
							mNineBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
						else
							mNineBalloon_1
									.show(m_animController
											.getLowerRightPlayer_Middle_CardView_3_cards(),
											Balloon.TOP_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mSixBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
						else
							mSixBalloon_1
									.show(m_animController
											.getLowerRightPlayer_Middle_CardView_3_cards(),
											Balloon.TOP_RIGHT);
					}
					break;

				case 9:
					if (getActualPlayerPos() == 1
							|| getActualPlayerPos() == 3) {
						if (!playerHand.isEmpty())
							mTwelveBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
						else
							mTwelveBalloon_1
									.show(m_animController
											.getLowerRightPlayer_Middle_CardView_3_cards(),
											Balloon.TOP_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mNineBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
						else
							mNineBalloon_1
									.show(m_animController
											.getLowerRightPlayer_Middle_CardView_3_cards(),
											Balloon.TOP_RIGHT);
					}
					break;

				}

				// In the 2-player game the single opponent's profile gets the waiting balloon.
				mTimeBalloon_1
						.show(m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT);
				m_trucoFromPlayerAdversaryTextView
						.setText(R.string.truco_decision_not_yet_decided);

			} else {
				// 4 players

				switch (playingRoundValue) {

				case 1:
					// With 4 players, position 3 anchors the balloon to the top player's profile.
					// Other positions use the last visible card, and an empty hand shows no
					// balloon at all. Value 12 has a case here but not in the 2-player branch.
					if (getActualPlayerPos() == 3) {
						mTrucoBalloon_1.show(m_UpPlayer_Image_Profile,
								Balloon.BOTTOM_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mTrucoBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
					}
					break;

				case 3:
					if (getActualPlayerPos() == 3) {
						mSixBalloon_1.show(m_UpPlayer_Image_Profile,
								Balloon.BOTTOM_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mSixBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
					}
					break;

				case 6:
					if (getActualPlayerPos() == 3) {
						mNineBalloon_1.show(m_UpPlayer_Image_Profile,
								Balloon.BOTTOM_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mNineBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
					}
					break;

				case 9:
					if (getActualPlayerPos() == 3) {
						mTwelveBalloon_1.show(m_UpPlayer_Image_Profile,
								Balloon.BOTTOM_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mTwelveBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
					}
					break;

				case 12:
					if (getActualPlayerPos() == 3) {
						mTwelveBalloon_1.show(m_UpPlayer_Image_Profile,
								Balloon.BOTTOM_RIGHT);
					} else {
						if (!playerHand.isEmpty())
							mTwelveBalloon_1.show(
									playerHand.get(playerHand.size() - 1),
									Balloon.TOP_RIGHT);
					}
					break;

				}

				// Both opponents get a waiting balloon, and the plural "not yet decided" text is
				// used.
				mTimeBalloon_1
						.show(m_RightPlayer_Image_Profile, Balloon.TOP_LEFT);
				mTimeBalloon_2.show(m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT);
				m_trucoFromPlayerAdversaryTextView
						.setText(R.string.truco_decision_not_yet_decided_plural);
			}

			// Same mapping as in the truco dialog: for example, value 6 gives 9, so the title
			// reads nine and the value label shows "9". At 12 the title label is made invisible
			// and the value label shows "12".
			int trucoFromPlayerText = playingRoundValue;

			if (trucoFromPlayerText == 1)
				trucoFromPlayerText = 3;
			else if (trucoFromPlayerText < 12)
				trucoFromPlayerText += 3;

			switch (trucoFromPlayerText) {

			case 3:
				m_trucoFromPlayerTextView.setText(R.string.truco_long);
				break;

			case 6:
				m_trucoFromPlayerTextView.setText(R.string.six_long);
				break;

			case 9:
				m_trucoFromPlayerTextView.setText(R.string.nine_long);
				break;

			case 12:
				m_trucoFromPlayerTextView.setVisibility(View.INVISIBLE);
				break;
			}

			m_trucoFromPlayerValueTextView.setText(String
					.valueOf(trucoFromPlayerText));
			m_trucoFromPlayerAdversaryTextView.setText("");
			// The dialog is fully set up at this point, so the shared animation flag is released.
			SharedTypes.animationRunning.compareAndSet(true, false);
			break;

		case ANIM_HIDE_TRUCO_FROM_PLAYER_DIALOG:
			// Clears every balloon and releases the animation flag. Unlike ANIM_HIDE_TRUCO_DIALOG,
			// no hide animation runs and the cards are not moved.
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

			SharedTypes.animationRunning.compareAndSet(true, false);
			break;

		case SET_TRUCO_ADVERSARY_MESSAGE:

			// arg1 is the opponents' answer: one balloon in a 2-player game, two in a 4-player
			// game. Any other code changes nothing.
			switch (msg.arg1) {

			case PlayerController.TRUCO_ACCEPT:

				if (SharedTypes.numberOfPlayers.get() == 2)
					mYesBalloon_1.show(m_UpPlayer_Image_Profile,
							Balloon.BOTTOM_RIGHT);
				else {
					mYesBalloon_1.show(m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT);
					mYesBalloon_2.show(m_RightPlayer_Image_Profile,
							Balloon.TOP_LEFT);
				}

				break;

			case PlayerController.TRUCO_FLEE:

				// On a flee, the truco/flee layout is hidden and both truco screen buttons are
				// turned off through the activity.
				spGameScreen.setTrucoFleeLayoutInvisible();

				if (SharedTypes.numberOfPlayers.get() == 2)
					mNoBalloon_1.show(m_UpPlayer_Image_Profile, Balloon.BOTTOM_RIGHT);
				else {
					mNoBalloon_1.show(m_LeftPlayer_Image_Profile, Balloon.TOP_RIGHT);
					mNoBalloon_2.show(m_RightPlayer_Image_Profile, Balloon.TOP_LEFT);
				}

				final SinglePlayerGameScreen mSinglePlayerScreenActivity = (SinglePlayerGameScreen) m_context;
				mSinglePlayerScreenActivity
						.setTrucoScreenButtonState(false, false);
				break;
			}
			break;

		case MAO_DE_ONZE_SHOW:

			m_trucoFromPlayerAdversaryTextView
					.setText(R.string.mao_onze_bt_decision_not_yet_decided);

			// The partner's cards are shown only when there is a partner, meaning 4 players.
			if (SharedTypes.numberOfPlayers.get() == 2)
				m_maoOnze_PartnerCards_LinearLayout.setVisibility(View.GONE);
			else
				m_maoOnze_PartnerCards_LinearLayout.setVisibility(View.VISIBLE);

			m_trucoFromPlayerTextView.setText(R.string.hand_of_eleven);
			m_trucoFromPlayerValueTextView.setText(null);

			boolean v_isYellowTeam = false;

			// The team of player 0 decides which score is checked: team 1 reads the first (yellow)
			// score, and any other team reads the second. For example, if player 0 is on team 2
			// and the second score is 11, the player makes the hand-of-eleven decision. Otherwise
			// waiting balloons appear and the AI decision animation runs.
			if (mAIGameController.getPlayers()[0].getTeam() == 1)
				v_isYellowTeam = true;
			else
				v_isYellowTeam = false;

			if ((v_isYellowTeam && mAIGameController.getScore()
					.getFirstPlayingRoundsScore() == 11)
					|| (!v_isYellowTeam && mAIGameController.getScore()
							.getSecondPlayingRoundsScore() == 11)) {
				m_animController.animateShowMaoOnzePlayerDecision();
			} else {
				if (SharedTypes.numberOfPlayers.get() == 2)
					mTimeBalloon_1.show(m_UpPlayer_Image_Profile,
							Balloon.BOTTOM_RIGHT);
				else {
					mTimeBalloon_1.show(m_LeftPlayer_Image_Profile,
							Balloon.TOP_RIGHT);
					mTimeBalloon_2.show(m_RightPlayer_Image_Profile,
							Balloon.TOP_LEFT);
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

			// obj must be a PlayerController array. Entry 0 fills the lower-right panel, and in a
			// 4-player game entry 2 fills the partner panel. Each player needs at least three card
			// views.
			PlayerController[] m_players = (PlayerController[]) msg.obj;

			m_lowerRightPlayer_MaoOnze_Left_CardView.setCard(m_players[0]
					.getCardViews()[0].getModelCard());
			m_lowerRightPlayer_MaoOnze_Middle_CardView.setCard(m_players[0]
					.getCardViews()[1].getModelCard());
			m_lowerRightPlayer_MaoOnze_Right_CardView.setCard(m_players[0]
					.getCardViews()[2].getModelCard());

			if (SharedTypes.numberOfPlayers.get() == 4) {
				m_upperLeftPlayer_MaoOnze_Left_CardView.setCard(m_players[2]
						.getCardViews()[0].getModelCard());
				m_upperLeftPlayer_MaoOnze_Middle_CardView
						.setCard(m_players[2].getCardViews()[1].getModelCard());
				m_upperLeftPlayer_MaoOnze_Right_CardView
						.setCard(m_players[2].getCardViews()[2].getModelCard());
			}
			break;

		case MAO_DE_ONZE_MESSAGE:

			// Shows the AI's hand-of-eleven choice. Codes other than accept and flee leave the
			// text unchanged.
			switch (msg.arg1) {

			case AIGameController.MAO_ONZE_ACCEPT:
				m_trucoFromPlayerAdversaryTextView
						.setText(R.string.hand_of_eleven_decision_accept);
				break;

			case AIGameController.MAO_ONZE_FLEE:
				m_trucoFromPlayerAdversaryTextView
						.setText(R.string.hand_of_eleven_decision_flee);
				break;
			}
			break;

		case SET_MATCH_SCORE:
			ImageView circleToUpdate = null;

			// arg2 must be 1 to 5 to pick a match circle. Any other value leaves circleToUpdate
			// null, and the getBackground calls below would then throw.
			switch (msg.arg2) {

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

			// arg1 == 1 paints the circle yellow and any other value paints it red. The circle's
			// background must be a GradientDrawable, or the cast throws.
			if (msg.arg1 == 1) {

				final GradientDrawable gradientDrawable = (GradientDrawable) circleToUpdate
						.getBackground();
				gradientDrawable.setColor(getContext().getResources().getColor(
						R.color.score_yellow));

				// The recoloured drawable is set again and the view invalidated, so the new colour
				// is drawn.
				setDrawableOnImageView(circleToUpdate, gradientDrawable);

				circleToUpdate.invalidate();

			} else {

				final GradientDrawable gradientDrawable = (GradientDrawable) circleToUpdate
						.getBackground();
				gradientDrawable.setColor(getContext().getResources().getColor(
						R.color.score_red));

				setDrawableOnImageView(circleToUpdate, gradientDrawable);

				circleToUpdate.invalidate();
			}

			break;

		case SET_YOU_WIN:
			setGameEnd(true);
			break;

		case SET_YOU_LOSE:
			setGameEnd(false);
			break;

		case SET_TURN_INDICATOR:

			final int value = msg.arg1;
			// A value of 1 is replaced by -1 during tutorials one, four and five. In tutorial two
			// it is replaced until the player has called truco. Every other value, and every
			// non-tutorial case, passes arg1 through unchanged.
			if (value == 1) {

				if (isInFirstRoundTutorial() || isInFourthRoundTutorial()
						|| isInFifthRoundTutorial())
					setTurnIndicator(-1);
				else if (isInSecondRoundTutorial())
					if (isCalledTruco) {
						setTurnIndicator(value);
					} else {
						setTurnIndicator(-1);
					}

				else
					setTurnIndicator(value);
			} else {
				setTurnIndicator(value);
			}

			break;

		case PREPARE_OPTIONS_MENU:
			prepareOptionsMenu();
			break;
		}
	}

	@Override
	public void setTurnIndicator(int pos) {
		super.setTurnIndicator(pos);
	}

	@Override
	public void setGameStartInfo(GameStartInfo gameStartInfo) {
		// Stores the start info in the inherited field for the base class to use.
		mGameStartInfo = gameStartInfo;
	}

	// setBackground is only available from API 16 on
	private void setDrawableOnImageView(final ImageView circleToUpdate,
			final GradientDrawable gradientDrawable) {
		if (Build.VERSION.SDK_INT >= 16)
			circleToUpdate.setBackground(gradientDrawable);
		else
			circleToUpdate.setBackgroundDrawable(gradientDrawable);
	}

	/**
	 * Casts the context to the single-player screen and has it rebuild its options menu. It runs
	 * before the truco dialogs and partner messages, so the menu matches the current state.
	 */
	private void prepareOptionsMenu() {
		final SinglePlayerGameScreen mSinglePlayerGameScreen = (SinglePlayerGameScreen) m_context;
		mSinglePlayerGameScreen.prepareOptionsMenu();
	}
}
