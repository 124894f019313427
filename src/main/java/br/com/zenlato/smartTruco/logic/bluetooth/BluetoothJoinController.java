/*
 * Runs the guest side of a Bluetooth lobby, from invite to match start. startWaiting registers a
 * receiver for adapter state and name changes. It then either asks the system for discoverability,
 * whose answer comes back through onActivityResult, or goes straight to listen, which starts one
 * accept thread. The first accepted socket becomes hostChannel; the host's HELLO is checked in
 * onHello, and the screen answers with confirmTrucoType or rejectTrucoType. Later messages update
 * the player counts or end the session, and START builds the BluetoothConnection that
 * handOverConnection publishes for the game screen. Clearing hostChannel ends a session and lets
 * the accept loop take the next invite.
 */
package br.com.zenlato.smartTruco.logic.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import br.com.zenlato.smartTruco.game.bluetooth.GameConnectionConfig;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothChannel;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothProtocol;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.ConnectionError;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;

/**
 * The guest side of a Bluetooth lobby: the device turns discoverable and listens on
 * {@link BluetoothProtocol#SERVICE_UUID} until a host invites it, checks the host's version and
 * truco type, and then follows the table until it starts. Listener calls come from background
 * threads.
 */
public class BluetoothJoinController implements BluetoothChannel.Listener {

    private static final String TAG = "BluetoothJoin";

    /**
     * Request code handed to startActivityForResult and matched again in onActivityResult, so the
     * screen must pass its activity result through.
     */
    public static final int REQUEST_DISCOVERABLE = 2;
    /**
     * Discoverable time asked of the system, in seconds: 300 s is five minutes.
     */
    private static final int DISCOVERABLE_SECONDS = 300;

    public interface JoinEventListener {

        void onTableClosed();

        void onPlayersStarting();

        void onRemoteError(String deviceName, ConnectionError errorCode);

        void onBluetoothDeactivated();

        void updatePlayerCount(int connected, int total);

        void onAdapterNameChanged();

        void onConnectionDown(boolean lost);

        void onTrucoTypeChecked(boolean isSameType);

        void onRemoved();

        void onDiscoverableError();
    }

    private final Activity activity;
    /**
     * Volatile and read once into a local before each call, so detachListener can run on the
     * screen while background threads notify.
     */
    private volatile JoinEventListener listener;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Gson gson = new Gson();

    /**
     * Owned by listen and stopListening, which are both synchronized; closing the socket is what
     * ends the accept loop.
     */
    private BluetoothServerSocket serverSocket;
    private Thread acceptThread;
    private BluetoothReceiver receiver;

    /**
     * The single link to the inviting host, null while waiting. Code that ends a session clears it
     * before disconnecting, so the resulting onDisconnected callback is ignored.
     */
    private volatile BluetoothChannel hostChannel;
    private volatile BluetoothProtocol.HostInfo hostInfo;
    private volatile BluetoothProtocol.StartInfo startInfo;
    /**
     * Built when START arrives and published by handOverConnection.
     */
    private volatile BluetoothConnection connection;
    private volatile boolean joinedTable;
    private volatile int connectedPlayers;
    private volatile int totalPlayers;

    public BluetoothJoinController(Activity activity, JoinEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isBluetoothAvailable() {
        return adapter != null;
    }

    /** Makes the device discoverable (when it is not) and listens for an invite. */
    public void startWaiting() {
        // Any previous host link is dropped first, so waiting again after REMOVED, TABLE_CLOSED or
        // a refused truco type starts from a clean lobby.
        closeHost();
        joinedTable = false;
        connectedPlayers = 0;
        totalPlayers = 0;
        JoinEventListener l = listener;
        if (l != null) {
            l.updatePlayerCount(0, 0);
        }

        // The receiver is registered once and kept across repeated waits; unregister clears it, so
        // the next wait registers it again.
        if (receiver == null) {
            receiver = new BluetoothReceiver();
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
            activity.registerReceiver(receiver, filter);
        }

        // An adapter that is already connectable and discoverable needs no system prompt, so
        // listening starts at once.
        if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverable = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverable.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
            activity.startActivityForResult(discoverable, REQUEST_DISCOVERABLE);
        } else {
            listen();
        }
    }

    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_DISCOVERABLE) {
            // The discoverable request answers with the duration, or RESULT_CANCELED when refused.
            if (resultCode == Activity.RESULT_CANCELED) {
                listener.onDiscoverableError();
            } else {
                listen();
            }
        }
    }

    private synchronized void listen() {
        // One accept thread serves every wait: repeated calls return here while the thread runs,
        // and only stopListening clears it.
        if (acceptThread != null) {
            return;
        }
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(BluetoothProtocol.SERVICE_NAME,
                    BluetoothProtocol.SERVICE_UUID);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "listen failed", e);
            // Failing to open the server socket is reported as the same error as a refused prompt.
            // acceptThread stays null, so a later call can try again.
            listener.onDiscoverableError();
            return;
        }
        // Captured in a final local, so the thread keeps the socket it was started with even if
        // the field is cleared.
        final BluetoothServerSocket server = serverSocket;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                accept(server);
            }
        }, "bt-join-accept");
        acceptThread.start();
    }

    private void accept(BluetoothServerSocket server) {
        // Blocks on accept for each invite in turn; the loop ends only when accept throws, as it
        // does once the socket is closed.
        while (true) {
            BluetoothSocket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                // closed by stopListening
                return;
            }
            if (hostChannel != null) {
                // Already talking to a table: other invites are refused.
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed", e);
                }
                continue;
            }
            try {
                BluetoothChannel channel = new BluetoothChannel(socket, this);
                // hostChannel is set before start, so callbacks from the new channel see it as the
                // host link and later invites are refused.
                hostChannel = channel;
                channel.start();
            } catch (IOException e) {
                // A failed channel setup is logged, and the loop waits for the next invite.
                Log.w(TAG, "invite failed", e);
            }
        }
    }

    private synchronized void stopListening() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
            serverSocket = null;
        }
        // The accept thread is not joined; it exits on its own when accept fails on the closed
        // socket.
        acceptThread = null;
    }

    /** The guest accepts the table's truco type and takes a seat. */
    public void confirmTrucoType() {
        BluetoothChannel channel = hostChannel;
        if (channel == null) {
            return;
        }
        UserPlayerProfile profile = UserPlayerProfile.getInstance();
        BluetoothProtocol.GuestInfo guest = new BluetoothProtocol.GuestInfo();
        guest.version = BluetoothProtocol.VERSION;
        guest.name = profile.getMediumName();
        guest.score = profile.getScore();
        // JOIN carries the GuestInfo as JSON, with this build's protocol version and the profile's
        // medium name and score. joinedTable then makes a later drop of the link reportable
        // through onConnectionDown.
        channel.send(new GameMessage(BluetoothProtocol.JOIN, gson.toJson(guest)));
        joinedTable = true;
    }

    /** The guest refuses the table's truco type and waits for another invite. */
    public void rejectTrucoType() {
        // The host is told the reason before the link closes, and waiting then resumes for another
        // invite.
        sendErrorAndClose(ConnectionError.DIFFERENT_TRUCO_TYPE);
        startWaiting();
    }

    public boolean hasJoinedTable() {
        return joinedTable;
    }

    public int getConnectedPlayers() {
        return connectedPlayers;
    }

    public int getTotalPlayers() {
        return totalPlayers;
    }

    /** The guest leaves the lobby: the host is told and everything is closed. */
    public void leave() {
        BluetoothChannel channel = hostChannel;
        if (channel != null) {
            // PLAYER_LEFT carries the player's medium name and must go out before closeHost
            // disconnects the link.
            channel.send(new GameMessage(BluetoothProtocol.PLAYER_LEFT, UserPlayerProfile.getInstance().getMediumName()));
        }
        closeHost();
        // Listening and the receiver are torn down too, so after leave the controller stays idle
        // until startWaiting.
        stopListening();
        unregister();
    }

    public void detachListener() {
        listener = null;
    }

    /** Gives the link to the host to the game screen, through BluetoothConnection and AppSession. */
    public void handOverConnection() {
        // Call only after START, since startInfo and connection both come from it. Clearing
        // hostChannel first stops this controller treating the link as its own; from START on, the
        // BluetoothConnection built there is the channel's listener.
        hostChannel = null;
        stopListening();
        unregister();
        BluetoothConnection.setCurrent(connection);
        GameConnectionConfig.storeSession(startInfo, startInfo.seat);
    }

    public void setOrigin(String origin) {
        // The event label depends on the locally chosen truco type; origin is passed through
        // unchanged.
        String label = Preferences.getTrucoType() == TrucoType.PAULISTA ? "bluetooth" : "bluetooth mineiro";
        AnalyticsTracker.getInstance().trackEvent(label, origin, "started");
    }

    @Override
    public void onMessage(BluetoothChannel channel, GameMessage message) {
        JoinEventListener l = listener;
        switch (message.getType()) {
            case BluetoothProtocol.HELLO:
                onHello(channel, gson.fromJson(message.getContent(), BluetoothProtocol.HostInfo.class));
                break;
            case BluetoothProtocol.ERROR:
                // An error from the host ends the session: the link is closed before the screen is
                // told.
                closeHost();
                if (l != null) {
                    l.onRemoteError(deviceName(channel), ConnectionError.parse(message.getContent()).fromRemote());
                }
                break;
            case BluetoothProtocol.PLAYER_COUNT:
                // PLAYER_COUNT content has the form connected/total, so "2/4" gives
                // connectedPlayers 2 and totalPlayers 4.
                String[] count = message.getContent().split("/");
                connectedPlayers = Integer.parseInt(count[0]);
                totalPlayers = Integer.parseInt(count[1]);
                if (l != null) {
                    l.updatePlayerCount(connectedPlayers, totalPlayers);
                }
                break;
            case BluetoothProtocol.REMOVED:
                // Removal drops the link, tells the screen, then returns to waiting for another
                // invite on the same accept thread.
                closeHost();
                if (l != null) {
                    l.onRemoved();
                }
                startWaiting();
                break;
            case BluetoothProtocol.TABLE_CLOSED:
                // Same order as removal: drop the link, notify the screen, wait again.
                closeHost();
                if (l != null) {
                    l.onTableClosed();
                }
                startWaiting();
                break;
            case BluetoothProtocol.START:
                // StartInfo supplies the seat, and the local player's name is the table's name at
                // that seat index.
                startInfo = gson.fromJson(message.getContent(), BluetoothProtocol.StartInfo.class);
                // From now on the link is the match's: what the host sends before the game screen
                // opens is kept for it.
                connection = new BluetoothConnection(false, Collections.singletonList(channel), startInfo,
                        startInfo.names[startInfo.seat]);
                if (l != null) {
                    l.onPlayersStarting();
                }
                break;
            default:
                break;
        }
    }

    private void onHello(BluetoothChannel channel, BluetoothProtocol.HostInfo info) {
        hostInfo = info;
        JoinEventListener l = listener;
        ConnectionError error = null;
        // Two checks in turn. If the host's version is below this build's lowest compatible
        // version, the host is out of date; if this build's version is below the host's stated
        // minimum, this device is. On either, the host is told, the link is closed and the screen
        // informed.
        if (info.version < BluetoothProtocol.MIN_COMPATIBLE_VERSION) {
            error = ConnectionError.REMOTE_DEVICE_WITH_OLD_VERSION;
        } else if (BluetoothProtocol.VERSION < info.minVersion) {
            error = ConnectionError.LOCAL_DEVICE_WITH_OLD_VERSION;
        }
        if (error != null) {
            sendErrorAndClose(error);
            if (l != null) {
                l.onRemoteError(deviceName(channel), error);
            }
            return;
        }
        // Another truco type waits for the player's answer (confirmTrucoType or rejectTrucoType).
        boolean sameType = Preferences.getTrucoType().name().equals(info.trucoType);
        // Types are compared by enum name against the host's string. A match still goes through
        // onTrucoTypeChecked, and a seat is taken only when confirmTrucoType sends JOIN.
        if (l != null) {
            l.onTrucoTypeChecked(sameType);
        }
    }

    @Override
    public void onDisconnected(BluetoothChannel channel, boolean lost) {
        // Links this controller closed itself were already cleared from hostChannel, so only a
        // drop of the current link gets past here.
        if (channel != hostChannel) {
            return;
        }
        hostChannel = null;
        boolean wasJoined = joinedTable;
        joinedTable = false;
        JoinEventListener l = listener;
        // The screen hears of a drop only once a seat was taken; a link lost before JOIN ends
        // silently.
        if (l != null && wasJoined) {
            l.onConnectionDown(lost);
            l.updatePlayerCount(0, 0);
        }
    }

    @Override
    public void onLegacyProtocol(BluetoothChannel channel) {
        // Clearing hostChannel lets the accept loop take new invites again.
        hostChannel = null;
        JoinEventListener l = listener;
        if (l != null) {
            l.onRemoteError(deviceName(channel), ConnectionError.REMOTE_DEVICE_WITH_LEGACY_VERSION);
        }
    }

    private void sendErrorAndClose(ConnectionError error) {
        BluetoothChannel channel = hostChannel;
        // Cleared before sending, so the disconnect that follows is not reported back through
        // onDisconnected.
        hostChannel = null;
        if (channel != null) {
            channel.send(new GameMessage(BluetoothProtocol.ERROR, error.name()));
            channel.disconnect();
        }
    }

    private void closeHost() {
        BluetoothChannel channel = hostChannel;
        hostChannel = null;
        joinedTable = false;
        if (channel != null) {
            channel.disconnect();
        }
    }

    private void unregister() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private static String deviceName(BluetoothChannel channel) {
        // Falls back to the address when the device reports no name.
        String name = channel.getDevice().getName();
        return name != null ? name : channel.getAddress();
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JoinEventListener l = listener;
            if (l == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(intent.getAction())) {
                l.onAdapterNameChanged();
            } else {
                // A missing state extra reads as ERROR and is ignored; only off and turning-off
                // are reported.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    l.onBluetoothDeactivated();
                }
            }
        }
    }
}
