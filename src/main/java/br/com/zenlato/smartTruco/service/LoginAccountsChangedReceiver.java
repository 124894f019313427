/*
 * Reposts the system accounts-changed broadcast as a LoginAccountsChangedEvent on the app's RxBus,
 * so subscribers learn of account changes without registering a receiver.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.zenlato.smartTruco.event.EventBus;
import br.com.zenlato.smartTruco.event.LoginAccountsChangedEvent;

public final class LoginAccountsChangedReceiver extends BroadcastReceiver {
    private static final String TAG = LoginAccountsChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which never matches.
        if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent != null ? intent.getAction() : null)) {
            Log.d(TAG, "onReceive");
            EventBus.RxBus.post(new LoginAccountsChangedEvent());
        }
    }
}
