/*
 * Holds the game screen's views and the four seat PlayerControllers, each injected through its own
 * setter, and turns game events into view changes: result toasts, score text, round marks, turn
 * indicators, card visibility and the end-of-game screen. It extends Handler but declares no
 * handleMessage of its own, and it picks out SPGameScreenHandler and BTGameScreenHandler with
 * instanceof checks. Player count and mao-de-ferro state come from the shared SharedTypes values.
 * Each setter a method reads must run first; m_animController has no setter here yet must be
 * assigned before the turn and card methods use it.
 */
package br.com.zenlato.smartTruco.core.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.AnimationController;
import br.com.zenlato.smartTruco.core.ai.AIGameController;
import br.com.zenlato.smartTruco.core.bluetooth.local.serializable.GameStartInfo;
import br.com.zenlato.smartTruco.core.singleplayer.PlayerController;
import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.model.Score;
import br.com.zenlato.smartTruco.ui.activities.WinLoseActivity;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothGameScreen;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.ui.view.CustomToast;
import br.com.zenlato.smartTruco.ui.view.JunegullTextView;
import br.com.zenlato.smartTruco.ui.view.SunriseTextView;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.widget.Balloon;
import br.com.zenlato.widget.CircleImageView;

import java.io.ByteArrayOutputStream;

public class AbstractGameScreenHandler extends Handler{

	/**
	 * Seat ids that getReferencedPlayer maps onto the four PlayerController fields. They count
	 * from 0, unlike the positions given to setTurnIndicatorVisible, which count from 1.
	 */
	public static final int ID_PLAYER = 0;
	public static final int ID_RIGHT_PLAYER = 1;
	public static final int ID_UP_PLAYER = 2;
	public static final int ID_LEFT_PLAYER = 3;

	public static final String TAG = "AbstractHandler";
	/**
	 * Passed as a turn position, this value makes setTurnIndicatorVisible hide every turn
	 * indicator and disable the truco button.
	 */
	public static final int REMOVE_PLAYER_TURN_INDICATOR = -1;
	/**
	 * The only turn position for which setTurnIndicatorVisible enables the truco button. Position
	 * 1 also lights the lower-right indicator.
	 */
	public static final int MY_TURN = 1;
	/**
	 * Intent extra key read by WinLoseActivity. setGameEnd sets it to true on both of its
	 * branches.
	 */
	public static final String ENABLE_REMATCH = "ENABLE_REMATCH";

	/**
	 * Seat controllers for ID_LEFT_PLAYER, ID_PLAYER, ID_RIGHT_PLAYER and ID_UP_PLAYER. m_Player
	 * also supplies the seat and team numbers that the toast handlers compare against.
	 */
	protected PlayerController m_LeftPlayer;
	protected PlayerController m_Player;
	protected PlayerController m_RightPlayer;
	protected PlayerController m_UpPlayer;

	/**
	 * One indicator per table corner. setTurnIndicatorVisible maps turn position 1 to lower right,
	 * 2 to upper right, 3 to upper left and 4 to lower left.
	 */
	protected ImageView m_lowerLeftPlayer_TurnIndicator_ImageView;
	protected ImageView m_lowerRightPlayer_TurnIndicator_ImageView;
	protected ImageView m_upperLeftPlayer_TurnIndicator_ImageView;
	protected ImageView m_upperRightPlayer_TurnIndicator_ImageView;

	protected CardView m_upperLeftPlayer_MaoOnze_Left_CardView;
	protected CardView m_upperLeftPlayer_MaoOnze_Middle_CardView;
	protected CardView m_upperLeftPlayer_MaoOnze_Right_CardView;

	protected CardView m_lowerRightPlayer_MaoOnze_Left_CardView;
	protected CardView m_lowerRightPlayer_MaoOnze_Middle_CardView;
	protected CardView m_lowerRightPlayer_MaoOnze_Right_CardView;

	protected LinearLayout m_maoOnze_PartnerCards_LinearLayout;

	protected CardView m_Vira;
	protected Button m_trucoAcceptButton;
	protected Button m_trucoFleeButton, m_trucoRaiseButton;
	protected TextView m_trucoTextView, m_truco_Red_TextView, m_truco_Yellow_TextView,
			m_trucoFromPlayerTextView, m_trucoFromPlayerValueTextView, m_trucoFromPlayerAdversaryTextView,
			m_partnerTrucoMessageTextView;

	protected TextView m_leftScoreTextView, m_leftRoundScoreTextView, m_rightScoreTextView, m_rightRoundScoreTextView;

	protected ImageView m_winMatch1, m_winMatch2, m_winMatch3, m_winMatch4, m_winMatch5;
	protected ImageView m_leftTeamRound1, m_leftTeamRound2, m_leftTeamRound3;
	protected ImageView m_rightTeamRound1, m_rightTeamRound2, m_rightTeamRound3;

	protected AnimationController m_animController;

	/**
	 * Created lazily by setScore, one per side, and then reused, so each keeps the TextView it was
	 * bound to at creation.
	 */
	protected UpdateTextView m_leftScoreAnimationListener, m_rightScoreAnimationListener;

	protected ProgressDialog m_progressDialog;

	protected TableRow m_waiting_Players_Four_TableRow;
	protected TableRow m_waiting_Players_Two_TableRow;

	protected JunegullTextView m_waiting_Players_Two_Name_TextView;
	protected JunegullTextView m_waiting_Players_Three_Name_TextView;
	protected JunegullTextView m_waiting_Players_Four_Name_TextView;
	protected JunegullTextView m_waiting_Players_Three_TextView;

	protected SunriseTextView m_waiting_Players_TextView;

	protected LinearLayout m_waiting_Players_Text_LinearLayout;

	protected Button m_waiting_Players_Ok_Button;

	protected Context m_context;

	/**
	 * Left null until setGameMode is called. Only BLUETOOTH changes what setGameEnd does, so null
	 * acts like any other mode there.
	 */
	private GameMode mGameMode;

	protected StringBuilder sbText;

	/**
	 * The last position given to setTurnIndicatorVisible, including -1. It is 0 before the first
	 * call.
	 */
	private int m_PlayerPos;
	protected ImageButton m_Truco_Screen_Button;
	protected Drawable m_Player_Photo;
	protected GameStartInfo mGameStartInfo;

	protected CircleImageView m_RightPlayer_Image_Profile;
	protected CircleImageView m_UpPlayer_Image_Profile;
	protected CircleImageView m_LeftPlayer_Image_Profile;

	/**
	 * Two balloons for each message kind. update and dismissBalloons touch all fourteen without
	 * null checks, so every one must be set first.
	 */
	protected Balloon mTrucoBalloon_1;
	protected Balloon mTrucoBalloon_2;
	protected Balloon mYesBalloon_1;
	protected Balloon mYesBalloon_2;
	protected Balloon mNoBalloon_1;
	protected Balloon mNoBalloon_2;
	protected Balloon mTimeBalloon_1;
	protected Balloon mTimeBalloon_2;
	protected Balloon mSixBalloon_1;
	protected Balloon mSixBalloon_2;
	protected Balloon mNineBalloon_1;
	protected Balloon mNineBalloon_2;
	protected Balloon mTwelveBalloon_1;
	protected Balloon mTwelveBalloon_2;

	/**
	 * Kinds of UI update for the game screen. This class declares them but reads none of them
	 * itself.
	 */
	public enum TypeOfMessage {
		SET_CARD,
		HIDE_CARD,
		CARDVIEW_VISIBLE,
		SET_VIRA,
		BRING_TO_FRONT,
		SET_LEFT_SCORE,
		SET_LEFT_ROUND_SCORE,
		SET_RIGHT_SCORE,
		SET_RIGHT_ROUND_SCORE,
		TOAST,
		SET_PLAYER_TURN_LAYOUT,
		SET_SCREEN_FOR_NUMBER_OF_PLAYERS,
		ANIM_START_PLAYING_ROUND,
		ANIM_END_PLAYING_ROUND,
		ANIM_SET_PLAYER_TURN,
		ANIM_SET_PLAYER_TURN_RETURN,
		ANIM_END_GAME_ROUND,
		ANIM_SHOW_TRUCO_DIALOG,
		ANIM_HIDE_TRUCO_DIALOG,
		SET_TRUCO_PARTNER_MESSAGE,
		ANIM_SHOW_TRUCO_FROM_PLAYER_DIALOG,
		ANIM_HIDE_TRUCO_FROM_PLAYER_DIALOG,
		SET_TRUCO_ADVERSARY_MESSAGE,
		MAO_DE_ONZE_SHOW,
		MAO_DE_ONZE_HIDE,
		MAO_DE_ONZE_SET_CARDS,
		MAO_DE_ONZE_SET_VIRA_CARD,
		MAO_DE_ONZE_MESSAGE,
		SET_MATCH_SCORE,
		SET_YOU_WIN,
		SET_YOU_LOSE,
		SET_TURN_INDICATOR,
		SHOW_CONNECTION_SCREEN,
		SET_PLAYER_JOIN_NAME,
		GAME_END_ERROR,
		PREPARE_OPTIONS_MENU,
		DISMISS_PROGRESS_DIALOG,
		GAME_DISCONNECT,
		CHAT_MESSAGE,
		REMATCH_GAME;
	}

	/**
	 * How the match is played. setGameEnd tests only for BLUETOOTH.
	 */
	public enum GameMode {
		ONLINE,
		BLUETOOTH,
		SINGLE;
	}

	public void setGameMode(GameMode mode) {
		mGameMode = mode;
	}

	/**
	 * Shows a toast for the end of a hand. msg.arg1 is a seat number, and it counts as a win when
	 * it equals the local seat or the partner's seat (seat + 2) % 4. With getMe() = 1 the partner
	 * is 3, so arg1 of 1 or 3 shows the win image and 0 or 2 shows the lose image. msg.obj must be
	 * non-null because its toString() becomes the text, and the context must be an Activity.
	 */
	public void handleHandMsg(Message msg) {
		CustomToast toast = new CustomToast((Activity) getContext());
		if (msg.arg1 == m_Player.getMe() || msg.arg1 == (m_Player.getMe() + 2) % 4) {
			toast.setImage(R.drawable.hand_win);
		} else {
			toast.setImage(R.drawable.hand_lose);
		}
		toast.setCustomText(msg.obj.toString());
		toast.show();
	}

	/**
	 * Same as handleHandMsg, but compares msg.arg1 with the player's team number instead of its
	 * seat. With getTeam() = 0, arg1 of 0 or 2 shows the win image.
	 */
	public void handleRoundMsg(Message msg) {
		CustomToast toast = new CustomToast((Activity) getContext());
		if (msg.arg1 == m_Player.getTeam() || msg.arg1 == (m_Player.getTeam() + 2) % 4) {
			toast.setImage(R.drawable.hand_win);
		} else {
			toast.setImage(R.drawable.hand_lose);
		}
		toast.setCustomText(msg.obj.toString());
		toast.show();
	}

	protected AIGameController mAIGameController;

	/**
	 * Stored for subclass use. Nothing in this class reads it.
	 */
	public void setAIGameController(AIGameController aiGameController){
		mAIGameController = aiGameController;
	}
	
	/**
	 * An animation listener that writes a pending text into a TextView once the animation ends. It
	 * lets a score label change only after its animation finishes. Both setTextView and setNewText
	 * must be called before the animation ends, or onAnimationEnd hits a null target or writes
	 * null text.
	 */
	class UpdateTextView implements Animation.AnimationListener {
		private TextView m_tvTarget;
		private CharSequence m_newText;

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs on the UI thread when the animation it is attached to finishes.
			m_tvTarget.setText(m_newText);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		public void setNewText(CharSequence newText) {
			m_newText = newText;
		}

		public void setTextView(TextView tvTarget) {
			m_tvTarget = tvTarget;
		}
	}

	/**
	 * Must be the game Activity. handleHandMsg, handleRoundMsg and setGameEnd cast it to Activity,
	 * and the Bluetooth path casts it to BluetoothGameScreen.
	 */
	public void setContext(Context contextToSet) {
		m_context = contextToSet;
	}

	public Context getContext() {
		return m_context;
	}

	/**
	 * Builds the WinLoseActivity intent, plays the win or lose sound and opens that screen with
	 * request code 100, so the result comes back to the Activity's onActivityResult under that
	 * code. Extras are added in a fixed order: common ones here, then handler-specific flags, then
	 * the profiles of the local player and the partner.
	 */
	protected void setGameEnd(boolean youWin) {
		Intent intent = new Intent(getContext(), WinLoseActivity.class);
		// In Bluetooth mode the context must be a BluetoothGameScreen. It is told to set up and
		// start waiting for rematch messages before the result screen opens; any other context
		// type would throw ClassCastException here.
		if(mGameMode == GameMode.BLUETOOTH){
			((BluetoothGameScreen)m_context).createWaitForRematchMessages();
			((BluetoothGameScreen)m_context).startWaitForRematchMessages();
			((BluetoothGameScreen)m_context).logToFlurry(false);
			intent.putExtra(ENABLE_REMATCH, true);
		}else
		{
			intent.putExtra(ENABLE_REMATCH, true);
		}
		
		intent.putExtra(getContext().getString(R.string.match_win_status), youWin);
		intent.putExtra(getContext().getString(R.string.player_1_info), true);
		// Passes the runtime subclass, not this base class, so the receiver can tell which handler
		// ended the game.
		intent.putExtra(getContext().getString(R.string.handler_class), getClass());
		// Only set in modes that receive a GameStartInfo. Without one, the bluetooth_class extra
		// is simply left out.
		if (mGameStartInfo != null) {
			intent.putExtra(getContext().getString(R.string.bluetooth_class), mGameStartInfo.getOriginGameClass());
		}
		setIntentExtrasBasedOnGameScreenHandlerCurrentInstance(intent, youWin);
		setIntentExtrasBasedOnNumbersOfPlayers(intent);
		
		// The sound plays even when the Activity is finishing and the result screen is not opened.
		if (youWin) {
			SoundManager.getInstance().playYouWin();
		} else {
			SoundManager.getInstance().playYouLose();
		}
		// Skips starting the result screen from an Activity that is already closing.
		if (!((Activity) getContext()).isFinishing())
			((Activity) getContext()).startActivityForResult(intent, 100);
	}

	/**
	 * Adds the profile extras for the result screen. The local player is always added. The partner
	 * (m_UpPlayer) is added only with more than two players and outside single-player. Each photo
	 * is re-encoded as PNG bytes, and the bundled default avatar is used when a photo is null.
	 * Scores and points go in as strings, and team is always 0 for both. Photos must be
	 * BitmapDrawables, or the casts throw.
	 */
	private void setIntentExtrasBasedOnNumbersOfPlayers(Intent intent) {
		if (SharedTypes.numberOfPlayers.get() > 2 && !(this instanceof SPGameScreenHandler)) {
			intent.putExtra(getContext().getString(R.string.player_2_info), true);
			// getUserPhoto() must return a BitmapDrawable or null. Any other Drawable subtype
			// fails this cast.
			BitmapDrawable playerPhotoBitmapDrawable = (BitmapDrawable) m_UpPlayer.getUserPhoto();
			if (playerPhotoBitmapDrawable == null) {
				playerPhotoBitmapDrawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.user_default);
			}
			Bitmap bm = playerPhotoBitmapDrawable.getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. The whole encoded image
			// becomes the intent extra, so a large photo gives a large byte array.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] buffer = baos.toByteArray();
			intent.putExtra(m_context.getString(R.string.player_2_photo), buffer);
			intent.putExtra(m_context.getString(R.string.player_2_name), m_UpPlayer.getName());
			intent.putExtra(m_context.getString(R.string.player_2_score), String.valueOf(m_UpPlayer.getOnlineScore()));
			intent.putExtra(m_context.getString(R.string.player_2_points), String.valueOf(m_UpPlayer.getOnlineMatchScore()));
			intent.putExtra(m_context.getString(R.string.player_2_team), 0);
		}
		// The same encoding steps as above, applied to the local profile from MyPlayerProfile.
		BitmapDrawable playerPhotoBitmapDrawable = (BitmapDrawable) MyPlayerProfile.getInstance().getPhotoDrawable();
		if (playerPhotoBitmapDrawable == null) {
			playerPhotoBitmapDrawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.user_default);
		}
		Bitmap bm = playerPhotoBitmapDrawable.getBitmap();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] buffer = baos.toByteArray();
		intent.putExtra(m_context.getString(R.string.player_1_photo), buffer);

		intent.putExtra(m_context.getString(R.string.player_1_name), MyPlayerProfile.getInstance().getName());
		intent.putExtra(m_context.getString(R.string.player_1_score), String.valueOf(MyPlayerProfile.getInstance().getScore()));
		intent.putExtra(m_context.getString(R.string.player_1_points), String.valueOf(MyPlayerProfile.getInstance().getMatchPoints()));
		intent.putExtra(m_context.getString(R.string.player_1_team), 0);
	}

	/**
	 * Single-player and Bluetooth handlers both turn off score sharing and win/lose points. Any
	 * other handler adds neither key, so the result screen receives them unset. The Bluetooth
	 * handler also passes the player and match counts, but only when a GameStartInfo was set.
	 */
	private void setIntentExtrasBasedOnGameScreenHandlerCurrentInstance(Intent intent, boolean youWin) {
		if (this instanceof SPGameScreenHandler) {
			intent.putExtra(getContext().getString(R.string.share_score), false);
			intent.putExtra(getContext().getString(R.string.win_lose_points), false);
		} else if (this instanceof BTGameScreenHandler) {
			intent.putExtra(getContext().getString(R.string.share_score), false);
			intent.putExtra(getContext().getString(R.string.win_lose_points), false);
			if (mGameStartInfo != null) {
				intent.putExtra(getContext().getString(R.string.players_number), mGameStartInfo.getNumberOfPlayers());
				intent.putExtra(getContext().getString(R.string.match_number), mGameStartInfo.getNumberOfMatches());
			}
		}
	}

	public void setLeftPlayer(PlayerController player) {
		m_LeftPlayer = player;
	}

	public void setLeftRoundScoreTextView(TextView leftRoundScoreTextView) {
		m_leftRoundScoreTextView = leftRoundScoreTextView;
	}

	public void setLeftScoreTextView(TextView leftScoreTextView) {
		m_leftScoreTextView = leftScoreTextView;
	}

	public void setLeftTeamRound1(ImageView leftTeamRound1ImageView) {
		m_leftTeamRound1 = leftTeamRound1ImageView;
	}

	public void setLeftTeamRound2(ImageView leftTeamRound2ImageView) {
		m_leftTeamRound2 = leftTeamRound2ImageView;
	}

	public void setLeftTeamRound3(ImageView leftTeamRound3ImageView) {
		m_leftTeamRound3 = leftTeamRound3ImageView;
	}

	public void setLowerLeftPlayer_TurnIndicator_ImageView(ImageView lowerLeftPlayer_TurnIndicator_ImageView) {
		m_lowerLeftPlayer_TurnIndicator_ImageView = lowerLeftPlayer_TurnIndicator_ImageView;
	}

	public void setLowerRightPlayer_MaoOnze_Left_CardView(CardView lowerRightPlayer_MaoOnze_Left_CardView) {
		m_lowerRightPlayer_MaoOnze_Left_CardView = lowerRightPlayer_MaoOnze_Left_CardView;
	}

	public void setLowerRightPlayer_MaoOnze_Middle_CardView(CardView lowerRightPlayer_MaoOnze_Middle_CardView) {
		m_lowerRightPlayer_MaoOnze_Middle_CardView = lowerRightPlayer_MaoOnze_Middle_CardView;
	}

	public void setLowerRightPlayer_MaoOnze_Right_CardView(CardView lowerRightPlayer_MaoOnze_Right_CardView) {
		m_lowerRightPlayer_MaoOnze_Right_CardView = lowerRightPlayer_MaoOnze_Right_CardView;
	}

	public void setLowerRightPlayer_TurnIndicator_ImageView(ImageView lowerRightPlayer_TurnIndicator_ImageView) {
		m_lowerRightPlayer_TurnIndicator_ImageView = lowerRightPlayer_TurnIndicator_ImageView;
	}

	public void setMaoOnze_PartnerCards_LinearLayout(LinearLayout maoOnze_PartnerCards_LinearLayout) {
		m_maoOnze_PartnerCards_LinearLayout = maoOnze_PartnerCards_LinearLayout;
	}

	public void setScore(Score scoreToSet) {
	}

	/**
	 * Sets the left or right score text right away and also stores it as the pending text in that
	 * side's UpdateTextView. Example: (true, "5") shows 5 in m_leftScoreTextView and the left
	 * listener keeps "5" to write again when an animation using it ends. The round-score view is
	 * raised above the score view. All four score TextViews must be set before this is called.
	 */
	protected void setScore(boolean isLeftScoreView, String newText) {
		if (isLeftScoreView) {
			// The listener is bound to the score TextView present at its first creation. A later
			// setLeftScoreTextView or setRightScoreTextView does not rebind it.
			if (m_leftScoreAnimationListener == null) {
				m_leftScoreAnimationListener = new UpdateTextView();
				m_leftScoreAnimationListener.setTextView(m_leftScoreTextView);
			}

			m_leftScoreAnimationListener.setNewText(newText);
			m_leftRoundScoreTextView.bringToFront();
			m_leftScoreTextView.setText(newText);
		} else {
			if (m_rightScoreAnimationListener == null) {
				m_rightScoreAnimationListener = new UpdateTextView();
				m_rightScoreAnimationListener.setTextView(m_rightScoreTextView);
			}

			m_rightScoreAnimationListener.setNewText(newText);
			m_rightRoundScoreTextView.bringToFront();
			m_rightScoreTextView.setText(newText);
		}
	}

	public void setMatchesScore(ImageView matchesScoreImageView) {
	}

	public void setPartnerTrucoMessageTextView(TextView partnerTrucoMessageTextView) {
		m_partnerTrucoMessageTextView = partnerTrucoMessageTextView;
	}

	public void setPlayer(PlayerController player) {
		m_Player = player;
	}

	protected void setPlayerTurnLayout() {

	}

	public void setUpPlayer(PlayerController player) {
		m_UpPlayer = player;
	}

	public void setVira(CardView vira) {
		m_Vira = vira;
	}

	public void setRightPlayer(PlayerController player) {
		m_RightPlayer = player;
	}

	public void setRightRoundScoreTextView(TextView rightRoundScoreTextView) {
		m_rightRoundScoreTextView = rightRoundScoreTextView;
	}

	public void setRightScoreTextView(TextView rightScoreTextView) {
		m_rightScoreTextView = rightScoreTextView;
	}

	public void setRightTeamRound1(ImageView rightTeamRound1ImageView) {
		m_rightTeamRound1 = rightTeamRound1ImageView;
	}

	public void setRightTeamRound2(ImageView rightTeamRound2ImageView) {
		m_rightTeamRound2 = rightTeamRound2ImageView;
	}

	public void setRightTeamRound3(ImageView rightTeamRound3ImageView) {
		m_rightTeamRound3 = rightTeamRound3ImageView;
	}

	public void setTrucoAcceptButton(Button trucoAcceptButton) {
		m_trucoAcceptButton = trucoAcceptButton;
	}

	public void setTrucoFleeButton(Button trucoFleeButton) {
		m_trucoFleeButton = trucoFleeButton;
	}

	public void setTrucoRaiseButton(Button trucoRaiseButton) {
		m_trucoRaiseButton = trucoRaiseButton;
	}

	public void setTrucoRedTextView(TextView truco_Red_TextView) {
		m_truco_Red_TextView = truco_Red_TextView;
	}

	public void setTrucoFromPlayerAdversaryTextView(TextView trucoFromPlayerAdversaryTextView) {
		m_trucoFromPlayerAdversaryTextView = trucoFromPlayerAdversaryTextView;
	}

	public void setTrucoFromPlayerTextView(TextView trucoFromPlayerTextView) {
		this.m_trucoFromPlayerTextView = trucoFromPlayerTextView;
	}

	public void setTrucoFromPlayerValueTextView(TextView trucoFromPlayerValueTextView) {
		this.m_trucoFromPlayerValueTextView = trucoFromPlayerValueTextView;
	}

	public void setTrucoRoundValueTextView(TextView tvTrucoRoundValue) {
	}

	public void setTrucoTextView(TextView tvTruco) {
		m_trucoTextView = tvTruco;
	}

	public void setTrucoYellowTextView(TextView truco_Yellow_TextView) {
		m_truco_Yellow_TextView = truco_Yellow_TextView;
	}

	/**
	 * Visibility is updated first so that animatePlayerTurnIndicator works on the indicator that
	 * has just been shown. Needs m_animController and the truco button to be set.
	 */
	protected void setTurnIndicator(int playerPos) {
		setTurnIndicatorVisible(playerPos);
		m_animController.animatePlayerTurnIndicator(playerPos);
	}

	public int getActualPlayerPos() {
		return m_PlayerPos;
	}

	/**
	 * Records the position, enables the truco button only when it equals MY_TURN, then shows the
	 * one matching indicator and hides the others. Example with four players and position 3:
	 * upper-left is shown, the other three are hidden with their animations cleared, and the
	 * button is disabled. With two players only lower-right (1) and upper-left (3) are ever
	 * touched, so positions 2 and 4 just hide both.
	 */
	protected void setTurnIndicatorVisible(int playerPos) {
		m_PlayerPos = playerPos;

		if (MY_TURN == playerPos) {
			getM_Truco_Screen_Button().setEnabled(true);
		} else {
			getM_Truco_Screen_Button().setEnabled(false);
		}
		// -1 hides only the indicators that the current player count uses: two with two players,
		// all four otherwise.
		if (playerPos == REMOVE_PLAYER_TURN_INDICATOR) {
			if (SharedTypes.numberOfPlayers.get() == 2) {
				m_lowerRightPlayer_TurnIndicator_ImageView.setAnimation(null);
				m_lowerRightPlayer_TurnIndicator_ImageView.setVisibility(View.INVISIBLE);
				m_upperLeftPlayer_TurnIndicator_ImageView.setAnimation(null);
				m_upperLeftPlayer_TurnIndicator_ImageView.setVisibility(View.INVISIBLE);
			} else {
				m_lowerRightPlayer_TurnIndicator_ImageView.setAnimation(null);
				m_lowerRightPlayer_TurnIndicator_ImageView.setVisibility(View.INVISIBLE);
				m_upperRightPlayer_TurnIndicator_ImageView.setAnimation(null);
				m_upperRightPlayer_TurnIndicator_ImageView.setVisibility(View.INVISIBLE);
				m_upperLeftPlayer_TurnIndicator_ImageView.setAnimation(null);
				m_upperLeftPlayer_TurnIndicator_ImageView.setVisibility(View.INVISIBLE);
				m_lowerLeftPlayer_TurnIndicator_ImageView.setAnimation(null);
				m_lowerLeftPlayer_TurnIndicator_ImageView.setVisibility(View.INVISIBLE);
			}
			getM_Truco_Screen_Button().setEnabled(false);
		} else {
			// turn positions here are counted from 1
			if (SharedTypes.numberOfPlayers.get() == 2) {
				m_lowerRightPlayer_TurnIndicator_ImageView.setVisibility(playerPos == 1 ? View.VISIBLE : View.INVISIBLE);
				// Clearing the animation of a hidden indicator detaches any animation left over
				// from an earlier turn.
				if (m_lowerRightPlayer_TurnIndicator_ImageView.getVisibility() == View.INVISIBLE) {
					m_lowerRightPlayer_TurnIndicator_ImageView.setAnimation(null);
				}
				m_upperLeftPlayer_TurnIndicator_ImageView.setVisibility(playerPos == 3 ? View.VISIBLE : View.INVISIBLE);
				if (m_upperLeftPlayer_TurnIndicator_ImageView.getVisibility() == View.INVISIBLE) {
					m_upperLeftPlayer_TurnIndicator_ImageView.setAnimation(null);
				}
			} else {
				m_lowerRightPlayer_TurnIndicator_ImageView.setVisibility(playerPos == 1 ? View.VISIBLE : View.INVISIBLE);
				if (m_lowerRightPlayer_TurnIndicator_ImageView.getVisibility() == View.INVISIBLE) {
					m_lowerRightPlayer_TurnIndicator_ImageView.setAnimation(null);
				}
				m_upperRightPlayer_TurnIndicator_ImageView.setVisibility(playerPos == 2 ? View.VISIBLE : View.INVISIBLE);
				if (m_upperRightPlayer_TurnIndicator_ImageView.getVisibility() == View.INVISIBLE) {
					m_upperRightPlayer_TurnIndicator_ImageView.setAnimation(null);
				}
				m_upperLeftPlayer_TurnIndicator_ImageView.setVisibility(playerPos == 3 ? View.VISIBLE : View.INVISIBLE);
				if (m_upperLeftPlayer_TurnIndicator_ImageView.getVisibility() == View.INVISIBLE) {
					m_upperLeftPlayer_TurnIndicator_ImageView.setAnimation(null);
				}
				m_lowerLeftPlayer_TurnIndicator_ImageView.setVisibility(playerPos == 4 ? View.VISIBLE : View.INVISIBLE);
				if (m_lowerLeftPlayer_TurnIndicator_ImageView.getVisibility() == View.INVISIBLE) {
					m_lowerLeftPlayer_TurnIndicator_ImageView.setAnimation(null);
				}
			}
		}
	}

	/**
	 * Makes all three round marks for one side visible, then colors by roundScore. 0 resets all
	 * three to white. 1 to 3 colors only that one mark, yellow for the left team and red for the
	 * right, and leaves the others as they were. Example: (false, 2) turns m_rightTeamRound2 red.
	 * Any other value changes visibility only.
	 */
	protected void setRoundScore(boolean leftScore, int roundScore) {
		ImageView roundOne;
		ImageView roundTwo;
		ImageView roundThree;

		if (leftScore) {
			roundOne = m_leftTeamRound1;
			roundTwo = m_leftTeamRound2;
			roundThree = m_leftTeamRound3;
		} else {
			roundOne = m_rightTeamRound1;
			roundTwo = m_rightTeamRound2;
			roundThree = m_rightTeamRound3;
		}

		roundOne.setVisibility(android.widget.ImageView.VISIBLE);
		roundTwo.setVisibility(android.widget.ImageView.VISIBLE);
		roundThree.setVisibility(android.widget.ImageView.VISIBLE);

		switch (roundScore) {
		case 0:
			setDefaultColorOnRoundImageViews(roundOne, roundTwo, roundThree);
			break;
		case 1:
			changeColorFromScoreRoundIndicator(leftScore, roundOne);
			break;
		case 2:
			changeColorFromScoreRoundIndicator(leftScore, roundTwo);
			break;
		case 3:
			changeColorFromScoreRoundIndicator(leftScore, roundThree);
			break;
		default:
			break;
		}
	}

	private void setDefaultColorOnRoundImageViews(ImageView roundOne, ImageView roundTwo, ImageView roundThree) {
		roundOne.setBackgroundResource(R.color.white);
		roundTwo.setBackgroundResource(R.color.white);
		roundThree.setBackgroundResource(R.color.white);
	}

	/**
	 * Left is the yellow team and right is the red team, matching the m_truco_Yellow_TextView and
	 * m_truco_Red_TextView pairing.
	 */
	private void changeColorFromScoreRoundIndicator(boolean leftScore, ImageView round) {
		if (leftScore) {
			round.setBackgroundResource(R.color.score_yellow);
		} else {
			round.setBackgroundResource(R.color.score_red);
		}
	}

	/**
	 * Returns null for any id outside 0 to 3, so callers must check the result before using it.
	 */
	protected PlayerController getReferencedPlayer(int playerPos) {
		PlayerController referencedPlayer;
		switch (playerPos) {
		case ID_PLAYER:
			referencedPlayer = m_Player;
			break;
		case ID_RIGHT_PLAYER:
			referencedPlayer = m_RightPlayer;
			break;
		case ID_UP_PLAYER:
			referencedPlayer = m_UpPlayer;
			break;
		case ID_LEFT_PLAYER:
			referencedPlayer = m_LeftPlayer;
			break;
		default:
			referencedPlayer = null;
			break;
		}
		return referencedPlayer;

	}

	/**
	 * msg.arg1 == 1 sets up a fresh deal. Any other value first removes the card animations and
	 * then hides the fourth card slot of every seat. Cards are collapsed in both cases. Each
	 * seat's getCardViews() must hold at least four views.
	 */
	protected void setScreenForNumberOfPlayers(Message msg) {
		m_animController.collapseAllPlayerCards();
		if (msg.arg1 != 1) {
			m_animController.removeAnimFromCards();
		}

		if (msg.arg1 == 1) {
			// Loops over slots 0 to 3. The fourth slot is always face up, and the local player's
			// first three follow isMaoFerro. The other seats' first three are face down.
			for (int i = 0; i <= 3; i++) {
				m_Player.getCardViews()[i].setVisibility(i < 3 ? View.VISIBLE : View.INVISIBLE);
				m_Player.getCardViews()[i].setVisibility(View.INVISIBLE);
				if (i == 3) {
					m_Player.getCardViews()[i].setHidden(false);
				} else {
					m_Player.getCardViews()[i].setHidden(SharedTypes.isMaoFerro.get());
				}

				m_UpPlayer.getCardViews()[i].setHidden(i < 3);
				m_LeftPlayer.getCardViews()[i].setHidden(i < 3);
				m_RightPlayer.getCardViews()[i].setHidden(i < 3);
				// With two players the side seats are unused, so their card views are hidden. The
				// case falls through to a default that does nothing.
				switch (SharedTypes.numberOfPlayers.get()) {
				case 2:
					m_LeftPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);
					m_RightPlayer.getCardViews()[i].setVisibility(View.INVISIBLE);
				default:
					break;
				}
			}
		} else {
			m_Player.getCardViews()[3].setVisibility(View.INVISIBLE);
			m_UpPlayer.getCardViews()[3].setVisibility(View.INVISIBLE);
			m_LeftPlayer.getCardViews()[3].setVisibility(View.INVISIBLE);
			m_RightPlayer.getCardViews()[3].setVisibility(View.INVISIBLE);
		}
	}

	public void setUpperLeftPlayer_MaoOnze_Left_CardView(CardView upperLeftPlayer_MaoOnze_Left_CardView) {
		m_upperLeftPlayer_MaoOnze_Left_CardView = upperLeftPlayer_MaoOnze_Left_CardView;
	}

	public void setUpperLeftPlayer_MaoOnze_Middle_CardView(CardView upperLeftPlayer_MaoOnze_Middle_CardView) {
		m_upperLeftPlayer_MaoOnze_Middle_CardView = upperLeftPlayer_MaoOnze_Middle_CardView;
	}

	public void setUpperLeftPlayer_MaoOnze_Right_CardView(CardView upperLeftPlayer_MaoOnze_Right_CardView) {
		m_upperLeftPlayer_MaoOnze_Right_CardView = upperLeftPlayer_MaoOnze_Right_CardView;
	}

	public void setUpperLeftPlayer_TurnIndicator_ImageView(ImageView upperLeftPlayer_TurnIndicator_ImageView) {
		m_upperLeftPlayer_TurnIndicator_ImageView = upperLeftPlayer_TurnIndicator_ImageView;
	}

	public void setUpperRightPlayer_TurnIndicator_ImageView(ImageView upperRightPlayer_TurnIndicator_ImageView) {
		m_upperRightPlayer_TurnIndicator_ImageView = upperRightPlayer_TurnIndicator_ImageView;
	}

	/**
	 * Read by setTurnIndicatorVisible on every call, so it must be set before any turn update.
	 */
	public ImageButton getM_Truco_Screen_Button() {
		return m_Truco_Screen_Button;
	}

	public void setM_Truco_Screen_Button(ImageButton m_Truco_Screen_Button) {
		this.m_Truco_Screen_Button = m_Truco_Screen_Button;
	}

	public void setWinMatch1(ImageView winMatch1ImageView) {
		m_winMatch1 = winMatch1ImageView;
	}

	public void setWinMatch2(ImageView winMatch2ImageView) {
		m_winMatch2 = winMatch2ImageView;
	}

	public void setWinMatch3(ImageView winMatch3ImageView) {
		m_winMatch3 = winMatch3ImageView;
	}

	public void setWinMatch4(ImageView winMatch4ImageView) {
		m_winMatch4 = winMatch4ImageView;
	}

	public void setWinMatch5(ImageView winMatch5ImageView) {
		m_winMatch5 = winMatch5ImageView;
	}

	public void setWaiting_Players_Text_LinearLayout(LinearLayout waiting_Players_Text_LinearLayout) {
		m_waiting_Players_Text_LinearLayout = waiting_Players_Text_LinearLayout;
	}

	public void setWaiting_Players_TextView(SunriseTextView waiting_Players_TextView) {
		m_waiting_Players_TextView = waiting_Players_TextView;
	}

	public void setWaiting_Players_Four_TableRow(TableRow waiting_Players_Four_TableRow) {
		m_waiting_Players_Four_TableRow = waiting_Players_Four_TableRow;
	}

	public void setWaiting_Players_Three_Name_TextView(JunegullTextView waiting_Players_Three_Name_TextView) {
		m_waiting_Players_Three_Name_TextView = waiting_Players_Three_Name_TextView;
	}

	public void setWaiting_Players_Three_TextView(JunegullTextView waiting_Players_Three_TextView) {
		m_waiting_Players_Three_TextView = waiting_Players_Three_TextView;
	}

	public void setWaiting_Players_Two_TableRow(TableRow waiting_Players_Two_TableRow) {
		m_waiting_Players_Two_TableRow = waiting_Players_Two_TableRow;
	}

	public void setWaiting_Players_LinearLayout(LinearLayout waiting_Players_LinearLayout) {

	}

	public void setWaiting_Players_Ok_Button(Button waiting_Players_Ok_Button) {
		m_waiting_Players_Ok_Button = waiting_Players_Ok_Button;
	}

	public void setWaiting_Players_Button_FrameLayout(FrameLayout waiting_Players_Button_FrameLayout) {

	}

	public void setWaiting_Players_Four_Name_TextView(JunegullTextView waiting_Players_Four_Name_TextView) {
		m_waiting_Players_Four_Name_TextView = waiting_Players_Four_Name_TextView;
	}

	public void setWaiting_Players_Four_TextView(JunegullTextView waiting_Players_Four_TextView) {

	}

	public void setWaiting_Players_One_Name_TextView(JunegullTextView waiting_Players_One_Name_TextView) {

	}

	public void setWaiting_Players_One_TextView(JunegullTextView waiting_Players_One_TextView) {

	}

	public void setWaiting_Players_Select_Team_TableLayout(TableLayout waiting_Players_Select_Team_TableLayout) {

	}

	public void setWaiting_Players_Two_Name_TextView(JunegullTextView waiting_Players_Two_Name_TextView) {
		m_waiting_Players_Two_Name_TextView = waiting_Players_Two_Name_TextView;
	}

	public void setWaiting_Players_Two_TextView(JunegullTextView waiting_Players_Two_TextView) {

	}

	public void setPlayerImageProfile(Drawable playerPhoto) {
		m_Player_Photo = playerPhoto;
	}

	public void setRightPlayerImageProfile(CircleImageView imageProfileRight) {
		m_RightPlayer_Image_Profile = imageProfileRight;
	}

	public void setTopPlayerImageProfile(CircleImageView imageProfileTop) {
		m_UpPlayer_Image_Profile = imageProfileTop;
	}

	public void setLeftPlayerImageProfile(CircleImageView imageProfileLeft) {
		m_LeftPlayer_Image_Profile = imageProfileLeft;
	}

	public void setTrucoBalloon_1(Balloon mTrucoBalloon) {
		this.mTrucoBalloon_1 = mTrucoBalloon;
	}

	public void setTrucoBalloon_2(Balloon mTrucoBalloon) {
		this.mTrucoBalloon_2 = mTrucoBalloon;
	}

	public void setYesBalloon_1(Balloon mYesBalloon) {
		this.mYesBalloon_1 = mYesBalloon;
	}

	public void setYesBalloon_2(Balloon mYesBalloon) {
		this.mYesBalloon_2 = mYesBalloon;
	}

	public void setNoBalloon_1(Balloon mNoBalloon) {
		this.mNoBalloon_1 = mNoBalloon;
	}

	public void setNoBalloon_2(Balloon mNoBalloon) {
		this.mNoBalloon_2 = mNoBalloon;
	}

	public void setTimeBalloon_1(Balloon mTimeBalloon_1) {
		this.mTimeBalloon_1 = mTimeBalloon_1;
	}

	public void setTimeBalloon_2(Balloon mTimeBalloon_2) {
		this.mTimeBalloon_2 = mTimeBalloon_2;
	}

	public void setSixBalloon_1(Balloon mSixBalloon) {
		mSixBalloon_1 = mSixBalloon;
	}

	public void setSixBalloon_2(Balloon mSixBalloon) {
		mSixBalloon_2 = mSixBalloon;
	}

	public void setNineBalloon_1(Balloon mNineBalloon) {
		mNineBalloon_1 = mNineBalloon;
	}

	public void setNineBalloon_2(Balloon mNineBalloon) {
		mNineBalloon_2 = mNineBalloon;
	}

	public void setTwelveBalloon_1(Balloon mTwelveBalloon) {
		mTwelveBalloon_1 = mTwelveBalloon;
	}

	public void setTwelveBalloon_2(Balloon mTwelveBalloon) {
		mTwelveBalloon_2 = mTwelveBalloon;
	}

	public void setGameStartInfo(GameStartInfo gameStartInfo) {
		mGameStartInfo = gameStartInfo;
	}
	
	/**
	 * Forwards update() to every balloon, in the same fixed order as dismissBalloons. A null
	 * balloon throws before the ones after it are updated.
	 */
	public void update() {
		mTrucoBalloon_1.update();
		mTrucoBalloon_2.update();
		mYesBalloon_1.update();
		mYesBalloon_2.update();
		mNoBalloon_1.update();
		mNoBalloon_2.update();
		mTimeBalloon_1.update();
		mTimeBalloon_2.update();
		mSixBalloon_1.update();
		mSixBalloon_2.update();
		mNineBalloon_1.update();
		mNineBalloon_2.update();
		mTwelveBalloon_1.update();
		mTwelveBalloon_2.update();
	}
	
	/**
	 * Dismisses every balloon. It has no null checks, so all fourteen setters must have run.
	 */
	public void dismissBalloons() {
		mTrucoBalloon_1.dismiss();
		mTrucoBalloon_2.dismiss();
		mYesBalloon_1.dismiss();
		mYesBalloon_2.dismiss();
		mNoBalloon_1.dismiss();
		mNoBalloon_2.dismiss();
		mTimeBalloon_1.dismiss();
		mTimeBalloon_2.dismiss();
		mSixBalloon_1.dismiss();
		mSixBalloon_2.dismiss();
		mNineBalloon_1.dismiss();
		mNineBalloon_2.dismiss();
		mTwelveBalloon_1.dismiss();
		mTwelveBalloon_2.dismiss();
	}
}
