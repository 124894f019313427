/*
 * Draws outlined text by running TextView's own drawing twice per frame on the shared text paint:
 * first as a stroke of mStrokeWidth in mStrokeColor, then as a normal fill with the shader from
 * getFillShader. Construction converts the dp width to pixels and widens the side padding once, so
 * the outline is not clipped; the setters only store the value and invalidate.
 */
package br.com.zenlato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with an outline: a stroke pass in the stroke colour is drawn first
 * and the normal fill is painted over it.
 */
public class StrokeTextView extends TextView {

	/**
	 * Stroke width in dp; the outline shows half of it outside the glyphs.
	 */
	private static final float STROKE_WIDTH_DP = 4f;

	private int mStrokeColor = Color.BLACK;
	/**
	 * Width in pixels, set from the dp constant in init or as given to setStrokeWidth; zero or
	 * less skips the stroke pass.
	 */
	private float mStrokeWidth;

	public StrokeTextView(Context context) {
		super(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// For example, at density 2 this is 4 × 2 = 8 px, so extra below is 4 px on each side.
		mStrokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
		// Room for the half of the stroke that lies outside the first and last glyphs.
		int extra = Math.round(mStrokeWidth / 2);
		setPadding(getPaddingLeft() + extra, getPaddingTop(), getPaddingRight() + extra, getPaddingBottom());
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		mStrokeColor = strokeColor;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
		invalidate();
	}

	/**
	 * The shader the fill pass paints with; null paints with the text colour.
	 */
	protected Shader getFillShader() {
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();

		// TextView sets the paint colour to the text colour on every draw, so the stroke colour
		// goes in as a one-colour shader, which takes the place of the paint colour.
		if (mStrokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(mStrokeWidth);
			// The gradient runs from the top to the bottom of the view with the same colour at
			// both ends, so every pixel of the stroke gets mStrokeColor.
			paint.setShader(new LinearGradient(0, 0, 0, getHeight(), mStrokeColor, mStrokeColor, Shader.TileMode.CLAMP));
			super.onDraw(canvas);
		}

		paint.setStyle(Paint.Style.FILL);
		// This also clears the stroke shader left on the paint; null draws the fill in the text
		// colour, and a subclass's shader replaces it.
		paint.setShader(getFillShader());
		super.onDraw(canvas);
	}
}
