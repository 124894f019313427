/*
 * Binds the views of a signals dialog layout to the fields of a SignalsGetterDialog and wires two
 * click handlers on it, after the parent binding has handled the shared dialog views. The
 * constructor looks each view up by id in the source view. Each required lookup fails with a
 * message naming the field when the id is missing or the view has the wrong type. The two
 * clickable views are also kept in fields of this binding.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SignalsGetterDialog_ViewBinding extends GeneralDialog_ViewBinding {
  /**
   * The dialog whose fields are filled and whose click methods the listeners call.
   */
  private SignalsGetterDialog target;

  private View syncFailHelpView;

  private View moreSignalsButtonView;

  public SignalsGetterDialog_ViewBinding(SignalsGetterDialog target, View source) {
    // The parent binding runs first, so the views it handles are bound before the ones specific to
    // this dialog.
    super(target, source);

    this.target = target;

    target.mContentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
    target.mNumberOfSignalsTextView = Utils.findRequiredViewAsType(source, R.id.number_of_signals_text, "field 'mNumberOfSignalsTextView'", TextView.class);
    target.mSyncProgress = Utils.findRequiredViewAsType(source, R.id.sync_progress, "field 'mSyncProgress'", ProgressBar.class);
    target.mSyncStatusText = Utils.findRequiredViewAsType(source, R.id.sync_status_text, "field 'mSyncStatusText'", CustomTextView.class);
    target.mSyncStatusContainer = Utils.findRequiredViewAsType(source, R.id.sync_status_container, "field 'mSyncStatusContainer'", LinearLayout.class);
    // This view is both a field and a click target, so it is looked up once as a plain View and
    // then cast to ImageView for the field; the message names both uses.
    syncFailHelpView = Utils.findRequiredView(source, R.id.sync_fail_help, "field 'mSyncFailHelp' and method 'onSyncFailHelpClicked'");
    target.mSyncFailHelp = Utils.castView(syncFailHelpView, R.id.sync_fail_help, "field 'mSyncFailHelp'", ImageView.class);
    // The debouncing listener ignores clicks that arrive before the previous click has been
    // handled, so a fast double tap calls the dialog method once.
    syncFailHelpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSyncFailHelpClicked();
      }
    });
    target.mNumberOfSignalsMessageText = Utils.findRequiredViewAsType(source, R.id.number_of_signals_message_text, "field 'mNumberOfSignalsMessageText'", CustomTextView.class);
    target.mCallVideoMessageText = Utils.findRequiredViewAsType(source, R.id.call_video_message_text, "field 'mCallVideoMessageText'", CustomTextView.class);
    target.mNumberOfEarnedSignalsTextView = Utils.findRequiredViewAsType(source, R.id.number_of_earned_signals_text, "field 'mNumberOfEarnedSignalsTextView'", TextView.class);
    target.mMoreSignalsButtonText = Utils.findRequiredViewAsType(source, R.id.more_signals_button_text, "field 'mMoreSignalsButtonText'", TextView.class);
    // One chained assignment stores the button in the dialog field and in this binding's field; as
    // a plain View it needs no cast.
    moreSignalsButtonView = target.mMoreSignalsButton = Utils.findRequiredView(source, R.id.more_signals_button, "field 'mMoreSignalsButton' and method 'onMoreSignalsButtonClicked'");
    moreSignalsButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onMoreSignalsButtonClicked();
      }
    });
  }
}
