/*
 * Binds the punishment dialog's message view on top of the bindings its parent binding class sets
 * up; the lookup is required, so a layout without message_text fails at bind time.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

import butterknife.internal.Utils;

public class AbandonPunishmentDialog_ViewBinding extends GeneralDialog_ViewBinding {
  private AbandonPunishmentDialog target;

  public AbandonPunishmentDialog_ViewBinding(AbandonPunishmentDialog target, View source) {
    super(target, source);

    this.target = target;

    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessageTextView'", CustomTextView.class);
  }
}
