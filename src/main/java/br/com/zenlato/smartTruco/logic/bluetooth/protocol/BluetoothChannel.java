/*
 * Frames GameMessages over a BluetoothSocket. send writes a frame under the object lock, and a
 * single reader thread begun by start decodes frames until the link closes. The closed flag is
 * shared by both sides: close sets it, send checks it, and the reader uses it to tell a local
 * hang-up from a lost link. The listener may be swapped or cleared at any time. The reader reads
 * it once per event, so events that arrive while it is null are dropped.
 */
package br.com.zenlato.smartTruco.logic.bluetooth.protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import br.com.zenlato.smarttruco.gamecore.model.GameMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One RFCOMM link carrying GameMessages. A frame is the message type (int), the ack flag
 * (boolean) and the UTF-8 content (length-prefixed). A reader thread hands what arrives to the
 * listener; send may be called from any thread.
 */
public class BluetoothChannel implements MessageChannel {

    private static final String TAG = "BluetoothChannel";

    public interface Listener {

        void onMessage(BluetoothChannel channel, GameMessage message);

        /**
         * The link is closed. lost is true when the other side went away without a PLAYER_LEFT,
         * REMOVED or TABLE_CLOSED, false when this side closed it.
         */
        void onDisconnected(BluetoothChannel channel, boolean lost);

        /** The other side spoke the older ring protocol; the link is closed. */
        void onLegacyProtocol(BluetoothChannel channel);
    }

    private final BluetoothSocket socket;
    private final DataInputStream input;
    private final DataOutputStream output;
    private volatile Listener listener;
    private volatile boolean closed;
    /**
     * Created by start, which must be called once after construction; nothing is read before that.
     */
    private Thread reader;

    public BluetoothChannel(BluetoothSocket socket, Listener listener) throws IOException {
        this.socket = socket;
        this.listener = listener;
        this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.output = new DataOutputStream(socket.getOutputStream());
    }

    public BluetoothDevice getDevice() {
        return socket.getRemoteDevice();
    }

    public String getAddress() {
        return socket.getRemoteDevice().getAddress();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "bt-channel-" + getAddress());
        reader.start();
    }

    private void read() {
        try {
            // Peeks two bytes: mark and reset on the buffered stream let the frame loop read them
            // again.
            input.mark(2);
            int magic = input.readUnsignedShort();
            input.reset();
            // A frame starts with its int type, and the first two bytes of that int are zero for
            // every type defined here (40 to 55), so only a legacy stream can match.
            if (magic == BluetoothProtocol.LEGACY_STREAM_MAGIC) {
                // Closed before the callback, so the link is already down when the listener hears
                // of it.
                close();
                Listener l = listener;
                if (l != null) {
                    l.onLegacyProtocol(this);
                }
                return;
            }
            while (!closed) {
                int type = input.readInt();
                boolean ack = input.readBoolean();
                int length = input.readInt();
                byte[] content;
                // Example: type 47, no ack and content "mão" (four UTF-8 bytes) arrive as 4 + 1 +
                // 4 + 4 = 13 bytes.
                try {
                    content = new byte[length];
                } catch (NegativeArraySizeException | OutOfMemoryError e) {
                    throw new IOException("bad frame length " + length, e);
                }
                // readFully blocks until all length bytes are in, or throws if the stream ends
                // first.
                input.readFully(content);
                Listener l = listener;
                if (l != null) {
                    l.onMessage(this, new GameMessage(type, new String(content, StandardCharsets.UTF_8), ack));
                }
            }
            // Reached only when closed was set between frames, meaning this side closed the link,
            // so lost is false.
            Listener l = listener;
            if (l != null) {
                l.onDisconnected(this, false);
            }
        } catch (IOException e) {
            // Read before close: true when the failure came first, false when a local close made
            // the read throw.
            boolean lost = !closed;
            close();
            Listener l = listener;
            if (l != null) {
                l.onDisconnected(this, lost);
            }
        }
    }

    @Override
    public synchronized void send(GameMessage message) {
        if (closed) {
            return;
        }
        try {
            // The length written is the byte count of the UTF-8 text, not its char count.
            byte[] content = message.getContent().getBytes(StandardCharsets.UTF_8);
            output.writeInt(message.getType());
            output.writeBoolean(message.getAckRequested());
            output.writeInt(content.length);
            output.write(content);
            output.flush();
        } catch (IOException e) {
            Log.w(TAG, "send failed", e);
            // The socket is closed without setting closed, so the blocked reader then fails and
            // reports onDisconnected with lost true.
            try {
                socket.close();
            } catch (IOException closeError) {
                Log.w(TAG, "close failed", closeError);
            }
        }
    }

    /** Closes the link; the reader then reports onDisconnected with lost false. */
    @Override
    public void disconnect() {
        close();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * May be called from the reader and from other threads; a second call only closes the socket
     * again.
     */
    private void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
    }
}
