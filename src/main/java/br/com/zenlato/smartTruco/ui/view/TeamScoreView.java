/*
 * Shows one team's name and score, with overlay copies and shadows used for a flip effect.
 * setScore either sets the score text directly or starts the flip: the overlay shows the new
 * number and animates while the base view keeps the old one, and a delayed task swaps the base
 * text and hides the overlay once the animation's duration has passed. On tablets the name overlay
 * also flips. Delayed tasks run on a Handler created by the constructing thread.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.ViewUtils;

import java.util.Locale;

public class TeamScoreView extends FrameLayout {

	private TextView teamNameView;
	private TextView teamNameFlipView;
	private TextView teamScoreView;
	private TextView teamScoreFlipView;
	/**
	 * Starts at 0, so setScore(0, ...) on a new view returns early and leaves the text from the
	 * layout.
	 */
	private int score;
	private Animation scoreFlipFirstHalf;
	private Animation scoreFlipSecondHalf;
	private Animation shadowFlipFirstHalf;
	private Animation shadowFlipSecondHalf;
	private View teamNameShadow;
	private View teamScoreShadow;
	private Handler handler;

	public TeamScoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TeamScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupView(context);
		bindViews();
	}

	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_team_score, this);
	}

	private void bindViews() {
		teamNameView = (TextView) findViewById(R.id.team_name);
		teamNameFlipView = (TextView) findViewById(R.id.team_name_flip);
		teamNameShadow = findViewById(R.id.team_name_flip_shadow);
		teamScoreView = (TextView) findViewById(R.id.team_score);
		teamScoreFlipView = (TextView) findViewById(R.id.team_score_flip);
		teamScoreShadow = findViewById(R.id.team_score_flip_shadow);
		scoreFlipFirstHalf = AnimationUtils.loadAnimation(getContext(), R.anim.flip_score_first_half);
		scoreFlipSecondHalf = AnimationUtils.loadAnimation(getContext(), R.anim.flip_score_second_half);
		shadowFlipFirstHalf = AnimationUtils.loadAnimation(getContext(), R.anim.flip_score_shadow_first_half);
		shadowFlipSecondHalf = AnimationUtils.loadAnimation(getContext(), R.anim.flip_score_shadow_second_half);
		// The no-argument Handler binds to the looper of the thread running the constructor.
		handler = new Handler();
	}

	public void setScore(int score, boolean flip) {
		if (this.score == score) return;

		this.score = score;
		// Formatted with the default locale, so digits follow the device's number style.
		String text = String.format(Locale.getDefault(), "%d", score);
		if (flip) {
			// Tablets also play the first-half animations on the name overlay and hide it after
			// the shadow's first-half duration.
			if (ViewUtils.isTablet()) {
				teamNameFlipView.setVisibility(View.VISIBLE);
				teamNameShadow.setVisibility(View.VISIBLE);
				teamNameFlipView.startAnimation(scoreFlipFirstHalf);
				teamNameShadow.startAnimation(shadowFlipFirstHalf);
				handler.postDelayed(() -> {
					teamNameFlipView.setVisibility(View.GONE);
					teamNameShadow.setVisibility(View.GONE);
				}, shadowFlipFirstHalf.getDuration());
			}
			teamScoreFlipView.setText(text);
			teamScoreFlipView.setVisibility(View.VISIBLE);
			teamScoreShadow.setVisibility(View.VISIBLE);
			teamScoreFlipView.startAnimation(scoreFlipSecondHalf);
			teamScoreShadow.startAnimation(shadowFlipSecondHalf);
			// The base text changes only after the overlay animation, so the old number stays
			// underneath while the flip plays. Each call schedules its own swap with the text it
			// captured.
			handler.postDelayed(() -> {
				teamScoreView.setText(text);
				teamScoreFlipView.setVisibility(View.GONE);
				teamScoreShadow.setVisibility(View.GONE);
			}, scoreFlipSecondHalf.getDuration());
		} else {
			teamScoreView.setText(text);
		}
	}

	/**
	 * Flip copies get the same colors so the overlay matches the base tile.
	 */
	public void setTeamColor(int color) {
		teamNameView.setTextColor(color);
		teamNameFlipView.setTextColor(color);
		teamScoreView.setBackgroundColor(color);
		teamScoreFlipView.setBackgroundColor(color);
	}

	public void setTeamName(int resId) {
		String name = getContext().getString(resId);
		teamNameView.setText(name);
		teamNameFlipView.setText(name);
	}

}
