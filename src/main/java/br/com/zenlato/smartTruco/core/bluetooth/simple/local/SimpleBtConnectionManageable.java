/*
 * Callback contract for a Bluetooth connection's owner: receives paired devices, incoming text
 * messages and connection success.
 */
package br.com.zenlato.smartTruco.core.bluetooth.simple.local;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface SimpleBtConnectionManageable {

	void setBondedDevices(List<BluetoothDevice> bonDevices);

	void messageReceived(String message);

	void onConnectionSuccess();

}
