/*
 * Shrinks a TextView's text size one pixel at a time, starting from a maximum dimension resource,
 * until the widest line fits the view's inner width. It then applies the result in pixels. The
 * private fits check measures every newline-separated line with a copy of the view's paint.
 */
package br.com.zenlato.smartTruco.util;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Fits a text view's text to its width: from the largest size given, the text size shrinks until
 * every line of the text fits.
 */
public class AutoTextSizeUtils {

    private static final float MIN_TEXT_SIZE_PX = 8f;
    private static final float STEP_PX = 1f;

    public static void applyAutoTexSize(TextView textView, int maxTextSizeDimenRes) {
        float size = textView.getResources().getDimension(maxTextSizeDimenRes);
        // Width inside the compound padding. It is 0 or less before the view is laid out, and then
        // the maximum size is used unchanged.
        int available = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (available > 0 && textView.getText() != null) {
            // A copy, so trying sizes does not change the view's own paint.
            TextPaint paint = new TextPaint(textView.getPaint());
            String[] lines = textView.getText().toString().split("\n");
            // Stops at 8 px even if the text still overflows. For example, a 24 px maximum that
            // first fits at 19 px takes five passes.
            while (size > MIN_TEXT_SIZE_PX && !fits(paint, lines, size, available)) {
                size -= STEP_PX;
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private static boolean fits(TextPaint paint, String[] lines, float size, int width) {
        paint.setTextSize(size);
        for (String line : lines) {
            if (paint.measureText(line) > width) {
                return false;
            }
        }
        return true;
    }
}
