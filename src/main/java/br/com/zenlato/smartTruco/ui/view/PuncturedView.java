/*
 * View that declines touch and generic motion events falling inside any registered puncture
 * target, so it does not consume them. Elsewhere it dispatches events normally. Targets are held
 * until clearPunctures is called.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import br.com.zenlato.smartTruco.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class PuncturedView extends View {

	private final List<View> views = new ArrayList<>();

	// verifica se o evento cai sobre alguma das views perfuradas (coordenadas de tela)
	private final boolean isInsidePuncture(MotionEvent event) {
		// Compares raw screen coordinates with each target's on-screen rectangle, with right and
		// bottom exclusive. For example, a target at (100, 200) sized 50 by 30 covers x 100 to 149
		// and y 200 to 229. Zero-sized targets and a null event never match.
		for (View v : views) {
			Point p = ViewUtils.getScreenLocation(v);
			int left = p.x;
			int right = left + v.getWidth();
			int top = p.y;
			int bottom = top + v.getHeight();
			if (event != null && left < right && top < bottom && event.getRawX() >= (float) left && event.getRawX() < (float) right
					&& event.getRawY() >= (float) top && event.getRawY() < (float) bottom) {
				return true;
			}
		}

		return false;
	}

	public final void addPunctureTarget(View view) {
		// There is no duplicate check. The same view may be added more than once, which only
		// repeats its test.
		views.add(view);
	}

	public final void clearPunctures() {
		views.clear();
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return isInsidePuncture(event) ? false : super.dispatchGenericMotionEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return isInsidePuncture(event) ? false : super.dispatchTouchEvent(event);
	}

	public PuncturedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PuncturedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
}
