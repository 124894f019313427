/*
 * Base of the Bluetooth lobby screens; on top of BaseActivity2 it adds only a way back to the home
 * screen.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.content.Intent;

import br.com.zenlato.smartTruco.ui.activities.BaseActivity2;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;

/**
 * The base of the Bluetooth lobby screens (the host's create screen and the waiting screens).
 * Setting the content view finds the views and binds their listeners (BaseActivity2), so a
 * subclass fills whatever findViews needs before calling setContentView.
 */
public abstract class BluetoothBaseActivity extends BaseActivity2 {

    /** Leaves the Bluetooth screens for the home screen. */
    protected void leaveGame() {
        // Opens HomeActivity from this screen through BaseActivity2.openActivity, with its flag
        // set to true.
        openActivity(new Intent(this, HomeActivity.class), true);
    }
}
