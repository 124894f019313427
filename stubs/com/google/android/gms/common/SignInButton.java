package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google sign-in button, which is not part of this build: a view holding its
 * label, "Sign in" until the app relabels it, that keeps its style; the sign-in stand-in is never
 * signed in.
 */
public final class SignInButton extends FrameLayout {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;
    public static final int COLOR_AUTO = 2;

    private int size = SIZE_STANDARD;
    private int colorScheme = COLOR_AUTO;

    public SignInButton(Context context) {
        super(context);
        addLabel(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLabel(context);
    }

    private void addLabel(Context context) {
        TextView label = new TextView(context);
        label.setText("Sign in");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only stores the values; unlike the real button, the fixed label's look never changes with
     * size or color scheme.
     */
    public void setStyle(int buttonSize, int colorScheme) {
        this.size = buttonSize;
        this.colorScheme = colorScheme;
    }
}
