/*
 * Binds the alert's message view after the parent binding class has bound the shared dialog views;
 * a layout lacking message_text fails at bind time.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

import butterknife.internal.Utils;

public class AlertDialog_ViewBinding extends GeneralDialog_ViewBinding {
  private AlertDialog target;

  public AlertDialog_ViewBinding(AlertDialog target, View source) {
    super(target, source);

    this.target = target;

    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessageTextView'", CustomTextView.class);
  }
}
