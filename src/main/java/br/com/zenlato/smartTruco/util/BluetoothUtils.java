/*
 * Returns the local Bluetooth adapter name, or DEFAULT_NAME when the device has no Bluetooth
 * adapter.
 */
package br.com.zenlato.smartTruco.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {
    public static final String DEFAULT_NAME = "UNKNOWN DEVICE";
    public static String getLocalBluetoothName(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) return DEFAULT_NAME;
        return mBluetoothAdapter.getName();
    }
}
