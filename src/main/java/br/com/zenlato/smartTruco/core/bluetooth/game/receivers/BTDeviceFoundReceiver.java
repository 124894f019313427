/*
 * Handles Bluetooth discovery broadcasts by updating the create-game screen when it is the current
 * activity. Each found device hides its progress bar. When discovery finishes it shows the
 * no-devices label only if the device list is still empty. Other actions are ignored.
 */
package br.com.zenlato.smartTruco.core.bluetooth.game.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothCreateGameScreen;

public class BTDeviceFoundReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The cast requires the application context to be a MainApplication, otherwise it throws
		// ClassCastException.
		MainApplication app = (MainApplication)context.getApplicationContext();
		// Only the create-game screen is updated; another current activity is left alone.
		BluetoothCreateGameScreen btActivity = app.getCurrentActivity() instanceof BluetoothCreateGameScreen
				? (BluetoothCreateGameScreen) app.getCurrentActivity() : null;
		if (btActivity != null){
			// Device found
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				btActivity.hideProgressBar();
			}
			// Discovery finished
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if(btActivity.isDeviceListEmpty()){
					btActivity.showNoDevicesLabel();
				}
			}
		}

	}
}
