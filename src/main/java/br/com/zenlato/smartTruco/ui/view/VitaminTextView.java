/*
 * Text view that loads vitamin.ttf from assets in every constructor and applies it with no
 * layout-editor or language check. Because Typeface.createFromAsset throws when the asset is
 * missing, the file must exist wherever the view is created or rendered.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VitaminTextView extends TextView{

	public VitaminTextView(Context context) {
		super(context);
		setCustomTypeFace();
	}

	public VitaminTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeFace();
	}

	public VitaminTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomTypeFace();
	}

	private void setCustomTypeFace() {
		Typeface vitamin = Typeface.createFromAsset(getContext().getAssets(), "vitamin.ttf");
		setTypeface(vitamin);
	}
}
