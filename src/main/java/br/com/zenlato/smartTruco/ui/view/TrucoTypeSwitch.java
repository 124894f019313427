/*
 * A two-position toggle between Mineiro and Paulista truco. The starting type comes from
 * Preferences; once laid out, the thumb is sized to half the width and placed without animation.
 * Each click flips the type, saves it, animates the thumb and label colors, logs an analytics
 * event and, when accessibility is on, announces the change. The listener is called at the end of
 * every thumb animation, including the first unanimated placement, and the accessibility delegate
 * is installed at that moment, so its text always reflects the current type.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.AnimationFactory;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class TrucoTypeSwitch extends FrameLayout {

	private ImageView thumb;
	private TextView mineiroLabel;
	private TextView paulistaLabel;
	private TrucoType selectedType;
	private TrucoTypeListener listener;

	public TrucoTypeSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrucoTypeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupView(context);
		// Read before initThumb runs, which positions the thumb for this stored type.
		selectedType = Preferences.getTrucoType();
		bindViews();
		setupClickListener();
		// Deferred because the thumb width and position depend on this view's measured width.
		ViewUtils.runOnLayout(this, this::initThumb);
	}

	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.truco_type_switch, this);
	}

	private void bindViews() {
		thumb = (ImageView) findViewById(R.id.thumb);
		mineiroLabel = (TextView) findViewById(R.id.mineiro);
		paulistaLabel = (TextView) findViewById(R.id.paulista);
	}

	private void setupClickListener() {
		setOnClickListener(v -> {
			// Any value other than PAULISTA switches to PAULISTA.
			selectedType = selectedType == TrucoType.PAULISTA ? TrucoType.MINEIRO : TrucoType.PAULISTA;
			// Saved before the animation starts, so the stored type is already updated when the
			// listener fires.
			Preferences.setTrucoType(selectedType);
			setSelectedType(true);
			AnalyticsTracker.getInstance().trackEvent("home screen", "game type clicked", selectedType == TrucoType.PAULISTA ? "paulista" : "mineiro");
			announceSelection();
		});
	}

	private void announceSelection() {
		if (AccessibilityUtils.isAccessibilityEnabled(getContext())) {
			String description = getResources().getString(selectedType == TrucoType.PAULISTA ? R.string.truco_type_switched_to_paulista_description : R.string.truco_type_switched_to_mineiro_description);
			AccessibilityUtils.announce(getContext(), this, description);
		}
	}

	private void initThumb() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumb.getLayoutParams();
		// The thumb covers one half: the left half for Mineiro, the right half for Paulista.
		layoutParams.width = getWidth() / 2;
		thumb.setLayoutParams(layoutParams);
		setSelectedType(false);
	}

	private void setupAccessibility() {
		ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				// The click action label names the type a tap would switch to, while the content
				// description names the current one.
				String selectedTypeDescription = getResources().getString(selectedType == TrucoType.PAULISTA ? R.string.truco_type_switch_tap_to_change_mineiro_description : R.string.truco_type_switch_tap_to_change_paulista_description);
				AccessibilityNodeInfoCompat.AccessibilityActionCompat clickAction = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK.getId(), selectedTypeDescription);
				String switchSelectedDescription = getResources().getString(selectedType == TrucoType.PAULISTA ? R.string.truco_type_switch_paulista_selected_description : R.string.truco_type_switch_mineiro_selected_description);
				info.setContentDescription(getResources().getString(R.string.truco_type_switch_description, switchSelectedDescription));
				info.addAction(clickAction);
			}
		});
	}

	private void setSelectedType(boolean animate) {
		// A duration of 0 makes the thumb and colors jump straight to their end state.
		long duration = animate ? 200 : 0;
		// The Paulista position is getWidth()/2 in integer pixels; Mineiro is 0.
		ObjectAnimator thumbAnimation = ObjectAnimator.ofFloat(thumb, "x", selectedType == TrucoType.PAULISTA ? getWidth() / 2 : 0);
		thumbAnimation.setDuration(duration);
		thumbAnimation.setInterpolator(new DecelerateInterpolator());
		thumbAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Clicks are blocked while the thumb moves, so a tap cannot toggle the type
				// mid-slide.
				setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setClickable(true);
				setupAccessibility();
				if (listener != null) {
					listener.onTypeSelected(selectedType);
				}
			}
		});
		thumbAnimation.start();
		// Colors animate from whatever is shown now to gray for the unselected label and white for
		// the selected one.
		int fromMineiroColor = mineiroLabel.getCurrentTextColor();
		int toMineiroColor = selectedType == TrucoType.PAULISTA ? Color.GRAY : Color.WHITE;
		AnimationFactory.animateTextColor(mineiroLabel, duration, fromMineiroColor, toMineiroColor).start();
		int fromPaulistaColor = paulistaLabel.getCurrentTextColor();
		int toPaulistaColor = selectedType == TrucoType.PAULISTA ? Color.WHITE : Color.GRAY;
		AnimationFactory.animateTextColor(paulistaLabel, duration, fromPaulistaColor, toPaulistaColor).start();
	}

	public void setListener(TrucoTypeListener listener) {
		this.listener = listener;
	}

	public interface TrucoTypeListener {

		void onTypeSelected(TrucoType type);

	}

}
