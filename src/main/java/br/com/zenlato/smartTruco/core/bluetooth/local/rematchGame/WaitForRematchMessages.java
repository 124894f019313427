/*
 * On a background thread, polls the Bluetooth message stack every 200 ms after a game ends,
 * waiting for the other side to ask for a rematch or to quit. A rematch message passes its body to
 * the game screen's rematchGame. A quit message sends the finish action as a local broadcast. It
 * then, on the UI thread, quits the game and shows a toast naming the player who left. setHandler
 * must be called before run; stopThread ends the loop at its next check.
 */
package br.com.zenlato.smartTruco.core.bluetooth.local.rematchGame;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.bluetooth.game.messages.BluetoothGameMessageTypeList;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.core.handlers.BTGameScreenHandler;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothGameScreen;

public class WaitForRematchMessages implements Runnable {

    private Boolean shouldStop;
    private SimpleBtConnectionHandler m_handler;
    private BluetoothGameScreen m_BTGameScreen;
    private BluetoothRing m_BTRing;
    private BTGameScreenHandler mBTGameScreenHandler;

    public WaitForRematchMessages(BluetoothGameScreen btGameScreen) {
        this.m_BTGameScreen = btGameScreen;
        this.shouldStop = false;
    }

    private boolean getStop() {
        synchronized (this.shouldStop) {
            return this.shouldStop;
        }
    }

    public void setHandler(SimpleBtConnectionHandler handlerToSet) {
        this.m_handler = handlerToSet;
    }

    public void setBTGameScreenHandler(BTGameScreenHandler btGameScreenHandler) {
        mBTGameScreenHandler = btGameScreenHandler;
    }

    public void run() {

        while (!getStop()) {

            BluetoothRing.BtMsg btMessage = m_handler.getMessageFromBTStack();

            if (btMessage != null) {

                // Every message taken here is cast to a game message; its body is the rematch text
                // or the name of the player who quit.
                BluetoothRing.BtMsgGame btMsgGame = (BluetoothRing.BtMsgGame) btMessage;

                switch(btMsgGame.getTypeOfMessage()) {
                    case BluetoothGameMessageTypeList.BLUETOOTH_REMATCH:
                        Log.e("REMATCH", "REMATCH_GAME WaitForRematchMessages!");
                        restartGame(btMsgGame.getMessage());
                        break;
                    case BluetoothGameMessageTypeList.BLUETOOTH_QUIT:
                        Log.e("REMATCH", "BLUETOOTH_QUIT_REMATCH!");

                        quitGame(btMsgGame.getMessage());
                        break;
                    // Any other type is logged with an empty tag and text, then dropped.
                    default:
                        Log.e("", "");
                        break;

                }
            }

            waitForMS(200);
        }
    }

    private void quitGame(final String playerName) {
        // Sent through LocalBroadcastManager, so only receivers this app registered for
        // WIN_LOSE_FINISH_ACTION get it.
        Intent intent = new Intent("WIN_LOSE_FINISH_ACTION");
        LocalBroadcastManager.getInstance(m_BTGameScreen.getApplicationContext()).sendBroadcast(intent);

        // Quitting and the toast touch the UI, so they are posted to the screen's UI thread
        // instead of running on this polling thread.
        m_BTGameScreen.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                m_BTGameScreen.quitGame(false);

                String beginMsg = m_BTGameScreen.getApplicationContext().
                        getString(R.string.rematch_msg_begin);
                String endMsg = m_BTGameScreen.getApplicationContext().
                        getString(R.string.rematch_msg_quit);
                // The toast text is the begin string, the player name in single quotes, then the
                // quit string.
                String msg = beginMsg + " '" + playerName + "' " + endMsg;

                Toast.makeText(m_BTGameScreen.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void restartGame(String msg) {
        // Unlike quitGame, this calls the screen directly on the polling thread.
        m_BTGameScreen.rematchGame(msg);
    }

    public void setBluetoothRing(BluetoothRing BTRing) {
        this.m_BTRing = BTRing;
    }

    /**
     * Does not interrupt the thread; the loop exits after its current message and sleep.
     */
    public void stopThread() {
        synchronized (this.shouldStop) {
            this.shouldStop = true;
        }
    }

    /**
     * Simple method to wait for a desired amount of time
     * @param milliseconds The desired number of milliseconds to wait
     */
    private void waitForMS(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException m_ie) {
        }
    }
}
