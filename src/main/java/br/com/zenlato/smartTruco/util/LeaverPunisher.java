/*
 * Counts how many online games the player has left in a row and blocks them for a time that grows
 * with that count. Both the count and the remaining time are stored in shared preferences.
 * setLeaverReason records a leave; openUpdateDialog or startPunishmentWithoutDialog then picks a
 * duration and stores it, and PunisherService is started. Its broadcasts come back through
 * PunishReceiver, which can update the dialog text via setPunishReason. getInstance hands out one
 * process-wide instance holding the application context.
 */
package br.com.zenlato.smartTruco.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.service.PunishReceiver;
import br.com.zenlato.smartTruco.service.PunisherService;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;

public class LeaverPunisher {
    
    /**
     * Five minutes in milliseconds for each leave beyond the first. Count 2 gives 5 minutes, 3
     * gives 10, and 4 (the cap) gives 15.
     */
    private static final long LEAVER_MULTIPLIER = 60000 * 5;
    private static final long AMOUNT_OF_TIME_INTERNET_PROBLEMS = 60000;
    private static final long AMOUNT_OF_TIME_JUST_QUIT = 60000;
    /**
     * Numbers below this get a leading zero in the mm:ss text.
     */
    private static final long LAST_TWO_DIGIT_NUMBER = 10;
    
    private Context mContext;
    
    public static final String ACTION_FINISH_PUNISHMENT = "end_time";
    public static final String ACTION_UPDATE_TIME = "update_time";
    
    public enum LeaverReason {
        INTERNET_PROBLEMS, JUST_QUIT
    }
    
    private static LeaverPunisher sLeaverPunisher;
    
    private TextView punishTitle;
    private TextView punishReason;
    
    /**
     * Loaded from preferences at construction and capped at 4 by setLeaverReason.
     */
    private int numberOfConsecutiveLeaves;
    private LeaverReason mLeaverReason = LeaverReason.JUST_QUIT;
    private String mReasonText;
    
    private Dialog mLeaversDialog;
    private WeakReference<Context> mDialogContext;
    private long mMinutesRemaining;
    private long mSecondsRemaining;
    
    /**
     * The receiver is registered here, and this constructor runs once, when getInstance first
     * builds the instance.
     */
    private LeaverPunisher(Context context) {
        mContext = context.getApplicationContext();
        numberOfConsecutiveLeaves =
                SharedPrefsWrapper.getInstance().getInt(
                        mContext.getString(R.string.consecutive_leaves_key), 0);
        // The countdown's broadcasts (PunisherService) reach the dialog text through PunishReceiver.
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_TIME);
        filter.addAction(ACTION_FINISH_PUNISHMENT);
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(new PunishReceiver(), filter);
    }
    
    public static LeaverPunisher getInstance(Context context) {
        // The first caller's context builds the instance; contexts passed later are ignored.
        if (sLeaverPunisher == null) {
            sLeaverPunisher = new LeaverPunisher(context);
        }
        return sLeaverPunisher;
    }
    
    public void setLeaverReason(LeaverReason leaverReason) {
        // Each call also counts one more leave, up to 4. Example: a count of 3 becomes 4, and at 4
        // it stays 4.
        mLeaverReason = leaverReason;
        if (numberOfConsecutiveLeaves < 4) {
            setNumberOfConsecutiveLeaves(numberOfConsecutiveLeaves + 1);
        }
    }
    
    public void resetLeaves() {
        setNumberOfConsecutiveLeaves(0);
    }
    
    public void openUpdateDialog(Context ctx) {
        // Rebuilt when there is none or the caller's context differs. The old context is held only
        // weakly, so the dialog's owner is not kept alive.
        if (mLeaversDialog == null || mDialogContext.get() != ctx) {
            mDialogContext = new WeakReference<>(ctx);
            
            mLeaversDialog = DialogBuilder.getLeaverDialog(ctx);
            Log.e(this.getClass().getSimpleName(), "init dialog");
        }
        
        if(!mLeaversDialog.isShowing()) {
            mLeaversDialog.show();
        }
        
        // Looked up on each call because the dialog may have just been rebuilt.
        punishTitle = (TextView) mLeaversDialog.findViewById(R.id.game_settings_title);
        punishTitle.setText(mContext.getString(R.string.dialog_head_title));
        punishReason = (TextView) mLeaversDialog.findViewById(R.id.game_settings_msg);
        
        // Both reasons give the same durations: one minute for a first leave (count 0 or 1), then
        // (count - 1) × 5 minutes.
        if (mLeaverReason == LeaverReason.INTERNET_PROBLEMS) {
            if (numberOfConsecutiveLeaves > 1) {
                startTimer((numberOfConsecutiveLeaves - 1) * LEAVER_MULTIPLIER);
            } else {
                startTimer(AMOUNT_OF_TIME_INTERNET_PROBLEMS);
            }
        } else if (mLeaverReason == LeaverReason.JUST_QUIT) {
            if (numberOfConsecutiveLeaves > 1) {
                startTimer((numberOfConsecutiveLeaves - 1) * LEAVER_MULTIPLIER);
            } else {
                startTimer(AMOUNT_OF_TIME_JUST_QUIT);
            }
        }
        
        // Uses the minutes and seconds set by startTimer. If a countdown is already running,
        // startTimer changes nothing, and the values from the earlier call are shown. Example:
        // 300000 ms shows "05" and "00".
        mReasonText =
                String.format(mContext.getString(R.string.leavers_punishing_reason),
                        putZeroOnLeft(mMinutesRemaining), putZeroOnLeft(mSecondsRemaining));
        punishReason.setText(mReasonText);
    }
    
    /**
     * A stored remaining time of 0 means no punishment is pending, so the new amount is stored and
     * the service started. A nonzero time with no service running restarts the service from the
     * stored time. If the service is running, nothing changes. Example: 90000 ms gives 1 minute,
     * 30 seconds.
     */
    private void startTimer(long amountOfTime) {
        long totalTime =
                SharedPrefsWrapper.getInstance().getLong(
                        mContext.getString(R.string.remaining_time_key));
        
        if (totalTime == 0) {
            setMinutesRemaining(amountOfTime / 1000 / 60);
            setSecondsRemaining((amountOfTime % 60000) / 1000);
            SharedPrefsWrapper.getInstance().putLong(
                    mContext.getString(R.string.remaining_time_key), amountOfTime);
            mContext.startService(new Intent(mContext, PunisherService.class));
        } else if (!isServiceRunning(PunisherService.class)) {
            setMinutesRemaining(totalTime / 1000 / 60);
            setSecondsRemaining((totalTime % 60000) / 1000);
            SharedPrefsWrapper.getInstance().putLong(
                    mContext.getString(R.string.remaining_time_key), totalTime);
            mContext.startService(new Intent(mContext, PunisherService.class));
        }
    }
    
    public boolean isLeaver() {
        // Reads a flag this class never writes.
        return SharedPrefsWrapper.getInstance().getBoolean(
                mContext.getString(R.string.leavers_punishing_key));
    }
    
    /**
     * Same duration choice as openUpdateDialog, without touching any views.
     */
    public void startPunishmentWithoutDialog() {
        if (mLeaverReason == LeaverReason.INTERNET_PROBLEMS) {
            if (numberOfConsecutiveLeaves > 1) {
                startTimer((numberOfConsecutiveLeaves - 1) * LEAVER_MULTIPLIER);
            } else {
                startTimer(AMOUNT_OF_TIME_INTERNET_PROBLEMS);
            }
        } else if (mLeaverReason == LeaverReason.JUST_QUIT) {
            if (numberOfConsecutiveLeaves > 1) {
                startTimer((numberOfConsecutiveLeaves - 1) * LEAVER_MULTIPLIER);
            } else {
                startTimer(AMOUNT_OF_TIME_JUST_QUIT);
            }
        }
    }
    
    public void hideDialog() {
        // Clearing the views makes setPunishReason and updateDialog do nothing until the dialog is
        // opened again.
        if(mLeaversDialog != null) {
            mLeaversDialog.dismiss();
            mLeaversDialog = null;
            punishTitle = null;
            punishReason = null;
        }
    }
    
    /**
     * Example: 7 becomes "07" and 12 stays "12".
     */
    private String putZeroOnLeft(long number) {
        String numberWithZero = String.valueOf(number);
        if (number < LAST_TWO_DIGIT_NUMBER) {
            numberWithZero = "0" + numberWithZero;
        }
        return numberWithZero;
    }
    
    /**
     * Keeps the field and the stored preference in step.
     */
    private void setNumberOfConsecutiveLeaves(int number) {
        numberOfConsecutiveLeaves = number;
        SharedPrefsWrapper.getInstance().putInt(
                mContext.getString(R.string.consecutive_leaves_key), number);
    }
    
    public long getMinutesRemaining() {
        return mMinutesRemaining;
    }
    
    public void setMinutesRemaining(long mMinutesRemaining) {
        this.mMinutesRemaining = mMinutesRemaining;
    }
    
    public long getSecondsRemaining() {
        return mSecondsRemaining;
    }
    
    public void setSecondsRemaining(long mSecondsRemaining) {
        this.mSecondsRemaining = mSecondsRemaining;
    }
    
    public void setPunishReason(String reason) {
        // Ignored while no dialog is showing.
        if(punishReason != null) {
            punishReason.setText(reason);
        }
    } 
    
    public void updateDialog() {
        if(punishReason != null) {
            punishReason.invalidate();
        }
    }
    
    /**
     * Compares the class name against every running service the ActivityManager reports.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
}
