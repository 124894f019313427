/*
 * Supplies StrokeTextView with a vertical gradient as the fill shader. The gradient is built from
 * the current text colour each time it is asked for, so a colour change shows the next time the
 * shader is requested.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Outlined text whose fill runs from the text colour at the top to a darker shade of it at the
 * bottom.
 */
public class GradientStrokeTextView extends StrokeTextView {

	/**
	 * How much of each colour channel the bottom of the gradient keeps.
	 */
	private static final float DARKEN = 0.6f;

	public GradientStrokeTextView(Context context) {
		super(context);
	}

	public GradientStrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected Shader getFillShader() {
		// Example: top 0xFFC08040 gives a bottom with red 115, green 76, blue 38 and the same
		// alpha, since each channel is multiplied by 0.6 and truncated.
		int top = getCurrentTextColor();
		// CLAMP keeps the end colours above and below the text area instead of repeating the
		// gradient.
		int bottom = Color.argb(Color.alpha(top), (int) (Color.red(top) * DARKEN),
				(int) (Color.green(top) * DARKEN), (int) (Color.blue(top) * DARKEN));
		// Spans the text between the paddings, so a single line shows the whole gradient.
		return new LinearGradient(0, getTotalPaddingTop(), 0, getHeight() - getTotalPaddingBottom(),
				top, bottom, Shader.TileMode.CLAMP);
	}
}
