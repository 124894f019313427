/*
 * Shows the Bluetooth access layout and exposes its two buttons, so the caller attaches its own
 * click handling; the dialog sets no listeners of its own.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.content.Context;
import android.widget.Button;

import br.com.zenlato.smartTruco.R;

public class BluetoothDialog extends BaseDialog {

    private Button mJoinButton;
    private Button mCreateButton;

    public BluetoothDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_bluetooth_access);
        mJoinButton = (Button) findViewById(R.id.game_cancel_button);
        mCreateButton = (Button) findViewById(R.id.game_create_button);

    }

    public Button getJoinButton() {
        return mJoinButton;
    }

    public Button getCreateButton() {
        return mCreateButton;
    }

}
