/*
 * Lets the user report an opponent in two steps. First, the opponents appear in a single-choice
 * list, and Next is enabled once one is picked. Next then hides the list and shows the reason
 * checkboxes, a details field and the Report button, unless the player is already in the caller's
 * reported list. Report turns the checked reasons into string keys, adds the player to that shared
 * list and sends the report when a data connection exists. A message dialog then shows the
 * outcome, and its OK button closes both dialogs. Photo downloads rebuild the list on the UI
 * thread while the dialog is showing.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.common.adapters.PlayerListAdapter;
import br.com.zenlato.smartTruco.widget.toast.Toaster;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.util.ConnectivityChecker;
import br.com.zenlato.smartTruco.util.FontHelper;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.util.webServices.ReportWebService;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ReportUserDialog extends BaseDialog {

    /**
     * A copy of the caller's list; the PlayerProfile objects themselves are shared and receive
     * photo listeners.
     */
    private List<PlayerProfile> players;
    /**
     * The caller's own list. It is read by Next to block repeat reports and changed by Report, so
     * the caller sees the additions.
     */
    private List<PlayerProfile> reportedPlayers;
    private PlayerListAdapter playersAdapter;
    /**
     * Null until a list row is clicked. Next stays disabled until then, so step two always has a
     * player.
     */
    private PlayerProfile selectedPlayer;
    private AlertDialog reportDialog;
    private String matchId;
    private int roundNumber;
    private int matchNumber;

    /**
     * Used to post photo updates to the UI thread and as the owner of the message dialog.
     */
    private Activity activity;

    @BindView(R.id.root_view)
    LinearLayout mRootView;

    @BindView(R.id.report_title)
    TextView mTitleTextView;

    @BindView(R.id.report_detail)
    EditText mDetailsEditText;

    @BindView(R.id.players_container)
    ListView mPlayersListView;

    @BindView(R.id.checkbox_abuse)
    CheckBox mAbuseCheckBox;

    @BindView(R.id.checkbox_threatening)
    CheckBox mThreateningCheckBox;

    @BindView(R.id.checkbox_harassment)
    CheckBox mHarassmentCheckBox;

    @BindView(R.id.checkbox_bad_language)
    CheckBox mBadLanguageCheckBox;

    @BindView(R.id.checkbox_hate_speech)
    CheckBox mHateSpeechCheckBox;

    @BindView(R.id.checkbox_other)
    CheckBox mOtherCheckBox;

    @BindView(R.id.cancel_button)
    Button mCancelButton;

    @BindView(R.id.button_next)
    Button mNextButton;

    @BindView(R.id.button_report)
    Button mReportButton;

    @BindView(R.id.reports_container)
    LinearLayout mReportsContainer;

    public ReportUserDialog(Activity activity, List<PlayerProfile> opponents, List<PlayerProfile> reportedPlayers, String matchId, int roundNumber, int matchNumber) {
        super(activity);

        this.activity = activity;
        this.players = new ArrayList<>(opponents);
        this.reportedPlayers = reportedPlayers;
        this.matchId = matchId;
        this.roundNumber = roundNumber;
        this.matchNumber = matchNumber;

        // A photo update may arrive off the UI thread. It is posted to the UI thread, and the list
        // is rebuilt only while this dialog is showing.
        for (PlayerProfile player : this.players) {
            player.addPhotoListener(new PlayerProfile.PhotoListener() {
                @Override
                public void onPhotoDownloadStart() {

                }

                @Override
                public void onPhotoUpdated() {
                    ReportUserDialog.this.activity.runOnUiThread(() -> {
                        if (ReportUserDialog.this.isShowing()) {
                            ReportUserDialog.this.setupPlayerList();
                        }
                    });
                }
            });
        }
    }

    /**
     * The outcome message dialog appears in both branches, and in both its OK button dismisses
     * this dialog.
     */
    private void submitReport(ArrayList<String> reportList) {
        if (ConnectivityChecker.hasDataConnection()) {
            String comment = mDetailsEditText.getText().toString();
            ReportWebService.sendReport(UserPlayerProfile.getInstance(), selectedPlayer, matchId, roundNumber, matchNumber, comment, reportList);
            showMessage(R.string.dialog_report_sent_successfully);
        } else {
            showMessage(R.string.network_connection_down);
        }
    }

    /**
     * Enabled buttons get a shadow of radius 1 offset by shadow_offset. Disabled buttons get
     * radius 0, which removes the shadow layer.
     */
    private void setButtonEnabled(Button btn, boolean enabled) {
        btn.setEnabled(enabled);

        Resources r = this.getContext().getResources();

        if (enabled) {
            btn.setShadowLayer(1, 0, r.getInteger(R.integer.shadow_offset), r.getColor(R.color.transparent_A5));
        }
        else {
            btn.setShadowLayer(0,0,0,r.getColor(R.color.transparent));
        }
    }

    /**
     * Reads the current laid-out height, so it must run after layout. Example: with a maximum of
     * 300px, a list measured at 420 is fixed at 300 and scrolls, while a list at 200 stays at wrap
     * content.
     */
    private void adjustListHeight() {
        int maxHeight = (int)this.getContext().getResources().getDimension(R.dimen.report_user_dialog_list_height);

        if (mPlayersListView.getHeight() >= maxHeight) {
            ViewUtils2.setSize(mPlayersListView, ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
        }
        else {
            ViewUtils2.setSize(mPlayersListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds a new adapter on each call, as after a photo update. The new adapter has no selected
     * position set, while selectedPlayer keeps its value.
     */
    private void setupPlayerList() {
        playersAdapter = new PlayerListAdapter(this.getContext(),R.layout.list_item_report_player, players);

        mPlayersListView.setAdapter(playersAdapter);
        mPlayersListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mPlayersListView.setOnItemClickListener((parent, view, position, id) -> {
            setButtonEnabled(mNextButton, true);
            playersAdapter.setSelectedPosition(position);
            // The position indexes players, the same list handed to the adapter.
            selectedPlayer = players.get(position);
            playersAdapter.notifyDataSetChanged();
        });

        // Waits for layout so adjustListHeight sees a real height.
        ViewUtils.runOnLayout(mPlayersListView, this::adjustListHeight);
    }

    private void showMessage(int message) {
        reportDialog = DialogFactory.createMessageDialog(activity, R.string.dialog_report_title, message);
        reportDialog.setPositiveAction(() -> {
            reportDialog.dismiss();
            this.dismiss();
        });
        reportDialog.show();
    }

    private void showReportTitle() {
        String playerName = selectedPlayer.getMediumName();
        String title = this.getContext().getString(R.string.dialog_report_player_by, playerName);
        SpannableString spannableText = new SpannableString(title);
        // Bolds the text from the first space up to, but not including, the last space; for "A B C
        // D" that is " B C". The title must contain a space, because indexOf returns -1 otherwise
        // and setSpan then throws.
        spannableText.setSpan(FontHelper.getFontSpan(R.font.the_bold_font), title.indexOf(" "),title.lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleTextView.setText(spannableText);
    }

    @Override
    public void onLayout() {
        // Orientation comes from an integer resource, so it can differ by resource qualifier.
        mReportsContainer.setOrientation(this.getContext().getResources().getInteger(R.integer.linear_layout_orientation));
        ViewUtils2.setWidth(mRootView, (int) this.getContext().getResources().getDimension(R.dimen.dialog_alert_width));
        adjustListHeight();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Any refresh closes the dialog instead of redrawing it.
        this.dismiss();
    }

    @OnClick(R.id.cancel_button)
    public void onCancelButtonCLicked() {
        playClickSound();
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_report_user);
        ButterKnife.bind(this);

        onViewsBound();
        setupPlayerList();
        // Next stays off until a player is chosen.
        setButtonEnabled(mNextButton, false);
    }

    @OnClick(R.id.button_next)
    public void onNextButtonCLicked() {
        playClickSound();
        // contains uses PlayerProfile equality. A repeat report shows a message and only hides
        // this dialog; the message's OK then dismisses it.
        if (reportedPlayers.contains(selectedPlayer)) {
            showMessage(R.string.dialog_report_player_already_reported);
            this.hide();
        }
        else {
            // Switches to step two by hiding the list and Next and showing the Report button, the
            // reasons and the details field.
            mNextButton.setVisibility(View.GONE);
            findViewById(R.id.players_container).setVisibility(View.GONE);
            mReportButton.setVisibility(View.VISIBLE);
            mReportsContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.report_detail).setVisibility(View.VISIBLE);
            this.showReportTitle();
        }
    }

    @OnClick(R.id.button_report)
    public void onReportButtonCLicked() {
        playClickSound();
        // Keys are added in a fixed order, whatever the checkbox layout. Example: with abuse and
        // other checked, the list is ["abuse", "other"].
        ArrayList<String> reportList = new ArrayList<>();
        if (mAbuseCheckBox.isChecked()) {
            reportList.add("abuse");
        }
        if (mBadLanguageCheckBox.isChecked()) {
            reportList.add("bad_language");
        }
        if (mHarassmentCheckBox.isChecked()) {
            reportList.add("harassment");
        }
        if (mOtherCheckBox.isChecked()) {
            reportList.add("other");
        }
        if (mHateSpeechCheckBox.isChecked()) {
            reportList.add("hate_speech");
        }
        if (mThreateningCheckBox.isChecked()) {
            reportList.add("threatening");
        }

        // At least one reason is required; otherwise a toast appears and the dialog stays on step
        // two.
        if (reportList.size() > 0) {
            // The player is added to the shared list before submitReport checks connectivity.
            reportedPlayers.add(selectedPlayer);
            submitReport(reportList);
            this.hide();
        }
        else {
            Toaster.makeText(this.getContext(), R.string.dialog_report_choose_option, Toast.LENGTH_SHORT).show();
        }
    }
}
