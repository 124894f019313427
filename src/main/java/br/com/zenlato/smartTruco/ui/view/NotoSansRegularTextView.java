/*
 * Text view that loads noto_sans_regular.ttf from assets and applies it from each constructor.
 * There is no edit-mode or language check, so the font is loaded in the layout editor and for
 * every language.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotoSansRegularTextView extends TextView{

    public NotoSansRegularTextView(Context context) {
        super(context);
        setCustomTypeFace();
    }

    public NotoSansRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeFace();
    }

    public NotoSansRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTypeFace();
    }

    private void setCustomTypeFace() {
        Typeface junegull = Typeface.createFromAsset(getContext().getAssets(), "noto_sans_regular.ttf");
        // NORMAL style means no synthetic bold or italic is added to the loaded font.
        setTypeface(junegull, Typeface.NORMAL);
    }
}
