/*
 * On a background thread, polls the Bluetooth message stack every 200 ms while a player waits on
 * the join screen, and routes each incoming message to one step. Start-game, error,
 * current-player-count and start-info messages only forward a Message to the
 * SimpleBtConnectionHandler. IS_PLAYER and REQUEST_PLAYER_NAME also send an answer back through
 * the BluetoothRing. setHandler and setBluetoothRing must be called before run. The player name,
 * score and photo setters must be called before a name request arrives, because those fields go
 * into the answer. stopThread ends the loop at its next check.
 */
package br.com.zenlato.smartTruco.core.bluetooth.local.joinGame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;

import br.com.zenlato.smartTruco.core.bluetooth.game.messages.BluetoothGameMessageTypeList;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsgGame;
import br.com.zenlato.smartTruco.core.bluetooth.local.BluetoothRing.BtMsgStartInfo;
import br.com.zenlato.smartTruco.core.bluetooth.simple.local.SimpleBtConnectionHandler;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothCreateGameScreen;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothJoinGameScreen;

public class WaitForJoinMessages implements Runnable {

    private static final String TAG = "WaitForJoinMessages";
    /**
     * Written only by stopThread and read only through getStop, each time inside a synchronized
     * block.
     */
    private Boolean shouldStop;
    private SimpleBtConnectionHandler m_handler;
    private BluetoothJoinGameScreen m_BTJoinGameScreen;
    private BluetoothRing m_BTRing;
    private String m_playerName;
    private String m_playerScore;
    /**
     * Held as bytes, converted once in setPlayerPhoto, so each name answer sends the same array.
     */
    private byte [] m_playerPhoto;

    public WaitForJoinMessages(BluetoothJoinGameScreen btJoinGameScreen) {
        this.m_BTJoinGameScreen = btJoinGameScreen;
        this.shouldStop = false;
    }

    private void closeActivity() {
        // CLOSE_JOIN_ACTIVITY asks the handler to close the join screen.
        Message msg = m_handler.obtainMessage(SimpleBtConnectionHandler.CLOSE_JOIN_ACTIVITY);
        m_handler.sendMessage(msg);
    }

    private boolean getStop() {
        synchronized (this.shouldStop) {
            return this.shouldStop;
        }
    }

    private void isPlayer(BtMsgGame btMsgGame) {
        Log.e(TAG, "isPlayer");
        // The IS_PLAYER body is the player count as a decimal string; a non-numeric body throws
        // NumberFormatException, which leaves run and ends the loop.
        m_BTRing.setNumberOfPlayers(Integer.parseInt(btMsgGame.getMessage()));

        String receptor = btMsgGame.getSource();

        // A message with no source is answered to the ring's client receiver address instead.
        if(receptor == null)
            receptor = m_BTRing.getReceiverChClientAddress();

        // Answers with AM_PLAYER and empty text; if the send fails, the handler gets
        // INVITE_FAIL.
        BtMsgGame isPlayerAnswer = new BtMsgGame(receptor, BluetoothRing.getMyBluetoothAddress(),
                BluetoothGameMessageTypeList.AM_PLAYER, "", "");
        if (!m_BTRing.sendBtMsg(isPlayerAnswer)) {
            m_handler.sendMessage(m_handler.obtainMessage(SimpleBtConnectionHandler.INVITE_FAIL));
        }
    }

    /**
     * Parses the message, whose format should be XX|XX, and sets the
     * number of players and matches.
     */
    private void numberOfPlayersAndMatches(BtMsgGame btMsgGame) {
        // split takes a regular expression, so the pipe is escaped; a body of "4|3" gives 4
        // players and 3 matches, and a body with no pipe throws on index 1.
        String [] playersAndMatches = btMsgGame.getMessage().split("\\|");

        int numberOfPlayers = Integer.parseInt(playersAndMatches[0]);
        int numberOfMatches = Integer.parseInt(playersAndMatches[1]);

        // Unlike the other steps, this calls the screen directly on this polling thread rather
        // than going through the handler.
        m_BTJoinGameScreen.setPlayersAndMatches(numberOfPlayers, numberOfMatches);
    }

    /**
     * Answers a player name request with this player's name, score and photo.
     *
     * @param btMsgGame The request; its source is the address the answer is sent to
     */
    private void requestPlayerName(BtMsgGame btMsgGame) {
        Log.d(TAG, "requestPlayerName() starting.");
        Message msg = m_handler.obtainMessage(SimpleBtConnectionHandler.SET_PLAYER_HOST_NAME);
        // The handler gets the requester's name and address joined as "name|address".
        msg.obj = btMsgGame.getMessage() + "|" + btMsgGame.getSource();
        m_handler.sendMessage(msg);

        String receptor = btMsgGame.getSource();
        // The answer reuses REQUEST_PLAYER_NAME, the same type as the request.
        BtMsgGame playerNameRequestAnswer = new BtMsgGame(receptor,
                BluetoothRing.getMyBluetoothAddress(), BluetoothGameMessageTypeList.REQUEST_PLAYER_NAME, m_playerName, m_playerScore, m_playerPhoto);

        Log.d(TAG, "requestPlayerName() sending REQUEST_PLAYER_NAME.");

        // sendBtMsg reporting false is the only case treated as a failed join.
        if (m_BTRing.sendBtMsg(playerNameRequestAnswer)) {
            Log.d(TAG, "requestPlayerName() Success! Player joined.");
            // INVITE_SUCCESS reports that the player joined and INVITE_FAIL reports that the send failed.
            m_handler.sendMessage(m_handler.obtainMessage(SimpleBtConnectionHandler.INVITE_SUCCESS));
        } else {
            Log.d(TAG, "requestPlayerName() FAIL! Player not joined.");
            m_handler.sendMessage(m_handler.obtainMessage(SimpleBtConnectionHandler.INVITE_FAIL));
        }
    }

    private void setCurrentNumOfPlayer(BtMsgGame btMsgGame) {
        // SET_CURRENT_PLAYERS passes the body unchanged as the current number of players.
        Message msg = m_handler.obtainMessage(SimpleBtConnectionHandler.SET_CURRENT_PLAYERS);
        msg.obj = btMsgGame.getMessage();
        m_handler.sendMessage(msg);
    }

    public void run() {

        // Each pass takes at most one message and then sleeps, so a burst of messages is drained
        // at about one per 200 ms.
        while (!getStop()) {

            // A null result means nothing is waiting; the pass then only sleeps.
            BluetoothRing.BtMsg btMessage = m_handler.getMessageFromBTStack();

            if (btMessage != null) {

                if (btMessage instanceof BluetoothRing.BtMsgGame) {

                    BluetoothRing.BtMsgGame btMsgGame = (BluetoothRing.BtMsgGame) btMessage;

                    switch(btMsgGame.getTypeOfMessage()) {
                        case BluetoothGameMessageTypeList.REQUEST_PLAYER_NAME:
                            requestPlayerName(btMsgGame);
                            break;
                        case BluetoothGameMessageTypeList.IS_PLAYER:
                            isPlayer(btMsgGame);
                            break;
                        case BluetoothGameMessageTypeList.NUMBER_OF_PLAYERS_AND_MATCHES:
                            numberOfPlayersAndMatches(btMsgGame);
                            break;
                        case BluetoothGameMessageTypeList.START_GAME:
                            startGame();
                            break;
                        case BluetoothGameMessageTypeList.ERROR:
                            closeActivity();
                            break;
                        case BluetoothGameMessageTypeList.REQUEST_NUM_OF_PLAYER:
                            setCurrentNumOfPlayer(btMsgGame);
                            break;
                        // Any other game message type is dropped.
                        default:
                            break;
                    }
                    
                } else if (btMessage instanceof BluetoothRing.BtMsgStartInfo) {
                    BluetoothRing.BtMsgStartInfo btMSGSI = (BluetoothRing.BtMsgStartInfo) btMessage;
                    startInfo(btMSGSI);
                }
            }

            waitForMS(200);
        }
    }

    public void setBluetoothRing(BluetoothRing BTRing) {
        this.m_BTRing = BTRing;
    }

    public void setContext(Context contextToSet) {

    }

    public void setHandler(SimpleBtConnectionHandler handlerToSet) {
        this.m_handler = handlerToSet;
    }

    public void setPlayerName(String playerName) {
        this.m_playerName = playerName;
    }

    public void setPlayerScore(String playerScore) {
        this.m_playerScore = playerScore;
    }

    public void setPlayerPhoto(Drawable playerPhoto) {
        // The drawable is converted with the create screen's static helper; requestPlayerName
        // sends the result.
        this.m_playerPhoto = BluetoothCreateGameScreen.drawable2byte(playerPhoto);
    }

    /**
     * Tells the handler to start the game.
     */
    private void startGame() {
        Message m_StartGameMsg;
        // START_NEW_GAME asks the handler to start the game.
        m_StartGameMsg = m_handler.obtainMessage(SimpleBtConnectionHandler.START_NEW_GAME);
        m_handler.sendMessage(m_StartGameMsg);
    }

    private void startInfo(BtMsgStartInfo btMsgSI) {
        // GAME_START_INFO hands the start info object to the handler.
        Message m_BtSISend = m_handler.obtainMessage(SimpleBtConnectionHandler.GAME_START_INFO);
        m_BtSISend.obj = btMsgSI;
        m_handler.sendMessage(m_BtSISend);
    }

    /**
     * The thread is not interrupted; the loop sees the flag at its next check, after any message
     * in hand and the current sleep.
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
        // An interrupt only ends the sleep early and does not stop the loop.
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException m_ie) {
        }
    }
}
