/*
 * Shows a small dialog with up to three text lines (title, subtitle, message), each set from a
 * string resource id or hidden when the id is 0, and cancels when its root view is tapped. Each
 * setter stores the id and applies it at once if the views are already bound. onCreate binds the
 * views with ButterKnife and then reapplies the stored ids, so setters called before the dialog is
 * shown still take effect. onRefresh applies all three ids again.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * A small dialog that could show up to three CustomTextView lines
 * and cancels if the user touch anywhere on the screen
 */
public class HelpDialog extends BaseDialog {

    /**
     * String resource ids for the three lines; 0 means the matching view is hidden.
     */
    private int titleRes;
    private int subtitleRes;
    private int messageRes;

    @BindView(R.id.root_view)
    FrameLayout mRootView;

    @BindView(R.id.title)
    CustomTextView mTitleView;

    @BindView(R.id.subtitle)
    CustomTextView mSubtitleView;

    @BindView(R.id.message)
    CustomTextView mMessageView;

    public HelpDialog(Context context) {
        super(context);
    }

    /**
     * Returns without doing anything when the view is null, as it is before onCreate binds it; the
     * stored id is applied later. A nonzero id sets the text, while 0 sets the view to GONE so it
     * takes no space.
     */
    private HelpDialog setTextOrHide(int r, CustomTextView customTextView) {
        if (customTextView == null) {
            return this;
        }

        if (r != 0) {
            customTextView.setText(r);
        }
        else {
            customTextView.setVisibility(View.GONE);
        }

        return this;
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        setTextOrHide(titleRes, mTitleView);
        setTextOrHide(subtitleRes, mSubtitleView);
        setTextOrHide(messageRes, mMessageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_help);
        ButterKnife.bind(this);
        this.onViewsBound();

        // Reapplies ids saved by setters that ran before onCreate, when the views were still null.
        this.setTitleRes(titleRes);
        this.setSubtitle(subtitleRes);
        this.setMessage(messageRes);
    }

    @OnClick(R.id.root_view)
    public void onRootViewClicked() {
        this.cancel();
    }

    public HelpDialog setMessage(int r) {
        messageRes = r;
        setTextOrHide(messageRes, mMessageView);
        return this;
    }

    /**
     * Returns this so the call can end a chain of setters.
     */
    public HelpDialog showDialog() {
        super.show();
        return this;
    }

    public HelpDialog setSubtitle(int r) {
        subtitleRes = r;
        setTextOrHide(subtitleRes, mSubtitleView);
        return this;
    }

    public HelpDialog setTitleRes(int r) {
        titleRes = r;
        setTextOrHide(titleRes, mTitleView);
        return this;
    }
}
