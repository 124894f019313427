/*
 * Passes the system time-set broadcast to RewardController, so reward timing can respond when the
 * clock is changed; other actions are ignored.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.util.RewardController;

public final class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.TIME_SET".equals(intent.getAction())) {
            RewardController.INSTANCE.onTimeChanged();
        }
    }
}
