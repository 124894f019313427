/*
 * Radio button whose label is drawn in the junegull.ttf asset font, set by each of its three
 * constructors after the superclass has finished. The font is not loaded in the layout editor or
 * when the app language is Russian, leaving the default typeface in place.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import br.com.zenlato.smartTruco.util.LanguageUtils;

public class JunegullRadioButton extends RadioButton{

    public JunegullRadioButton(Context context) {
        super(context);
        setCustomTypeFace();
    }

    public JunegullRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeFace();
    }

    public JunegullRadioButton(Context context, AttributeSet attrs, int defStyle) {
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
