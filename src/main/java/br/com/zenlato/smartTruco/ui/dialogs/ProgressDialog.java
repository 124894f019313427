/*
 * Shows a progress layout inside a GeneralDialog, with a title and a message taken from resource
 * ids and no positive button. The dialog cannot be cancelled by the user. Both refreshViews and
 * onRefresh reset the message text and then size the content container to fit the wider of the
 * title and the message, but never narrower than a minimum dimension.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.ViewUtils2;

import butterknife.BindView;

public class ProgressDialog extends GeneralDialog {

    /**
     * String resource id passed straight to setText, so it must name a real string.
     */
    private int messageRes;

    @BindView(R.id.progressContainer)
    ViewGroup mProgressContainer;

    @BindView(R.id.progress_text)
    TextView mProgressText;

    protected ProgressDialog(Context context, int titleRes, int messageRes) {
        super(context, titleRes, R.layout.layout_dialog_progress);

        this.messageRes = messageRes;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        // Only the negative button can remain, because the user cannot cancel the dialog.
        setPositiveButtonVisibility(View.GONE);
        updateMessageText();
        resizeContent();
    }

    /**
     * Measures each text as a single line and adds its paddings; the message also adds its
     * container's paddings. Example: title 200 + 20 padding = 220, message 150 + 10 + 20 = 180,
     * minimum 240, so the width is 240.
     */
    protected void resizeContent() {
        int titleWidth = (int)mTitleTextView.getPaint().measureText(mTitleTextView.getText().toString())
                + mTitleTextView.getPaddingLeft() + mTitleTextView.getPaddingRight();
        int progressMessageWidth = (int)mProgressText.getPaint().measureText(mProgressText.getText().toString())
                + mProgressText.getPaddingLeft() + mProgressText.getPaddingRight()
                + mProgressContainer.getPaddingLeft() + mProgressContainer.getPaddingRight();
        int finalWidth = Math.max((int)getContext().getResources().getDimension(R.dimen.dialog_loading_min_width),
                Math.max(titleWidth, progressMessageWidth));

        ViewUtils2.setWidth(mContentContainer, finalWidth);
    }

    protected void updateMessageText() {
        mProgressText.setText(messageRes);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // The text is set before resizing because resizeContent measures the current text.
        updateMessageText();
        resizeContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key and touches outside do not close the dialog, so code must dismiss it.
        this.setCancelable(false);
    }
}
