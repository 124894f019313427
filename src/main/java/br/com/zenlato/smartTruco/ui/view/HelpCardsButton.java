/*
 * Button whose only behaviour is to return R.layout.help_cards_button from getLayoutId, overriding
 * the method of LayoutIdButton.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import br.com.zenlato.smartTruco.R;

public class HelpCardsButton extends LayoutIdButton {

    public HelpCardsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.help_cards_button;
    }
}
