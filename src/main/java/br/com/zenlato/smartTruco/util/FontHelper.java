/*
 * Font and markup helpers for text. Typefaces come from font resources through the application
 * context, either by id or by the android:fontFamily of a view's attributes. FontSpan applies one
 * while keeping the paint's bold or italic style. applyColor rewrites bold tags to carry a font
 * color, and formatText turns markup into spans while carrying over spans that covered the whole
 * input.
 */
package br.com.zenlato.smartTruco.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import br.com.zenlato.smartTruco.MainApplication;

/**
 * The app's fonts (res/font) and the markup of its texts: the font named by a view's
 * android:fontFamily, spans setting a font, and texts with HTML markup (the strings named
 * *_html) turned into spans, their bold parts in the markup color.
 */
public class FontHelper {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    // The font resource of the android:fontFamily attribute, 0 when there is none
    public static int getFontId(AttributeSet attrs) {
        return attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "fontFamily", 0);
    }

    // The typeface of the android:fontFamily attribute, null (the default) when there is none
    public static Typeface getTypeface(AttributeSet attrs) {
        return getTypeface(getFontId(attrs));
    }

    public static Typeface getTypeface(int fontResId) {
        // Returns null both when there is no font id and when the application instance is not yet
        // set, so callers get null instead of an exception.
        if (fontResId == 0 || MainApplication.instance == null) {
            return null;
        }
        try {
            return ResourcesCompat.getFont(MainApplication.instance, fontResId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // A span setting the font over the text it covers
    public static Object getFontSpan(int fontResId) {
        return new FontSpan(getTypeface(fontResId));
    }

    public static CharSequence applyFont(CharSequence text, int fontResId) {
        Typeface typeface = getTypeface(fontResId);
        if (text == null || typeface == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either end take the font as well.
        spannable.setSpan(new FontSpan(typeface), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    // The bold parts of a marked-up text take the color
    public static CharSequence applyColor(CharSequence text, int color) {
        if (!hasMarkup(text)) {
            return text;
        }
        // Only the RGB part goes in the tag; for example, 0xFFCC0000 gives #CC0000.
        String hex = String.format("#%06X", 0xFFFFFF & color);
        if (Color.alpha(color) == 0) {
            return text;
        }
        // The result is a plain String with the tags rewritten, so spans on the input are not
        // kept. For example, <b>3</b> becomes <b><font color="#CC0000">3</font></b>.
        return text.toString()
                .replace("<b>", "<b><font color=\"" + hex + "\">")
                .replace("</b>", "</font></b>");
    }

    /**
     * Turns the HTML markup of the text into spans; spans laid over the whole text (its font)
     * are kept over the whole result.
     */
    public static CharSequence formatText(CharSequence text) {
        if (!hasMarkup(text)) {
            return text;
        }
        SpannableStringBuilder result = new SpannableStringBuilder(
                Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY));
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            for (Object span : spanned.getSpans(0, spanned.length(), Object.class)) {
                // Only spans covering the full input are copied, stretched over the shorter
                // output. Partial spans would land on wrong offsets once the tags are removed.
                if (spanned.getSpanStart(span) == 0 && spanned.getSpanEnd(span) == spanned.length()) {
                    result.setSpan(span, 0, result.length(), spanned.getSpanFlags(span));
                }
            }
        }
        return result;
    }

    private static boolean hasMarkup(CharSequence text) {
        // True when any tag-like run appears, across lines too. For example, Win <b>3</b> matches,
        // while 1 < 2 does not, since a letter must follow the <.
        return text != null && text.toString().matches("(?s).*<\\s*/?\\s*[a-zA-Z][^>]*>.*");
    }

    private static final class FontSpan extends MetricAffectingSpan {

        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Applied when measuring too, so widths and line breaks are computed with the same
            // font that draws.
            apply(paint);
        }

        private void apply(Paint paint) {
            if (typeface != null) {
                Typeface old = paint.getTypeface();
                // Keeps the current style, so a bold span over this font still renders bold.
                int style = old != null ? old.getStyle() : Typeface.NORMAL;
                paint.setTypeface(Typeface.create(typeface, style));
            }
        }
    }
}
