/*
 * Links Robolectric's Bluetooth shadows to real loopback TCP sockets, so copies of the app can
 * reach each other in one JVM or in several. A listening adapter opens a TCP server and writes its
 * port and name to a file named after its address in folder(). A connecting socket reads that
 * file, sends a short handshake and waits for a one-byte reply, while the accepting side hands a
 * linked socket to the shadow server's queue. Discovery reads the same folder. LISTENERS ties each
 * server socket to the clean-up that deletes its entry and closes its TCP server.
 */
package br.com.zenlato.smartTruco;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bluetooth radio between phones (a test helper over Robolectric's Bluetooth
 * shadows): it links the RFCOMM sockets of running copies of the app over local TCP sockets, so both
 * ends run the app's own code, in one process or in two. A phone that listens on a service record
 * publishes a local port under its adapter address in the folder of the system property
 * "bluetooth.link.dir"; a phone that connects to that address reaches it there; discovery finds the
 * phones that listen. Use: {@code @Config(shadows = {BluetoothLink.Adapter.class,
 * BluetoothLink.Device.class, BluetoothLink.Server.class, BluetoothLink.Link.class})}, give each
 * phone an address ({@code shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(..)}) and a
 * name.
 */
public final class BluetoothLink {

    /**
     * Keyed by server socket; Server.close removes the entry and runs it, so each clean-up runs at
     * most once.
     */
    private static final Map<BluetoothServerSocket, Closeable> LISTENERS = new ConcurrentHashMap<>();

    private BluetoothLink() {
    }

    public static File folder() {
        // Defaults to a bluetooth-link folder in the system temp directory, which every process
        // that does not set the property shares.
        File dir = new File(System.getProperty("bluetooth.link.dir",
                new File(System.getProperty("java.io.tmpdir"), "bluetooth-link").getPath()));
        dir.mkdirs();
        return dir;
    }

    /**
     * Starts another phone: the given JUnit class in a JVM of its own, linked to this one through a
     * new link folder; what it prints goes to log.
     */
    public static Process startPhone(Class<?> phone, File log) throws IOException {
        // Setting the property here also moves this JVM to the new folder, so the two phones see
        // only each other's entries.
        File link = Files.createTempDirectory("bluetooth-link").toFile();
        System.setProperty("bluetooth.link.dir", link.getPath());
        // The child reuses this JVM's java binary, native library path and test class path, with
        // pre-instrumented jars turned off.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dbluetooth.link.dir=" + link, "-Drobolectric.usePreinstrumentedJars=false",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "org.junit.runner.JUnitCore", phone.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
    }

    private static File entry(String address) {
        // Colons are replaced with dashes in file names, so 00:11:22:33:44:55 becomes
        // 00-11-22-33-44-55; startDiscovery turns them back.
        return new File(folder(), address.replace(':', '-'));
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {

        @RealObject
        private BluetoothAdapter adapter;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            // The Robolectric server socket is still created, because its sockets queue is where
            // accepted links are placed.
            BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
            // Port 0 picks a free port, with a backlog of 8, bound to loopback only.
            ServerSocket tcp = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            String own = getAddress();
            File entry = entry(own);
            LISTENERS.put(server, () -> {
                entry.delete();
                tcp.close();
            });
            // Entry format: the first line is the port, the second line is the adapter name.
            Files.write(entry.toPath(), (tcp.getLocalPort() + "\n" + getName()).getBytes(StandardCharsets.UTF_8));
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        // The loop runs until closing tcp makes accept throw, which ends the
                        // thread.
                        Socket connection = tcp.accept();
                        try {
                            // Only a caller of this phone's address is linked (a stale entry of a
                            // folder may point another process at this port).
                            DataInputStream in = new DataInputStream(connection.getInputStream());
                            // The handshake is read in the order Link.connect writes it: target
                            // address, caller address, caller name.
                            if (!in.readUTF().equals(own)) {
                                connection.close();
                                continue;
                            }
                            BluetoothDevice caller = adapter.getRemoteDevice(in.readUTF());
                            ((ShadowBluetoothDevice) Shadow.extract(caller)).setName(in.readUTF());
                            BluetoothSocket socket = Link.create(caller, connection);
                            // The single byte 1 tells the caller it was accepted; a rejected
                            // caller sees the connection close instead.
                            connection.getOutputStream().write(1);
                            BlockingQueue<BluetoothSocket> queue =
                                    ReflectionHelpers.getField(Shadow.extract(server), "sockets");
                            queue.offer(socket);
                        } catch (IOException | RuntimeException e) {
                            connection.close();
                        }
                    }
                } catch (IOException e) {
                    // the phone stopped listening
                }
            }, "bluetooth-link-" + own);
            // A daemon thread, so a phone that is still listening does not keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
            return server;
        }

        /** Each listening phone but this one is found, with its name. */
        @Implementation
        @Override
        protected boolean startDiscovery() {
            super.startDiscovery();
            File[] entries = folder().listFiles();
            for (File file : entries != null ? entries : new File[0]) {
                String address = file.getName().replace('-', ':');
                // Skips this phone's own entry and any file whose name is not a valid address.
                if (address.equals(getAddress()) || !BluetoothAdapter.checkBluetoothAddress(address)) {
                    continue;
                }
                try {
                    String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n");
                    // The address serves as the name when the entry has no second line.
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    ((ShadowBluetoothDevice) Shadow.extract(device)).setName(lines.length > 1 ? lines[1] : address);
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                } catch (IOException e) {
                    // gone meanwhile
                }
            }
            // The finished broadcast is sent right after the found broadcasts, so a scan completes
            // at once.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return true;
        }
    }

    @Implements(BluetoothServerSocket.class)
    public static class Server extends ShadowBluetoothServerSocket {

        @RealObject
        private BluetoothServerSocket server;

        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            // remove returns null on a second close or for a server that Adapter did not create,
            // so the clean-up runs at most once.
            Closeable listener = LISTENERS.remove(server);
            if (listener != null) {
                listener.close();
            }
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {

        @RealObject
        private BluetoothDevice device;

        /** A socket of its own for each call (the shadow it replaces hands out one for all). */
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            // A null tcp marks an outgoing socket that connect still has to link.
            return Link.create(device, null);
        }
    }

    /** An RFCOMM socket whose streams are a local TCP connection to the other phone. */
    @Implements(BluetoothSocket.class)
    public static class Link extends ShadowBluetoothSocket {

        @RealObject
        private BluetoothSocket socket;
        /**
         * Volatile because connect may run on one thread while other threads read the streams or
         * call isConnected.
         */
        private volatile Socket tcp;

        static BluetoothSocket create(BluetoothDevice remote, Socket tcp) {
            // Robolectric's private factory builds the real BluetoothSocket together with its
            // shadow, and the TCP connection is then stored in that shadow.
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ClassParameter.from(BluetoothDevice.class, remote));
            ((Link) Shadow.extract(socket)).tcp = tcp;
            return socket;
        }

        /** Reaches the phone listening at the remote address; refused when none listens. */
        @Implementation
        @Override
        protected void connect() throws IOException {
            if (tcp != null) {
                // an accepted socket, already linked
                return;
            }
            File file = entry(socket.getRemoteDevice().getAddress());
            if (!file.exists()) {
                throw new IOException("no device listening at " + socket.getRemoteDevice().getAddress());
            }
            // Only the port line is used here; discovery reads the name line.
            String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n");
            Socket connection = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(lines[0]));
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeUTF(socket.getRemoteDevice().getAddress());
            out.writeUTF(adapter.getAddress());
            // String.valueOf turns a null name into "null", because writeUTF does not accept null.
            out.writeUTF(String.valueOf(adapter.getName()));
            out.flush();
            // read returns -1 when the listener closed the connection, for example on an address
            // mismatch.
            if (connection.getInputStream().read() != 1) {
                connection.close();
                throw new IOException("connection refused");
            }
            tcp = connection;
        }

        @Implementation
        @Override
        protected InputStream getInputStream() {
            try {
                // Throws NullPointerException if called before connect has linked the socket.
                return tcp.getInputStream();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            try {
                return tcp.getOutputStream();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected boolean isConnected() {
            return tcp != null && !tcp.isClosed();
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            if (tcp != null) {
                tcp.close();
            }
        }
    }
}
