package br.com.zenlato.smartTruco.core.online;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import br.com.zenlato.smartTruco.engine.session.GameSession;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;
import br.com.zenlato.smarttruco.gamecore.model.GameStateLog;
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo;

/**
 * The online game being set up or played: the app's one connection (OnlineConfig), the room the
 * user is in, the game messages of the match, and the handler that reconnects while a screen of
 * the match is shown. The lobby stores it in AppSession for the waiting room and game screens.
 */
public class OnlineGameCreator extends GameSession {

    /**
     * The session created last; cleared only by destroyInstance.
     */
    private static OnlineGameCreator sInstance;
    private final OnlineConnection mOnlineConnection;
    private final Room mRoom = new Room();
    private final MatchState mMatchState = new MatchState();
    private final ReconnectionHandler mReconnectionHandler;
    private GameStateLog mGameStateLog;

    /**
     * Get the singleton OnlineGameCreator object
     * @param context The context
     */
    public static OnlineGameCreator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnlineGameCreator(context);
        }
        return sInstance;
    }

    /**
     * Destroy the {@link OnlineGameCreator} instance
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            // Listeners are removed before leaving, so no messages or chat produced by the
            // teardown reach screens that are going away.
            sInstance.getOnlineConnection().clearMessageListeners();
            sInstance.getOnlineConnection().clearChatListeners();
            sInstance.getOnlineConnection().leaveChatRoom();
            sInstance = null;
        }
    }

    public OnlineGameCreator(Context context) {
        mOnlineConnection = OnlineConfig.instance.getConnection();
        mOnlineConnection.addMessageListener(mMatchState);
        mReconnectionHandler = new ReconnectionHandler(mOnlineConnection);
        sInstance = this;
    }

    public OnlineConnection getOnlineConnection() {
        return mOnlineConnection;
    }

    public Room getRoom() {
        return mRoom;
    }

    /**
     * The room set on this session, else the room the connection joined.
     */
    public RoomInfo getRoomInfo() {
        return mRoom.getRoomInfo() != null ? mRoom.getRoomInfo() : mOnlineConnection.getRoomInfo();
    }

    public MatchState getMatchState() {
        return mMatchState;
    }

    public ReconnectionHandler getReconnectionHandler() {
        return mReconnectionHandler;
    }

    /**
     * The room's log of the match: its deck seed and the players in the room's order (sent when
     * the match starts, and again when the user re-enters).
     */
    public GameStateLog getGameStateLog() {
        return mGameStateLog;
    }

    public void setGameStateLog(GameStateLog gameStateLog) {
        mGameStateLog = gameStateLog;
    }

    /**
     * The room of the match: its settings and the name of the player who owns it.
     */
    public static class Room {
        private String ownerName;
        private RoomInfo roomInfo;

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public RoomInfo getRoomInfo() {
            return roomInfo;
        }

        public void setRoomInfo(RoomInfo roomInfo) {
            this.roomInfo = roomInfo;
        }
    }

    /**
     * The game messages received since the last reset (the match being entered or played).
     */
    public static class MatchState implements GameMessageListener {
        private final List<GameMessage> messages = new ArrayList<>();

        @Override
        public synchronized void onGameMessage(GameMessage message) {
            messages.add(message);
        }

        public synchronized List<GameMessage> getMessages() {
            return new ArrayList<>(messages);
        }

        public synchronized void reset() {
            messages.clear();
        }
    }

    /**
     * While started by a screen, connects, reconnects when the connection drops and shows the
     * reconnection errors on that screen.
     */
    public static class ReconnectionHandler implements OnlineConnection.SessionListener {
        private static final String TAG = ReconnectionHandler.class.getSimpleName();
        private final OnlineConnection connection;
        private Activity activity;

        ReconnectionHandler(OnlineConnection connection) {
            this.connection = connection;
        }

        public void start(Activity activity) {
            this.activity = activity;
            connection.addSessionListener(this);
            connection.setAutoReconnect(true);
            connection.connect();
        }

        public void stop() {
            connection.removeSessionListener(this);
            connection.setAutoReconnect(false);
            activity = null;
        }

        @Override
        public void onReconnecting() {
            Log.d(TAG, "Reconnecting");
        }

        @Override
        public void onReconnectError(int messageId) {
            Activity screen = activity;
            if (screen != null) {
                screen.runOnUiThread(() -> Toast.makeText(screen, messageId, Toast.LENGTH_LONG).show());
            }
        }

        @Override
        public void onReentered() {
            Log.d(TAG, "Reentered the room");
        }
    }
}
