/*
 * Runs the host's side of a Bluetooth lobby. It keeps four parallel per-slot arrays under this
 * object's lock. invitePlayer marks a slot and connects on its own thread; connect opens an RFCOMM
 * link and sends HELLO; the guest's JOIN in onMessage fills the slot. Every join or leave then
 * pushes a PLAYER_COUNT to the guests. Once the room is locked and full, finishSetup sends each
 * guest START with its seat and leaves the links and the session for the game screen. shutdown or
 * cancelHosting drop the links. Slots are always cleared before their link is closed, so the
 * link's own callbacks find no slot.
 */
package br.com.zenlato.smartTruco.game.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.zenlato.smartTruco.logic.bluetooth.BluetoothConnection;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothChannel;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothProtocol;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.ConnectionError;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.BluetoothUtils;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The host side of a Bluetooth lobby. Slot 0 is the local player; the host fills the other slots
 * by connecting to a guest that waits on {@link BluetoothProtocol#SERVICE_UUID}, sending the table
 * (HELLO) and taking the guest's JOIN. Listener calls come from the link threads.
 */
public class BluetoothGameHost implements BluetoothChannel.Listener {

    /**
     * Request code for the enable-Bluetooth activity; handleActivityResult only looks at results
     * that carry it.
     */
    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * Invite threads, link threads and the state receiver all call this listener, so its methods
     * do not all run on the main thread.
     */
    public interface BluetoothHostListener {

        void onPlayerJoined(PlayerProfile player, int index);

        void onPlayerDisconnected(PlayerProfile player, int index, boolean showToast);

        void onConnectionError(String message, ConnectionError error);

        void onPlayerWithdrawn(PlayerProfile player, int index);

        void onBluetoothDeactivated();

        void onBluetoothActivateError();
    }

    private final Activity activity;
    private final BluetoothHostListener listener;
    private final int numberOfPlayers;
    private final int numberOfMatches;
    private final DeckType deckType;
    /**
     * Null on a device without Bluetooth; startHosting and the connect path use it without
     * checking, so callers must check isBluetoothSupported first.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Gson gson = new Gson();

    /**
     * Indexed by slot and guarded by this. devices and channels fill while an invite is pending;
     * joined turns true only after the guest's JOIN, or for slot 0 from the start.
     */
    private final PlayerProfile[] players;
    private final BluetoothDevice[] devices;
    private final BluetoothChannel[] channels;
    private final boolean[] joined;

    private BluetoothReceiver stateReceiver;
    /**
     * Once set, invitePlayer ignores new invites. Nothing in this class clears it.
     */
    private boolean locked;

    public BluetoothGameHost(Activity activity, BluetoothHostListener listener, int numberOfPlayers,
                             int numberOfMatches, DeckType deckType) {
        this.activity = activity;
        this.listener = listener;
        this.numberOfPlayers = numberOfPlayers;
        this.numberOfMatches = numberOfMatches;
        this.deckType = deckType;

        players = new PlayerProfile[numberOfPlayers];
        devices = new BluetoothDevice[numberOfPlayers];
        channels = new BluetoothChannel[numberOfPlayers];
        joined = new boolean[numberOfPlayers];

        // Slot 0 is the local user and counts as joined, so canStart only waits on the guests.
        if (numberOfPlayers > 0) {
            players[0] = UserPlayerProfile.getInstance();
            joined[0] = true;
        }
    }

    public boolean isBluetoothSupported() {
        return adapter != null;
    }

    /** Turns Bluetooth on when it is off, and watches for it being turned off. */
    public void startHosting() {
        // Registered at most once, however often hosting is started, and unregistered only in
        // shutdown.
        if (stateReceiver == null) {
            stateReceiver = new BluetoothReceiver();
            activity.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        // The user's answer comes back through handleActivityResult; turning Bluetooth on needs
        // the user's consent.
        if (!adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {
            listener.onBluetoothActivateError();
        }
    }

    public synchronized boolean hasPlayers() {
        // Starts at 1, so the local user in slot 0 never counts as another player.
        for (int i = 1; i < numberOfPlayers; i++) {
            if (joined[i]) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isSlotOccupied(int index) {
        return joined[index];
    }

    public synchronized boolean canStart() {
        // Every slot, including slot 0, must have joined. With zero slots the loop passes, and
        // numberOfPlayers > 0 makes the result false.
        for (boolean j : joined) {
            if (!j) {
                return false;
            }
        }
        return numberOfPlayers > 0;
    }

    public synchronized PlayerProfile[] getPlayers() {
        // The array is copied so callers cannot change the slots, but the profiles in it are
        // shared.
        return players.clone();
    }

    /** The devices already at the table or being invited, one per slot (null for a free slot). */
    public synchronized BluetoothDevice[] getPairedDevices() {
        return devices.clone();
    }

    /** Connects to the device in a background thread and offers it the table. */
    public void invitePlayer(final BluetoothDevice device, final int index) {
        synchronized (this) {
            // Slot 0 and taken slots are refused. Recording the device under the lock marks the
            // invite as pending; connect later compares against it to see whether the invite was
            // cancelled or replaced.
            if (locked || index <= 0 || joined[index]) {
                return;
            }
            devices[index] = device;
        }
        // socket.connect() blocks, so the connection runs on its own thread and the caller returns
        // at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(device, index);
            }
        }, "bt-invite").start();
    }

    private void connect(BluetoothDevice device, int index) {
        // A running device discovery slows an RFCOMM connect, so it is stopped first.
        adapter.cancelDiscovery();
        BluetoothChannel channel;
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothProtocol.SERVICE_UUID);
            socket.connect();
            channel = new BluetoothChannel(socket, this);
        } catch (IOException | SecurityException e) {
            // Frees the slot only if it still holds this device; a newer invite to the same slot
            // keeps its own device.
            synchronized (this) {
                if (devices[index] == device) {
                    devices[index] = null;
                }
            }
            // An exception with no message is reported by the device's address instead.
            listener.onConnectionError(e.getMessage() != null ? e.getMessage() : device.getAddress(),
                    ConnectionError.CONNECTION_FAILED);
            return;
        }
        synchronized (this) {
            // Any other device in the slot means the slot was cleared or invited again while the
            // socket was opening, so this link is closed without being started.
            if (devices[index] != device) {
                // cancelled while connecting
                channel.disconnect();
                return;
            }
            // Stored before start(), so indexOf can match the link's first message to its slot.
            channels[index] = channel;
        }
        channel.start();

        // HELLO carries the host's protocol version range and the table's rules and counts; the
        // guest answers with JOIN or ERROR, both handled in onMessage.
        BluetoothProtocol.HostInfo info = new BluetoothProtocol.HostInfo();
        info.version = BluetoothProtocol.VERSION;
        info.minVersion = BluetoothProtocol.MIN_COMPATIBLE_VERSION;
        info.hostName = players[0].getMediumName();
        info.trucoType = Preferences.getTrucoType().name();
        info.deckType = deckType.name();
        info.numberOfPlayers = numberOfPlayers;
        info.numberOfMatches = numberOfMatches;
        channel.send(new GameMessage(BluetoothProtocol.HELLO, gson.toJson(info)));
    }

    /** Drops the invites that are still waiting for the guests' answers. */
    public void cancelHosting() {
        // Only slots with a pending invite are dropped. Guests that already joined keep their
        // seats.
        List<BluetoothChannel> pending = new ArrayList<>();
        synchronized (this) {
            for (int i = 1; i < numberOfPlayers; i++) {
                if (!joined[i] && devices[i] != null) {
                    if (channels[i] != null) {
                        pending.add(channels[i]);
                    }
                    channels[i] = null;
                    devices[i] = null;
                }
            }
        }
        // Links are closed outside the lock and after their slots are cleared, so a disconnect
        // callback finds no slot and reports nothing.
        for (BluetoothChannel channel : pending) {
            channel.disconnect();
        }
    }

    public void removePlayer(int index) {
        BluetoothChannel channel;
        synchronized (this) {
            channel = channels[index];
            // The slot is cleared before REMOVED is sent, so the guest's reply or disconnect finds
            // no slot. The listener hears of it with a null player and no toast.
            clearSlot(index);
        }
        if (channel != null) {
            channel.send(new GameMessage(BluetoothProtocol.REMOVED));
            channel.disconnect();
        }
        listener.onPlayerDisconnected(null, index, false);
        sendPlayerCount();
    }

    public synchronized void lockRoom() {
        locked = true;
    }

    public void stopDiscovery() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /** Tells every guest the seat order and hands the links over to the game screen. */
    public void finishSetup() {
        BluetoothProtocol.StartInfo start = new BluetoothProtocol.StartInfo();
        List<BluetoothChannel> links = new ArrayList<>();
        synchronized (this) {
            start.names = new String[numberOfPlayers];
            start.addresses = new String[numberOfPlayers];
            for (int i = 0; i < numberOfPlayers; i++) {
                start.names[i] = players[i].getMediumName();
                if (java.util.Arrays.asList(start.names).subList(0, i).contains(start.names[i])) {
                    start.names[i] += " " + (i + 1);
                }
                // Seat 0 is this device; a guest's address is the one it was invited at, so each
                // side can find its own seat by address.
                start.addresses[i] = i == 0 ? localAddress() : devices[i].getAddress();
                if (channels[i] != null) {
                    links.add(channels[i]);
                }
            }
            start.trucoType = Preferences.getTrucoType().name();
            start.deckType = deckType.name();
            start.numberOfPlayers = numberOfPlayers;
            start.numberOfMatches = numberOfMatches;
            // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so the seed runs from 1 to
            // Integer.MAX_VALUE and is never 0; every seat gets the same seed.
            start.seed = new Random().nextInt(Integer.MAX_VALUE) + 1L;
        }
        // The one StartInfo is reused: each guest's message is serialized with its own seat before
        // the next seat is set, and seat 0 is set last for the local side.
        for (int i = 1; i < numberOfPlayers; i++) {
            start.seat = i;
            channels[i].send(new GameMessage(BluetoothProtocol.START, gson.toJson(start)));
        }
        start.seat = 0;
        // The game screen takes over the links from here; this host no longer tracks them.
        BluetoothConnection connection = new BluetoothConnection(true, links, start, start.names[0]);
        BluetoothConnection.setCurrent(connection);
        GameConnectionConfig.storeSession(start, 0);
    }

    public void trackState(String state) {
        // Events go under a separate label for mineiro tables; any truco type other than PAULISTA
        // counts as mineiro.
        String label = Preferences.getTrucoType() == TrucoType.PAULISTA ? "bluetooth" : "bluetooth mineiro";
        AnalyticsTracker.getInstance().trackEvent(label, state, numberOfPlayers + " players");
    }

    /** Closes the table: every guest is told, every link closed. */
    public void shutdown() {
        List<BluetoothChannel> open = new ArrayList<>();
        synchronized (this) {
            // Slots are cleared under the lock first, so disconnect callbacks from these links are
            // ignored. TABLE_CLOSED goes out before each link is closed.
            for (int i = 1; i < numberOfPlayers; i++) {
                if (channels[i] != null) {
                    open.add(channels[i]);
                }
                clearSlot(i);
            }
        }
        for (BluetoothChannel channel : open) {
            channel.send(new GameMessage(BluetoothProtocol.TABLE_CLOSED));
            channel.disconnect();
        }
        stopDiscovery();
        if (stateReceiver != null) {
            activity.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public void onMessage(BluetoothChannel channel, GameMessage message) {
        // A message from a link that no longer has a slot, such as one from a cleared or cancelled
        // invite, is dropped.
        int index = indexOf(channel);
        if (index < 0) {
            return;
        }
        switch (message.getType()) {
            case BluetoothProtocol.JOIN:
                onJoin(channel, index, gson.fromJson(message.getContent(), BluetoothProtocol.GuestInfo.class));
                break;
            case BluetoothProtocol.ERROR:
                // The guest refused the table, so its slot is freed, and the error is reported
                // under the guest device's name, marked as coming from the remote side.
                synchronized (this) {
                    clearSlot(index);
                }
                channel.disconnect();
                listener.onConnectionError(deviceName(channel), ConnectionError.parse(message.getContent()).fromRemote());
                break;
            case BluetoothProtocol.PLAYER_LEFT:
                PlayerProfile player;
                boolean wasJoined;
                synchronized (this) {
                    player = players[index];
                    wasJoined = joined[index];
                    clearSlot(index);
                }
                channel.disconnect();
                // A guest that had joined is reported as withdrawn and the count is re-sent. A
                // guest that only had a pending invite is reported as a disconnect with no player.
                if (wasJoined) {
                    listener.onPlayerWithdrawn(player, index);
                    sendPlayerCount();
                } else {
                    listener.onPlayerDisconnected(null, index, false);
                }
                break;
            default:
                break;
        }
    }

    private void onJoin(BluetoothChannel channel, int index, BluetoothProtocol.GuestInfo guest) {
        ConnectionError error = null;
        // The mineiro check comes first, so a guest too old for both features is refused for
        // mineiro. The error's name goes to the guest before the link closes.
        if (Preferences.getTrucoType() == TrucoType.MINEIRO
                && guest.version < BluetoothProtocol.FIRST_VERSION_WITH_TRUCO_MINEIRO) {
            error = ConnectionError.UNSUPPORTED_TRUCO_MINEIRO;
        } else if (deckType == DeckType.CLEAN && guest.version < BluetoothProtocol.FIRST_VERSION_WITH_CLEAN_DECK) {
            error = ConnectionError.UNSUPPORTED_CLEAN_DECK;
        }
        if (error != null) {
            synchronized (this) {
                clearSlot(index);
            }
            channel.send(new GameMessage(BluetoothProtocol.ERROR, error.name()));
            channel.disconnect();
            listener.onConnectionError(guest.name, error);
            return;
        }

        // Only the guest's name and score are taken from JOIN.
        PlayerProfile player = new PlayerProfile(guest.name);
        player.setScore(guest.score);
        synchronized (this) {
            players[index] = player;
            joined[index] = true;
        }
        listener.onPlayerJoined(player, index);
        sendPlayerCount();
    }

    @Override
    public void onDisconnected(BluetoothChannel channel, boolean lost) {
        int index = indexOf(channel);
        if (index < 0) {
            return;
        }
        PlayerProfile player;
        synchronized (this) {
            // The player is reported only if it had joined; a pending invite that drops is
            // reported with a null player. lost is passed through as the toast flag.
            player = joined[index] ? players[index] : null;
            clearSlot(index);
        }
        listener.onPlayerDisconnected(player, index, lost);
        sendPlayerCount();
    }

    @Override
    public void onLegacyProtocol(BluetoothChannel channel) {
        int index = indexOf(channel);
        if (index >= 0) {
            synchronized (this) {
                clearSlot(index);
            }
        }
        // Reported even when the link has no slot left, by the device's name, or its address when
        // the name is null.
        listener.onConnectionError(deviceName(channel), ConnectionError.REMOTE_DEVICE_WITH_LEGACY_VERSION);
    }

    private synchronized int indexOf(BluetoothChannel channel) {
        // Starts at 1: slot 0 is the local user and never has a link.
        for (int i = 1; i < numberOfPlayers; i++) {
            if (channels[i] == channel) {
                return i;
            }
        }
        return -1;
    }

    /** Caller holds the lock. */
    private void clearSlot(int index) {
        // Resets all four arrays, so the slot counts as free to invitePlayer, canStart and the
        // count sent to guests.
        players[index] = null;
        devices[index] = null;
        channels[index] = null;
        joined[index] = false;
    }

    private void sendPlayerCount() {
        List<BluetoothChannel> open = new ArrayList<>();
        // Counts joined slots, slot 0 included, as "joined/total"; with the host and one guest at
        // a four-seat table, guests receive "2/4". Pending invites are neither counted nor told.
        int connected = 0;
        synchronized (this) {
            for (int i = 0; i < numberOfPlayers; i++) {
                if (joined[i]) {
                    connected++;
                    if (channels[i] != null) {
                        open.add(channels[i]);
                    }
                }
            }
        }
        GameMessage count = new GameMessage(BluetoothProtocol.PLAYER_COUNT, connected + "/" + numberOfPlayers);
        for (BluetoothChannel channel : open) {
            channel.send(count);
        }
    }

    private static String deviceName(BluetoothChannel channel) {
        String name = channel.getDevice().getName();
        return name != null ? name : channel.getAddress();
    }

    private String localAddress() {
        // Falls back to the local Bluetooth name when the adapter gives no address.
        String address = adapter.getAddress();
        return address != null ? address : BluetoothUtils.getLocalBluetoothName();
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as ERROR and is ignored; only turning off or off reaches the
            // listener.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                listener.onBluetoothDeactivated();
            }
        }
    }
}
