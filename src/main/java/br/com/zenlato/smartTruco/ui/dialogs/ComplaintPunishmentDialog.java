/*
 * Shows the punishment for received complaints. It reads the stored user state from shared
 * preferences as JSON, builds a message naming the complaint types, and runs a countdown over the
 * block time. refreshViews must run first, since it loads the state and creates the countdown that
 * onPrepare, show and dismiss use. The negative button, relabelled as an appeal, opens an email
 * with a fixed subject. Both buttons dismiss the dialog, which also stops the countdown.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.CountdownTimer;
import br.com.zenlato.smartTruco.util.EmailIntents;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smart_truco.block_user.entity.ComplaintType;
import br.com.zenlato.smart_truco.block_user.entity.UserState;

import butterknife.BindView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ComplaintPunishmentDialog extends GeneralDialog {

    @BindView(R.id.message_text)
    CustomTextView mMessageTextView;

    private CountdownTimer countdown;
    private UserState userState;

    public ComplaintPunishmentDialog(Context context) {
        super(context, R.string.dialog_attention_title, R.layout.layout_dialog_alert);
    }

    private String buildPunishmentMessage(List<ComplaintType> complaintTypes) {
        // Example with types spam, other, abuse: they are reordered to spam, abuse, other. Each
        // becomes a lowercase localized label when a dialog_complaint_type_ resource exists, or
        // its raw name lowercased otherwise. They are joined as "spam, abuse", then the "and"
        // separator, then "other", and wrapped in a leading space and parentheses.
        List<String> complaints = new ArrayList<>();

        for(ComplaintType type : complaintTypes) {
            complaints.add(type.getName());
        }

        // "other" is always listed last
        if(complaints.contains("other")) {
            complaints.remove("other");
            complaints.add("other");
        }


        List<String> complaintNames = new ArrayList<>();

        for (String complaint : complaints) {
            final String COMPLAINT_STR_PREFIX = "dialog_complaint_type_";
            String complaintStr = COMPLAINT_STR_PREFIX + complaint;
            int resId = getContext().getResources().getIdentifier(complaintStr, "string", getContext().getPackageName());

            // getIdentifier returns 0 when no string resource has that name, so unknown types fall
            // back to their raw name.
            if(resId > 0) {
                complaintNames.add(getContext().getString(resId).toLowerCase());
            } else {
                complaintNames.add(complaint.toLowerCase());
            }
        }

        String complaintList = "";

        // A lone "other" complaint gets no list at all; an empty type list still passes this test
        // and yields " ()".
        if(complaints.size() != 1 || !complaints.contains("other")) {
            for (int i = 0; i < complaintNames.size(); i++) {
                complaintList += complaintNames.get(i);

                // Items before the last two get a comma, the second-to-last gets the localized
                // "and" separator, and the last gets nothing.
                if(i < complaintNames.size() - 2) {
                    complaintList += ", ";
                } else if(i < complaintNames.size() - 1) {
                    complaintList += getContext().getString(R.string.dialog_complaint_and_separator);
                }
            }

            complaintList = " (" + complaintList + ")";
        }

        // The literal "%1$s" is passed as the second format argument, so the returned text still
        // carries a %1$s placeholder instead of having it consumed here.
        return getContext().getString(R.string.dialog_complaint_punishing, complaintList, "%1$s");
    }

    private String getPunishmentMessage() {
        return buildPunishmentMessage(userState.getComplaintTypes());
    }

    private void startBlockCountdown() {
        // Block time is in seconds; multiplying by 1000L in long arithmetic gives milliseconds
        // without int overflow, so 90 becomes 90000.
        long msBlockTime = userState.getBlockTime() * 1000L;
        countdown = new CountdownTimer(mMessageTextView, getPunishmentMessage(), msBlockTime, () -> {
            String returningFromBanStr = getContext().getString(R.string.dialog_leaver_punishment_returning_from_exile);
            mMessageTextView.setText(returningFromBanStr);
            mMessageTextView.setContentDescription(returningFromBanStr);
            AccessibilityUtils.announce(getContext(), mMessageTextView);
        });
    }

    private void loadUserState() {
        String rawState = SharedPrefsWrapper.getInstance().getString("block_user_service_user_state", null);
        // The state is read from preferences again on every refresh, so a changed block time or
        // complaint list shows on the next refresh.
        userState = new Gson().fromJson(rawState, UserState.class);
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        loadUserState();
        startBlockCountdown();
        setNegativeButtonText(R.string.dialog_btn_appeal);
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
        countdown.setMessage(getPunishmentMessage());
    }

    @Override
    public void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        EmailIntents.sendEmail(getContext(), getContext().getString(R.string.dialog_complaint_punishment_email_subject));
        dismiss();
    }

    @Override
    public void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        countdown.start();
    }
}
