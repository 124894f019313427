/*
 * Text view that shows an animated ellipsis while attached to a window. Attaching starts a
 * repeating timer and detaching cancels it.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

public class ProgressTextView extends CustomTextView {

	private CountDownTimer timer;

	public ProgressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void startTicker() {

		// fixo o tamanho baseado no texto "..."
		int width = getCustomTotalPaddingLeft()
				+ getCustomTotalPaddingRight()
				+ Math.round(getPaint().measureText("..."));

		// Fixing the width to a full "..." plus padding keeps the view from resizing as the dots
		// appear.
		setWidth(width);

		if (timer == null) {
			// Ticks every 750 ms, since a quarter of 3000 is 750, with no practical end. The timer
			// is created once and restarted on each attach, so frame keeps its value and the
			// animation resumes where it stopped.
			timer = new CountDownTimer(Long.MAX_VALUE, (int) ((1f / 4f) * 3000f)) {

				private int frame = 0;

				@Override
				public void onTick(long millisUntilFinished) {
					if (frame == 0) {
						setText("   ");
					} else if (frame == 1) {
						setText(".  ");
					} else if (frame == 2) {
						setText(".. ");
					} else if (frame == 3) {
						setText("...");
						// Set to -1 so the increment below brings it back to 0, giving the cycle
						// blank, one, two, three dots.
						frame = -1;
					}
					frame++;
				}

				@Override
				public void onFinish() {

				}
			};
		}

		timer.start();
	}

	private void stopTicker() {

		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		startTicker();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		stopTicker();
	}
}
