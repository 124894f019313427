/*
 * Text view that draws its text in the alte_haas_grotesk_regular.ttf asset font, except in the
 * layout editor or when the app language is Russian. In those two cases the default typeface
 * stays. All three constructors run this setup after the superclass has read the view's
 * attributes.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.zenlato.smartTruco.util.LanguageUtils;

public class AlteHaasGroteskTextView extends TextView {

    public AlteHaasGroteskTextView(Context context) {
        super(context);
        setCustomTypeFace();
    }

    public AlteHaasGroteskTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeFace();
    }

    public AlteHaasGroteskTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTypeFace();
    }

    private void setCustomTypeFace() {
        if (!isInEditMode() && !LanguageUtils.isLanguageRussian()){
            Typeface junegull = Typeface.createFromAsset(getContext().getAssets(), "alte_haas_grotesk_regular.ttf");
            // Passing BOLD makes Android draw synthetic bold when the loaded font has no bold
            // style of its own.
            setTypeface(junegull, Typeface.BOLD);
        }
    }
}
