/*
 * Connects ReportUserDialog's view fields to views found by id in a source hierarchy, each checked
 * for type. It also sets click listeners so the cancel, next and report buttons call their handler
 * methods on the dialog. unbind reverses all of this and may run only once. Each required lookup
 * fails with an error that names the field when the id is missing or the view has another type.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportUserDialog_ViewBinding implements Unbinder {

    /**
     * Non-null while bound; unbind nulls it to detect a second call.
     */
    private ReportUserDialog target;
    /**
     * Raw views of the three clickable buttons, kept so unbind can detach their listeners after
     * the target's fields are nulled.
     */
    private View cancelButtonView;
    private View nextButtonView;
    private View reportButtonView;

    public ReportUserDialog_ViewBinding(final ReportUserDialog target, View source) {
        this.target = target;

        // Views without handlers use findRequiredViewAsType, which finds and casts in one step.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'mTitleTextView'", TextView.class);
        target.mDetailsEditText = Utils.findRequiredViewAsType(source, R.id.report_detail, "field 'mDetailsEditText'", EditText.class);
        target.mPlayersListView = Utils.findRequiredViewAsType(source, R.id.players_container, "field 'mPlayersListView'", ListView.class);

        target.mAbuseCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_abuse, "field 'mAbuseCheckBox'", CheckBox.class);
        target.mThreateningCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_threatening, "field 'mThreateningCheckBox'", CheckBox.class);
        target.mHarassmentCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_harassment, "field 'mHarassmentCheckBox'", CheckBox.class);
        target.mBadLanguageCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_bad_language, "field 'mBadLanguageCheckBox'", CheckBox.class);
        target.mHateSpeechCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_hate_speech, "field 'mHateSpeechCheckBox'", CheckBox.class);
        target.mOtherCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_other, "field 'mOtherCheckBox'", CheckBox.class);
        // Views with handlers are found as plain Views first so the raw reference can be kept for
        // unbind. The error text names both the field and the method.
        View cancelButton = Utils.findRequiredView(source, R.id.cancel_button, "field 'mCancelButton' and method 'onCancelButtonCLicked'");
        target.mCancelButton = Utils.castView(cancelButton, R.id.cancel_button, "field 'mCancelButton'", Button.class);
        cancelButtonView = cancelButton;
        // The debouncing listener drops rapid repeat taps, then forwards the click to the dialog's
        // handler.
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelButtonCLicked();
            }
        });
        View nextButton = Utils.findRequiredView(source, R.id.button_next, "field 'mNextButton' and method 'onNextButtonCLicked'");
        target.mNextButton = Utils.castView(nextButton, R.id.button_next, "field 'mNextButton'", Button.class);
        nextButtonView = nextButton;
        // Next calls onNextButtonCLicked, which either shows the already-reported message or
        // switches to step two.
        nextButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextButtonCLicked();
            }
        });
        View reportButton = Utils.findRequiredView(source, R.id.button_report, "field 'mReportButton' and method 'onReportButtonCLicked'");
        target.mReportButton = Utils.castView(reportButton, R.id.button_report, "field 'mReportButton'", Button.class);
        reportButtonView = reportButton;
        // Report calls onReportButtonCLicked, which collects the checked reasons.
        reportButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReportButtonCLicked();
            }
        });
        // The reports container is bound last; unlike the buttons, it gets no listener.
        target.mReportsContainer = Utils.findRequiredViewAsType(source, R.id.reports_container, "field 'mReportsContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ReportUserDialog target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of repeating the
        // work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the dialog's references to the views.
        target.mRootView = null;
        target.mTitleTextView = null;
        target.mDetailsEditText = null;
        target.mPlayersListView = null;
        target.mAbuseCheckBox = null;
        target.mThreateningCheckBox = null;
        target.mHarassmentCheckBox = null;
        target.mBadLanguageCheckBox = null;
        target.mHateSpeechCheckBox = null;
        target.mOtherCheckBox = null;
        target.mCancelButton = null;
        target.mNextButton = null;
        target.mReportButton = null;
        target.mReportsContainer = null;

        // Each button's listener holds the target, so it is removed before the view reference is
        // dropped.
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        reportButtonView.setOnClickListener(null);
        reportButtonView = null;
    }
}
