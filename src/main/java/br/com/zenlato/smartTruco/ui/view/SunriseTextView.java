/*
 * Text view whose constructors all apply the waiting_for_the_sunrise.ttf asset font. Only the
 * layout editor check guards the loading, so the font is used whatever the app language.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SunriseTextView extends TextView {
	
	public SunriseTextView(Context context) {
		super(context);
		setCustomTypeFace();
	}

	public SunriseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeFace();
	}

	public SunriseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomTypeFace();
	}
	
	private void setCustomTypeFace() {
		if (!isInEditMode()){
			Typeface junegull = Typeface.createFromAsset(getContext().getAssets(), "waiting_for_the_sunrise.ttf");
			setTypeface(junegull);
		}
	}
}
