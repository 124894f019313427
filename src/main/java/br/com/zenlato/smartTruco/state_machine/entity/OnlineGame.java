/*
 * Runs a networked Truco match on top of Game. A local user action is applied to the local game
 * and then forwarded through the GameMessenger, while actions received from the network are only
 * applied locally; rematch decisions are only sent. Departed players are taken over through a
 * replacement protocol, tracked in a map from a managing player's name to the set of players it
 * plays for. Replacement tasks are serialized by a one-permit semaphore: a background thread waits
 * for the permit, then the task runs on the UI thread and releases the permit itself. Once no
 * other online player remains, the messenger is released and set to null, so each send checks for
 * null first.
 */
package br.com.zenlato.smartTruco.state_machine.entity;

import android.util.Log;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.core.online.handler.GameMessenger;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.ChatMessage;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.ui.activities.online.OnlineGameplayActivity;
import br.com.zenlato.smartTruco.util.ProfileGenerator;
import br.com.zenlato.statemachine.core.Telegram;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Created only through instantiate, which stores it in the inherited sInstance field.
 */
public class OnlineGame extends Game {

    private static final String TAG_REPLACE_PLAYER_SYNCHRONIZE = "ReplacePlayerSync";

    /**
     * One permit with fair ordering, so at most one replacement task runs at a time and waiting
     * threads get the permit in the order they began waiting.
     */
    private Semaphore mReplacePlayerSemaphore;

    private OnlineGameplayActivity mActivity;

    private GameMessenger mGameMessenger;

    /**
     * Maps a managing player's profile name to the players it now plays for; a player in no set
     * manages itself.
     */
    private Map<String, Set<Player>> mReplacedPlayersMap;

    /**
     * Set when handleMessage sees type 15, and cleared when a player leaves or declines after the
     * game has finished.
     */
    private boolean mIsRematchEnabled;

    private OnlineGame(GameSettings gameSettings) {
        super(gameSettings);
        mReplacePlayerSemaphore = new Semaphore(1, true);
        mReplacedPlayersMap = new HashMap<>();
        mGameMessenger = gameSettings.getGameMessenger();
        // Links the messenger back to this game before any game logic runs.
        mGameMessenger.setOnlineGame(this);
    }

    public static void instantiate(GameSettings gameSettings) {

        // Any previous game is destroyed first, so only one game instance is live.
        if (sInstance != null) {
            destroyInstance();
        }

        sInstance = new OnlineGame(gameSettings);
    }

    @Override
    public void startGame() {

        //If this online game didn't call onGamePrepared() yet
        if (!mGameMessenger.isGamePrepared()) {
            mGameMessenger.onGamePrepared();
        }

        super.startGame();
    }

    @Override
    public void destroyGame() {
        // The base game is torn down before the messenger is released; the null check covers the
        // case where handleRemoteAbsentPlayer has already released and cleared it.
        super.destroyGame();
        if (mGameMessenger != null) {
            mGameMessenger.release();
        }
    }

    @Override
    public boolean handleMessage(Telegram telegram) {
        switch (telegram.getMsgType()) {
            // Only type 15 is intercepted, to enable rematch; every message still goes on to the
            // base handler.
            case 15:
                mIsRematchEnabled = true;
                break;
            default:
                break;
        }
        return super.handleMessage(telegram);
    }

    /*-------------------------------------------------------------------------
                                     UI ACTIONS
    -------------------------------------------------------------------------*/

    @Override
    public void handleUIPlayCardMessage(final Card card, final boolean isHidden) {

        // Entity id 1 is the local player (sendRequestReplacePlayerMessage fetches it as
        // myPlayer), so controls are disabled only when the local user is acting.
        if (getActualPlayer().getEntityId() == 1) {
            mActivity.getPlayOptionsMenu().disableMenuButtons();
        }

        // The play is applied locally first and then sent; if the messenger has been cleared, the
        // game carries on without sending.
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                //Play
                getActualPlayer().playCard(card, isHidden);
                if (mGameMessenger != null) {
                    mGameMessenger.sendPlayCardMessage(card, isHidden);
                }
            }
        }, "handleUIPlayCardMessage");
    }

    @Override
    public void handleUITrucoAskMessage() {

        if (getActualPlayer().getEntityId() == 1) {
            mActivity.getBottomPlayer().disableClickInCards();
        }

        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                //Ask
                mMessenger.dispatchMessage(getActualPlayer().getEntityId(), 7, 8);
                if (mGameMessenger != null) {
                    mGameMessenger.sendTrucoAskMessage();
                }
            }
        }, "handleUITrucoAskMessage");
    }

    @Override
    public void handleUIFoldMessage() {

        if (getActualPlayer().getEntityId() == 1) {
            mActivity.getBottomPlayer().disableClickInCards();
        }

        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                //Fold
                mMessenger.dispatchMessage(getActualPlayer().getEntityId(), 7, 2);
                if (mGameMessenger != null) {
                    mGameMessenger.sendFoldMessage();
                }
            }
        }, "handleUIFoldMessage");
    }

    @Override
    public void handleUITrucoResponseMessage(final Player player, final Player.TrucoResponse response) {
        // Responses name the responding player explicitly and disable no controls.
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                //Respond
                player.handleTrucoResponse(response);
                if (mGameMessenger != null) {
                    mGameMessenger.sendTrucoResponseMessage(player, response);
                }
            }
        }, "handleUITrucoResponseMessage");
    }

    @Override
    public void handleUIMaoDeOnzeResponseMessage(final Player player, final Player.MaoDeOnzeResponse response) {
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                //Respond
                player.handleMaoDeOnzeResponse(response);
                if (mGameMessenger != null) {
                    mGameMessenger.sendMaoDeOnzeResponseMessage(player, response);
                }
            }
        }, "handleUIMaoDeOnzeResponseMessage");
    }

    /**
     * Nothing changes locally; with no messenger the decision is dropped.
     */
    public void handleUIRematchGameDecision(Player player, boolean decision) {
        if (mGameMessenger != null) {
            mGameMessenger.sendRematchGameDecisionMessage(player, decision);
        }
    }

    /*-------------------------------------------------------------------------
                                   NETWORK ACTIONS
    -------------------------------------------------------------------------*/

    public void handleNetworkPlayCardMessage(final Card card, final boolean isHidden) {
        // Network handlers mirror the UI ones but never send, so a received action is not echoed
        // back.
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                getActualPlayer().playCard(card, isHidden);
            }
        }, "handleNetworkPlayCardMessage");
    }

    public void handleNetworkTrucoAskMessage() {
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                mMessenger.dispatchMessage(getActualPlayer().getEntityId(), 7, 8);
            }
        }, "handleNetworkTrucoAskMessage");
    }

    public void handleNetworkFoldMessage() {
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                mMessenger.dispatchMessage(getActualPlayer().getEntityId(), 7, 2);
            }
        }, "handleNetworkFoldMessage");
    }

    /**
     * The responder arrives as a profile name and is resolved with getPlayerByName when the task
     * runs.
     */
    public void handleNetworkTrucoResponseMessage(final String playerName, final Player.TrucoResponse response) {
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                getPlayerByName(playerName).handleTrucoResponse(response);
            }
        }, "handleNetworkTrucoResponseMessage");
    }

    public void handleNetworkMaoDeOnzeResponseMessage(final String playerName, final Player.MaoDeOnzeResponse response) {
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                getPlayerByName(playerName).handleMaoDeOnzeResponse(response);
            }
        }, "handleNetworkMaoDeOnzeResponseMessage");
    }

    public void handleNetworkPlayerProfileMessage(final String playerName, final String photoUri, final int score, final int rank) {

        // Profile updates go straight to the UI thread without the play serialization, and pass
        // null as the second profile argument.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPlayerByName(playerName).setPlayerProfile(playerName, null, photoUri, score, rank);
            }
        });
    }

    public void handleNetworkPlayerOut(final String playerName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // After the game has finished, a departure only disables rematch; during play it
                // starts a replacement request for the departed player.
                if (mGameState == GameState.FINISHED) {
                    mIsRematchEnabled = false;
                } else {
                    sendRequestReplacePlayerMessage(getPlayerByName(playerName));
                }
            }
        });
    }


    public void handleNetworkRematchDecision(final String playerName, final boolean decision) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGameState == GameState.FINISHED) {

                    // Only the part of the name before the first underscore is shown, e.g. "abc_7"
                    // displays as "abc".
                    String onlineId = playerName.split("_")[0];
                    if (decision) {
                        String s1 = mActivity.getString(R.string.rematch_msg_begin);
                        String s2 = mActivity.getString(R.string.rematch_msg_end);
                        Toast.makeText(mActivity, s1 + " " + onlineId + " " + s2, Toast.LENGTH_SHORT).show();
                    } else {
                        // A decline disables rematch; an accept only informs the user.
                        mIsRematchEnabled = false;
                        String s1 = mActivity.getString(R.string.rematch_msg_begin);
                        String s2 = mActivity.getString(R.string.rematch_msg_quit);
                        Toast.makeText(mActivity, s1 + " " + onlineId + " " + s2, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void handleNetworkRequestReplacePlayer(final String requesterPlayerName, final String absentPlayerName, final String myPlayerLocaleString)  {
        executeReplacePlayerTaskSynchronously(new Runnable() {
            @Override
            public void run() {
                // If the absent player is the local one, the local game ends; otherwise the absent
                // remote player is taken over by the requester.
                if(getPlayerByName(absentPlayerName).getEntityId() == 1) {
                    handleLocalAbsentPlayer();
                } else {
                    handleRemoteAbsentPlayer(requesterPlayerName, absentPlayerName, myPlayerLocaleString);
                }
                // The task releases the permit itself; executeReplacePlayerTaskSynchronously never
                // does.
                releaseReplacePlayerSemaphore("handleNetworkRequestReplacePlayer");
            }
        }, "handleNetworkRequestReplacePlayer");
    }

    private void handleLocalAbsentPlayer() {
        // destroyGame also releases the messenger.
        destroyGame();
        mActivity.showConnectionErrorDialog();
    }

    private void handleRemoteAbsentPlayer(final String requesterPlayerName, final String absentPlayerName, final String myPlayerLocaleString) {

        String playerReplacedMsg = mActivity.getString(R.string.player_replaced_msg);
        // The notice is added to the chat under the absent player's name and also shown as a
        // toast.
        OnlineGameCreator.getInstance(getScene()).getChatManager().chatMessageReceived(new ChatMessage(absentPlayerName, playerReplacedMsg));
        mActivity.showToast(playerReplacedMsg);

        // The seed is the deck seed plus the number of players replaced so far, e.g. deck seed 500
        // with 2 replaced players gives 502; the generator uses the requester's locale sent with
        // the request.
        long mySeed = mGameSettings.getCardDeck().getSeed() + getNumberOfBots();
        ProfileGenerator profileGenerator = new ProfileGenerator(getScene(), stringToLocale(myPlayerLocaleString));
        profileGenerator.generateRandomResource(mySeed);

        /*------ REPLACING ------*/
        Player absentPlayer = getPlayerByName(absentPlayerName);
        //Setting profile
        absentPlayer.getPlayerProfile().setName(profileGenerator.getName());
        absentPlayer.getPlayerProfile().setPhoto(profileGenerator.getPhoto());
        absentPlayer.getPlayerProfile().setScores(profileGenerator.getScores());
        // The view is refreshed with the new name, photo and scores together with the team's
        // entity id.
        absentPlayer.getPlayerView().setPlayerProfile(absentPlayer.getTeam().getEntityId(), absentPlayer.getPlayerProfile());

        //Adding to sets
        Set<Player> absentPlayerSet = mReplacedPlayersMap.get(absentPlayerName);
        //Building the set of players to be replaced
        Set<Player> playersToBeReplacedSet = new HashSet<>();
        // The absent player is replaced together with every player it already managed; e.g. if A
        // managed B and C requests A's replacement, C's set gains A and B.
        playersToBeReplacedSet.add(absentPlayer);
        if (absentPlayerSet != null) {
            playersToBeReplacedSet.addAll(absentPlayerSet);
        }
        //Getting set of players that will become bots and play in name of the players to be replaced
        Set<Player> replacerPlayerSet = mReplacedPlayersMap.get(requesterPlayerName);
        if (replacerPlayerSet == null) {
            replacerPlayerSet = new HashSet<>();
            mReplacedPlayersMap.put(requesterPlayerName, replacerPlayerSet);
        }
        replacerPlayerSet.addAll(playersToBeReplacedSet);

        // Dropping the absent player's key keeps each replaced player in a single set, so
        // getPlayerManager finds one manager.
        mReplacedPlayersMap.remove(absentPlayerName);
        /*-----------------------*/

        //Setting profile of new bots
        Player requesterPlayer = getPlayerByName(requesterPlayerName);
        for(Player player : playersToBeReplacedSet) {

            player.getPlayerView().hideWaitingPlayerInformation();

            // Only the device whose local player is the requester turns replaced players into
            // BotPlayer objects; other devices keep the player objects and restart a running
            // timeout.
            if (requesterPlayer.getEntityId() == 1) {
                //Replacing by bot
                BotPlayer botPlayer = replaceByBotPlayer(player);
                //If the old player had a timeout running, stop it and start a new timeout on the newly created bot
                if (player.isTimeoutRunning()) {
                    // The running timeout moves from the old player to the new bot.
                    player.stopPlayTimeouts();
                    botPlayer.startPlayTimeout();
                }
            } else if (player.isTimeoutRunning()) {
                player.stopPlayTimeouts();
                player.startPlayTimeout();
            }
        }

        // When bots hold every seat but one, the connection is released and mGameMessenger becomes
        // null, turning later sends into no-ops.
        if (!hasOnlinePlayerInGame()) {
            mActivity.releaseOnlineGameCreator();
            mGameMessenger.release();
            mGameMessenger = null;
        }
    }

    public void handleConnectionTimeoutError() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyGame();
                mActivity.showConnectionErrorDialog();
            }
        });
    }

    /*-------------------------------------------------------------------------
                            REPLACE PLAYER ACTIONS
    -------------------------------------------------------------------------*/

    @Override
    public boolean isOnline() {
        return true;
    }

    public void sendAutoPlayChatMessage() {
        if (mGameMessenger != null) {
            // The fixed payload is sent unchanged, and nothing is sent once the messenger is gone.
            mGameMessenger.sendChatMessage("20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_Zmlq9j~[`}`FCp");
        }
    }

    public void sendRequestReplacePlayerMessage(final Player player) {
        executeReplacePlayerTaskSynchronously(new Runnable() {
            @Override
            public void run() {
                // A request is sent only for a player no one manages yet, so a repeated departure
                // notice is ignored; it names the local player as requester and carries its
                // default locale.
                if (!isReplacedPlayer(player)) {
                    Player myPlayer = getPlayerById(1);
                    String myPlayerName = myPlayer.getPlayerProfile().getName();
                    String absentPlayerName = player.getPlayerProfile().getName();
                    String myPlayerLocaleString = localeToString(Locale.getDefault());
                    if (mGameMessenger != null) {
                        mGameMessenger.sendRequestReplacePlayerMessage(myPlayerName, absentPlayerName, myPlayerLocaleString);
                    }
                }
                // The permit is released whether or not anything was sent.
                releaseReplacePlayerSemaphore("sendRequestReplacePlayerMessage");
            }
        }, "sendRequestReplacePlayerMessage");
    }

    private boolean isReplacedPlayer(Player player) {
        // A player counts as replaced when its manager is some other player.
        return getPlayerManager(player) != player;
    }

    public Player getPlayerManager(Player player) {

        String playerManagerName = null;

        // The first set containing the player decides its manager; when none does, the player
        // itself is returned.
        for (String key : mReplacedPlayersMap.keySet()) {
            if (mReplacedPlayersMap.get(key).contains(player)) {
                playerManagerName = key;
                break;
            }
        }

        return playerManagerName != null ? getPlayerByName(playerManagerName) : player;
    }

    public boolean hasBotPlayerInGame() {
        // Any key means at least one player has been taken over, since each key's set is filled
        // right after it is created.
        return mReplacedPlayersMap.keySet().size() > 0;
    }

    private boolean hasOnlinePlayerInGame() {

        int botCount = 0;

        for (Player player : getAllPlayers()) {
            if (player instanceof BotPlayer) {
                ++botCount;
            }
        }

        // Counts BotPlayer objects on this device; e.g. with 4 players and 3 bots, 3 < 3 is false,
        // so no online player is left.
        return botCount < (mGameSettings.getNumberOfPlayers() - 1);
    }

    public BotPlayer replaceByBotPlayer(Player player) {

        //Creating new bot
        BotPlayer botPlayer = player.createBotPlayer();
        botPlayer.getPlayerView().setPlayer(botPlayer);
        // The bot takes the old player's current state and becomes its owner, so play resumes from
        // that state.
        botPlayer.getStateMachine().setCurrentState(player.getStateMachine().getCurrentState());
        botPlayer.getStateMachine().getCurrentState().setOwner(botPlayer);

        Team team = player.getTeam();

        //Replacing player for bot on Team's players list
        for (int i = 0; i < team.getPlayers().length; i++) {
            // Team and round arrays are patched in place by entity id, so the bot keeps the
            // player's seat in both.
            if (team.getPlayers()[i].getEntityId() == player.getEntityId()) {
                team.getPlayers()[i] = botPlayer;
            }
        }
        //Replacing player for bot on Round's cyclic list
        for (int i = 0; i < mRound.getPlayers().length; i++) {
            if (mRound.getPlayers()[i].getEntityId() == player.getEntityId()) {
                mRound.getPlayers()[i] = botPlayer;
            }
        }
        return botPlayer;
    }

    public boolean isFirstPlayerManagedLocally() {

        // The first yellow-team player counts as managed here when it is the local player or one
        // the local player has taken over.
        Player firstPlayer = mYellowTeam.getPlayers()[0];

        if (firstPlayer.getEntityId() == 1) {
            return true;
        }

        String myPlayerName = mRound.getMyPlayer().getPlayerProfile().getName();
        Set<Player> localReplacedPlayer = mReplacedPlayersMap.get(myPlayerName);

        return localReplacedPlayer != null && localReplacedPlayer.contains(firstPlayer);
    }

    public int getNumberOfBots() {

        int result = 0;

        // The sum of set sizes is the count of replaced players, which also feeds the profile
        // seed.
        for (String key : mReplacedPlayersMap.keySet()) {
            result += mReplacedPlayersMap.get(key).size();
        }

        return result;
    }

    public void setOnlineGameplayActivity(OnlineGameplayActivity onlineGameplayActivity) {
        mActivity = onlineGameplayActivity;
        setGameplayActivity(onlineGameplayActivity);
    }

    /**
     * The wait for the permit happens on a new thread so the caller is not blocked; the task then
     * runs on the UI thread holding the permit and must call releaseReplacePlayerSemaphore, or
     * every later replacement task waits forever.
     */
    public void executeReplacePlayerTaskSynchronously(final Runnable task, final String callOrigin) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acquireReplacePlayerSemaphore(callOrigin);
                mActivity.runOnUiThread(task);
            }
        });
        thread.start();
    }

    private void acquireReplacePlayerSemaphore(String callOrigin) {
        Log.d(TAG_REPLACE_PLAYER_SYNCHRONIZE, "Semaphore Acquiring on " + callOrigin);
        try {
            mReplacePlayerSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG_REPLACE_PLAYER_SYNCHRONIZE, "Semaphore Acquired on " + callOrigin);
    }

    private void releaseReplacePlayerSemaphore(String callOrigin) {
        // A free permit here means a release without a matching acquire, which throws instead of
        // raising the count above one.
        if (mReplacePlayerSemaphore.availablePermits() > 0) {
            throw new RuntimeException("mSemaphore - availablePermits: " + mReplacePlayerSemaphore.availablePermits());
        }

        Log.d(TAG_REPLACE_PLAYER_SYNCHRONIZE, "Semaphore Release on " + callOrigin);
        mReplacePlayerSemaphore.release();
    }

    private String localeToString(Locale l) {
        // E.g. English with country US gives "en_US"; an empty country gives "en_".
        return l.getLanguage() + "_" + l.getCountry();
    }

    private Locale stringToLocale(String s) {
        String[] localeStr = s.split("_");
        //A locale without country is sent as "xx_", which split() turns into a single part
        return new Locale(localeStr[0], localeStr.length > 1 ? localeStr[1] : "");
    }

    public boolean isRematchEnabled() {
        return mIsRematchEnabled;
    }
}
