/*
 * Shows the player's signal count, a message on getting more signals and the state of data sync
 * from the app component. show registers the dialog as a signal listener and reflects the current
 * sync state, and dismiss unregisters it and closes any help dialog. Count and sync callbacks are
 * posted to a Handler and applied on its thread. The dismiss listener clears every pending handler
 * callback. animateSignalsGain counts the number up and the "+ N" label down after a delay. It
 * suppresses outside count updates while it runs, then shows the manager's current count.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.util.AppComponent;
import br.com.zenlato.smartTruco.util.ViewUtils2;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.Locale;

public class SignalsGetterDialog extends GeneralDialog implements AppComponent.SignalListener {

    /**
     * Count placed into the message text by updateMessage.
     */
    private int signalsCount;
    /**
     * Last sync status string id, reapplied on refresh; 0 means nothing is set yet, so the text is
     * left alone.
     */
    private int syncStatusRes;
    /**
     * Chooses the plural-aware message over the plain format string.
     */
    private boolean useQuantityMessage;
    /**
     * True from the call that schedules the counter animation until that animation's end callback;
     * onCountChanged skips updates meanwhile.
     */
    private boolean animating;

    private Handler handler;
    /**
     * At most one help dialog is tracked; a new one replaces the previous.
     */
    private Dialog helpDialog;
    private AppComponent signalsManager;

    @BindView(R.id.sync_progress)
    ProgressBar mSyncProgress;

    @BindView(R.id.sync_fail_help)
    ImageView mSyncFailHelp;

    @BindView(R.id.call_video_message_text)
    CustomTextView mCallVideoMessageText;

    @BindView(R.id.number_of_signals_message_text)
    CustomTextView mNumberOfSignalsMessageText;

    @BindView(R.id.number_of_earned_signals_text)
    TextView mNumberOfEarnedSignalsTextView;

    @BindView(R.id.number_of_signals_text)
    TextView mNumberOfSignalsTextView;

    @BindView(R.id.sync_status_container)
    LinearLayout mSyncStatusContainer;

    @BindView(R.id.sync_status_text)
    CustomTextView mSyncStatusText;

    @BindView(R.id.content_container)
    View mContentContainer;

    @BindView(R.id.more_signals_button)
    View mMoreSignalsButton;

    @BindView(R.id.more_signals_button_text)
    TextView mMoreSignalsButtonText;

    protected SignalsGetterDialog(Context context, int signalsCount, boolean useQuantityMessage) {
        super(context, R.string.signals, R.layout.layout_dialog_signals);

        this.signalsCount = signalsCount;
        this.useQuantityMessage = useQuantityMessage;
        // A Handler created with no arguments uses the looper of the constructing thread, so
        // posted work runs there.
        this.handler = new Handler();

        this.signalsManager = MainApplication.instance.getAppComponent();
    }

    private void dismissHelp() {
        if ((helpDialog != null) && helpDialog.isShowing()) {
            helpDialog.dismiss();
        }
    }

    /**
     * In both outcomes, re-enables the button and shows the count again. Success hides the status
     * line and help icon. Failure shows them, with the text in red.
     */
    private void showSyncResult(boolean success) {
        mMoreSignalsButton.setEnabled(true);
        mSyncProgress.setVisibility(View.GONE);
        mNumberOfSignalsTextView.setVisibility(View.VISIBLE);
        mSyncStatusContainer.setVisibility(success ? View.GONE : View.VISIBLE);
        mSyncFailHelp.setVisibility(success ? View.GONE : View.VISIBLE);
        mSyncStatusText.setTextColor(getContext().getResources().getColor(success ? R.color.blue : R.color.red));
        setSyncStatus(success ? R.string.dialog_signals_success_message : R.string.dialog_signals_fail_message);
    }

    /**
     * The button stays disabled until showSyncResult runs.
     */
    private void showSyncProgress() {
        mMoreSignalsButton.setEnabled(false);
        mSyncProgress.setVisibility(View.VISIBLE);
        mNumberOfSignalsTextView.setVisibility(View.GONE);
        mSyncStatusContainer.setVisibility(View.VISIBLE);
        setSyncStatus(R.string.dialog_signals_progress_message);
    }

    private void updateMessage() {
        String message;

        if (useQuantityMessage) {
            Resources res = getContext().getResources();
            // getQuantityString picks the plural form by signalsCount and also formats it in.
            message = res.getQuantityString(R.plurals.dialog_signals_message_2, signalsCount, signalsCount);
        } else {
            message = getContext().getResources().getString(R.string.dialog_signals_message_3, signalsCount);
        }

        mCallVideoMessageText.setText(message);
    }

    private void showEarnedSignals(int earned) {
        String text = String.format(Locale.getDefault(), "+ %d", earned);
        mNumberOfEarnedSignalsTextView.setText(text);
    }

    private void showSignalCount(int count) {
        String text = String.valueOf(count);
        mNumberOfSignalsTextView.setText(text);
        setCounterWidth(text.length());
    }

    /**
     * The width is that of a string of zeros of the given length, so it depends only on how many
     * digits are shown. Example: 57 gives "00"; 0 digits gives an empty string and a width of 0.
     */
    private void setCounterWidth(int digits) {
        String base = "";

        for (int i = 0; i < digits; i++) {
            base = base.concat("0");
        }

        int width = (int) mNumberOfSignalsTextView.getPaint().measureText(base);
        mNumberOfSignalsTextView.setWidth(width);
    }

    private void setSyncStatus(int res) {
        syncStatusRes = res;
        // 0 leaves the current text unchanged.
        if (syncStatusRes != 0) {
            mSyncStatusText.setText(syncStatusRes);
        }
    }

    private void showSyncHelp() {
        // The previous help dialog is closed first, so only one is open.
        dismissHelp();

        HelpDialog helpDialog = new HelpDialog(this.getContext());
        helpDialog.setTitleRes(R.string.dialog_sync_help_title);
        helpDialog.setSubtitle(R.string.dialog_sync_help_message_1);
        helpDialog.setMessage(R.string.dialog_sync_help_message_2);
        helpDialog.showDialog();

        this.helpDialog = helpDialog;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        setPositiveButtonVisibility(View.GONE);
        setNegativeButtonText(R.string.dialog_btn_back);
        updateMessage();
        // The earned label stays invisible until an animation starts.
        mNumberOfEarnedSignalsTextView.setAlpha(0);
    }

    /**
     * Example: previous 8 and earned 3 show "8" and "+ 3" and size the counter for "11". After
     * 1000 ms, the counter goes from 8 to 11 and the label from 3 to 0 over 750 ms. The manager's
     * count then replaces the number, and the label fades out over 500 ms. When earned is 0 or
     * less, both values are shown but nothing animates.
     */
    public void animateSignalsGain(int previousCount, int earned) {
        showSignalCount(previousCount);
        showEarnedSignals(earned);

        if (earned <= 0) {
            return;
        }

        final int total = previousCount + earned;

        // The counter is sized for the final total up front, so it does not widen mid-animation.
        setCounterWidth(String.valueOf(total).length());
        mNumberOfEarnedSignalsTextView.setAlpha(1f);

        animating = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //The duration is proportional to the earned quantity
                long duration = earned * 250;
                CardAnimator.animateCounter(mNumberOfSignalsTextView, previousCount, total, duration, null, null);

                CardAnimator.animateCounter(mNumberOfEarnedSignalsTextView, earned, 0, duration, "+ %d", new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        // Shows the manager's count rather than total, which picks up changes
                        // skipped while animating.
                        showSignalCount(signalsManager.getSignalCount());
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mNumberOfEarnedSignalsTextView, "alpha", 1f, 0f);
                        fadeOut.setDuration(500);
                        fadeOut.start();
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onCountChanged(int signalsCount, AppComponent.ChangeOrigin origin) {
        // Updates are posted to the handler's thread. One that arrives during an animation is
        // dropped, and the read at the animation's end covers it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (animating) {
                    return;
                }

                showSignalCount(signalsCount);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Unregistering stops callbacks from reaching a dismissed dialog.
        signalsManager.unregisterListener(this);
        dismissHelp();
    }

    @Override
    public void onSyncStatusChanged(boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showSyncResult(success);
            }
        });
    }

    @Override
    protected void onLayout() {
        super.onLayout();

        int width = (int) getContext().getResources().getDimension(R.dimen.dialog_alert_width);
        ViewUtils2.setWidth(mContentContainer, width);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        updateMessage();
        // Reapplies the stored status text along with the other strings.
        setSyncStatus(syncStatusRes);
        mNumberOfSignalsMessageText.setText(R.string.dialog_signals_message_1);
        mMoreSignalsButtonText.setText(R.string.dialog_signals_more_signals_button);
    }

    @Override
    public void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // The back button closes the dialog, which also unregisters the listener.
        dismiss();
    }

    @OnClick(R.id.more_signals_button)
    protected void onMoreSignalsButtonClicked() {
    }

    @OnClick(R.id.sync_fail_help)
    protected void onSyncFailHelpClicked() {
        showSyncHelp();
    }

    @Override
    public void show() {
        super.show();

        signalsManager.registerListener(this);

        // An ongoing sync shows progress. Otherwise, a stored first-sync failure shows the failure
        // state; if neither applies, the status is left as it was laid out.
        if (signalsManager.isSynchronizing()) {
            showSyncProgress();
        } else if (Preferences.isFirstAppDataSynchronizingFailed()) {
            showSyncResult(false);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null token removes every pending callback, including a delayed animation start
                // and posted count or sync updates.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }
}
