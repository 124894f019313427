/*
 * Runs the rematch vote after a Bluetooth match by taking over the shared connection's listener
 * slot. The constructor registers itself, records and broadcasts the local request, then counts.
 * Each REMATCH that arrives counts again. Either cancelRematch or startRematch ends the vote. Both
 * detach from the connection, so later link events no longer reach the screen.
 */
package br.com.zenlato.smartTruco.logic.bluetooth;

import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothProtocol;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

/**
 * Gathers the rematch answers of a Bluetooth table over the connection the match used. The local
 * player asks for the rematch on creation; when every player has asked, the listener is told the
 * players are starting. A refusal, a player leaving or a lost link ends the rematch.
 */
public class BluetoothRematchController implements BluetoothConnection.Listener {

    public interface RematchEventListener {

        /**
         * success false means the rematch fell through; isVoluntary is true for the local
         * player's own request.
         */
        void onRematchRequested(String deviceName, boolean success, boolean isVoluntary);

        void updatePlayerCount(int ready, int total);

        void onRemoteDisconnected(String deviceName);

        void onPlayersStarting();
    }

    private final RematchEventListener listener;
    private final BluetoothConnection connection;
    /**
     * Set by either ending. It gates the start signal, the refusal report and the lost-link
     * report. It is volatile because connection callbacks may run on a thread other than the
     * screen's.
     */
    private volatile boolean finished;

    public BluetoothRematchController(RematchEventListener listener) {
        this.listener = listener;
        this.connection = BluetoothConnection.getCurrent();

        // Registered before sending, so an answer that comes back at once already finds this
        // controller.
        connection.setListener(this);
        String localName = connection.getLocalName();
        // The local name goes into the same collection the count is read from, so the local player
        // counts as ready from the start.
        connection.getRematchRequests().add(localName);
        connection.send(new GameMessage(BluetoothProtocol.REMATCH, localName));
        listener.onRematchRequested(localName, true, true);
        // Counts at once: on a two-player table whose other player already asked, this reports 2
        // of 2 and starts straight away.
        onCountChanged();
    }

    public boolean isHost() {
        return connection.isHost();
    }

    public int getNumberOfPlayers() {
        return connection.getStartInfo().numberOfPlayers;
    }

    public int getNumberOfMatches() {
        return connection.getStartInfo().numberOfMatches;
    }

    public int getReadyPlayers() {
        return connection.getRematchRequests().size();
    }

    /** Leaves the rematch: the others are told and the links closed. Does nothing once started. */
    public void cancelRematch() {
        if (finished) {
            return;
        }
        finished = true;
        // The listener is dropped before disconnecting, so the link-down events this side causes
        // reach no one.
        connection.setListener(null);
        // Sent before disconnect, while the links are still open.
        connection.send(new GameMessage(BluetoothProtocol.REMATCH_DECLINED, connection.getLocalName()));
        connection.disconnect();
        // Clears the shared connection so no later screen picks up the closed one.
        BluetoothConnection.setCurrent(null);
    }

    /** The rematch goes ahead: the connection is left to the game screen. */
    public void startRematch() {
        finished = true;
        connection.setListener(null);
        // Emptied so a later rematch on the same connection starts counting from zero; unlike
        // cancelRematch, this runs even when already finished.
        connection.getRematchRequests().clear();
    }

    @Override
    public void onMessage(GameMessage message) {
        switch (message.getType()) {
            case BluetoothProtocol.REMATCH:
                listener.onRematchRequested(message.getContent(), true, false);
                // The sender is not added here; the count is reread from the connection's request
                // collection.
                onCountChanged();
                break;
            case BluetoothProtocol.REMATCH_DECLINED:
            case BluetoothProtocol.PLAYER_LEFT:
                if (!finished) {
                    // The sender hangs up next: that is no lost link.
                    connection.setListener(null);
                    listener.onRematchRequested(message.getContent(), false, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLinkDown(String deviceName, boolean lost) {
        if (lost && !finished) {
            listener.onRemoteDisconnected(deviceName);
        }
    }

    private void onCountChanged() {
        int ready = getReadyPlayers();
        int total = getNumberOfPlayers();
        listener.updatePlayerCount(ready, total);
        // Example: on a four-player table, the local request plus three REMATCH messages give 4 of
        // 4, so onPlayersStarting fires; once finished is set, a late call only updates the count.
        if (ready >= total && !finished) {
            listener.onPlayersStarting();
        }
    }
}
