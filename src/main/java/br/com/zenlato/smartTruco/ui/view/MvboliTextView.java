/*
 * Text view that draws its text with the mvboli.ttf asset font, set by each constructor. Unlike
 * the Junegull views there is no language check, and only the layout editor skips loading the
 * font.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MvboliTextView extends TextView {
	public MvboliTextView(Context context) {
		super(context);
		setCustomTypeFace();
	}

	public MvboliTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeFace();
	}

	public MvboliTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomTypeFace();
	}

	private void setCustomTypeFace() {
		if (!isInEditMode()){
			Typeface mvboli = Typeface.createFromAsset(getContext().getAssets(), "mvboli.ttf");
			setTypeface(mvboli);
		}
	}
}
