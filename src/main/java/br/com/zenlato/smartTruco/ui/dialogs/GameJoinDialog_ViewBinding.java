/*
 * Binds the join dialog's password layout by id after the base binding sets up the shared setup
 * views; the lookup fails if that view is missing or is not a CustomTextInputLayout.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextInputLayout;

import butterknife.internal.Utils;

public class GameJoinDialog_ViewBinding extends GameSetupDialog_ViewBinding {
    private GameJoinDialog target;

    public GameJoinDialog_ViewBinding(GameJoinDialog target, View source) {
        super(target, source);
        this.target = target;

        target.mPasswordTextLayout = Utils.findRequiredViewAsType(source, R.id.password_text_layout, "field 'mPasswordTextLayout'", CustomTextInputLayout.class);
    }
}
