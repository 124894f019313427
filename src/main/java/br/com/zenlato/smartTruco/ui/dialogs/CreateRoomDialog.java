/*
 * A dialog where the user names a new room, can make it private with a password, and picks a mode
 * (two or four players) and a best-of count (one, three or five). The two selection fields decide
 * which button images are drawn as selected. onCreate and onConfigurationChanged both inflate the
 * layout, look up the views and wire the listeners, and onConfigurationChanged carries the typed
 * text and selections across the new views. Create validates its input and reports a lowercased
 * name through the listener; cancel and back report that the user canceled. Each create or cancel
 * tap removes both button listeners, and show attaches them again.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.enums.NumberOfMatches;
import br.com.zenlato.smartTruco.enums.NumberOfPlayers;
import br.com.zenlato.smartTruco.ui.view.TheBoldFontTextView;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

import java.util.regex.Pattern;

public class CreateRoomDialog extends BaseDialog {

    private Button mCreateButton;
    private Button mCancelButton;
    /**
     * This may be null; every callback checks it before calling, so taps still run without a
     * listener.
     */
    private CreateRoomDialogListener mListener;
    private EditText mRoomName;
    private EditText mRoomPassword;
    private CheckBox mCheckboxPrivate;
    private ImageButton mOneVsOneButton;
    private ImageButton mTwoVsTwoButton;
    private ImageButton mOneMatchButton;
    private ImageButton mThreeMatchButton;
    private ImageButton mFiveMatchButton;

    /**
     * These start from the constructor's values and change through the mode and match buttons. If
     * either is null or NONE, create stops with a message.
     */
    private NumberOfPlayers mSelectedNumberOfPlayers;
    private NumberOfMatches mSelectedNumberOfMatches;

    private SoundManager mSoundManager;

    /**
     * The constructor only stores the selections, because the views do not exist until onCreate
     * inflates the layout.
     */
    public CreateRoomDialog(Context context, NumberOfPlayers selectedNumberOfPlayers, NumberOfMatches selectedNumberOfMatches) {
        super(context);

        mSelectedNumberOfPlayers = selectedNumberOfPlayers;
        mSelectedNumberOfMatches = selectedNumberOfMatches;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_room);

        // A touch outside or the back key does not close the dialog. Back only tells the listener,
        // through onBackPressed, that the user canceled.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        getReferences();
        setEvents();

        // This draws the constructor's selections on the buttons once the views have been looked
        // up.
        updateGameSettings(mSelectedNumberOfPlayers, mSelectedNumberOfMatches);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mListener != null) {
            mListener.onCreateRoomCanceled();
        }
    }

    @Override
    public void show() {
        super.show();
        setButtonsEvents();
    }
    /*
     * on Configuration Change
     */

    public void onConfigurationChanged() {

        // Text, checkbox state and selections are read before setContentView, because it replaces
        // every view with fresh ones from the layout.
        String roomName = mRoomName.getText().toString();
        String roomPassword = mRoomPassword.getText().toString();
        boolean isRoomPrivate = mCheckboxPrivate.isChecked();
        NumberOfPlayers selectedNumberOfPlayers = mSelectedNumberOfPlayers;
        NumberOfMatches selectedNumberOfMatches = mSelectedNumberOfMatches;

        setContentView(R.layout.dialog_create_room);
        // References must be looked up before listeners are set and state is restored, since both
        // work on the new views.
        getReferences();
        setEvents();

        restoreDialogState(roomName, roomPassword, isRoomPrivate, selectedNumberOfPlayers,
                selectedNumberOfMatches);

    }

    private void updateGameSettings(NumberOfPlayers selectedNumberOfPlayers, NumberOfMatches selectedNumberOfMatches) {
        // This stores both selections and redraws both button groups together.
        mSelectedNumberOfPlayers = selectedNumberOfPlayers;
        mSelectedNumberOfMatches = selectedNumberOfMatches;
        resetGameTypeButtons();
        resetMatchButtons();
    }

    protected void getReferences() {
        TheBoldFontTextView txtTitle = (TheBoldFontTextView) findViewById(R.id.game_settings_title);
        // Titles are set here, in uppercase, so they are drawn again each time the layout is
        // inflated.
        txtTitle.setText(getContext().getString(R.string.lobby_new_room_label).toUpperCase());
        TheBoldFontTextView txtMode = (TheBoldFontTextView) findViewById(R.id.game_settings_mode);
        txtMode.setText(getContext().getString(R.string.gameplay_mode).toUpperCase());
        TheBoldFontTextView txtBestOf = (TheBoldFontTextView) findViewById(R.id.game_settings_best_of);
        txtBestOf.setText(getContext().getString(R.string.best_of).toUpperCase());

        mOneVsOneButton = (ImageButton) findViewById(R.id.one_vs_one_button);
        mTwoVsTwoButton = (ImageButton) findViewById(R.id.two_vs_two_button);

        mOneMatchButton = (ImageButton) findViewById(R.id.best_of_one_button);
        mThreeMatchButton = (ImageButton) findViewById(R.id.best_of_three_button);
        mFiveMatchButton = (ImageButton) findViewById(R.id.best_of_five_button);

        mCreateButton = (Button) findViewById(R.id.game_create_button);
        mCancelButton = (Button) findViewById(R.id.game_cancel_button);

        mSoundManager = SoundManager.getInstance();

        mRoomName = (EditText) findViewById(R.id.et_room_name);
        mRoomPassword = (EditText) findViewById(R.id.et_password);
        mCheckboxPrivate = (CheckBox) findViewById(R.id.checkbox_private);

    }


    protected void setEvents() {
        mCheckboxPrivate.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The password field's enabled state is the only switch that create reads to
                // decide whether a password is validated and sent.
                mRoomPassword.setEnabled(isChecked);
                if (isChecked) {
                    mRoomPassword.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    mRoomPassword.setBackgroundColor(Color.parseColor("#DCB690"));
                    // Unchecking clears the password, so a value typed while the room was private
                    // is not kept.
                    mRoomPassword.setText("");
                }
            }
        });

        mOneVsOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-versus-one button selects TWO players and the two-versus-two button
                // selects FOUR.
                onGameModeButtonClick(NumberOfPlayers.TWO);
            }
        });

        mTwoVsTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGameModeButtonClick(NumberOfPlayers.FOUR);
            }
        });

        mOneMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNumberOfMatchesButtonClick(NumberOfMatches.ONE);
            }
        });
        mThreeMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNumberOfMatchesButtonClick(NumberOfMatches.THREE);
            }
        });
        mFiveMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNumberOfMatchesButtonClick(NumberOfMatches.FIVE);
            }
        });

        mRoomName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard. The mode and match buttons clear focus, which
                // triggers this.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) CreateRoomDialog.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mRoomName.getWindowToken(), 0);
                }
            }
        });

        mRoomPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) CreateRoomDialog.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mRoomPassword.getWindowToken(), 0);
                }
            }
        });

        // Create and cancel are wired here too, so every inflated layout gets working buttons.
        setButtonsEvents();
    }

    private void setButtonsEvents() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are removed before the callback, so a second quick tap cannot report
                // the event twice.
                clearButtonEvents();
                if (mListener != null) {
                    mListener.onCreateRoomCanceled();
                }
            }
        });

        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. For example, " ab " trims to
                // "ab", which has length 2 and fails the size check; "my room" fails the space
                // check; "sala_1" passes both but fails the letters-and-digits pattern. Together
                // these checks allow 3 to 30 characters, even though the pattern alone would
                // accept 2.
                if (mRoomName.getText().toString().trim().length() < 3) {
                    Toast.makeText(getContext(), R.string.invalid_room_name_size, Toast.LENGTH_SHORT).show();
                    return;
                } else if (mRoomName.getText().toString().trim().contains(" ")) {
                    Toast.makeText(getContext(), R.string.invalid_room_name_white_space, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!Pattern.matches("[a-zA-Z0-9]{2,30}",
                        mRoomName.getText().toString().trim())) {
                    Toast.makeText(getContext(), R.string.invalid_room_text,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if ((mSelectedNumberOfPlayers == null || mSelectedNumberOfPlayers == NumberOfPlayers.NONE)
                        || (mSelectedNumberOfMatches == null || mSelectedNumberOfMatches == NumberOfMatches.NONE)) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.player_need_choose_an_option), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A password is checked only when the field is enabled, meaning the room is
                // private. Length is measured on the untrimmed text and must be 4 to 8. For
                // example, "ab 12" has length 5 but fails the pattern because of the space.
                if (mRoomPassword.isEnabled()) {
                    if (mRoomPassword.getText().toString().length() < 4
                            || mRoomPassword.getText().toString().length() > 8) {
                        Toast.makeText(getContext(),
                                R.string.invalid_password_size, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!Pattern.matches("[a-zA-Z0-9]{4,8}", mRoomPassword.getText())) {
                        Toast.makeText(getContext(), R.string.invalid_password_text, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The sound plays and the listeners are removed only after every check has passed,
                // so a rejected tap leaves the buttons active.
                mSoundManager.buttonOk();
                clearButtonEvents();
                if (mListener != null) {
                    // The name is trimmed and lowercased, so "MyRoom" is sent as "myroom". The
                    // password is null for a public room.
                    String roomName = mRoomName.getText().toString().trim().toLowerCase();
                    String roomPassword = mRoomPassword.isEnabled() ? mRoomPassword.getText().toString().trim() : null;
                    mListener.onCreateRoomRequested(roomName, mSelectedNumberOfPlayers, mSelectedNumberOfMatches, roomPassword);
                }
            }
        });
    }

    private void clearButtonEvents() {
        mCancelButton.setOnClickListener(null);
        mCreateButton.setOnClickListener(null);
    }

    private void restoreDialogState(String roomName, String roomPassword, boolean isRoomPrivate, NumberOfPlayers numberOfPlayers, NumberOfMatches numberOfMatches) {
        mRoomName.setText(roomName);
        mRoomPassword.setText(roomPassword);
        mCheckboxPrivate.setChecked(isRoomPrivate);
        if (isRoomPrivate) {
            // -1 is the int value of opaque white, the same color the checkbox listener gives the
            // enabled field.
            mRoomPassword.setBackgroundColor(-1);
        } else {
            mRoomPassword.setBackgroundColor(getContext().getResources().getColor(R.color.lobby_dialog_private_disabled));
        }

        // This puts back the earlier selections and redraws both button groups on the new views.
        updateGameSettings(numberOfPlayers, numberOfMatches);

    }

    /*
 * Button Click Events
 */
    private void onGameModeButtonClick(NumberOfPlayers numberOfPlayers) {
        mSoundManager.optionSelection();
        mRoomName.clearFocus();
        mRoomPassword.clearFocus();

        mSelectedNumberOfPlayers = numberOfPlayers;
        resetGameTypeButtons();
    }

    private void onNumberOfMatchesButtonClick(NumberOfMatches numberOfMatches) {
        mSoundManager.optionSelection();
        mRoomName.clearFocus();
        mRoomPassword.clearFocus();

        mSelectedNumberOfMatches = numberOfMatches;
        resetMatchButtons();
    }

    /*
     * ImageButton reset methods
     */
    private void resetGameTypeButtons() {
        if (mSelectedNumberOfPlayers == NumberOfPlayers.TWO) {
            mOneVsOneButton.setImageResource(R.drawable.one_vs_one_selected);
            mTwoVsTwoButton.setImageResource(R.drawable.two_vs_two_unselected);
        } else if (mSelectedNumberOfPlayers == NumberOfPlayers.FOUR) {
            mOneVsOneButton.setImageResource(R.drawable.one_vs_one_unselected);
            mTwoVsTwoButton.setImageResource(R.drawable.two_vs_two_selected);
        }
    }

    /*
     * ImageButton reset methods
     */
    private void resetMatchButtons() {
        if (mSelectedNumberOfMatches == NumberOfMatches.ONE) {
            mOneMatchButton.setImageResource(R.drawable.best_of_one_selected);
            mThreeMatchButton.setImageResource(R.drawable.best_of_three_unselected);
            mFiveMatchButton.setImageResource(R.drawable.best_of_five_unselected);
        } else if (mSelectedNumberOfMatches == NumberOfMatches.THREE) {
            mOneMatchButton.setImageResource(R.drawable.best_of_one_unselected);
            mThreeMatchButton.setImageResource(R.drawable.best_of_three_selected);
            mFiveMatchButton.setImageResource(R.drawable.best_of_five_unselected);
        } else if (mSelectedNumberOfMatches == NumberOfMatches.FIVE) {
            mOneMatchButton.setImageResource(R.drawable.best_of_one_unselected);
            mThreeMatchButton.setImageResource(R.drawable.best_of_three_unselected);
            mFiveMatchButton.setImageResource(R.drawable.best_of_five_selected);
        }
    }

    /*
     * set room name text
     */
    public void setRoomName(String roomName) {
        mRoomName.setText(roomName);
    }

    /*
     * Listener Settings
     */
    public void setListener(CreateRoomDialogListener listener) {
        mListener = listener;
    }

    /**
     * onCreateRoomRequested receives a null password for a public room; onCreateRoomCanceled comes
     * from the cancel button or the back key.
     */
    public interface CreateRoomDialogListener {
        void onCreateRoomRequested(String roomName, NumberOfPlayers numberOfPlayers, NumberOfMatches numberOfMatches, String password);

        void onCreateRoomCanceled();
    }

}
