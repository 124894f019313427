package br.com.zenlato.smartTruco.core.online;

import android.content.Context;

import br.com.zenlato.smartTruco.core.online.communication.OnlineConnection;
import br.com.zenlato.smartTruco.core.online.handler.ChatManager;
import br.com.zenlato.smartTruco.core.online.handler.GameMessenger;
import br.com.zenlato.smartTruco.core.online.handler.LobbyMessenger;
import br.com.zenlato.smartTruco.core.online.handler.WaitingPlayersMessenger;
import br.com.zenlato.smartTruco.model.GameSettings;

/**
 * Singleton used for online games, concentrates all online game creation parameters
 */
public class OnlineGameCreator {

    /**
     * Lazily created on the first getInstance call and cleared only by destroyInstance, so every
     * caller shares one connection until then.
     */
    private static OnlineGameCreator sInstance;
    private OnlineConnection mOnlineConnection;
    private LobbyMessenger mLobbyMessenger;
    private WaitingPlayersMessenger mWaitingPlayersMessenger;
    private GameMessenger mGameMessenger;
    private ChatManager mChatManager;
    private GameSettings mGameSettings;

    /**
     * Get the singleton OnlineGameCreator object
     * @param context The context
     */
    public static OnlineGameCreator getInstance(Context context) {
        // The context passed on later calls is ignored once the instance exists; only the first
        // caller's context reaches OnlineConnection.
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
            // Listeners are removed before leaving and disconnecting, so no messages or chat
            // produced by the teardown reach screens that are going away.
            sInstance.getOnlineConnection().removeAllMessageListeners();
            sInstance.getOnlineConnection().removeAllChatMessageListeners();
            sInstance.getOnlineConnection().leaveRoom();
            sInstance.getOnlineConnection().disconnect();
            // The next getInstance call builds a fresh OnlineConnection.
            sInstance = null;
        }
    }

    /**
     * Build a OnlineGameCreator object. It's private to avoid the object creation outside it
     * @param context The context
     */
    private OnlineGameCreator(Context context) {
        mOnlineConnection = new OnlineConnection(context);
    }

    /**
     * Initialize the singleton parameters
     */
    public void initialize() {
        // Reset connection
        mOnlineConnection.removeAllMessageListeners();
        // The connection is kept; only its listeners are dropped, so a new game starts with no
        // handlers from the previous one.
        mOnlineConnection.removeAllChatMessageListeners();

        // Create new instances
        mGameSettings = new GameSettings();
        mLobbyMessenger = new LobbyMessenger(mOnlineConnection);
        mChatManager = new ChatManager(mOnlineConnection);
        // Shares this GameSettings instance, so getGameSettings returns the same object the
        // waiting-players messenger uses.
        mWaitingPlayersMessenger = new WaitingPlayersMessenger(mOnlineConnection, mGameSettings);
        mGameMessenger = new GameMessenger(mOnlineConnection);
    }

    /**
     * Returns null until initialize has been called; the same holds for the messenger and chat
     * getters.
     */
    public GameSettings getGameSettings() {
        return mGameSettings;
    }

    public OnlineConnection getOnlineConnection() {
        return mOnlineConnection;
    }

    public LobbyMessenger getLobbyMessenger() {
        return mLobbyMessenger;
    }

    public WaitingPlayersMessenger getWaitingPlayersMessenger() {
        return mWaitingPlayersMessenger;
    }

    public GameMessenger getGameMessenger() {
        return mGameMessenger;
    }

    public ChatManager getChatManager() {
        return mChatManager;
    }
}
