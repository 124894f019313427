/*
 * Radio button whose typeface comes from FontHelper, which reads the same XML attributes. The
 * android:textStyle flags are applied on top of that typeface. Both constructors need the
 * attribute set, so it can only be built from a layout.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import br.com.zenlato.smartTruco.util.FontHelper;

/**
 * Radio button in the font its attributes name, as CustomTextView.
 */
public class CustomRadioButton extends AppCompatRadioButton {

    public CustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read straight from the attribute set. The value is 0 (normal) when the layout sets no
        // style, so the FontHelper face is used plain.
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        setTypeface(FontHelper.getTypeface(attrs), textStyle);
    }
}
