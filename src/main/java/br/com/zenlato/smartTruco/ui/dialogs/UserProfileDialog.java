/*
 * Shows the player's profile dialog with name, local score, photo, and public and social
 * leaderboard ranks. It also has buttons to open the store, view the leaderboard, invite friends,
 * sign in or close. onCreate binds the views, wires the clicks and fills the layout; rank replies
 * come back later and are ignored once the dialog is no longer showing. The host activity is the
 * Listener for sign-in and close. It must pass a GoogleApiClientUtil through
 * setGoogleApiClientUtil before the dialog is created, since configureLayout and updateRanks call
 * it. After sign-in, onGoogleApiConnected refreshes the ranks and downloads the photo.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.enums.RequestRankType;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.util.GoogleApiClientUtil;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.widget.CircleImageView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UserProfileDialog extends BaseDialog {

	/**
	 * Supplied by setGoogleApiClientUtil and read without a null check in configureLayout,
	 * updateRanks and the ranking click.
	 */
	private GoogleApiClientUtil mGoogleApiClientUtil;
	private TextView mSocialRanking;
	private TextView mWorldRanking;
	private Activity mActivity;
	private Listener mListener;
	private TextView mUserName;
	private TextView mUserScore;
	private ProgressBar mUserPhotoProgress;

	// UI Components
	private ImageView mCloseButton;
	private CircleImageView mUserCircleImageView;
	private LinearLayout mMoreApps;
	private LinearLayout mRanking;
	private SignInButton mSignIn;

	/**
	 * Fails at once with a ClassCastException naming the activity when it does not implement
	 * Listener, so later callbacks can use mListener directly.
	 */
	public UserProfileDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		try {
			mListener = (Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Listener");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_dialog);

		// Views are looked up first because the listeners and configureLayout dereference them.
		setReferences();
		setButtonListeners();

		configureLayout();

		// Runs on every dismissal, including the close button, so the host hears of each close.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null)
					mListener.onCloseUserProfile();
			}
		});

	}

	private void setReferences() {

		mUserCircleImageView = (CircleImageView) findViewById(R.id.user_profile_photo);
		mMoreApps = (LinearLayout) findViewById(R.id.user_profile_more_apps);
		mRanking = (LinearLayout) findViewById(R.id.user_profile_ranking);
		mSignIn = (SignInButton) findViewById(R.id.btn_sign_in);
		mCloseButton = (ImageView) findViewById(R.id.user_profile_close_button);
		mUserPhotoProgress = (ProgressBar) findViewById(R.id.user_profile_progress);
		mSocialRanking = (TextView) findViewById(R.id.user_profile_friends_ranking);
		mWorldRanking = (TextView) findViewById(R.id.user_profile_world_ranking);
		mUserName = (TextView) findViewById(R.id.user_profile_name);
		mUserScore = (TextView) findViewById(R.id.user_profile_score);
	}

	private void setButtonListeners() {
		mMoreApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Opens the store link; if no app can handle it, the fallback web link is
					// opened instead.
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(mActivity.getString(R.string.market_link))));

				} catch (ActivityNotFoundException e) {
					mActivity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(mActivity
									.getString(R.string.lg_play_link))));
				}
			}
		});

		mRanking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The leaderboard opens only while connected; its result returns to the activity's
				// onActivityResult under the request code given here.
				if (mGoogleApiClientUtil.isConnected()) {
					Intent leaderBoardIntent = mGoogleApiClientUtil
							.getLeaderBoardAIntent();
					mActivity.startActivityForResult(
							leaderBoardIntent,
							5001);
				}
			}
		});

		findViewById(R.id.user_profile_invite_friends).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainApplication.sendEventToFlurry(mActivity,
								"friend_invited");

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(
								Intent.EXTRA_SUBJECT,
								mActivity.getString(R.string.try_smart_truco_for_android));
						// The invite text is the localized message followed by a fixed share link.
						sendIntent.putExtra(
								Intent.EXTRA_TEXT,
								mActivity
										.getString(R.string.message_invite_friends)
										+ " https://app-share.example/invite");
						Intent chooser = Intent.createChooser(sendIntent, mActivity
								.getString(R.string.share_with));
						
						chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(chooser);
						
					}
				});

		mSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onSignInButtonClickedFromUserProfile();
			}
		});

		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void configureLayout() {
		mUserName.setText(MyPlayerProfile.getInstance().getName());
		// setGooglePlusButtonText then overwrites the label inside the button with a localized
		// string.
		mSignIn.setStyle(SignInButton.SIZE_STANDARD, SignInButton.COLOR_LIGHT);
		setGooglePlusButtonText(mSignIn,
				mActivity.getString(R.string.login_sign_in_google));
		mUserPhotoProgress.setVisibility(View.INVISIBLE);

		// Connected players see the ranking row and others see the sign-in button. The ranking row
		// is made INVISIBLE, not GONE, so it keeps its space in the layout.
		if (mGoogleApiClientUtil.isConnected()) {
			mRanking.setVisibility(View.VISIBLE);
			mSignIn.setVisibility(View.GONE);
		} else {
			mRanking.setVisibility(View.INVISIBLE);
			mSignIn.setVisibility(View.VISIBLE);
		}

		// Shows whatever photo the profile already holds; a fresh one is fetched only in
		// onGoogleApiConnected.
		mUserCircleImageView.setImage(MyPlayerProfile.getInstance().getPhotoDrawable());
		mUserCircleImageView.invalidate();

		updateScore();
		updateRanks();

	}

	private void updateRanks() {

		// Two separate requests whose callbacks each fill only their own TextView, so they may
		// finish in either order.
		mGoogleApiClientUtil.requestRank(RequestRankType.PUBLIC,
				new GoogleApiClientUtil.RequestScoreListener() {

					@Override
					public void onRequestScoreComplete(LeaderboardScore score) {
						// The reply may arrive after the dialog closed, so the views are left
						// alone then.
						if (!isShowing())
							return;
						if (score != null) {

							// The raw score is used, since the display score may carry locale
							// grouping or a suffix.
							int publicScore = (int) score.getRawScore();
							long localScore = MyPlayerProfile.getInstance()
									.getScore();

							// Only raises the local score, never lowers it. Local 120 and public
							// 150 becomes 150 and is saved; local 200 and public 150 stays 200.
							if (localScore < publicScore) {
								MyPlayerProfile.getInstance().setScore(
										publicScore);
								// Persisted as an int under the score key, so the long score is
								// narrowed here.
								SharedPrefsWrapper
										.getInstance()
										.putInt("br.com.zenlato.smartTruco.score",
												(int) MyPlayerProfile.getInstance()
														.getScore());
							}

							updateScore();

							// A rank of 7 shows as 7º.
							mWorldRanking.setText(score.getRank() + "º");
						} else {
							// When no score is returned, the placeholder text is shown instead of
							// a rank.
							mWorldRanking.setText(mActivity
									.getString(R.string.empty_user_profile_text));
						}

					}
				});

		mGoogleApiClientUtil.requestRank(RequestRankType.SOCIAL,
				new GoogleApiClientUtil.RequestScoreListener() {

					@Override
					public void onRequestScoreComplete(LeaderboardScore score) {

						if (!isShowing())
							return;
						if (score != null) {
							mSocialRanking.setText(score.getRank() + "º");
						} else {
							mSocialRanking.setText(mActivity
									.getString(R.string.empty_user_profile_text));
						}

					}
				});
	}

	public void updateScore() {
		// Concatenating with an empty string prints the score in plain decimal, without grouping.
		mUserScore.setText("" + MyPlayerProfile.getInstance().getScore());
	}

	/**
	 * Called by the host once signed in. It swaps the sign-in button for the ranking row, shows
	 * the photo spinner, and refreshes name and ranks before starting the photo download.
	 */
	public void onGoogleApiConnected() {

		mRanking.setVisibility(View.VISIBLE);

		mSignIn.setVisibility(View.GONE);

		mUserPhotoProgress.setVisibility(View.VISIBLE);
		mUserName.setText(MyPlayerProfile.getInstance().getName());

		updateRanks();

		new LoadProfileImage().execute(MyPlayerProfile.getInstance()
				.getPhotoUrl());
	}

	/**
	 * Sets the text of the first direct TextView child; if the button has none, nothing changes.
	 */
	protected void setGooglePlusButtonText(SignInButton signInButton,
			String buttonText) {
		// Find the TextView that is inside of the SignInButton and set its
		// text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView mTextView = (TextView) v;
				mTextView.setText(buttonText);
				return;
			}
		}
	}

	public interface Listener {
		public void onSignInButtonClickedFromUserProfile();

		public void onCloseUserProfile();
	}

	/**
	 * Downloads and decodes the profile photo off the UI thread, then shows and caches it on the
	 * UI thread.
	 */
	private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			// Any failure, such as a bad URL or undecodable data, leaves the result null.
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// If the dialog was closed during the download, nothing is updated, and the photo is
			// neither stored in the profile nor saved.
			if (!isShowing())
				return;
			BitmapDrawable userPhoto = new BitmapDrawable(mActivity
					.getResources(), result);

			// The spinner is hidden whether or not a photo arrived.
			mUserPhotoProgress.setVisibility(View.GONE);
			MyPlayerProfile.getInstance().setPhoto(userPhoto.getBitmap());

			mUserName.setText(MyPlayerProfile.getInstance().getName());

			// After the image changes, the parent is cast to FrameLayout and the view's own layout
			// params are re-applied to request a new layout.
			mUserCircleImageView.setImage(MyPlayerProfile.getInstance()
					.getPhotoDrawable());
			
			((FrameLayout)mUserCircleImageView.getParent()).updateViewLayout(mUserCircleImageView, mUserCircleImageView.getLayoutParams());
			
			mUserCircleImageView.invalidate();

			// Only a decoded bitmap is cached, so a failed download leaves any earlier saved photo
			// in place.
			if (result != null)
				saveImageProfileOnSharedPrefs(result);
		}
	}

	private void saveImageProfileOnSharedPrefs(Bitmap bitmap) {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

		byte[] b = byteArrayOutputStream.toByteArray();

		// The PNG bytes are turned into Base64 text so they fit a string preference under the
		// user_photo key.
		String bitMapEncoded = Base64.encodeToString(b, Base64.DEFAULT);

		SharedPrefsWrapper.getInstance().putString(
				"user_photo", bitMapEncoded);
	}



	public void setGoogleApiClientUtil(GoogleApiClientUtil googleApiClientUtil) {
		this.mGoogleApiClientUtil = googleApiClientUtil;
	}

}
