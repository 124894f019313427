/*
 * Turns the countdown broadcasts into punishment text. On "update_time" it reads the remaining
 * milliseconds saved in shared preferences, stores them as minutes and seconds on the
 * LeaverPunisher and formats the reason string. On "end_time" it sets the returning text and
 * refreshes the dialog.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.LeaverPunisher;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;

public class PunishReceiver extends BroadcastReceiver {
    private static final long LAST_TWO_DIGIT_NUMBER = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Update every second
        if ("update_time".equals(intent.getAction())) {
            // Zero is used when no time is stored. Example: 125000 ms gives 125000 / 60000 = 2
            // minutes and (125000 % 60000) / 1000 = 5 seconds, shown as "02" and "05".
            long millisUntilFinished = SharedPrefsWrapper.getInstance().getLong(context.getString(R.string.remaining_time_key), 0);

            LeaverPunisher.getInstance(context).setMinutesRemaining(millisUntilFinished / (60*1000));
            LeaverPunisher.getInstance(context).setSecondsRemaining((millisUntilFinished % (60*1000)) / 1000);

            String minutesRemainingString = putZeroOnLeft(LeaverPunisher.getInstance(context).getMinutesRemaining());
            String secondsRemainingString = putZeroOnLeft(LeaverPunisher.getInstance(context).getSecondsRemaining());

            // The mask takes minutes then seconds, both already padded to two digits.
            String reasonMask = context.getString(R.string.leavers_punishing_reason);
            String mReasonText = String.format(reasonMask, minutesRemainingString, secondsRemainingString);
            LeaverPunisher.getInstance(context).setPunishReason(mReasonText);
        // When time is over
        } else if ("end_time".equals(intent.getAction())) {
            LeaverPunisher.getInstance(context).setPunishReason(context.getString(R.string.leavers_returning_from_exile));
            LeaverPunisher.getInstance(context).updateDialog();
        }
    }

    // Function to put zero in first position, if number is less than 10
    private String putZeroOnLeft(long number) {
        String numberWithZero = String.valueOf(number);
        // Only values below 10 are padded: 7 becomes "07", while 12 stays "12".
        if (number < LAST_TWO_DIGIT_NUMBER) {
            numberWithZero = "0" + numberWithZero;
        }

        return numberWithZero;
    }
}
