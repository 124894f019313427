/*
 * Builds the create-room dialog on top of the shared game setup dialog. It has a read-only room
 * name that cycles through suggestions, an optional password with a show-password checkbox, and a
 * help popup. The constructor and onPrepare derive the user's default room name; refreshViews
 * styles the fields and fills the name; setupListeners wires the refresh button, the password
 * watcher and the help button. On confirmation the password, players and matches are validated,
 * the chosen table layout is saved to shared preferences, and the values go to the
 * CreateRoomListener. That listener must be set through setListener before any button or cancel
 * path runs.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.roomaction.LayoutStyle;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.ui.view.CustomEditText;
import br.com.zenlato.smartTruco.ui.view.CustomTextInputLayout;
import br.com.zenlato.smartTruco.util.DrawableUtils;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;

import butterknife.BindView;

import java.util.List;
import java.util.regex.Pattern;

public class GameAdvancedSetupDialog extends GameSetupDialog {

    /**
     * Receives the outcome: onCreateRoom with the validated values on confirm, and onCancelled
     * from the negative button or from onSetupCancelled.
     */
    public interface CreateRoomListener {
        void onCreateRoom(
                String roomName,
                String password,
                boolean showPassword,
                NumberOfPlayers players,
                NumberOfMatches matches,
                DeckType deckType);

        void onCancelled();
    }

    @BindView(R.id.room_name_text_layout)
    CustomTextInputLayout mRoomNameTextLayout;
    @BindView(R.id.optional_password_text_layout)
    CustomTextInputLayout mOptionalPasswordTextLayout;
    @BindView(R.id.show_password_container)
    ViewGroup mShowPasswordContainer;
    @BindView(R.id.show_password_checkbox)
    CheckBox mShowPasswordCheckbox;
    @BindView(R.id.show_password_help_button)
    ImageView mShowPasswordHelpButton;

    /**
     * Suggested room names cycled by the refresh button; nameIndex is the position of the one last
     * shown.
     */
    private List<String> roomNames;
    private CreateRoomListener createRoomListener;
    private String defaultRoomName;
    private CustomEditText roomNameEditText;
    private CustomEditText passwordEditText;
    /**
     * Holds the last help popup so that only one is open at a time and it can be closed together
     * with this dialog.
     */
    private Dialog helpDialog;
    /**
     * Number of refresh-button taps; when it is a multiple of 5 the default name is shown instead
     * of a suggestion.
     */
    private int refreshCount;
    private int nameIndex;

    public GameAdvancedSetupDialog(Context context, List<String> roomNames) {
        super(context, R.string.lobby_create_room);
        this.roomNames = roomNames;
        defaultRoomName = generateDefaultRoomName();
    }

    /**
     * Formats the user's medium name into the room-name mask, or returns null when there is no
     * medium name, which leaves updateRoomName with suggestions only.
     */
    private String generateDefaultRoomName() {
        String mediumName = UserPlayerProfile.getInstance().getMediumName();

        // At most once a day, report whether the user's name is available
        if (System.currentTimeMillis() - Preferences.getUserNameLogTime() > DateUtils.DAY_IN_MILLIS) {
            EventLogger.logEvent("user_name_value", mediumName != null ? "Not Null" : "Null");
            Preferences.setUserNameLogTime(System.currentTimeMillis());
        }


        if (mediumName != null) {
            String roomName = getContext().getResources().getString(R.string.dialog_game_setup_room_name_mask, mediumName);
            // Cuts to 20 characters and trims the cut result, so a 24-character formatted name
            // keeps its first 20 characters minus any blank left at the cut.
            return roomName.length() > 20 ? roomName.substring(0, 20).trim() : roomName;
        } else {
            return null;
        }
    }

    private void dismissHelpDialog() {
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.dismiss();
        }
    }

    private void styleShowPasswordCheckbox() {
        Paint.FontMetrics metrics = mShowPasswordCheckbox.getPaint().getFontMetrics();
        int textHeight = (int) (metrics.bottom - metrics.top);

        Drawable checkDrawable = DrawableUtils.getDrawable(getContext().getResources(), R.drawable.checkbox_black_selector);
        // Sizes the check image from the label font, with a width of 1.38 times the text height; a
        // 29 px text height gives a 40 by 29 px drawable.
        checkDrawable.setBounds(0, 0, (int) (textHeight * 1.38f), textHeight);
        mShowPasswordCheckbox.setCompoundDrawables(checkDrawable, null, null, null);
        // Starts disabled; the password watcher enables it only while the password field has text.
        mShowPasswordCheckbox.setEnabled(false);
    }

    private void styleHelpButton() {
        // Uses the room-name field's font, not the checkbox's, to size the help button square.
        Paint.FontMetrics metrics = roomNameEditText.getPaint().getFontMetrics();
        int textHeight = (int) (metrics.bottom - metrics.top);
        ViewUtils2.setSize(mShowPasswordHelpButton, textHeight);
    }

    private void showPasswordHelp() {
        // Closing any earlier popup first keeps at most one help dialog open.
        dismissHelpDialog();
        HelpDialog dialog = new HelpDialog(getContext());
        dialog.setTitleRes(R.string.dialog_show_password_help_title);
        dialog.setSubtitle(R.string.dialog_show_password_help_subtitle);
        dialog.setMessage(R.string.dialog_show_password_help_message);
        dialog.showDialog();
        helpDialog = dialog;
    }

    // Every fifth refresh shows the user's own room name, otherwise the next suggested one
    private void updateRoomName() {
        // refreshCount starts at 0, so the first fill shows the default name; taps 1 to 4 advance
        // through roomNames and tap 5 returns to the default. Calls from refreshViews and
        // onPrepare leave refreshCount unchanged, so when it is not a multiple of 5 they also
        // advance nameIndex.
        if (defaultRoomName != null && refreshCount % 5 == 0) {
            roomNameEditText.setText(defaultRoomName);
        } else {
            nameIndex++;
            // Wraps past the last suggestion; with three names the index goes 1, 2, 0, 1.
            if (nameIndex >= roomNames.size()) {
                nameIndex = 0;
            }
            roomNameEditText.setText(roomNames.get(nameIndex));
        }
    }

    private boolean validatePassword() {
        String password = passwordEditText.getText().toString();
        // An empty password is accepted because the field is optional; only non-empty input is
        // checked.
        if (password.length() >= 1) {
            // Length is checked before content so each case gets its own message: "ab1" fails on
            // size, while "abc!" passes size and fails the alphanumeric pattern.
            if (password.length() < 4 || password.length() > 8) {
                showMessage(R.string.dialog_game_setup_invalid_password_size);
                return false;
            } else if (!Pattern.matches("[a-zA-Z0-9]{4,8}", password)) {
                showMessage(R.string.dialog_game_setup_invalid_password_text);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        setPositiveButtonText(R.string.dialog_btn_create);

        mBottomContainer.setVisibility(View.GONE);

        mRoomNameTextLayout.setHint(R.string.room_name);
        mRoomNameTextLayout.setHintTextColor(R.color.orange);
        mRoomNameTextLayout.setTextSize(R.dimen.dialog_game_setup_edit_text_size);
        mRoomNameTextLayout.setRightImageResource(R.drawable.dialog_game_setup_refresh_room_name_selector);
        mRoomNameTextLayout.setRightImageContentDescription(R.string.dialog_game_setup_refresh_room_name_description);
        mRoomNameTextLayout.setHintAnimationEnabled(false);

        // The room name is capped at 30 characters and can't be focused or edited, so it changes
        // only through setText in updateRoomName and resetState.
        roomNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        roomNameEditText.setSingleLine();
        roomNameEditText.setFocusable(false);
        roomNameEditText.setEnabled(false);

        mOptionalPasswordTextLayout.setHint(R.string.dialog_game_setup_optional_password_hint);
        mOptionalPasswordTextLayout.setHintTextColor(R.color.dialog_game_setup_hint_gray);
        mOptionalPasswordTextLayout.setRightImageResource(R.drawable.dialog_game_setup_padlock_opened);
        mOptionalPasswordTextLayout.setTextSize(R.dimen.dialog_game_setup_edit_text_size);
        // Eight matches the validation maximum, so typed input cannot exceed it.
        passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        passwordEditText.setSingleLine();

        int startPadding = (int) getContext().getResources().getDimension(R.dimen.space_2);
        int endPadding = (int) getContext().getResources().getDimension(R.dimen.space_6);
        int finalStartPadding = (int) getContext().getResources().getDimension(R.dimen.space_10);
        // In portrait, startPadding takes the space_10 value, which is also passed as the second
        // margin of the show-password container.
        if (!ViewUtils.isLandscape()) {
            startPadding = finalStartPadding;
        }
        ViewUtils2.setMargins(mRoomNameTextLayout, startPadding, endPadding, startPadding, 0);
        ViewUtils2.setMargins(mOptionalPasswordTextLayout, startPadding, endPadding, startPadding, 0);
        ViewUtils2.setMargins(
                mShowPasswordContainer, startPadding, finalStartPadding, startPadding, endPadding);

        styleShowPasswordCheckbox();
        styleHelpButton();
        // Runs last, after the edit texts are configured, to fill the room name.
        updateRoomName();
    }

    @Override
    protected void onBindingComplete() {
        super.onBindingComplete();
        // The edit-text fields are taken from the bound layouts here; every method that uses
        // roomNameEditText or passwordEditText depends on this having run.
        roomNameEditText = mRoomNameTextLayout.getEditText();
        passwordEditText = mOptionalPasswordTextLayout.getEditText();
    }

    @Override
    protected void onSetupCancelled() {
        createRoomListener.onCancelled();
    }

    @Override
    protected void setMatches(NumberOfMatches matches) {
        super.setMatches(matches);

        // Changing the match count clears focus from both text fields.
        roomNameEditText.clearFocus();
        passwordEditText.clearFocus();
    }

    @Override
    protected void setPlayers(NumberOfPlayers players) {
        super.setPlayers(players);

        // Changing the player count clears focus from both text fields.
        roomNameEditText.clearFocus();
        passwordEditText.clearFocus();
    }

    public void setListener(CreateRoomListener listener) {
        this.createRoomListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Also closes the help popup so it does not stay on screen after this dialog is gone.
        dismissHelpDialog();
    }

    @Override
    protected void resetState() {
        // Both texts are captured before the base reset and written back after it, so the room
        // name and password keep their values across the reset.
        String roomName = roomNameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        super.resetState();

        roomNameEditText.setText(roomName);
        passwordEditText.setText(password);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Rebuilds the default name each time the dialog is prepared, so a changed medium name is
        // used, and then refills the field.
        defaultRoomName = generateDefaultRoomName();
        updateRoomName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomNameEditText.prepare();
    }

    @Override
    public void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // Dismisses before telling the listener about the cancel.
        dismiss();
        createRoomListener.onCancelled();
    }

    @Override
    public void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        // The checks run in order and stop at the first failure; on any failure the dialog stays
        // open and nothing is sent.
        if (validatePassword() && validatePlayers() && validateMatches()) {
            dismiss();
            // Stored before the listener call, so the layout preference is already set when the
            // room is created.
            SharedPrefsWrapper.getInstance().putBoolean("UseClassicLayoutInMatch", tableType == LayoutStyle.CLASSIC);
            String roomName = roomNameEditText.getText().toString();
            // The password is trimmed and sent as null when the field is disabled; an empty
            // enabled field gives an empty string, not null. The room name is sent untrimmed.
            String password = passwordEditText.isEnabled() ? passwordEditText.getText().toString().trim() : null;
            boolean showPassword = mShowPasswordCheckbox.isChecked();
            createRoomListener.onCreateRoom(roomName, password, showPassword, playerCount, matchCount, deckType);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            // Losing window focus, for example when another dialog such as the help popup is
            // shown, hides the keyboard for both fields.
            roomNameEditText.setKeyboardVisible(false);
            passwordEditText.setKeyboardVisible(false);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        mRoomNameTextLayout.setRightImageOnClickListener(view -> {
            // Each tap counts toward the every-fifth-refresh rule before the next name is picked.
            refreshCount++;
            updateRoomName();
        });
        mOptionalPasswordTextLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text in the password field shows the closed padlock and enables the
                // show-password checkbox; clearing the field reverses both.
                boolean enableCheckbox = s.length() > 0;
                mOptionalPasswordTextLayout.setRightImageResource(enableCheckbox
                        ? R.drawable.dialog_game_setup_padlock_closed
                        : R.drawable.dialog_game_setup_padlock_opened);
                mShowPasswordCheckbox.setEnabled(enableCheckbox);
            }
        });
        mShowPasswordHelpButton.setOnClickListener(v -> showPasswordHelp());
    }
}
