/*
 * Uploads signal balances through the application's utility object whenever this broadcast
 * arrives, whatever its action, after logging the call under the shared app tag.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.util.AppComponent;

public final class UploadSignalBalancesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(AppComponent.Companion.getTag(), "UploadSignalBalancesReceiver.onReceive");
        MainApplication.Companion.getInstance().getUtils().uploadSignalBalances(false);
    }
}
