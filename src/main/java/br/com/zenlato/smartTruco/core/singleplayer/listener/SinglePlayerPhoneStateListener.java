/*
 * Maps phone call state changes onto the shared pauseThread flag: ringing sets it and idle clears
 * it.
 */
package br.com.zenlato.smartTruco.core.singleplayer.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import br.com.zenlato.smartTruco.core.singleplayer.atomic.SharedTypes;

public class SinglePlayerPhoneStateListener extends PhoneStateListener {
	
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        
        // Off-hook has no case, so answering a call keeps the flag as ringing left it, and
        // compareAndSet leaves repeated states unchanged.
        switch(state){
            case TelephonyManager.CALL_STATE_IDLE:
            	SharedTypes.pauseThread.compareAndSet(true, false);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            	SharedTypes.pauseThread.compareAndSet(false, true);
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
