/*
 * Asks for the password of a named room and hands the typed text to a PasswordDialogListener to
 * check. The dialog itself neither checks the password nor closes on OK. The Cancel button
 * dismisses and then calls onCancel, and the back key also reports onCancel. Whether OK is enabled
 * is kept in a field, so setOkButtonClickEnabled works both before and after the views exist in
 * onCreate.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;

public class PasswordDialog extends BaseDialog {

    private EditText mPasswordEditText;
    private Button mOkButton;
    private Button mCancelButton;
    private TextView mRoomNameTextView;

    private String mRoomName;
    /**
     * Starts true. Holds the requested OK state until onCreate creates the button and applies it.
     */
    private boolean mIsOkButtonEnabled;

    private PasswordDialogListener mListener;

    public PasswordDialog(Context context, String roomName) {
        super(context, R.style.PasswordDialogTheme);
        mRoomName = roomName;
        mIsOkButtonEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_password);
        setCanceledOnTouchOutside(false);

        mRoomNameTextView = (TextView) findViewById(R.id.join_game_input_password_room_name);
        // Shows the localized label, a space, then the room name.
        mRoomNameTextView.setText(getContext().getResources().getString(R.string.password_dialog_room_name) + " " + mRoomName);

        mPasswordEditText = (EditText) findViewById(R.id.join_game_input_password_editText);
        // The keyboard's send action only hides the soft keyboard and does not submit the
        // password. It returns true to consume send, and false for other actions.
        mPasswordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (mPasswordEditText != null && imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
                    }

                    handled = true;
                }

                return handled;
            }
        });

        mOkButton = (Button) findViewById(R.id.ok_button);
        mOkButton.setEnabled(mIsOkButtonEnabled);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The raw text is passed on, including an empty string; checking it and
                    // closing the dialog are left to the listener.
                    mListener.onCheckPasswordRequested(mPasswordEditText.getText().toString());
                }
            }
        });

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so onCancel runs with the
                // dialog already closing.
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The dialog is cancelable here, so super closes it and then the listener is told, as with
        // the Cancel button.
        super.onBackPressed();
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * If called before onCreate, the value is stored and applied when the OK button is created.
     */
    public void setOkButtonClickEnabled(boolean enabled) {
        mIsOkButtonEnabled = enabled;
        if (mOkButton != null) {
            mOkButton.setEnabled(enabled);
        }
    }

    public void setListener(PasswordDialogListener listener) {
        this.mListener = listener;
    }

    public interface PasswordDialogListener {
        void onCheckPasswordRequested(String password);
        void onCancel();
    }
}
