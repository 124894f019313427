/*
 * Provides the shared dialog frame: a general layout with a title, OK and cancel buttons and a
 * background view, into which a content layout chosen by the subclass is inflated. Creation runs
 * onCreate, setupWindow, then initialize. initialize inflates the layout, binds it with
 * ButterKnife, and then calls the onBindingComplete, setupListeners and refreshViews hooks in that
 * order. The title, button texts and button visibility are kept in fields, so setters called
 * before the views exist take effect when refreshViews runs.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.util.AutoTextSizeUtils;
import br.com.zenlato.smartTruco.util.ViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class GeneralDialog extends BaseDialog {
    /**
     * Mirrors the platform flag because outside touches land on the layout's background view,
     * whose handler checks this field.
     */
    private boolean canceledOnTouchOutside;

    protected CharSequence title;

    protected int titleResId;

    private int contentLayoutId;

    /**
     * Remembered so refreshViews can reapply them; positiveVisibility starts at 0, which equals
     * View.VISIBLE.
     */
    private int positiveVisibility;
    private int positiveTextResId;
    private int negativeVisibility;
    private int negativeTextResId;

    private View.OnLayoutChangeListener layoutChangeListener;

    @BindView(R.id.content_container)
    ViewGroup mContentContainer;
    @BindView(R.id.title_text)
    CustomTextView mTitleTextView;
    @BindView(R.id.ok_button)
    Button mPositiveButton;
    @BindView(R.id.cancel_button)
    Button mNegativeButton;


    //region #################################  Dialog life cycle #############################################################

    public GeneralDialog(Context context, int titleResId, int contentLayoutId) {
        super(context);
        // Goes through the override below, so canceledOnTouchOutside is set as well.
        setCanceledOnTouchOutside(false);

        this.titleResId = titleResId;
        this.contentLayoutId = contentLayoutId;

        negativeVisibility = View.VISIBLE;

        // 0 would leave the layout's own text; these defaults give the OK and cancel strings.
        positiveTextResId = R.string.dialog_btn_ok;
        negativeTextResId = R.string.dialog_btn_cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initialize();
    }

    protected void initialize() {
        // Also serves to rebuild the dialog from scratch. Binding must come before the hooks
        // because they use the bound views.
        setContentView(R.layout.dialog_general);

        inflateContent();

        ButterKnife.bind(this);
        onBindingComplete();

        setupListeners();
        refreshViews();
    }

    protected void onBindingComplete() {
    }

    protected void setupListeners() {
    }

    protected void refreshViews() {
        applyTexts();

        setPositiveButtonVisibility(positiveVisibility);
        setNegativeButtonVisibility(negativeVisibility);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Title and button texts are reapplied each time the dialog is prepared.
        applyTexts();

    }

    @Override
    public void show() {
        super.show();

        // The title is re-sized whenever its layout changes; the listener is kept so dismiss can
        // remove it.
        layoutChangeListener = ViewUtils.addLayoutChangeListener(mTitleTextView,
                () -> AutoTextSizeUtils.applyAutoTexSize(mTitleTextView, R.dimen.dialog_title_text_size));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mTitleTextView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    //endregion

    //region #################################  Private methods  ##############################################################

    private void applyTexts() {
        // A CharSequence title takes precedence over a resource id; when both are unset, the
        // current text is left as it is.
        if (title != null) {
            mTitleTextView.setText(title);
        } else if (titleResId != 0) {
            mTitleTextView.setText(titleResId);
        }

        AutoTextSizeUtils.applyAutoTexSize(mTitleTextView, R.dimen.dialog_title_text_size);

        if (positiveTextResId != 0) {
            mPositiveButton.setText(positiveTextResId);
        }

        if (negativeTextResId != 0) {
            mNegativeButton.setText(negativeTextResId);
        }
    }

    private void inflateContent() {
        ViewGroup contentContainer = findViewById(R.id.content_container);
        // Clearing old children keeps a repeated initialize from adding a second copy of the
        // content.
        contentContainer.removeAllViews();
        View.inflate(getContext(), contentLayoutId, contentContainer);
    }

    //endregion

    //region #################################  Public methods  ###############################################################

    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        canceledOnTouchOutside = cancel;
    }

    public void setTitle(int titleResId) {
        super.setTitle(titleResId);
        this.titleResId = titleResId;
        // Setting one kind of title clears the other, so applyTexts cannot bring back the stale
        // one.
        title = null;

        if (mTitleTextView != null) {
            mTitleTextView.setText(getContext().getString(titleResId));
        }
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
        titleResId = 0;

        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void setPositiveButtonText(int textResId) {
        positiveTextResId = textResId;
        if (mPositiveButton != null) {
            mPositiveButton.setText(textResId);
        }
    }

    public void setNegativeButtonText(int textResId) {
        negativeTextResId = textResId;
        if (mNegativeButton != null) {
            mNegativeButton.setText(textResId);
        }
    }

    public void setPositiveButtonVisibility(int visibility) {
        positiveVisibility = visibility;
        if (mPositiveButton != null) {
            mPositiveButton.setVisibility(visibility);
        }
    }

    public void setNegativeButtonVisibility(int visibility) {
        negativeVisibility = visibility;
        if (mNegativeButton != null) {
            mNegativeButton.setVisibility(visibility);
        }
    }

    public void setButtonsClickable(boolean clickable) {
        // Requires the buttons to be bound; there is no null check here.
        mPositiveButton.setClickable(clickable);
        mNegativeButton.setClickable(clickable);
    }

    //endregion

    //region #################################  View listeners  ###############################################################

    @OnClick(R.id.ok_button)
    public void onPositiveButtonClicked() {
        disableButtonsTemporarily();
    }

    @OnClick(R.id.cancel_button)
    public void onNegativeButtonClicked() {
        disableButtonsTemporarily();
    }

    @OnClick(R.id.background_view)
    public void onBackgroundViewClicked() {
        // Only cancels after setCanceledOnTouchOutside(true); the constructor sets false.
        if (canceledOnTouchOutside) {
            cancel();
        }
    }

    /**
     * Disables both buttons for a second to prevent double clicks.
     */
    private void disableButtonsTemporarily() {
        setButtonsClickable(false);
        // The re-enable is posted through the positive button, so it runs on that view's UI
        // thread.
        mPositiveButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                setButtonsClickable(true);
            }
        }, 1000);

        playClickSound();
    }

    //endregion
}
