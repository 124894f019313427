/*
 * Shows the name of the truco variant chosen in the stored preferences. The text is set once, in
 * the constructor, so a later change to the preference shows only in views created after it.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

/**
 * Custom {@link TextView} that formats its text after current
 * {@link Preferences#getTrucoType() Truco Type} option
 */
public class TrucoTypeTextView extends CustomTextView {

    public TrucoTypeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrucoTypeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TrucoType trucoType = Preferences.getTrucoType();
        // Only PAULISTA maps to the paulista label. Every other TrucoType value, including a null
        // preference, falls through to the mineiro label.
        final int resId = (trucoType == TrucoType.PAULISTA) ? R.string.truco_paulista : R.string.truco_mineiro;
        setText(resId);
    }
}
