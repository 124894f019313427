package br.com.zenlato.smartTruco.core.bluetooth.game.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothCreateGameScreen;

/**
 * Updates the Bluetooth create-game screen on discovery events.
 */
public class BTDeviceFoundReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MainApplication app = (MainApplication)context.getApplicationContext();
		// The cast fails with ClassCastException if another activity is current when the broadcast
		// arrives.
		BluetoothCreateGameScreen btActivity = (BluetoothCreateGameScreen) app.getCurrentActivity();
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
