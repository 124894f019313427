/*
 * Pauses the game thread through the shared SharedTypes.pauseThread flag and clears that flag
 * again. A screen-off sets it, and a later unlock clears it only if this receiver set it.
 */
package br.com.zenlato.smartTruco.core.bluetooth.game.receivers;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;

/**
 * Keeps the Bluetooth game paused while the screen is locked: screen off locks it, and the game
 * thread goes on once the user is present again (or the screen comes on with no keyguard).
 */
public class BluetoothScreenUnlockReceiver extends BroadcastReceiver {

	/**
	 * Set only by a screen-off and read by unlock. A user-present or screen-on with no earlier
	 * screen-off therefore leaves pauseThread alone, including a pause that was set elsewhere.
	 */
	private boolean mScreenHasBeenLocked = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			mScreenHasBeenLocked = true;
			SharedTypes.pauseThread.set(true);
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			unlock();
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// Screen-on alone resumes the game only when no keyguard is locked or no
			// KeyguardManager could be obtained. With a locked keyguard, the resume waits for
			// ACTION_USER_PRESENT.
			KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguard == null || !keyguard.isKeyguardLocked()) {
				unlock();
			}
		}
	}

	private void unlock() {
		if (mScreenHasBeenLocked) {
			mScreenHasBeenLocked = false;
			SharedTypes.pauseThread.set(false);
		}
	}

	public boolean getScreenHasBeenLocked() {
		return mScreenHasBeenLocked;
	}
}
