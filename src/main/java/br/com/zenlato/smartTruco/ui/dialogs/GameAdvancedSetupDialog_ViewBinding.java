/*
 * Looks up this dialog's five extra views by id in the source view and assigns them to the
 * target's bound fields, after the base binding has handled the shared ones. Each lookup fails if
 * the view is absent or of another type, so the layout must contain all of these ids.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextInputLayout;

import butterknife.internal.Utils;

public class GameAdvancedSetupDialog_ViewBinding extends GameSetupDialog_ViewBinding {
    private GameAdvancedSetupDialog target;

    public GameAdvancedSetupDialog_ViewBinding(GameAdvancedSetupDialog target, View source) {
        super(target, source);
        this.target = target;

        target.mRoomNameTextLayout = Utils.findRequiredViewAsType(source, R.id.room_name_text_layout, "field 'mRoomNameTextLayout'", CustomTextInputLayout.class);
        target.mOptionalPasswordTextLayout = Utils.findRequiredViewAsType(source, R.id.optional_password_text_layout, "field 'mOptionalPasswordTextLayout'", CustomTextInputLayout.class);
        target.mShowPasswordContainer = Utils.findRequiredViewAsType(source, R.id.show_password_container, "field 'mShowPasswordContainer'", ViewGroup.class);
        target.mShowPasswordCheckbox = Utils.findRequiredViewAsType(source, R.id.show_password_checkbox, "field 'mShowPasswordCheckbox'", CheckBox.class);
        target.mShowPasswordHelpButton = Utils.findRequiredViewAsType(source, R.id.show_password_help_button, "field 'mShowPasswordHelpButton'", ImageView.class);
    }
}
