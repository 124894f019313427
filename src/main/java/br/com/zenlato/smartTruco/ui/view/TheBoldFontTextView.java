/*
 * Text view that applies theboldfont.ttf from assets in normal style from every constructor. It
 * skips this in the layout editor and when the app language is Russian, in which case the platform
 * default typeface remains.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.zenlato.smartTruco.util.LanguageUtils;

public class TheBoldFontTextView extends TextView {

	public TheBoldFontTextView(Context context) {
		super(context);
		setCustomTypeFace();
	}

	public TheBoldFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeFace();
	}

	public TheBoldFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomTypeFace();
	}

	private void setCustomTypeFace() {
		if (!isInEditMode() && !LanguageUtils.isLanguageRussian()){
			Typeface theboldfont = Typeface.createFromAsset(getContext().getAssets(), "theboldfont.ttf");
			setTypeface(theboldfont, Typeface.NORMAL);
		}
	}
}
