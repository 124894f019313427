/*
 * Shows a countdown as whole seconds left, updated every quarter second by a CountDownTimer, and
 * hides itself when the count ends or is stopped. Only one timer is live at a time, because
 * starting again cancels the old one first.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Turn timer that counts the seconds left down as text, then hides when the time runs out.
 */
public class TextTimeView extends TextView implements TimeViewInterface {

	/**
	 * Tick period in milliseconds.
	 */
	private static final int INTERVAL = 250;

	private CountDownTimer mTimer;

	public TextTimeView(Context context) {
		super(context);
	}

	public TextTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void startTimer(int totalTime) {
		// totalTime is in milliseconds, as for CircleTimeView.
		if (mTimer != null) {
			mTimer.cancel();
		}

		// The text is set before the view is made visible, so the view never appears with an old
		// count.
		showSeconds(totalTime);
		mTimer = new CountDownTimer(totalTime, INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				showSeconds(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				showSeconds(0);
				// The outer this is needed because inside the anonymous timer a plain this is the
				// CountDownTimer.
				TextTimeView.this.setVisibility(View.GONE);
			}
		};
		mTimer.start();
		setVisibility(View.VISIBLE);
	}

	@Override
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		setVisibility(View.GONE);
	}

	/**
	 * Rounds up, so the last second shows 1 until it is over.
	 */
	private void showSeconds(long millis) {
		// For example, 1250 ms gives 2249 / 1000 = 2, 250 ms gives 1, and 0 gives 0.
		setText(String.valueOf((millis + 999) / 1000));
	}
}
