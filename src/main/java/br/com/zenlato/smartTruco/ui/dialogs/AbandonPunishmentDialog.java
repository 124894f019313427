/*
 * Shows an attention dialog whose message is driven by a countdown. Both buttons are hidden, so
 * the dialog closes by touching outside it or by a dismiss call. refreshViews builds the countdown
 * over the message view, show starts it, onPrepare sets a fresh reason text and dismiss stops it,
 * so refreshViews has to run before any of those. When the countdown ends, its callback replaces
 * the text with the returning message and announces it for accessibility.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.CountdownTimer;
import br.com.zenlato.smartTruco.util.TimeSource;
import br.com.zenlato.smartTruco.util.ViewUtils;

import butterknife.BindView;

public class AbandonPunishmentDialog extends GeneralDialog {

    @BindView(R.id.message_text)
    CustomTextView mMessageTextView;

    private CountdownTimer countdown;

    public AbandonPunishmentDialog(Context context) {
        super(context, R.string.dialog_attention_title, R.layout.layout_dialog_alert);
        setCanceledOnTouchOutside(true);
    }

    private String getPunishmentReason() {
        return getContext().getString(R.string.dialog_leaver_punishment_reason);
    }

    private void startCountdown() {
        // The current TimeSource reading is handed to the countdown as its time value; show calls
        // TimeSource.reset only after the countdown has started.
        long warningTime = TimeSource.now();

        countdown = new CountdownTimer(mMessageTextView, getPunishmentReason(), warningTime, () -> {
            String returningFromBanStr = getContext().getString(R.string.dialog_leaver_punishment_returning_from_exile);
            mMessageTextView.setText(returningFromBanStr);
            mMessageTextView.setContentDescription(returningFromBanStr);
            AccessibilityUtils.announce(getContext(), mMessageTextView);
        });
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        startCountdown();
        mPositiveButton.setVisibility(View.GONE);
        mNegativeButton.setVisibility(View.GONE);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        countdown.stop();
    }

    @Override
    protected void applyDialogWidth() {
        super.applyDialogWidth();
        ViewUtils.setWidth(mMessageTextView, (int) getContext().getResources().getDimension(R.dimen.dialog_alert_width));
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Re-reads the reason string so the countdown carries the current resource text each time
        // the dialog is prepared.
        countdown.setMessage(getPunishmentReason());
    }

    @Override
    public void show() {
        super.show();
        countdown.start();
        TimeSource.reset();
    }
}
