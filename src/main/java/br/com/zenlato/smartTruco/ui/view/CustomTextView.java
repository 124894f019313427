package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.FontHelper;
import br.com.zenlato.smartTruco.util.JustifySpan;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom TextView with features to control the stroke/fill gradient, and toggle text justification.
 */
public class CustomTextView extends AppCompatTextView {

    private LinearGradient strokeGradient;

    private LinearGradient fillGradient;

    private boolean justified;

    private float strokeWidth;

    private CharSequence text;

    private boolean skipJustify;

    private int fontId;
    private int color;

    private int customPaddingLeft;

    private int customPaddingRight;

    private Handler justifierHandler;

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        setTypeface(FontHelper.getTypeface(attrs), textStyle);

        final TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        try {
            strokeWidth = t.getDimension(R.styleable.CustomTextView_textStrokeWidth, 0);
            applyCustomPadding();
            setStrokeColor(t.getColor(R.styleable.CustomTextView_textStrokeColor, 0));
            setFillColor(t.getTextArray(R.styleable.CustomTextView_fillColors));
            fontId = FontHelper.getFontId(attrs);
            color = t.getColor(R.styleable.CustomTextView_markupColor, Color.BLACK);
            // The layout's text was set by the superclass before color and fontId were read; it is
            // taken again as written, so that setTextJustified below formats it with them.
            text = t.getText(R.styleable.CustomTextView_android_text);
            setTextJustified(t.getBoolean(R.styleable.CustomTextView_justified, false));
        } finally {
            t.recycle();
        }
    }

    /**
     * If a stroke is present, the layout can sometimes trim it, so we apply a custom padding to
     * constrain the layout bounds.
     */
    private void applyCustomPadding() {
        if (strokeWidth > 0) {
            customPaddingLeft = Math.round(getTotalPaddingLeft() + strokeWidth / 2);
            customPaddingRight = Math.round(getTotalPaddingRight() + strokeWidth / 2);
            setPadding(customPaddingLeft, getPaddingTop(), customPaddingRight, getPaddingBottom());
        }
    }

    /**
     * Insert space in each line in order to force them to have the same width.
     */
    private void justifyText() {
        if (text == null) {
            return;
        }

        // Set before the setText call below so the overridden setText keeps these spans, skips
        // reformatting and does not justify again in a loop.
        skipJustify = true;
        String plainText = text.toString();
        List<String> lines = getLines();
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // Justifying needs a real width and layout, so this runs from onSizeChanged or setText
        // once the view has been measured.
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float textSize = getTextSize();

        // We don't justify the last line
        for (int i = 0; i < lines.size() - 1; i++) {
            String line = lines.get(i);
            if (line.contains("\n")) {
                continue;
            }

            // Counts the gaps between words, so "a b c" gives 2; a line without spaces gives 0 and
            // is left alone.
            int words = line.split(" ").length - 1;
            if (words <= 0) {
                continue;
            }

            // Extra width per gap, in units of text size. With 100px of free space, 4 gaps and
            // 20px text this is 1.25.
            float charWidth = (availableWidth - getPaint().measureText(line)) / words / textSize;

            // Searching from the layout's own start offset keeps indexOf inside this line instead
            // of matching a space in an earlier line.
            int startIndex = getLayout().getLineStart(i);

            for (int j = 0; j < words; j++) {
                JustifySpan impSpan = new JustifySpan(charWidth);
                startIndex = plainText.indexOf(" ", startIndex);
                // Each span covers one space character; the pre-increment moves the search past it
                // for the next gap.
                spannable.setSpan(impSpan, startIndex, ++startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        setText(spannable);
    }

    /**
     * Zero means no font attribute was found, so regular Roboto is used in its place.
     */
    private int getFontId() {
        if (fontId == 0) {
            fontId = R.font.roboto_regular;
        }
        return fontId;
    }

    private Handler getJustifierHandler() {
        if (justifierHandler == null) {
            justifierHandler = new Handler();
        }
        return justifierHandler;
    }

    /**
     * Get the list of lines in the text view.
     *
     * @return the list of lines
     */
    private List<String> getLines() {
        // Offsets come from the current Layout and assume it was built from this same text, so
        // this is called only after super.setText.
        String plainText = text.toString();
        List<String> lines = new ArrayList<>();
        Layout layout = getLayout();
        for (int i = 0; i < getLineCount(); ++i) {
            lines.add(plainText.substring(layout.getLineStart(i), layout.getLineEnd(i)));
        }
        return lines;
    }

    public int getCustomTotalPaddingLeft() {
        return customPaddingLeft;
    }

    public int getCustomTotalPaddingRight() {
        return customPaddingRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the shader already on the paint so the fill pass can restore it when no fill
        // gradient is set.
        Shader fillShader = getPaint().getShader();

        // The stroke pass is drawn first so the fill pass then paints over the inner half of the
        // stroke.
        if (strokeGradient != null) {
            // Clearing the shadow here keeps the stroke pass from casting the shadow set in
            // setStrokeColor.
            getPaint().clearShadowLayer();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            getPaint().setShader(strokeGradient);
            super.onDraw(canvas);
        }

        getPaint().setStyle(Paint.Style.FILL);
        getPaint().setShader(fillGradient != null ? fillGradient : fillShader);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Spans are rebuilt only when the size really changes, since the available width changes
        // the line breaks.
        if (justified && (w != oldw || h != oldh)) {
            justifyText();
        }
    }

    /**
     * Replace the fill color of this text view with a list of colors. The colors should be in the
     * format accepted by {@link Color#parseColor(String)}, such as #RRGGBB or #AARRGGBB. The view
     * invalidates after the change.
     *
     * @param array the array of text colors to apply
     */
    public void setFillColor(CharSequence[] array) {
        // A null array removes the gradient, and onDraw then falls back to the paint's existing
        // shader.
        if (array == null) {
            fillGradient = null;
        } else {
            int[] colors = new int[array.length];

            for (int i = 0; i < array.length; i++) {
                // Throws IllegalArgumentException on any entry Color.parseColor cannot read, such
                // as a name without '#'.
                colors[i] = Color.parseColor(array[i].toString());
            }

            // The gradient runs vertically over one text-size height and repeats, so each line of
            // text shows the same bands.
            fillGradient = new LinearGradient(0, 0, 0, getTextSize(), colors, null, Shader.TileMode.REPEAT);
        }
        invalidate();
    }

    /**
     * Replace the stroke color gradient of this text view. Passing 0 removes the stroke.
     *
     * @param color the stroke color to apply
     */
    public void setStrokeColor(int color) {
        // A zero color removes the stroke outright, so fully transparent black cannot be used as a
        // stroke color.
        if (color == 0) {
            strokeGradient = null;
            invalidate();
        } else {
            // Both ends share one color, so this gradient is a solid stroke expressed as a shader
            // for onDraw.
            strokeGradient = new LinearGradient(0, 0, 0, getTextSize(), color, color, Shader.TileMode.CLAMP);
            setShadowLayer(2 * strokeWidth, 0, 0, Color.TRANSPARENT);
        }
    }

    /**
     * Applies the text color and font to the text before setting it, and justifies it when
     * justification is enabled.
     *
     * @param type the buffer type
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Drops any pending justify callbacks so they cannot act on text that is being replaced.
        getJustifierHandler().removeCallbacksAndMessages(null);

        // During justifyText the spannable is passed through as is, so the stored source text
        // stays without spans.
        if (!skipJustify) {
            text = text == null ? null :
                    FontHelper.formatText(FontHelper.applyFont(FontHelper.applyColor(text, color), getFontId()));

            this.text = text;
        }

        super.setText(text, type);

        if (skipJustify) {
            skipJustify = false;
        } else if (justified) {
            justifyText();
        }
    }

    /**
     * Apply text justification to this text view. For Oreo, we use the native justification API, for the others, we
     * use text spans.
     *
     * @param justified whether to justify the text or not
     */
    public void setTextJustified(boolean justified) {
        // From API 26 the framework justifies natively; the flag is kept false there so the
        // span-based path never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(justified ?
                    Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
        } else {
            this.justified = justified;
        }
        // Applies the setting again to the current text.
        setText(text);
    }
}
