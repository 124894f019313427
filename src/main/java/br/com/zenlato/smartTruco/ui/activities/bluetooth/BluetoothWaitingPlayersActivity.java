/*
 * Waiting screen shared by the guest lobby and the rematch screen. It inflates the join layout and
 * keeps the status and adapter-name views. On onPlayersStarting it marks itself busy and schedules
 * startGame on the main thread. The exit question and finishWithMessage both lead to onLeave,
 * which by default opens the home screen; subclasses supply startGame and may change
 * openNextScreen.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.widget.toast.Toaster;

/**
 * A Bluetooth screen where this device waits for the table: the guest lobby and the rematch
 * screen. When the players are starting, the screen turns busy (back is ignored) and opens the
 * game shortly after, so the "starting" text can be read.
 */
public abstract class BluetoothWaitingPlayersActivity extends BluetoothBaseActivity {

    /**
     * A 1.5 second pause between onPlayersStarting and startGame.
     */
    private static final long START_DELAY_MS = 1500;

    protected TextView waitingText;
    protected TextView adapterNameView;
    /**
     * Volatile, so a write made on one thread is seen by reads on another; the shown code only
     * ever sets it to true.
     */
    protected volatile boolean busy;

    /**
     * Kept so the delayed start can close an exit question that is still open.
     */
    private AlertDialog exitDialog;

    protected abstract void startGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_join_game);
        loadBannerAd(R.string.banner_ad_unit_id_invite);
    }

    @Override
    protected void findViews() {
        waitingText = (TextView) findViewById(R.id.Join_Game_TextView);
        adapterNameView = (TextView) findViewById(R.id.Join_Game_Information_Two_TextView);
    }

    /** Every player is in: the game opens after a short pause. */
    public void onPlayersStarting() {
        busy = true;
        // Posting to the main looper makes startGame run on the UI thread, whatever thread called
        // onPlayersStarting.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left during the pause (exit confirmed, connection failed) opens no game.
                if (isFinishing()) {
                    return;
                }
                // The exit question is closed unanswered, so it does not stay over the game being
                // opened.
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                startGame();
            }
        }, START_DELAY_MS);
    }

    protected void confirmExit() {
        // punish false selects the message for leaving without punishment; Yes closes the dialog,
        // then onLeave runs.
        exitDialog = DialogFactory.createExitDialog(this, false, new Runnable() {
            @Override
            public void run() {
                onLeave();
            }
        });
        exitDialog.show();
    }

    /** Leaves the waiting screen for the next one. */
    protected void onLeave() {
        openNextScreen();
    }

    protected void openNextScreen() {
        openActivity(new Intent(this, HomeActivity.class), true);
    }

    protected void finishWithMessage(int messageResId) {
        Toaster.makeText(this, getString(messageResId), Toast.LENGTH_LONG).show();
        // The toast is shown before leaving, so it stays visible over the next screen.
        onLeave();
    }
}
