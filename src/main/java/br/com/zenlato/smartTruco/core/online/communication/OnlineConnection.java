package br.com.zenlato.smartTruco.core.online.communication;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.events.ChatMessageListener;
import br.com.zenlato.smartTruco.core.online.events.ConnectionStatusListener;
import br.com.zenlato.smartTruco.core.online.events.JoinRoomListener;
import br.com.zenlato.smartTruco.core.online.events.MessageListener;
import br.com.zenlato.smartTruco.core.online.messages.GameMessage;
import br.com.zenlato.smartTruco.core.online.messages.MessagePacket;
import br.com.zenlato.smartTruco.core.online.messages.PacketProvider;
import br.com.zenlato.smartTruco.core.online.messages.RoomRequest;
import br.com.zenlato.smartTruco.model.ChatMessage;

import java.util.ArrayList;
import java.util.Random;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.provider.MUCUserProvider;

/**
 * Implementation of the client connection. Handles the connection, registers the
 * providers and implements the Listener classes.
 */
public class OnlineConnection implements InvitationListener, ConnectionListener {
    private static final String TAG = OnlineConnection.class.getName();

    /**
     * Connection target for every attempt in connect(); PORT below is public and mutable, so it
     * can be changed before connecting.
     */
    private static final String HOST = "203.0.113.10";
    private static final String IQ_SERVER_ADDRESS = "truco@xmpp.example";
    private static final String COMPONENT_ADDRESS = "truco@component.example";

    private static final String SERVICE = "truco";

    public static int PORT = 18117;

    // THE XMPP connection
    private XMPPConnection mConnection;

    private ArrayList<ConnectionStatusListener> mConnectionStatusListeners = new ArrayList<>();
    private ArrayList<JoinRoomListener> mJoinRoomListeners = new ArrayList<>();
    private ArrayList<MessageListener> mMessageListeners = new ArrayList<>();
    private ArrayList<ChatMessageListener> mChatMessageListeners = new ArrayList<>();

    private Handler mHandler = new Handler();

    /**
     * Set by disconnect() and read by the retry loop in connect(), so a disconnect during
     * connecting stops further attempts.
     */
    private boolean mCancelConnecting;

    /** The Multi User Chat */
    private MultiUserChat mMuc = null;

    /** The name of the room */
    private String mRoomName;

    /** The nickname of the user */
    private String mNickName;

    /**
     * Milliseconds passed to MultiUserChat.join, 10 * 1000 = 10 seconds.
     */
    private static final int JOIN_TIMEOUT = 10 * 1000;

    /**
     * SmackAndroid.init runs on every construction; OnlineGameCreator constructs only one
     * instance.
     */
    public OnlineConnection(Context context) {
        // Initialize smack adapter
        SmackAndroid.init(context);
    }

    /**
     * Do the entire connection. If the connection fails for any reason, we'll
     * try to reconnect
     */
    public void connect() {
        // Definitions
        boolean isConnected = false;
        int count = 0;
        int maxReconnection = 10;
        // Reset at the start so a disconnect from an earlier session does not cancel this attempt.
        mCancelConnecting = false;

        ConnectionConfiguration connConfig;

        while (count < maxReconnection && !isConnected && !mCancelConnecting) {
            connConfig = new ConnectionConfiguration(HOST, PORT, SERVICE);
            // A new XMPPConnection is built on every attempt, replacing mConnection, and the
            // catch-all packet listener is added to it again.
            mConnection = new XMPPConnection(connConfig);

            // Add a listener for all incoming packets
            mConnection.addPacketListener(new PacketListener() {

                @Override
                public void processPacket(Packet packet) {
                    handlePacketReceived(packet);
                }
            }, new PacketFilter() {

                @Override
                public boolean accept(Packet packet) {
                    return true;
                }
            });

            try {
                // Always true for the connection created just above, so the providers are
                // registered and the connection made on every attempt.
                if (!mConnection.isConnected()) {

                    ProviderManager pm = ProviderManager.getInstance();

                    // Register PacketProvider
                    pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
                    pm.addExtensionProvider("game", "urn:xmpp:game", new PacketProvider());

                    mConnection.connect();
                    // The invitation listener is attached before anonymous login so invitations
                    // are not missed once the session is up.
                    MultiUserChat.addInvitationListener(mConnection, this);
                    mConnection.loginAnonymously();

                    if (mConnection.isAuthenticated()) {

                        // Add connection listener
                        mConnection.addConnectionListener(this);
                    }
                }
                // Reached whenever no exception was thrown, even if isAuthenticated() was false
                // and no connection listener was added.
                isConnected = true;
            } catch (Exception e) {
                isConnected = false;
                Log.d(TAG, e.getMessage());

                // Try sleep for 3 seconds
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                count++;

                // After a cancel, no reconnection-attempt event is sent; the loop then exits on
                // mCancelConnecting.
                if (!mCancelConnecting) {
                    for (ConnectionStatusListener listener : mConnectionStatusListeners) {
                        listener.onReconnectionAttempt(count);
                    }
                }
            }
        }

        // If we had to cancel that connection
        if (mCancelConnecting) {

            // Check if we connected and cancelled the operation, then disconnect
            if (isConnected) {
                // A cancel that arrives after a successful connect tears the connection down and
                // notifies no listener.
                mConnection.disconnect();
            } else {
                for (ConnectionStatusListener listener : mConnectionStatusListeners) {
                    listener.onConnectionError();
                }
            }

        } else {
            // We try to connect for any other reason
            if (isConnected) {
                for (ConnectionStatusListener listener : mConnectionStatusListeners) {
                    listener.onConnectionSuccess();
                }
            } else {
                for (ConnectionStatusListener listener : mConnectionStatusListeners) {
                    listener.onConnectionError();
                }
            }
        }
    }

    /**
     * Receives every packet on the connection, since its filter accepts all packets.
     */
    private void handlePacketReceived(Packet packet) {
        // If the packet is a message
        if (packet instanceof Message) {
            Message message = (Message) packet;
            // Non-null only when the "game" extension in the urn:xmpp:game namespace was parsed by
            // PacketProvider.
            MessagePacket gm = (MessagePacket) message.getExtension("game", "urn:xmpp:game");
            // If there is a message into the packet, send the message to it's destination
            if (gm != null) {
                GameMessage game = gm.getGame();
                handleGameMessageReceived(game);

                // If there is no message, but there is a message type
            } else if (message.getType().name().equals("chat")) {
                // The message is only shown if the chat message comes from the "admin" user,
                String from = message.getFrom().split("@")[0];
                // Chat without a game extension is forwarded only from the user whose local part,
                // before "@", is "admin".
                if (from.equals("admin")) {
                    if (mConnection.isConnected()) {
                        notifyChatMessageListeners(new ChatMessage(message.getFrom(), message.getBody()));
                    }
                }
            }

            // If the packet is a IQ (Information Query)
        } else if (packet instanceof IQ) {
            IQ iq = (IQ) packet;

            // Check for error code 500 and error type WAIT
            if (iq.getError() != null && iq.getError().getCode() == 500
                    && iq.getError().getType().name().equals("WAIT")) {
                // Notify all listeners about the fail when joining the room
                for (JoinRoomListener listener : mJoinRoomListeners) {
                    listener.onJoinFailed(R.string.error_when_joining_room);
                }
            }
        }
    }

    /**
     * Handles a message received from the server.
     * @param gameMessage The server message
     */
    private void handleGameMessageReceived(GameMessage gameMessage) {
        // Print
        Log.d(TAG, "Message Type: " + gameMessage.getTypeOfMessage() + " Message Content: " + gameMessage.getCommand());

        // Messages arriving while disconnected are dropped without reaching any listener.
        final boolean isMessageValid = mConnection.isConnected();

        if (isMessageValid) {
            // A failing listener does not stop the loop; its exception is posted and rethrown on
            // the handler's thread, so the remaining listeners still get the message.
            for (MessageListener listeners : mMessageListeners) try {
                listeners.messageReceived(gameMessage);
            } catch (final Exception e) {
                // Rethrow the listener's exception on the handler's thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // rethrow throws the original exception unwrapped; the return type only
                        // lets this be written as a throw statement.
                        throw OnlineConnection.<RuntimeException>rethrow(e);
                    }
                });
            }

            // Checked after the listener loop; gameMessage.getTypeOfMessage() was already called
            // before this check in the log line above.
            if (gameMessage != null) {
                // The command is a "|"-separated list; for example "a|b|c" gives three fields.
                String[] messageRec = gameMessage.getCommand().split("\\|");

                switch (gameMessage.getTypeOfMessage()) {

                    // Player joined in a room
                    case 51:
                        // Only the player who joined handles the join result
                        if (messageRec.length > 1 && getLogin().equalsIgnoreCase(messageRec[1])) {
                            // mMuc is set by invitationReceived, which must have run before this
                            // message arrives.
                            if (mMuc.isJoined()) {
                                // Set chat message listener
                                mMuc.addMessageListener(new PacketListener() {

                                    @Override
                                    public void processPacket(Packet packet) {
                                        // Room chat senders come as room/nick; the nick after "/"
                                        // is shown, or the full address if there is no "/".
                                        Message m = (Message) packet;
                                        String[] fromParts = m.getFrom().split("/");
                                        String from = fromParts.length > 1 ? fromParts[1] : m.getFrom();
                                        notifyChatMessageListeners(new ChatMessage(from, m.getBody()));
                                    }
                                });

                                // Notify join success
                                for (JoinRoomListener listener : mJoinRoomListeners) {
                                    listener.onJoinSuccess();
                                }
                            } else {
                                // Did not join room, leave it
                                forceLeaveRoom();
                                // Notify join failure
                                for (JoinRoomListener listener : mJoinRoomListeners) {
                                    listener.onJoinFailed(R.string.error_when_joining_room);
                                }
                            }
                        }
                        // Any participant with at least five fields gets a chat notice attributed
                        // to field 4.
                        if (messageRec.length > 4) {
                            notifyChatMessageListeners(new ChatMessage(messageRec[4], "20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_kjhdfk-07nsdsd"));
                        }
                        break;

                    case 52:
                        // Attributed to the third field from the end; at least three fields are
                        // required to avoid a negative index.
                        if (messageRec.length >= 3) {
                            notifyChatMessageListeners(new ChatMessage(messageRec[messageRec.length - 3], "20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_Jsdmjjk,s55[}d"));
                        }
                        break;

                    // The room is full
                    case 70:
                        // Notify join failure
                        for (JoinRoomListener listener : mJoinRoomListeners) {
                            listener.onJoinFailed(R.string.full_room);
                        }
                        break;

                    // Error when joining the room
                    case 71:
                        // Notify join failure
                        for (JoinRoomListener listener : mJoinRoomListeners) {
                            listener.onJoinFailed(R.string.error_when_joining_room);
                        }
                        break;

                    // Password has invalid size
                    case 72:
                        // Notify join failure
                        for (JoinRoomListener listener : mJoinRoomListeners) {
                            listener.onJoinFailed(R.string.invalid_password_size);
                        }
                        break;

                    // Wrong password
                    case 73:
                        // Notify join failure
                        for (JoinRoomListener listener : mJoinRoomListeners) {
                            listener.onJoinFailed(R.string.wrong_password);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Throws the given throwable without wrapping it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass through without being declared or
        // wrapped.
        throw (T) thrown;
    }

    /**
     * Notify and send the message to all listeners
     * @param chatMessage The received message
     */
    private void notifyChatMessageListeners(ChatMessage chatMessage) {
        // Pass message to listeners
        for (ChatMessageListener listener : mChatMessageListeners) {
            listener.chatMessageReceived(chatMessage);
        }
    }

    @Override
    public void connectionClosed() {
        Log.v(TAG, "Connection closed without error");
    }

    @Override
    public void connectionClosedOnError(final Exception e) {
        Log.v(TAG, "Connection closed with error");
        for (ConnectionStatusListener listener : mConnectionStatusListeners) {
            listener.onConnectionClosed();
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.d(TAG, "Reconnecting in");
    }

    @Override
    public void reconnectionSuccessful() {
        Log.d(TAG, "Reconnection successful");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.d(TAG, "Reconnection failed");
    }

    @Override
    public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message) {

        Log.d(TAG, "INVITE RECEIVED!");

        // Stored for forceLeaveRoom, which builds the room presence address from the room name and
        // nickname.
        mRoomName = room;

        try {
            mMuc = new MultiUserChat(mConnection, room);

            Log.d(TAG, "room: " + room);
            // User has password
            if (password == null) {
                Log.d(TAG, "nick: " + mNickName);
                // mNickName must be set through setNickName before an invitation arrives.
                mMuc.join(mNickName, null, null, JOIN_TIMEOUT);
            } else {
                Log.d(TAG, "nick: " + mNickName);
                mMuc.join(mNickName, password, null, JOIN_TIMEOUT);
            }

        } catch (XMPPException e) {
            Log.d("GAME_MESSAGE H", "Esta vindo aqui");
            e.printStackTrace();
            if (e.getXMPPError() != null) {
                Log.d("GAME_MESSAGE H", "Codigo de erro: " + e.getXMPPError().getCode());
                // On a nickname conflict a random suffix 0-999 is appended and the join is
                // retried, e.g. "ana" becomes "ana_42"; each further conflict appends another
                // suffix.
                if (e.getXMPPError().getCode() == 409) { //ERROR_CONFLICT

                    /*cria um nickname randomico */
                    Random random = new Random();
                    mNickName = mNickName + "_" + random.nextInt(1000);

                    /*tenta entrar na sala de novo com o novo nickname*/
                    invitationReceived(conn, room, inviter, reason, password, message);

                } else if (e.getXMPPError().getCode() == 401) { //PASSWORD_REQUIRED

                    // Notify join failure
                    for (JoinRoomListener listener : mJoinRoomListeners) {
                        listener.onJoinFailed(R.string.invalid_password_size);
                    }

                } else if (e.getXMPPError().getCode() == 503) { //SERVICE_UNAVAIABLE

                    // Notify join failure
                    for (JoinRoomListener listener : mJoinRoomListeners) {
                        listener.onJoinFailed(R.string.full_room);
                    }

                } else {

                    // Notify join failure
                    for (JoinRoomListener listener : mJoinRoomListeners) {
                        listener.onJoinFailed(R.string.error_when_joining_room);
                    }
                }
            }
        }
    }

    /**
     * Request a new room creation
     * @param playersAmount Number of players
     * @param roundsAmount Number of rounds
     * @param roomName Name of the room
     * @param password Password (null is approved)
     */
    public void createRoom(String roomName, int playersAmount, int roundsAmount, String password) {
        // 75, 68, 74 and 76 are request types sent in RoomRequest; requestRoom maps 404 replies to
        // messages by these same codes.
        requestRoom(75, playersAmount, roundsAmount, roomName, password);
    }

    /**
     * Request a list of available rooms
     */
    public void requestRooms() {
        requestRoom(68, 0, 0, null, null);
    }

    /**
     * Request a fast join in a room
     * @param playersAmount Number of players
     * @param roundsAmount Number of rounds
     */
    public void quickJoin(int playersAmount, int roundsAmount) {
        requestRoom(74, playersAmount, roundsAmount, null, null);
    }

    /**
     * Join in a specific room, via it's name
     * @param roomName Name of the room
     * @param password Password (null is approved)
     */
    public void joinRoom(String roomName, String password) {
        requestRoom(76, 0, 0, roomName, password);
    }

    /**
     * Send a IQ to the server and parse the resulting packet
     * Configure the {@link RoomRequest} object and analyze the response
     * @param type The type of the Room request
     * @param playersAmount Number of players
     * @param roundsAmount Number of rounds
     * @param roomName Name of the room
     * @param password Password (null is approved)
     */
    private void requestRoom(int type, int playersAmount, int roundsAmount, String roomName, String password) {

        // Synchronous request: blocks until a reply with the same packet ID arrives or Smack's
        // packet reply timeout passes.
        RoomRequest roomRequestIQ = new RoomRequest(type, playersAmount, roundsAmount, roomName, password);

        roomRequestIQ.setType(IQ.Type.GET);
        roomRequestIQ.setTo(IQ_SERVER_ADDRESS);

        // Create collector for responses to that IQ
        PacketFilter filter = new AndFilter(new PacketIDFilter(roomRequestIQ.getPacketID()), new PacketTypeFilter(IQ.class));
        // The collector is created before sending so a fast reply cannot be missed.
        PacketCollector iqCollector = mConnection.createPacketCollector(filter);

        try {
            mConnection.sendPacket(roomRequestIQ);
        } catch (java.lang.IllegalStateException e) {
            // A send failure still falls through to waiting on the collector, which then times out
            // with a null result.
            for (ConnectionStatusListener listener : mConnectionStatusListeners) {
                listener.onConnectionError();
            }
        }

        // Get responses from the server
        IQ result = (IQ) iqCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // Cancelled so the collector stops queuing packets after the reply is taken.
        iqCollector.cancel();

        // No response from the server
        if (result == null) {
            Log.d(TAG, "No response from server");

            // The server did not reply with an error packet
        } else if (result.getType() != IQ.Type.ERROR) {
            Log.d(TAG, "The server didn't reply with an error packet. XML: " + result.toXML());

            // We got an error, but with a wrong code
        } else if (result.getError().getCode() == 503) {
            Log.d(TAG, "Server answered an incorrect error code");

            // Operation not allowed
            // Let the screen know that the request has failed
        } else if (result.getError().getCode() == 404) {
            Log.d(TAG, "Operation Not Allowed");
            if (type == 76 || type == 74) {
                // Notify join failure
                for (JoinRoomListener listener : mJoinRoomListeners) {
                    listener.onJoinFailed(R.string.error_when_joining_room);
                }

            } else if (type == 75) {
                // Notify join failure
                for (JoinRoomListener listener : mJoinRoomListeners) {
                    listener.onJoinFailed(R.string.duplicate_room_name);
                }
            }

            // Everything went fine
        } else {
            Log.d(TAG, "Good result, value: " + result.toXML());
        }
    }

    /**
     * Send a message to the room chat
     * @param message Message
     */
    public boolean sendChatMessage(String message) {
        boolean success = false;
        try {
            // Returns false without sending when no room was created or the room is not joined.
            if (mMuc != null) {
                if (mMuc.isJoined()) {
                    Message m = mMuc.createMessage();
                    m.setBody(message);
                    mConnection.sendPacket(m);
                    success = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Send a Message with GameMessage data to the server
     * @param type Type of the message
     * @param content Message content or data
     */
    public synchronized void sendMessage(int type, String content) {

        // Create new Message object
        Message messageXmpp = new Message();
        messageXmpp.setTo(COMPONENT_ADDRESS);
        messageXmpp.setType(Message.Type.chat);

        // Each game message carries SERVICE and the content, wrapped in the urn:xmpp:game
        // extension and sent as chat to COMPONENT_ADDRESS.
        GameMessage gameMessage = new GameMessage(SERVICE, content);
        gameMessage.setTypeOfMessage(type);

        messageXmpp.addExtension(new MessagePacket(gameMessage));

        // Send the created Message object
        try {
            mConnection.sendPacket(messageXmpp);
        } catch (Exception e) {
            Log.e(TAG, "Failed when try send message: ");
            e.printStackTrace();
        }
    }

    /**
     * Leave the current room
     */
    public void leaveRoom() {
        if (mMuc != null) {
            try {
                mMuc.leave();
            } catch (IllegalStateException e) {
                // Ignored
            }
        }
    }

    /**
     * Leave the room by sending an unavailable presence
     */
    private void forceLeaveRoom() {
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setTo(mRoomName + "/" + mNickName);
        mConnection.sendPacket(presence);
    }

    /**
     * Disconnect the connection
     */
    public void disconnect() {
        // Set even when not connected, so a connect() loop running on another thread stops at its
        // next check.
        mCancelConnecting = true;
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.disconnect();
        }
    }

    /**
     * Shortcut to know if we are connected
     * @return <code>true</code> if we are connected
     */
    public boolean isConnected() {
        return mConnection != null && mConnection.isConnected();
    }

    public String getLogin() {
        // The full JID is user@host/resource; the part before "/" is returned and compared with
        // the login in message 51.
        return mConnection.getUser().split("\\/")[0];
    }

    /**
     * Add a new {@link ConnectionStatusListener}
     * @param listener The listener to be added
     */
    public void addConnectionStatusListener(ConnectionStatusListener listener) {
        // Duplicates are ignored so a listener is notified only once per event; the same holds for
        // the other add methods.
        if (!mConnectionStatusListeners.contains(listener)) {
            mConnectionStatusListeners.add(listener);
        }
    }

    /**
     * Remove a {@link ConnectionStatusListener}
     * @param listener The listener to be removed
     */
    public void removeConnectionStatusListener(ConnectionStatusListener listener) {
        mConnectionStatusListeners.remove(listener);
    }

    /**
     * Add a new JoinRoomListener
     * @param listener The listener to be added
     */
    public void addJoinRoomListener(JoinRoomListener listener) {
        if (!mJoinRoomListeners.contains(listener)) {
            mJoinRoomListeners.add(listener);
        }
    }

    /**
     * Remove a {@link JoinRoomListener}
     * @param listener The listener to be removed
     */
    public void removeJoinRoomListener(JoinRoomListener listener) {
        mJoinRoomListeners.remove(listener);
    }

    /**
     * Add a MessageListener
     * @param messageListener The listener to be added.
     */
    public void addMessageListener(MessageListener messageListener) {
        if (!mMessageListeners.contains(messageListener)) {
            mMessageListeners.add(messageListener);
        }
    }

    /**
     * Remove all MessageListener
     */
    public void removeAllMessageListeners() {
        mMessageListeners.clear();
    }

    /**
     * Add a ChatMessageListener
     * @param chatMessageListener The listener to be added.
     */
    public void addChatMessageListener(ChatMessageListener chatMessageListener) {
        if (!mChatMessageListeners.contains(chatMessageListener)) {
            mChatMessageListeners.add(chatMessageListener);
        }
    }

    /**
     * Remove all ChatMessageListeners
     */
    public void removeAllChatMessageListeners() {
        mChatMessageListeners.clear();
    }

    /**
     * Sets the proper nickname
     * @param nickName The nickname
     */
    public void setNickName(String nickName) {
        mNickName = nickName;
    }
}
