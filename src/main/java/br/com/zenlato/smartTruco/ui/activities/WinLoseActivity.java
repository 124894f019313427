/*
 * Shows an end-of-match screen built from the launching intent's extras: a win or lose banner, up
 * to two players' names, point gains and photos, and optional share and points rows. onCreate
 * binds views, wires the buttons, fills the views from the extras, loads an ad and registers a
 * local broadcast receiver. onStart and onConfigurationChanged refill the views from the same
 * extras. The rematch flag is state shared by the button handler, the refill and the receiver; a
 * WIN_LOSE_ACTION broadcast clears it in both the field and the intent. The caller reads the
 * outcome from the result code: RESULT_OK for a rematch and RESULT_CANCELED for quit or back.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.handlers.BTGameScreenHandler;
import br.com.zenlato.smartTruco.core.handlers.SPGameScreenHandler;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.ui.view.TheBoldFontTextView;
import br.com.zenlato.smartTruco.util.AdManager;
import br.com.zenlato.smartTruco.util.ShareScoreUtils;
import br.com.zenlato.widget.CircleImageView;
import br.com.zenlato.widget.GradientStrokeTextView;
import br.com.zenlato.widget.StrokeTextView;

import com.google.android.gms.ads.AdView;

public class WinLoseActivity extends BaseActivity {
	/**
	 * Compared with each player's team extra: team 0 gets a red photo stroke on a loss, and any
	 * other value gets yellow.
	 */
	private static final int TEAM_A = 0;
	
	public static final int RESULT_QUIT_GAME = 100;
	/**
	 * Action of the local broadcast that turns off rematch while this screen is open.
	 */
	public static final String WIN_LOSE_ACTION = "WIN_LOSE_FINISH_ACTION";

	private GradientStrokeTextView mWinLoseText;
	private Button mQuitButton;
	private Button mRematchButton;
	private StrokeTextView mShareYourTextView;
	private StrokeTextView mScoreTextView;
	private ImageView mGreekLeftLeafPlayer2;
	private ImageView mGreekRightLeafPlayer2;
	private ImageView mGreekLeftLeafPlayer1;
	private ImageView mGreekRightLeafPlayer1;
	private CircleImageView mCircleImageViewPlayer1;
	private CircleImageView mCircleImageViewPlayer2;
	public static boolean IS_A_LEAVER = true;
	private TheBoldFontTextView mUserNameTextViewPlayer1;
	private TheBoldFontTextView mUserNameTextViewPlayer2;
	private TheBoldFontTextView mUserPointsTextViewPlayer1;
	private TheBoldFontTextView mUserPointsTextViewPlayer2;
	/**
	 * Read by the rematch button. It is set from the ENABLE_REMATCH extra on every refill and
	 * cleared by the receiver.
	 */
	private boolean mEnableRematch;
	/**
	 * Class taken from the extras under the handler_class key; the rematch handler compares it by
	 * simple name.
	 */
	private Class mCurrentScreenHandler;
	private AdView mAdView;

	private View mPlayer1Info;
	private View mPlayer2Info;
	private View mScoreLayout;
	private Typeface mTheBoldFontTypeFace;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_lose_dialog);
		// setFinishOnTouchOutside exists from API 11; false keeps the screen open when the user
		// taps outside it.
		if (Build.VERSION.SDK_INT >= 11) {
			this.setFinishOnTouchOutside(false);
		}

		// Order matters: the view fields must be bound before listeners are attached and before
		// the refill writes into them.
		getReferences();
		setEvents();
		setGameStatusOnView();

		AdManager.loadAd(mAdView);

		// Registered last and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(WIN_LOSE_ACTION));
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("WinLoseActivity", "onReceive  - FINISH!");
			mEnableRematch = false;
			// Also written into the intent because setGameStatusOnView re-reads ENABLE_REMATCH
			// from getIntent on onStart and on configuration changes; without this, a later refill
			// would turn rematch back on.
			getIntent().putExtra("ENABLE_REMATCH", false);
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs after onCreate too, so on first launch the views are filled twice from the same
		// extras.
		setGameStatusOnView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the content for the new configuration, then refills it from the extras and
		// reloads the ad.
		setContentView(mLayoutResId);

		setGameStatusOnView();
		AdManager.loadAd(mAdView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Gives the same result code as the quit button.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void setGameStatusOnView() {
		mBundle = getIntent().getExtras();

		// A missing bundle or a missing key both give false, because getBoolean defaults to false.
		mEnableRematch = mBundle != null && mBundle.getBoolean("ENABLE_REMATCH");
		mCurrentScreenHandler = (Class) mBundle.get(this.getString(R.string.handler_class));

		// Each helper reads its own keys from the same bundle; the keys are string resources, not
		// literals.
		setUIOfPlayer1(mBundle);
		setUIOfPlayer2(mBundle);
		setWinLoseUI(mBundle);
		setShareScoreOption(mBundle);
		seShowPointsOption(mBundle);
	}

	private void setWinLoseUI(final Bundle bundle) {
		// A missing key reads as false, so the screen falls back to the loss layout.
		boolean winStatus = bundle.getBoolean(getString(R.string.match_win_status));

		if (winStatus) {
			mWinLoseText.setText(getString(R.string.match_win_status));
		}
		else {
			// INVISIBLE hides all four laurel images but keeps their space, so the player layout
			// does not shift.
			mGreekLeftLeafPlayer2.setVisibility(View.INVISIBLE);
			mGreekRightLeafPlayer2.setVisibility(View.INVISIBLE);
			mGreekLeftLeafPlayer1.setVisibility(View.INVISIBLE);
			mGreekRightLeafPlayer1.setVisibility(View.INVISIBLE);

			mWinLoseText.setText(getString(R.string.match_lose_status));
			mWinLoseText.setStrokeColor(getResources().getColor(R.color.lose_stroke_score_color));

			// The shadow getters need API 16. On older devices, and for player 2 on any device,
			// the points text keeps its win shadow color.
			if (Build.VERSION.SDK_INT >= 16) {
				mUserPointsTextViewPlayer1.setShadowLayer(mUserPointsTextViewPlayer1.getShadowRadius(), mUserPointsTextViewPlayer1.getShadowDx(), mUserPointsTextViewPlayer1.getShadowDy(),
					getResources().getColor(R.color.lose_shadow_color));
			}
		}
	}

	private void setShareScoreOption(Bundle bundle) {
		// If the key is absent the share row stays as laid out; only an explicit false hides it.
		if (bundle.containsKey(getString(R.string.share_score))) {
			boolean shareScoreStatus = bundle.getBoolean(getString(R.string.share_score));

			if (!shareScoreStatus) {
				// Hide the share option and move it to the end of the options layout
				View shareScoreLayout = findViewById(R.id.share_score_layout);
				shareScoreLayout.setVisibility(View.INVISIBLE);

				LinearLayout layout = (LinearLayout) findViewById(R.id.options_layout);
				// addView with no index appends, so removing and re-adding puts the invisible row,
				// and the blank space it keeps, after the other options.
				layout.removeView(shareScoreLayout);
				layout.addView(shareScoreLayout);
			}
		}
	}

	private void seShowPointsOption(Bundle bundle) {
		// Same rule as the share option: the points views are hidden only when the key is present
		// and false. GONE frees their space, and each lookup is null-checked so a layout without
		// one of these views still works.
		if (bundle.containsKey(getString(R.string.win_lose_points))) {
			boolean pointsOptionStatus = bundle.getBoolean(getString(R.string.win_lose_points));
			if (!pointsOptionStatus) {
				View userPointsView = findViewById(R.id.player_1_points_text);
				if (userPointsView != null) {
					userPointsView.setVisibility(View.GONE);
				}

				userPointsView = findViewById(R.id.player_1_pts_word);
				if (userPointsView != null) {
					userPointsView.setVisibility(View.GONE);
				}

				userPointsView = findViewById(R.id.player_2_points_text);
				if (userPointsView != null) {
					userPointsView.setVisibility(View.GONE);
				}

				userPointsView = findViewById(R.id.player_2_pts_word);
				if (userPointsView != null) {
					userPointsView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setUIOfPlayer1(final Bundle bundle) {
		// If the player_1_info key is absent, the whole player 1 block is removed from the layout
		// instead.
		if (bundle.containsKey(getString(R.string.player_1_info))) {
			final String playerName = bundle.getString(getString(R.string.player_1_name));
			final String scores = bundle.getString(getString(R.string.player_1_score));
			final String points = bundle.getString(getString(R.string.player_1_points));
			final byte decodedPhoto[] = bundle.getByteArray(getString(R.string.player_1_photo));
			// The photo array must be present, since its length is read. Bytes that cannot be
			// decoded give a null bitmap rather than an exception.
			final Bitmap bmp = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.length);
			final Drawable profilePhoto = new BitmapDrawable(getResources(), bmp);

			boolean winStatus = bundle.getBoolean(getString(R.string.match_win_status));

			// On a loss the photo stroke takes the team color, for example team 1 gives yellow,
			// and the name switches to the lose color.
			if (!winStatus) {
				int team = bundle.getInt(getString(R.string.player_1_team));
				if (team == TEAM_A) {
					mCircleImageViewPlayer1.setStrokeColor(getResources().getColor(R.color.score_red));
				}
				else {
					mCircleImageViewPlayer1.setStrokeColor(getResources().getColor(R.color.score_yellow));
				}

				mUserNameTextViewPlayer1.setTextColor(getResources().getColor(R.color.lose_player_name_color));
			}

			mUserNameTextViewPlayer1.setText(playerName);
			// Points are shown as a gain, so an extra of "12" is displayed as "+12".
			mUserPointsTextViewPlayer1.setText("+" + points);
			mCircleImageViewPlayer1.setImage(profilePhoto);
			// Forces a redraw so the new image and stroke color show at once.
			mCircleImageViewPlayer1.invalidate();
		}
		else {
			mPlayer1Info.setVisibility(View.GONE);
		}
	}

	private void setUIOfPlayer2(Bundle bundle) {
		// Mirrors the player 1 setup using the player_2 keys and views.
		if (bundle.containsKey(getString(R.string.player_2_info))) {
			final String playerName = bundle.getString(getString(R.string.player_2_name));
			final String scores = bundle.getString(getString(R.string.player_2_score));
			final String points = bundle.getString(getString(R.string.player_2_points));
			final byte decodedPhoto[] = bundle.getByteArray(getString(R.string.player_2_photo));

			final Bitmap bmp = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.length);
			final Drawable profilePhoto = new BitmapDrawable(getResources(), bmp);
			boolean winStatus = bundle.getBoolean(getString(R.string.match_win_status));

			if (!winStatus) {
				int team = bundle.getInt(getString(R.string.player_2_team));
				if (team == TEAM_A) {
					mCircleImageViewPlayer2.setStrokeColor(getResources().getColor(R.color.score_red));
				}
				else {
					mCircleImageViewPlayer2.setStrokeColor(getResources().getColor(R.color.score_yellow));
				}
				mUserNameTextViewPlayer2.setTextColor(getResources().getColor(R.color.lose_player_name_color));
			}

			mUserNameTextViewPlayer2.setText(playerName);
			mUserPointsTextViewPlayer2.setText("+" + points);
			mCircleImageViewPlayer2.setImage(profilePhoto);
			mCircleImageViewPlayer2.invalidate();
		}
		else {
			mPlayer2Info.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getReferences() {
		// The font comes from the app's assets and is applied below to the share texts and both
		// buttons.
		mTheBoldFontTypeFace = Typeface.createFromAsset(getAssets(), "theboldfont.ttf");

		mWinLoseText = (GradientStrokeTextView) findViewById(R.id.status_win_lose_text);
		mQuitButton = (Button) findViewById(R.id.quit_button);
		mRematchButton = (Button) findViewById(R.id.rematch_button);
		mGreekLeftLeafPlayer2 = (ImageView) findViewById(R.id.win_player_2_greek_left);
		mGreekRightLeafPlayer2 = (ImageView) findViewById(R.id.win_player_2_greek_right);
		mGreekLeftLeafPlayer1 = (ImageView) findViewById(R.id.win_player_1_greek_left);
		mGreekRightLeafPlayer1 = (ImageView) findViewById(R.id.win_player_1_greek_right);

		mCircleImageViewPlayer1 = (CircleImageView) findViewById(R.id.player_1_user_photo);
		mCircleImageViewPlayer2 = (CircleImageView) findViewById(R.id.player_2_user_photo);

		mUserNameTextViewPlayer1 = (TheBoldFontTextView) findViewById(R.id.player_1_user_name);
		mUserNameTextViewPlayer2 = (TheBoldFontTextView) findViewById(R.id.player_2_user_name);

		mUserPointsTextViewPlayer1 = (TheBoldFontTextView) findViewById(R.id.player_1_points_text);
		mUserPointsTextViewPlayer2 = (TheBoldFontTextView) findViewById(R.id.player_2_points_text);

		// The same share_score_layout view that setShareScoreOption may hide and move to the end.
		mScoreLayout = findViewById(R.id.share_score_layout);

		mShareYourTextView = (StrokeTextView) findViewById(R.id.share_your_text_view);
		mScoreTextView = (StrokeTextView) findViewById(R.id.score_text_view);

		mPlayer1Info = findViewById(R.id.win_lose_player_1_info);
		mPlayer2Info = findViewById(R.id.win_lose_player_2_info);

		// The ad is loaded into this view in onCreate and again after a configuration change.
		mAdView = (AdView) findViewById(R.id.adView);

		mShareYourTextView.setTypeface(mTheBoldFontTypeFace);
		mScoreTextView.setTypeface(mTheBoldFontTypeFace);
		mQuitButton.setTypeface(mTheBoldFontTypeFace);
		mRematchButton.setTypeface(mTheBoldFontTypeFace);
	}

	@Override
	protected void setEvents() {
		// Quitting gives RESULT_CANCELED, the same code as the back key.
		mQuitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		mRematchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When rematch is off, a toast is shown and the screen stays open.
				if (mEnableRematch) {

					// Handlers are matched by simple class name. If the name matches neither
					// handler, the activity finishes without setting a result here.
					if (mCurrentScreenHandler.getSimpleName().equals(SPGameScreenHandler.class.getSimpleName())) {
						setResult(Activity.RESULT_OK);
					}
					else if (mCurrentScreenHandler.getSimpleName().equals(BTGameScreenHandler.class.getSimpleName())) {
						setResult(Activity.RESULT_OK);
					}

					finish();
				}
				else {
					Toast.makeText(WinLoseActivity.this, WinLoseActivity.this.getString(R.string.rematch_failed), Toast.LENGTH_LONG).show();
				}
			}
		});

		// Null-checked so the activity still starts on a layout that has no share row.
		if (mScoreLayout != null) {
			mScoreLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {

					// Shares the local player's profile photo and score, converted with an int
					// cast, not the values from the extras.
					ShareScoreUtils.startShareIntent(WinLoseActivity.this, MyPlayerProfile.getInstance().getPhotoDrawable(), (int) MyPlayerProfile.getInstance().getScore());
				}
			});
		}
	}
}
