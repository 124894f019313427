/*
 * Runs a Bluetooth truco match on top of GameController. prepareGame orders the seats and seeds
 * the deck from the connection, so every device deals the same cards. Each local play runs in the
 * engine and is then sent as JSON. Incoming plays are queued and replayed on the main looper
 * through the superclass methods, which keeps them from being sent again. startTurnFlow registers
 * this object as the connection's listener. From then on, a player leaving or a lost link is shown
 * on the screen, and the finished flag stops both the queue and further notices.
 */
package br.com.zenlato.smartTruco.game.match;

import android.os.Handler;
import android.os.Looper;

import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.logic.bluetooth.BluetoothConnection;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.BluetoothProtocol;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothGameActivity;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeOnzeResponse;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoResponse;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.Card;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.CardPlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.FoldPlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.MaoDeOnzeResponsePlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.TrucoAskPlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.TrucoResponsePlayMessage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The presenter of a Bluetooth match: the game of GameController, played over the table's
 * Bluetooth connection that the lobby handed over. Every device runs the same engine on the same
 * seeded deck, with the players in the table's seat order: the local player's plays are sent to the
 * others, and the other seats are played from what arrives, not by bots. It tells the game screen
 * when a player leaves or a link is lost.
 */
public class MatchSession extends GameController implements BluetoothConnection.Listener {

    private final GameConfig matchSettings;
    private final String address;
    private final String name;
    private final BluetoothConnection connection;
    /**
     * Volatile because connection callbacks read these fields, possibly off the main thread.
     */
    private volatile BluetoothGameActivity screen;
    private volatile boolean finished;
    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own lock, since plays are queued in onMessage and drained by playRemotes on
     * the main looper.
     */
    private final java.util.Queue<GameMessage> remotePlays = new java.util.ArrayDeque<>();
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending run before a new one is
     * posted.
     */
    private final Runnable remotePlayer = this::playRemotes;

    public MatchSession(GameConfig settings, ExecutorService executor, String address, String name) {
        super(settings, executor);
        this.matchSettings = settings;
        this.address = address;
        this.name = name;
        this.connection = BluetoothConnection.getCurrent();
    }

    public boolean isHost() {
        return connection.isHost();
    }

    public String getAddress() {
        return address;
    }

    public BluetoothConnection getConnection() {
        return connection;
    }

    public GameConfig getSettings() {
        return matchSettings;
    }

    /** The local player: the first profile of the session. */
    public PlayerProfile getLocalPlayer() {
        List<PlayerProfile> profiles = getProfiles();
        // With no profiles, a fresh profile named after the session's name stands in for the local
        // player.
        return profiles.isEmpty() ? new PlayerProfile(name) : profiles.get(0);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** A rematch needs every link of the table still up. */
    public boolean canRematch() {
        // The host expects a link to each other player, and a client expects only its link to the
        // host. For example, with 4 players the host needs 3 links and a client needs 1.
        int expectedLinks = isHost() ? matchSettings.getNumberOfPlayers().intValue() - 1 : 1;
        return !finished && connection.getLinkCount() == expectedLinks;
    }

    /** Logs how the match ended for the player, and whether a rematch was asked for. */
    public void recordResult(PlayerProfile player, boolean rematch) {
        // The label follows the truco type in Preferences, not the one in matchSettings.
        String label = Preferences.getTrucoType() == TrucoType.PAULISTA ? "bluetooth" : "bluetooth mineiro";
        AnalyticsTracker.getInstance().trackEvent(label, rematch ? "match rematched" : "match finished",
                player.getName() + ": " + getMatchResult());
    }

    /**
     * The engine starts as on every device of the table: the players in seat order, none a bot,
     * the local one at its seat, and the deck seeded by the table.
     */
    @Override
    protected void prepareGame(GameSettings gameSettings) {
        List<PlayerProfile> profiles = gameSettings.getPlayers();
        int numberOfPlayers = profiles.size();
        int localSeat = connection.getStartInfo().seat;
        List<PlayerProfile> seatOrder = new ArrayList<>();
        for (int i = 0; i < numberOfPlayers; i++) {
            // The session's profiles start with the local seat.
            PlayerProfile profile = profiles.get((i - localSeat + numberOfPlayers) % numberOfPlayers);
            profile.setBot(false);
            seatOrder.add(profile);
        }
        // The engine position is 1-based, so seat 2 becomes position 3.
        gameSettings.setMyPlayerPosition(localSeat + 1);
        gameSettings.setPlayers(seatOrder);
        // One seed is taken per prepared game and captured by the deck. Every shuffle of this deck
        // then uses the same table-wide seed.
        final long seed = connection.nextSeed();
        gameSettings.setCardDeck(new CardDeck(matchSettings.getTrucoType(), matchSettings.getDeckType()) {
            @Override
            public void shuffleDeck() {
                shuffleDeck(seed);
            }
        });
    }

    /** The engine's teams take the table's seats in turn, yellow first, from the host's seat. */
    @Override
    protected boolean isYellowSeat(int index) {
        // Seats alternate teams by parity. For example, with start seat 1, index 1 gives 2 % 2 ==
        // 0, so that seat is yellow.
        return (connection.getStartInfo().seat + index) % 2 == 0;
    }

    // region the local player's plays, carried to the other devices
    @Override
    public void playCard(Card card, boolean faceDown) {
        // The engine applies the play before it is broadcast. Remote plays call super directly, so
        // they are not sent again.
        super.playCard(card, faceDown);
        send(BluetoothProtocol.CARD_PLAY, new CardPlayMessage(card, faceDown, false));
    }

    @Override
    public void fold() {
        super.fold();
        send(BluetoothProtocol.FOLD_PLAY, new FoldPlayMessage(false));
    }

    @Override
    public void askTruco() {
        super.askTruco();
        send(BluetoothProtocol.TRUCO_ASK, new TrucoAskPlayMessage(false));
    }

    @Override
    public void respond(TrucoResponse response) {
        super.respond(response);
        // Responses carry the local name, because the receiving device resolves the responder with
        // getPlayerByName.
        send(BluetoothProtocol.TRUCO_RESPONSE, new TrucoResponsePlayMessage(connection.getLocalName(), response, false));
    }

    @Override
    public void respond(MaoDeOnzeResponse response) {
        super.respond(response);
        send(BluetoothProtocol.MAO_DE_ONZE_RESPONSE,
                new MaoDeOnzeResponsePlayMessage(connection.getLocalName(), response, false));
    }

    private void send(int type, Object payload) {
        connection.send(new GameMessage(type, gson.toJson(payload)));
    }

    /**
     * The plays of the other devices, given to the engine in their order on the main thread; a card,
     * fold or truco call waits until the engine gives a remote seat the turn (this device may still
     * be showing the end of the round).
     */
    private void playRemote(GameMessage message) {
        synchronized (remotePlays) {
            remotePlays.add(message);
        }
        // Removing first leaves at most one pending run. It also cancels a delayed retry, so new
        // messages are tried right away.
        handler.removeCallbacks(remotePlayer);
        handler.post(remotePlayer);
    }

    private void playRemotes() {
        while (true) {
            Game game = Game.getInstance();
            GameMessage message;
            synchronized (remotePlays) {
                // peek, not poll: a play waiting for its turn stays at the head, so later messages
                // cannot overtake it.
                message = remotePlays.peek();
            }
            // Stops when the queue is empty, no game exists, or the match has finished; the
            // messages stay queued.
            if (message == null || game == null || finished) {
                return;
            }
            Player turn = game.getActualPlayer();
            boolean needsTurn = message.getType() == BluetoothProtocol.CARD_PLAY
                    || message.getType() == BluetoothProtocol.FOLD_PLAY
                    || message.getType() == BluetoothProtocol.TRUCO_ASK;
            // A card, fold or truco call waits if no one has the turn or the turn's entity id is
            // 1. It then retries every 100 ms. Truco and mão de onze responses skip this wait.
            if (needsTurn && (turn == null || turn.getEntityId() == 1)) {
                handler.postDelayed(remotePlayer, 100);
                return;
            }
            synchronized (remotePlays) {
                // Removed only once it is certain to be applied, so a waiting message is never
                // lost.
                remotePlays.poll();
            }
            switch (message.getType()) {
                case BluetoothProtocol.CARD_PLAY:
                    CardPlayMessage play = gson.fromJson(message.getContent(), CardPlayMessage.class);
                    super.playCard(play.getCard(), play.isFaceDown());
                    break;
                case BluetoothProtocol.FOLD_PLAY:
                    super.fold();
                    break;
                case BluetoothProtocol.TRUCO_ASK:
                    super.askTruco();
                    break;
                case BluetoothProtocol.TRUCO_RESPONSE:
                    TrucoResponsePlayMessage truco = gson.fromJson(message.getContent(), TrucoResponsePlayMessage.class);
                    // The enum is converted by constant name, so both enums must share their
                    // constant names or valueOf throws.
                    game.handleUITrucoResponseMessage(game.getPlayerByName(truco.getPlayerName()),
                            Player.TrucoResponse.valueOf(truco.getResponse().name()));
                    break;
                case BluetoothProtocol.MAO_DE_ONZE_RESPONSE:
                    MaoDeOnzeResponsePlayMessage maoDeOnze =
                            gson.fromJson(message.getContent(), MaoDeOnzeResponsePlayMessage.class);
                    game.handleUIMaoDeOnzeResponseMessage(game.getPlayerByName(maoDeOnze.getPlayerName()),
                            Player.MaoDeOnzeResponse.valueOf(maoDeOnze.getResponse().name()));
                    break;
                default:
                    break;
            }
        }
    }
    // endregion

    /** From now on players leaving and lost links are shown on the screen. */
    public void startTurnFlow(BluetoothGameActivity screen) {
        this.screen = screen;
        // Until this call the connection's listener is not this session, so no leave or link-loss
        // notices reach the screen.
        connection.setListener(this);
    }

    @Override
    public void onMessage(GameMessage message) {
        BluetoothGameActivity s = screen;
        // The first PLAYER_LEFT ends the match and shows the withdrawal. Later ones, or one
        // arriving before a screen is set, are dropped rather than queued as plays.
        if (s != null && !finished && message.getType() == BluetoothProtocol.PLAYER_LEFT) {
            finished = true;
            s.showWithdrawal(message.getContent());
        } else if (message.getType() != BluetoothProtocol.PLAYER_LEFT) {
            playRemote(message);
        }
    }

    @Override
    public void onLinkDown(String deviceName, boolean lost) {
        BluetoothGameActivity s = screen;
        // Only a lost link is shown, and only before the match has finished.
        if (s != null && lost && !finished) {
            s.showConnectionLost(deviceName);
        }
    }
}
