/*
 * Reads the android textStyle attribute from the XML attributes and applies it together with the
 * typeface FontHelper returns for the same attributes.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import br.com.zenlato.smartTruco.util.FontHelper;

/**
 * Button in the font its attributes name, as CustomTextView.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs must not be null, so the button is only built from layout XML. A missing textStyle
        // reads as 0, the normal style.
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        setTypeface(FontHelper.getTypeface(attrs), textStyle);
    }
}
