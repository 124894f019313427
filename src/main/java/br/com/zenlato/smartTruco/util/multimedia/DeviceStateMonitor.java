/*
 * Tracks whether the phone is in a call, whether the ringer is silent or on vibrate, whether the
 * screen is unlocked and whether the app's activity is in front, and reports changes to registered
 * listeners. The single instance is created lazily. Its constructor registers a telephony listener
 * and two broadcast receivers on the application context, then reads the starting call and ringer
 * states. The activity must pass its resume and pause events to the matching methods. canPlayAudio
 * and canVibrate combine these conditions for the music, sound and vibration managers.
 */
package br.com.zenlato.smartTruco.util.multimedia;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import br.com.zenlato.smartTruco.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class DeviceStateMonitor {
    /**
     * Listeners are notified in the order they were added. Nothing removes entries, so adding the
     * same listener twice makes it receive every event twice.
     */
    private List<DeviceStateMonitorListener> mListeners;
    private PhoneStateListener mPhoneStateListener;
    private TelephonyManager mTelephonyManager;
    private BroadcastReceiver mRingModeReceiver;
    private BroadcastReceiver mScreenStateReceiver;

    private KeyguardManager mKeyguardManager;
    private Context mContext;
    private AudioManager mAudioManager;

    /**
     * Last known ringer state, kept so that RingModeReceiver reports only real changes and not
     * every broadcast.
     */
    private boolean mIsSilentMode;
    /**
     * True while the phone is ringing or off-hook. A call state outside the three handled ones
     * leaves it unchanged.
     */
    private boolean mIsInCall;

    private static DeviceStateMonitor sInstance;
    /**
     * When false, onActivityPaused skips the closed notice. Every resume sets it back to true.
     */
    private boolean mStopActivated;
    private boolean mIsResumed;

    // SINGLETON
    public static DeviceStateMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceStateMonitor();
        }
        return sInstance;
    }

    private DeviceStateMonitor() {
        mContext = MainApplication.getInstance().getApplicationContext();
        mListeners = new ArrayList<>();
        mPhoneStateListener = new PhoneStateReceiver();
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Sets mIsInCall before the first call-state callback arrives, so canPlayAudio is correct
        // from the start.
        treatCallState(mTelephonyManager.getCallState());

        mScreenStateReceiver = new ScreenStateReceiver();
        // ACTION_USER_PRESENT arrives after the keyguard is dismissed. It lets a resume that
        // happened behind the lock screen be reported once the user unlocks.
        mContext.registerReceiver(mScreenStateReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        mRingModeReceiver = new RingModeReceiver();
        mContext.registerReceiver(mRingModeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Starting value for the change check in RingModeReceiver.
        mIsSilentMode = isSilentMode();
    }

    /**
     * The app is reported as open only when the keyguard is down. If the lock screen is showing,
     * ScreenStateReceiver sends the notice later, when the user unlocks.
     */
    public void onActivityResumed() {
        mStopActivated = true;
        mIsResumed = true;
        if (isScreenUnlocked()) {
            for (DeviceStateMonitorListener listener : mListeners) {
                listener.onApplicationOpenChanged(true);
            }
        }
    }

    /**
     * A pause is reported as closed unless setStopActivated(false) was called since the last
     * resume. This lets a caller pause the activity without MusicManager pausing the music.
     */
    public void onActivityPaused() {
        mIsResumed = false;
        if (mStopActivated) {
            for (DeviceStateMonitorListener listener : mListeners) {
                listener.onApplicationOpenChanged(false);
            }
        }
    }

    public void addListener(DeviceStateMonitorListener listener) {
        mListeners.add(listener);
    }

    public boolean canVibrate() {
        // The ringer mode is not checked here, so vibration stays allowed in silent or vibrate
        // mode.
        return !mIsInCall && isScreenUnlocked() && mIsResumed;
    }

    public boolean canPlayAudio() {
        return !mIsInCall && isScreenUnlocked() && !isSilentMode() && mIsResumed;
    }

    /**
     * An IllegalArgumentException from unregistering a receiver is caught and printed. Any steps
     * after the one that failed are then skipped.
     */
    public void release() {
        try {
            mContext.unregisterReceiver(mScreenStateReceiver);
            mContext.unregisterReceiver(mRingModeReceiver);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Vibrate mode also counts as silent, so music and sound effects stop whenever the ringer does
     * not ring aloud.
     */
    private boolean isSilentMode() {
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * The keyguard service is fetched on first use and then reused. inKeyguardRestrictedInputMode
     * is true while the lock screen is shown.
     */
    private boolean isScreenUnlocked() {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        }

        return !mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    private void treatCallState(int callState) {
        switch (callState) {
        case TelephonyManager.CALL_STATE_IDLE:
            mIsInCall = false;
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            mIsInCall = true;
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            mIsInCall = true;
            break;
        default:
            break;
        }
    }

    public void setStopActivated(boolean stopActivated) {
        mStopActivated = stopActivated;
    }

    private class PhoneStateReceiver extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The old value is kept so listeners hear only transitions. For example, going from
            // ringing to off-hook keeps mIsInCall true and sends nothing.
            boolean wasInCall = mIsInCall;

            treatCallState(state);

            if (wasInCall != mIsInCall) {
                for (DeviceStateMonitorListener listener : mListeners) {
                    listener.onCallStateChanged(mIsInCall);
                }
            }
        }
    }

    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An unlock while the app is in the background sends nothing.
            if (mIsResumed) {
                for (DeviceStateMonitorListener listener : mListeners) {
                    listener.onApplicationOpenChanged(true);
                }
            }
        }
    }

    private class RingModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ringer mode is read again from AudioManager instead of from the intent. A switch
            // between silent and vibrate, which both count as silent, therefore produces no event.
            boolean currentIsSilentMode = isSilentMode();

            if (mIsSilentMode != currentIsSilentMode) {
                mIsSilentMode = currentIsSilentMode;
                for (DeviceStateMonitorListener listener : mListeners) {
                    listener.onSilentModeChanged(mIsSilentMode);
                }
            }
        }
    }
}
