package br.com.zenlato.smartTruco.logic.bluetooth;

import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothChannel;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothProtocol;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.MessageChannel;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The links of a Bluetooth table once the lobby is over: the host holds one link per guest, a
 * guest one link to the host. The lobby hands it over (see {@link #setCurrent}) to the game and
 * rematch screens. The host passes every message a guest sends on to the other guests, so each
 * device sees every message once.
 */
public class BluetoothConnection implements MessageChannel, BluetoothChannel.Listener {

    public interface Listener {

        void onMessage(GameMessage message);

        /** A link went down; lost is false when it was closed on purpose. */
        void onLinkDown(String deviceName, boolean lost);
    }

    private static BluetoothConnection current;

    private final boolean host;
    private final List<BluetoothChannel> links = new CopyOnWriteArrayList<>();
    private final BluetoothProtocol.StartInfo startInfo;
    private final String localName;
    private final Set<String> rematchRequests = new CopyOnWriteArraySet<>();
    private volatile Listener listener;
    /** What arrives while no screen listens (between two screens), handed to the next listener. */
    private final List<GameMessage> pending = new ArrayList<>();
    private int matchCount;

    public BluetoothConnection(boolean host, List<BluetoothChannel> links, BluetoothProtocol.StartInfo startInfo,
                               String localName) {
        this.host = host;
        this.startInfo = startInfo;
        this.localName = localName;
        for (BluetoothChannel link : links) {
            this.links.add(link);
            link.setListener(this);
        }
    }

    public static synchronized BluetoothConnection getCurrent() {
        return current;
    }

    public static synchronized void setCurrent(BluetoothConnection connection) {
        current = connection;
    }

    public boolean isHost() {
        return host;
    }

    public BluetoothProtocol.StartInfo getStartInfo() {
        return startInfo;
    }

    public String getLocalName() {
        return localName;
    }

    public MessageChannel getChannel() {
        return this;
    }

    /**
     * The messages that waited are handed over first: what arrives meanwhile waits for them, so the
     * listener is told everything in order and one thing at a time.
     */
    public void setListener(Listener listener) {
        List<GameMessage> waiting;
        synchronized (pending) {
            this.listener = listener;
            if (listener == null) {
                return;
            }
            waiting = new ArrayList<>(pending);
            pending.clear();
            for (GameMessage message : waiting) {
                listener.onMessage(message);
            }
        }
    }

    /** The deck seed of the next match of this table: each match, rematches too, deals anew. */
    public synchronized long nextSeed() {
        return startInfo.seed + matchCount++;
    }

    /**
     * The players who asked for a rematch, kept from the moment the request arrives, since it may
     * come while this device still shows the match.
     */
    public Set<String> getRematchRequests() {
        return rematchRequests;
    }

    public int getLinkCount() {
        return links.size();
    }

    @Override
    public void send(GameMessage message) {
        for (BluetoothChannel link : links) {
            link.send(message);
        }
    }

    @Override
    public void disconnect() {
        for (BluetoothChannel link : links) {
            link.disconnect();
        }
        links.clear();
    }

    @Override
    public void onMessage(BluetoothChannel channel, GameMessage message) {
        if (host) {
            for (BluetoothChannel link : links) {
                if (link != channel) {
                    link.send(message);
                }
            }
        }
        if (message.getType() == BluetoothProtocol.REMATCH) {
            rematchRequests.add(message.getContent());
        }
        Listener l;
        synchronized (pending) {
            l = listener;
            if (l == null) {
                pending.add(message);
            } else {
                l.onMessage(message);
            }
        }
    }

    @Override
    public void onDisconnected(BluetoothChannel channel, boolean lost) {
        links.remove(channel);
        synchronized (pending) {
            Listener l = listener;
            if (l != null) {
                l.onLinkDown(nameOf(channel), lost);
            }
        }
    }

    @Override
    public void onLegacyProtocol(BluetoothChannel channel) {
        onDisconnected(channel, true);
    }

    /** The player name the table knows for a link's device, else the device name. */
    private String nameOf(BluetoothChannel channel) {
        if (startInfo != null && startInfo.addresses != null) {
            for (int i = 0; i < startInfo.addresses.length; i++) {
                if (channel.getAddress().equals(startInfo.addresses[i])) {
                    return startInfo.names[i];
                }
            }
        }
        String name = channel.getDevice().getName();
        return name != null ? name : channel.getAddress();
    }
}
