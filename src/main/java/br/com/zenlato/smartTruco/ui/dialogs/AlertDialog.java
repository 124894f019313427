/*
 * Shows a non-cancelable alert with a title and a message taken from a literal string, a string
 * resource, or a resource formatted with one argument. refreshViews picks the message source,
 * hides the message when there is none, and gives it the title's text size when there is no title.
 * Each button runs its replaceable action after the base handling, and both actions dismiss by
 * default.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.util.ViewUtils;

import butterknife.BindView;

public class AlertDialog extends GeneralDialog {

    @BindView(R.id.message_text)
    CustomTextView mMessageTextView;

    private int messageResId;
    private String messageArg;
    private String messageText;

    private Runnable postitiveAction;
    private Runnable negativeAction;

    public AlertDialog(Context context, int title, int message) {
        this(context, title, message, null);

    }

    /**
     * Passing 0 as the resource id makes refreshViews and onPrepare skip the resource path, so the
     * messageText set afterwards is the only message.
     */
    public AlertDialog(Context context, int title, String messageStr) {
        this(context, title, 0, null);

        messageText = messageStr;
    }

    public AlertDialog(Context context, int title, int message, String arg) {
        super(context, title, R.layout.layout_dialog_alert);
        setCancelable(false);

        messageResId = message;
        messageArg = arg;

        postitiveAction = this::dismiss;
        negativeAction = this::dismiss;
    }

    private String buildMessage() {
        if(messageArg == null) {
            // messageArg fills the resource's format slot; for example, a "Score %1$s" resource
            // with arg "7" gives "Score 7".
            return getContext().getString(messageResId);
        } else {
            return getContext().getString(messageResId, messageArg);
        }
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        // A literal string wins over a resource id; with neither, the message view is removed from
        // the layout.
        if(messageText != null) {
            mMessageTextView.setText(messageText);
        } else if(messageResId != 0) {
            mMessageTextView.setText(buildMessage());
        } else {
            mMessageTextView.setVisibility(View.GONE);
        }

        // Without a title, the message takes the title's text size
        if(title == null && titleResId == 0) {
            mTitleTextView.setVisibility(View.GONE);
            mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dialog_title_text_size));
        }
    }

    public void setNegativeAction(Runnable action) {
        this.negativeAction = action;
    }

    public void setPositiveAction(Runnable action) {
        this.postitiveAction = action;
    }

    @Override
    protected void applyDialogWidth() {
        super.applyDialogWidth();
        ViewUtils.setWidth(mMessageTextView, (int) getContext().getResources().getDimension(R.dimen.dialog_alert_width));
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Only the resource message is rebuilt here, so a literal messageText stays as it was set.
        if(messageResId != 0) {
            mMessageTextView.setText(buildMessage());
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();

        // Passing null to a setter leaves only the base class handling for that button.
        if(negativeAction != null) {
            negativeAction.run();
        }
    }

    @Override
    public void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        if(postitiveAction != null) {
            postitiveAction.run();
        }
    }
}
