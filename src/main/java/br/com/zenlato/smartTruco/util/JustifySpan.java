/*
 * A replacement span that draws its text unchanged but reports it wider by extraSpace times the
 * text size, which leaves a gap after it.
 */
package br.com.zenlato.smartTruco.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Widens the text it covers (a space, when justifying) by an extra width given in text sizes.
 */
public class JustifySpan extends ReplacementSpan {

    private final float extraSpace;

    public JustifySpan(float extraSpaceInTextSizes) {
        this.extraSpace = extraSpaceInTextSizes;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Filling fm with the paint's metrics keeps the line height as if the span were plain
        // text.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // Example: a 40 px text size and an extraSpace of 0.25 add 10 px to the measured width.
        return Math.round(paint.measureText(text, start, end) + extraSpace * paint.getTextSize());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y, paint);
    }
}
