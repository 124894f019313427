/*
 * Base entity for one truco game. The constructor splits the configured players into yellow and
 * red teams and builds the shared Round. setScene binds each player and the deck to their views,
 * and startGame then opens match one and gives the round its first state. startNewMatch closes the
 * current match, tallies its winner and opens the next one until the match count runs out or a
 * team holds a majority. Player actions from the UI are queued on worker threads, and each waits
 * for a permit from releaseSemaphore before running on the UI thread, so plays run one at a time
 * in arrival order.
 */
package br.com.zenlato.smartTruco.state_machine.entity;

import android.util.Log;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.state.round.DistributingCardsState;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.state_machine.view.GameScene;
import br.com.zenlato.smartTruco.ui.activities.GameplayActivity;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.statemachine.core.MessageDispatcher;
import br.com.zenlato.statemachine.core.Telegram;
import br.com.zenlato.statemachine.entity.BaseEntity;
import br.com.zenlato.statemachine.entity.EntityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class Game extends BaseEntity {
    /**
     * Log tag for the semaphore acquire and release trace.
     */
    private static final String TAG_SYNCHRONIZE = "PlaySynchronization";

    public static final int PLAYER_TIME_TO_PLAY = 20000; //20 seconds
    public static final int PLAYER_EXTRA_TIME_TO_PLAY = 20000;
    public static final int BOT_PLAYER_MIN_TIME_TO_PLAY = 500;
    public static final int BOT_PLAYER_MAX_TIME_TO_PLAY = 1500;
    public static final int DELAY_TO_SHOW_WAITING_PLAYER = 4000;

    /**
     * Returned by getInstance; this class never assigns it, and Match.finish reaches the scene
     * through it.
     */
    protected static Game sInstance;

    private GameScene mActivity;
    /**
     * Starts with zero permits and is fair, so each queued play blocks until releaseSemaphore is
     * called, and waiting plays are served in the order they asked.
     */
    private Semaphore mSemaphore;
    protected GameState mGameState;

    protected Team mRedTeam;
    protected Team mYellowTeam;
    private int mNumberOfPlayers;
    private int mNumberOfMatches;
    /**
     * One Round object is reused across matches; startGame and startNewMatch reset it rather than
     * replace it.
     */
    protected Round mRound;
    protected MessageDispatcher mMessenger;
    protected GameSettings mGameSettings;
    private Match mMatch;
    private int mMatchNumber;
    private boolean mIsPaused;
    /**
     * Matches won by each team in this game, compared against a majority of mNumberOfMatches.
     */
    private int mYellowTeamWinMatchCount;
    private int mRedTeamWinMatchCount;

    protected Game(GameSettings settings) {
        super(TypeOfEntity.TRUCO_GAME);

        mGameSettings = settings;
        mNumberOfPlayers = settings.getNumberOfPlayers();
        mNumberOfMatches = settings.getNumberOfMatches();
        mGameState = GameState.INITIALIZED;

        mSemaphore = new Semaphore(0, true);
        mMessenger = new MessageDispatcher();

        List<PlayerProfile> playersProfileOfYellowTeam = new ArrayList<>();
        List<PlayerProfile> playersProfileRedTeam = new ArrayList<>();
        // Even-indexed profiles go to yellow and odd ones to red, so the list needs an even size.
        // Example: players A, B, C, D give yellow A and C, red B and D.
        for( int i = 0; i < settings.getPlayers().size(); i+=2){
            playersProfileOfYellowTeam.add(settings.getPlayers().get(i));
            playersProfileRedTeam.add(settings.getPlayers().get(i+1));

        }

        mYellowTeam = new Team(TypeOfEntity.YELLOW_TEAM, playersProfileOfYellowTeam, settings.getMyPlayerPosition());
        mRedTeam = new Team(TypeOfEntity.RED_TEAM, playersProfileRedTeam, settings.getMyPlayerPosition());

        mRound = new Round(mYellowTeam.getPlayers(), mRedTeam.getPlayers());
    }

    public static Game getInstance() {
        return sInstance;
    }

    public static void destroyInstance() {
        EntityManager.destroyInstance();
    }

    /**
     * Resets the win tallies and scoreboard colours, opens match one and prepares the round with
     * player 0 leading both the round and the hand; the round's state machine begins in
     * DistributingCardsState.
     */
    public void startGame() {
        //Initialize game
        mYellowTeamWinMatchCount = 0;
        mRedTeamWinMatchCount = 0;
        // The scene must be set via setGameplayActivity or setScene before starting, or this throws.
        mActivity.getScoreboard().resetMatchesColor();

        mMatchNumber = 1;
        mMatch = new Match(TypeOfEntity.MATCH, mMatchNumber, mYellowTeam, mRedTeam);
        mMatch.start();

        // Initialize round
        mRound.setFirstPlayerOfRound(0);
        mRound.setFirstPlayerOfHand(0);
        mRound.getDeck().setCardDeck(mGameSettings.getCardDeck());
        // The deck tells the rules: truco paulista or mineiro, dirty or clean deck.
        GameUtils.setRules(mGameSettings.getCardDeck().getTrucoType(), mGameSettings.getCardDeck().getDeckType());
        mRound.resetTurnCounter();
        mRound.resetRound();
        mRound.getStateMachine().setInitialState(new DistributingCardsState(mRound));

        mIsPaused = false;
        mGameState = GameState.RUNNING;

        mActivity.logStartGameToFlurry();
    }

    /**
     * Returns false when the last match is done or the game already has a winner. A match is
     * tallied and finished only while it is active, so a repeated call does not count it twice.
     */
    public boolean startNewMatch() {
        boolean newMatchHasStarted = false;

        if (mMatch.isActivated()) {
            if (mMatch.getWinnerTeamID() == TypeOfEntity.YELLOW_TEAM) {
                mYellowTeamWinMatchCount++;
            } else if (mMatch.getWinnerTeamID() == TypeOfEntity.RED_TEAM) {
                mRedTeamWinMatchCount++;
            }
            mMatch.finish();
        }

        // Example: with 3 matches a team needs 3 / 2 + 1 = 2 wins, so if yellow wins matches 1 and
        // 2, no third match starts.
        if (mMatchNumber < mNumberOfMatches && getTeamIDThatWonGame() == 0) {
            mRound.resetRound();
            mIsPaused = false;
            mMatchNumber++;
            mMatch = new Match(TypeOfEntity.MATCH, mMatchNumber, mYellowTeam, mRedTeam);
            mMatch.start();
            newMatchHasStarted = true;
        }

        return newMatchHasStarted;
    }

    // Returns 5 (yellow), 6 (red) or 0 while no team has won the game yet
    public int getTeamIDThatWonGame() {
        // Integer division: 1 match needs 1 win, 4 matches need 3 and 5 matches need 3.
        int minMatchNumberToWinTheGame = (mNumberOfMatches / 2) + 1;
        return (mYellowTeamWinMatchCount >= minMatchNumberToWinTheGame) ? 5 :
                (mRedTeamWinMatchCount >= minMatchNumberToWinTheGame) ? 6 : 0;
    }

    /**
     * Searches yellow first, then red; returns null when neither team has the id.
     */
    public Player getPlayerById(int playerId) {
        Player player = getYellowTeam().getPlayerById(playerId);

        if (player == null)
            player = getRedTeam().getPlayerById(playerId);

        return player;
    }

    /**
     * Asks whichever team holds the player for the partner; returns null if neither team has the
     * player.
     */
    public Player getMyPartner(Player player) {
        Player myPartner;
        myPartner = getYellowTeam().getPlayerById(player.getEntityId());
        if (myPartner == null) {
            myPartner = getRedTeam().getPlayerById(player.getEntityId());
            if (myPartner == null) {
                return null;
            }
            return getRedTeam().getMyPartner(player);
        }
        return getYellowTeam().getMyPartner(player);
    }

    public Team getOpponentTeam(Player player) {
        Player opponent = getYellowTeam().getPlayerById(player.getEntityId());
        // A player not found in yellow is taken to be red, so yellow is returned as the opposing
        // team.
        return opponent == null ? mYellowTeam : mRedTeam;
    }

    public Team getTeamOfPlayer(Player player) {
        // Any player not found in yellow, including an unknown one, is counted as red.
        return getYellowTeam().getPlayerById(player.getEntityId()) != null ? mYellowTeam: mRedTeam;
    }

    /**
     * Yellow players come first, then red, each in its team's own order.
     */
    protected List<Player> getAllPlayers() {
        List<Player> players = new ArrayList<>();
        players.addAll(Arrays.asList(mYellowTeam.getPlayers()));
        players.addAll(Arrays.asList(mRedTeam.getPlayers()));
        return players;
    }

    protected List<String> getAllPlayersName() {
        List<String> playerNames = new ArrayList<>();
        for (Player player : getAllPlayers()) {
            playerNames.add(player.getPlayerProfile().getName());
        }
        return playerNames;
    }

    /**
     * Returns the first player whose profile name matches exactly, or null.
     */
    public Player getPlayerByName(String name) {
        for (Player player : getAllPlayers()) {
            if (player.getPlayerProfile().getName().equals(name)) {
                return player;
            }
        }
        return null;
    }



    /**
     * Yellow is checked before red, and the result is null when no player has the turn, so the UI
     * handlers below need an active turn.
     */
    public Player getActualPlayer() {
        for (Player player : mYellowTeam.getPlayers()) {
            if (player.isMyTurn())
                return player;
        }
        for (Player player : mRedTeam.getPlayers()) {
            if (player.isMyTurn())
                return player;
        }
        return null;
    }

    /**
     * The flag is set before the broadcast, so any entity that reads isPaused while handling the
     * message sees the new value.
     */
    public void pauseGame() {
        mIsPaused = true;
        mMessenger.broadcastMessage(TypeOfMessage.PAUSE_GAME);
    }

    public void resumeGame() {
        mIsPaused = false;
        mMessenger.broadcastMessage(TypeOfMessage.RESUME_GAME);
    }

    /**
     * Notifies all entities that the game is being destroyed
     */
    public void destroyGame() {
        mMessenger.broadcastMessage(TypeOfMessage.DESTROY_GAME);
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // Only DESTROY_GAME and END_GAME are handled; any other type returns false.
        boolean wasHandled = true;

        switch (msg.getMsgType()) {
            case TypeOfMessage.DESTROY_GAME:
                mGameState = GameState.FINISHED;
                break;
            case TypeOfMessage.END_GAME:
                // The winners' players are passed first; unless yellow has won the game, red is
                // passed as the winner.
                if(getTeamIDThatWonGame() == TypeOfEntity.YELLOW_TEAM) {
                    mActivity.finishGame(mYellowTeam.getPlayers(), mRedTeam.getPlayers());
                }
                else {
                    mActivity.finishGame(mRedTeam.getPlayers(), mYellowTeam.getPlayers());
                }
                mActivity.logEndGameToFlurry();
                mGameState = GameState.FINISHED;
                break;
            default:
                wasHandled = false;
        }
        return wasHandled;
    }

    public void setGameplayActivity(GameplayActivity gameplayActivity) {
        setScene(gameplayActivity);
    }

    /**
     * Seats depend on the player count: with 2 players ids 1 (bottom) and 3 (top) are used, with 6
     * each player takes the view for its own id, and any other count is seated 1 bottom, 2 right,
     * 3 top, 4 left.
     */
    public void setScene(GameScene scene) {
        mActivity = scene;

        if (mNumberOfPlayers == 2) {
            getPlayerById(1).configurePlayer(mActivity.getBottomPlayer());
            getPlayerById(3).configurePlayer(mActivity.getTopPlayer());
        } else if (mNumberOfPlayers == 6) {
            for (Player player : getAllPlayers()) {
                player.configurePlayer(mActivity.getPlayerView(player.getEntityId()));
            }
        } else {
            getPlayerById(1).configurePlayer(mActivity.getBottomPlayer());
            getPlayerById(2).configurePlayer(mActivity.getRightPlayer());
            getPlayerById(3).configurePlayer(mActivity.getTopPlayer());
            getPlayerById(4).configurePlayer(mActivity.getLeftPlayer());
        }

        // The deck view is bound here, so Deck.setTurnedCard works only after this call.
        mRound.getDeck().setDeckView(mActivity.getDeck());
    }

    public void handleUIPlayCardMessage(final Card card, final boolean isHidden) {
        // MY_PLAYER is the bottom, local player; their controls are disabled at once to block double
        // input.
        if (getActualPlayer().getEntityId() == TypeOfEntity.MY_PLAYER) {
            mActivity.getPlayOptionsMenu().disableMenuButtons();
        }
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                // getActualPlayer is read when the permit is granted, not when the card is
                // clicked.
                getActualPlayer().playCard(card, isHidden);
            }
        }, "handleUIPlayCardMessage");

    }

    public void handleUITrucoAskMessage() {
        if (getActualPlayer().getEntityId() == TypeOfEntity.MY_PLAYER) {
            mActivity.getBottomPlayer().disableClickInCards();
        }
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                // Sends TRUCO_ASK on behalf of whoever holds the turn when the action finally
                // runs.
                mMessenger.dispatchMessage(getActualPlayer().getEntityId(), 7, TypeOfMessage.TRUCO_ASK);
            }
        }, "handleUITrucoAskMessage");

    }

    public void handleUIFoldMessage() {
        if (getActualPlayer().getEntityId() == TypeOfEntity.MY_PLAYER) {
            mActivity.getBottomPlayer().disableClickInCards();
        }
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                // Like the truco ask, the fold is sent for the player holding the turn at run
                // time.
                mMessenger.dispatchMessage(getActualPlayer().getEntityId(), 7, TypeOfMessage.FOLD);
            }
        }, "handleUIFoldMessage");

    }

    public void handleUITrucoResponseMessage(final Player player, final Player.TrucoResponse response) {
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                player.handleTrucoResponse(response);
            }
        }, "handleUITrucoResponseMessage");


    }

    public void handleUIMaoDeOnzeResponseMessage(final Player player, final Player.MaoDeOnzeResponse response) {
        executePlaySynchronously(new Runnable() {
            @Override
            public void run() {
                player.handleMaoDeOnzeResponse(response);
            }
        }, "handleUIMaoDeOnzeResponseMessage");

    }

    /**
     * Returns at once. Each call starts a new thread that blocks for a permit and then posts the
     * action to the UI thread, so one release lets exactly one queued action through.
     */
    public void executePlaySynchronously(final Runnable runnable, final String callOrigin) {
        Thread synchronizationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acquireSemaphore(callOrigin);
                mActivity.runOnUiThread(runnable);
            }
        });
        synchronizationThread.start();
    }

    private void acquireSemaphore(String callOrigin) {
        Log.d(TAG_SYNCHRONIZE, "Semaphore Acquiring on " + callOrigin);
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG_SYNCHRONIZE, "Semaphore Acquired on " + callOrigin);
    }

    public void releaseSemaphore(String callOrigin) {
        // Throws if a permit is already free, which keeps the count at one or less; a release with
        // no waiter leaves a permit that the next play takes at once.
        if (mSemaphore.availablePermits() > 0) {
            throw new RuntimeException("mSemaphore - availablePermits: " + mSemaphore.availablePermits());
        }
        Log.d(TAG_SYNCHRONIZE, "Semaphore Release on " + callOrigin);
        mSemaphore.release();
    }

    public GameScene getScene() {
        return mActivity;
    }

    /**
     * Play timeouts, the auto-play chat notice and rematch decisions belong to the online game
     * (OnlineGame, kept out of this build); an offline game has none of them.
     */
    public boolean isOnline() {
        return false;
    }

    /**
     * An offline game has no manager, so this returns null; the empty methods below likewise do
     * nothing here.
     */
    public Player getPlayerManager(Player player) {
        return null;
    }

    public void sendRequestReplacePlayerMessage(Player player) {
    }

    public void sendAutoPlayChatMessage() {
    }

    public void handleUIRematchGameDecision(Player player, boolean decision) {
    }

    public void handleNetworkRematchDecision(String playerName, boolean decision) {
    }

    public int getNumberOfPlayers() {
        return mNumberOfPlayers;
    }

    public int getNumberOfMatches() {
        return mNumberOfMatches;
    }

    public int getMatchNumber() {
        return mMatchNumber;
    }

    public Team getYellowTeam() {
        return mYellowTeam;
    }

    public Team getRedTeam() {
        return mRedTeam;
    }

    public Match getMatch() {
        return mMatch;
    }

    public Round getRound() {
        return mRound;
    }

    public GameState getGameState() {
        return mGameState;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public MessageDispatcher getMessenger() {
        return mMessenger;
    }

    public GameSettings getGameSettings() {
        return mGameSettings;
    }

    public enum GameState {
        /**
         * INITIALIZED is set by the constructor, RUNNING by startGame, and FINISHED on
         * DESTROY_GAME or END_GAME.
         */
        INITIALIZED,
        RUNNING,
        FINISHED
    }

}
