/*
 * Shows a lobby room's fixed settings read-only and asks for its password before joining. The
 * constructor copies the room's player and match counts into the base dialog. refreshViews hides
 * every option button except the room's own, disables all of them, and shows the password area
 * only for protected rooms. On confirmation the password field must be non-empty when the room has
 * a password; then the table layout choice is saved and the entered text goes to the JoinListener.
 * That listener must be set through setListener before any button or cancel path runs.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.roomaction.LayoutStyle;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.ui.view.CustomEditText;
import br.com.zenlato.smartTruco.ui.view.CustomTextInputLayout;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo;

import butterknife.BindView;

public class GameJoinDialog extends GameSetupDialog {

    /**
     * onJoin receives the raw password field text, which may be empty; onCancelled comes from the
     * negative button or from onSetupCancelled.
     */
    public interface JoinListener {
        void onJoin(String enteredText);
        void onCancelled();
    }

    @BindView(R.id.password_text_layout)
    CustomTextInputLayout mPasswordTextLayout;

    private RoomInfo roomInfo;
    private JoinListener listener;
    private CustomEditText passwordEditText;
    /**
     * Last help popup, kept so a new one replaces it and it closes together with this dialog.
     */
    private Dialog helpDialog;

    public GameJoinDialog(Context context, RoomInfo info) {
        super(context, R.string.truco_app_name);
        this.roomInfo = info;
        // Copied into the base fields so the base state reflects the room rather than a user
        // choice.
        playerCount = info.getNumberOfPlayers();
        matchCount = info.getNumberOfMatches();
    }

    private void dismissHelpDialog() {
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.dismiss();
        }
    }

    private void showPasswordHelp() {
        dismissHelpDialog();
        HelpDialog dialog = new HelpDialog(getContext());
        dialog.setTitleRes(R.string.dialog_password_help_title);
        dialog.setSubtitle(R.string.dialog_password_help_subtitle);
        dialog.setMessage(R.string.dialog_password_help_message);
        dialog.showDialog();
        helpDialog = dialog;
    }

    private boolean validatePassword() {
        String password = passwordEditText.getText().toString();
        // Only presence is checked: a protected room with an empty field shows wrong_password, and
        // any other text is passed on unchanged.
        if (roomInfo.getHasPassword() && password.isEmpty()) {
            showMessage(R.string.wrong_password);
            return false;
        }
        return true;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        // For each option only the button equal to the room's value stays visible; a FOUR-player
        // room, for example, shows only the four-player button. All buttons are then disabled
        // below so none can be changed.
        mTwoPlayersButton.setVisibility(roomInfo.getNumberOfPlayers() == NumberOfPlayers.TWO ? View.VISIBLE : View.GONE);
        mFourPlayersButton.setVisibility(roomInfo.getNumberOfPlayers() == NumberOfPlayers.FOUR ? View.VISIBLE : View.GONE);
        mSixPlayersButton.setVisibility(roomInfo.getNumberOfPlayers() == NumberOfPlayers.SIX ? View.VISIBLE : View.GONE);

        mOneMatchButton.setVisibility(roomInfo.getNumberOfMatches() == NumberOfMatches.ONE ? View.VISIBLE : View.GONE);
        mThreeMatchesButton.setVisibility(roomInfo.getNumberOfMatches() == NumberOfMatches.THREE ? View.VISIBLE : View.GONE);
        mFiveMatchesButton.setVisibility(roomInfo.getNumberOfMatches() == NumberOfMatches.FIVE ? View.VISIBLE : View.GONE);

        mDeckTypeCheckBox.setVisibility(View.GONE);

        mCleanDeckButton.setVisibility(roomInfo.getDeckType() == DeckType.CLEAN ? View.VISIBLE : View.GONE);
        mDirtyDeckButton.setVisibility(roomInfo.getDeckType() == DeckType.DIRTY ? View.VISIBLE : View.GONE);

        mTopContainer.setVisibility(View.GONE);

        // The password area appears only for rooms that have a password.
        mBottomContainer.setVisibility(roomInfo.getHasPassword() ? View.VISIBLE : View.GONE);

        mTwoPlayersButton.setEnabled(false);
        mFourPlayersButton.setEnabled(false);
        mSixPlayersButton.setEnabled(false);

        mOneMatchButton.setEnabled(false);
        mThreeMatchesButton.setEnabled(false);
        mFiveMatchesButton.setEnabled(false);

        mCleanDeckButton.setEnabled(false);
        mDirtyDeckButton.setEnabled(false);

        // Deck selection is set explicitly so the one visible deck button shows as chosen.
        mCleanDeckButton.setSelected(roomInfo.getDeckType() == DeckType.CLEAN);
        mDirtyDeckButton.setSelected(roomInfo.getDeckType() == DeckType.DIRTY);

        mPasswordTextLayout.setHint(R.string.dialog_game_setup_password_hint);
        mPasswordTextLayout.setHintTextColor(R.color.orange);
        mPasswordTextLayout.setRightImageResource(R.drawable.help_button);
        mPasswordTextLayout.setRightImageContentDescription(R.string.dialog_game_setup_help_button_description);
        mPasswordTextLayout.setTextSize(R.dimen.dialog_game_setup_edit_text_size);
        mPasswordTextLayout.setTextsGravity(ViewUtils.isLandscape() ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        passwordEditText.setSingleLine();

        // A room that already carries its password text gets it prefilled, disabled and grayed, so
        // the user can join without typing; the hint animation is turned off for the prefilled
        // text.
        if (!roomInfo.getPassword().isEmpty()) {
            mPasswordTextLayout.setHintAnimationEnabled(false);
            passwordEditText.setText(roomInfo.getPassword());
            passwordEditText.setEnabled(false);
            passwordEditText.setTextColor(getContext().getResources().getColor(R.color.dialog_game_setup_disabled_text_gray));
        }

        // The room's description replaces whatever title the base dialog set.
        setTitle(roomInfo.getDescription());
        setPositiveButtonText(R.string.dialog_btn_enter);
    }

    @Override
    protected void onBindingComplete() {
        super.onBindingComplete();
        passwordEditText = mPasswordTextLayout.getEditText();
    }

    @Override
    protected void onSetupCancelled() {
        listener.onCancelled();
    }

    public void setListener(JoinListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dismissHelpDialog();
    }

    @Override
    protected void resetState() {
        // The password is saved before the base reset and restored after it, so typed or prefilled
        // text survives the reset.
        String password = passwordEditText.getText().toString();

        super.resetState();

        passwordEditText.setText(password);
    }

    @Override
    public void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        dismiss();
        listener.onCancelled();
    }

    @Override
    public void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        if (validatePassword()) {
            dismiss();
            // Persists the table layout choice before handing the untrimmed password text to the
            // listener.
            SharedPrefsWrapper.getInstance().putBoolean("UseClassicLayoutInMatch", tableType == LayoutStyle.CLASSIC);
            listener.onJoin(passwordEditText.getText().toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            // Hides the keyboard when the window loses focus, for example to the help popup.
            passwordEditText.setKeyboardVisible(false);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // In this dialog the password field's right icon is the help button.
        mPasswordTextLayout.setRightImageOnClickListener(v -> showPasswordHelp());
    }
}
