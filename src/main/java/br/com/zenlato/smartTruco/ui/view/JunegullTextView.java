/*
 * Text view that applies the junegull.ttf asset font from every constructor, after the superclass
 * has handled its attributes. Loading is skipped inside the layout editor and when the app
 * language is Russian, so the default typeface stays.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.zenlato.smartTruco.util.LanguageUtils;

public class JunegullTextView extends TextView {
	
	public JunegullTextView(Context context) {
		super(context);
		setCustomTypeFace();
	}

	public JunegullTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeFace();
	}

	public JunegullTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomTypeFace();
	}
	
	private void setCustomTypeFace() {
		if (!isInEditMode() && !LanguageUtils.isLanguageRussian()){
			Typeface junegull = Typeface.createFromAsset(getContext().getAssets(), "junegull.ttf");
			setTypeface(junegull);
		}
	}
}
