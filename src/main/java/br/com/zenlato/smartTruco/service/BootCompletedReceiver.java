/*
 * Forwards the system boot-completed broadcast to RewardController and ignores any other action
 * delivered to this receiver.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.util.RewardController;

public final class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            RewardController.INSTANCE.onBootCompleted();
        }
    }
}
