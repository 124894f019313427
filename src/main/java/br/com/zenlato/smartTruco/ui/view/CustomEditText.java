/*
 * Adds two helpers to an AppCompat EditText. prepare turns the keyboard's action key into Done,
 * which hides the keyboard and drops focus. setKeyboardVisible shows or hides the soft keyboard
 * through the input method service.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText of the app's forms (inside a CustomTextInputLayout) that can show and hide the soft
 * keyboard itself.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the keyboard's action key "Done": it hides the keyboard and leaves the field.
     */
    public void prepare() {
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                setKeyboardVisible(false);
                clearFocus();
                // Returning true consumes the Done action; other actions return false and keep
                // their default handling.
                return true;
            }
            return false;
        });
    }

    public void setKeyboardVisible(boolean visible) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // Focus comes first, since the soft keyboard is shown for the focused field.
            requestFocus();
            manager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by the window token, so the field does not need focus for it.
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
