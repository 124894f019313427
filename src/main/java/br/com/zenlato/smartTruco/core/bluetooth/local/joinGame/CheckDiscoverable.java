/*
 * Runs once on a background thread to keep a joining device discoverable. It first pauses for 3
 * seconds, then checks the adapter's scan mode every 500 ms. Once the device is no longer
 * connectable and discoverable, it asks the join screen to show the system request for 300 seconds
 * of discoverability. stopThread sets a flag that each stage checks, so stopping before the
 * request is made skips it.
 */
package br.com.zenlato.smartTruco.core.bluetooth.local.joinGame;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothJoinGameScreen;

public class CheckDiscoverable implements Runnable {

    private Boolean shouldStop = false;
    private BluetoothJoinGameScreen m_BTJoinGameScreen;

    public CheckDiscoverable(BluetoothJoinGameScreen BTJoinGameScreen) {
        m_BTJoinGameScreen = BTJoinGameScreen;
    }

    private boolean getStop() {
        synchronized(this.shouldStop){
            return this.shouldStop;
        }
    }

    public void run() {

        if(!getStop()) {

            // An interrupt is swallowed and only cuts the pause short; the stop flag, not
            // interruption, decides whether the thread goes on.
            try {Thread.sleep(3000);} catch (InterruptedException ie) {}

            // Polling ends when discoverability lapses or when stopThread is called, whichever
            // comes first.
            while ((BluetoothAdapter.getDefaultAdapter().getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) && !getStop()) {
                try {Thread.sleep(500);} catch (InterruptedException ie) {}
            }

            if(!getStop())
                startDiscoverable(300);
        }

    }

    private void startDiscoverable(int numberOfSeconds) {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, numberOfSeconds);
        // This only launches the request; the user's answer comes back to the join screen's
        // onActivityResult under REQUEST_ENABLE_DISCOVERY.
        m_BTJoinGameScreen.startActivityForResult(discoverableIntent, BluetoothRing.REQUEST_ENABLE_DISCOVERY);
    }

    public void stopThread() {
        synchronized (this.shouldStop) {
            this.shouldStop = true;
        }
    }
}
