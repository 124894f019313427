/*
 * Wraps the material TextInputLayout so screens can set it up with resource ids. Each setter
 * resolves its id through the context or the resources, then forwards to the layout's own API or
 * to the inner edit text. The right-end image is the layout's end icon switched to custom mode, so
 * its drawable, description and click listener all go through the end-icon calls.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Text input of the app's forms: a floating hint over a CustomEditText, and an image at the right
 * end (help, refresh, padlock) that may be clicked. Setters take resource ids.
 */
public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CustomEditText getEditText() {
        // The layout must hold a CustomEditText. Any other EditText makes this cast, and every
        // setter that calls it, throw ClassCastException.
        return (CustomEditText) super.getEditText();
    }

    public void setHint(int textResId) {
        setHint(getContext().getString(textResId));
    }

    public void setHintTextColor(int colorResId) {
        // The default hint colour (hint at rest) and the floating hint colour get the same list,
        // so the hint looks the same in both states.
        setDefaultHintTextColor(ContextCompat.getColorStateList(getContext(), colorResId));
        setHintTextColor(ContextCompat.getColorStateList(getContext(), colorResId));
    }

    public void setTextSize(int dimenResId) {
        // getDimension returns pixels already scaled for the screen, so the size is set in PX to
        // avoid a second scaling.
        getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
    }

    /**
     * Gravity of the typed text.
     */
    public void setTextsGravity(int gravity) {
        getEditText().setGravity(gravity);
    }

    public void setRightImageResource(int drawableResId) {
        // The end icon shows a caller-given drawable only in custom mode, so the mode is switched
        // before the drawable is set.
        setEndIconMode(END_ICON_CUSTOM);
        setEndIconDrawable(drawableResId);
    }

    public void setRightImageContentDescription(int textResId) {
        setEndIconContentDescription(textResId);
    }

    public void setRightImageOnClickListener(View.OnClickListener listener) {
        setEndIconOnClickListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        getEditText().addTextChangedListener(watcher);
    }
}
