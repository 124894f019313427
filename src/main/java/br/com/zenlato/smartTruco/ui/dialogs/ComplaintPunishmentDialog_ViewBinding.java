/*
 * Binds the complaint dialog's message view after the parent binding class binds the shared dialog
 * views; a layout missing message_text fails when binding.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

import butterknife.internal.Utils;

public class ComplaintPunishmentDialog_ViewBinding extends GeneralDialog_ViewBinding {
  private ComplaintPunishmentDialog target;

  public ComplaintPunishmentDialog_ViewBinding(ComplaintPunishmentDialog target, View source) {
    super(target, source);

    this.target = target;

    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessageTextView'", CustomTextView.class);
  }
}
