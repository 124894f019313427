/*
 * Abstract frame that inflates its subclass's layout into itself when built from XML. It makes
 * itself clickable and focusable so it behaves as a button.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A button whose look is a layout given by the subclass; the children written in the host layout
 * (its label) are drawn over it.
 */
public abstract class LayoutIdButton extends FrameLayout {

    /**
     * getLayoutId runs inside this constructor, before the subclass's own fields are set, so it
     * must return a value that does not depend on them.
     */
    public LayoutIdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated before the host layout adds its children, so the look stays underneath.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // A FrameLayout is neither clickable nor focusable by default. Both are set so taps and
        // keyboard focus reach it as they would a button.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * The layout of the button's look.
     */
    public abstract int getLayoutId();
}
