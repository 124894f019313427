/*
 * Extends GameController so the local engine plays every seat while the network supplies the other
 * seats' moves. The user's plays first run through the superclass and then go out as Gson-encoded
 * GameMessages tagged with a numeric type. Incoming messages are decoded by type and run on the
 * shared Game instance through executePlaySynchronously. Messages that arrive while not playing
 * are buffered in waiting and played in order when startMatch runs. A PLAYER_RE_IN for the user
 * restarts the match from the room's log and plays its messages again.
 */
package br.com.zenlato.smartTruco.core.online;

import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeOnzeResponse;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoResponse;
import br.com.zenlato.smarttruco.gamecore.model.Card;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;
import br.com.zenlato.smarttruco.gamecore.model.GameMessage;
import br.com.zenlato.smarttruco.gamecore.model.GameStateLog;
import br.com.zenlato.smarttruco.gamecore.model.messages.CardPlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.FoldPlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.MaoDeOnzeResponsePlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.PlayerReInMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.PlayerReplacedMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.TrucoAskPlayMessage;
import br.com.zenlato.smarttruco.gamecore.model.messages.TrucoResponsePlayMessage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The presenter of an online match: the game of GameController, with the room's seats in the
 * room's order (the same on every phone, the user's seat his own). The user's plays are sent to
 * the room as game messages; the other seats are played from the game messages the room sends
 * (card, fold, truco, truco answer, mão de onze answer). A player replaced is told on the screen;
 * the user re-entering the room gets the match played again from the room's log (GameStateLog).
 */
public class OnlineGamePresenter extends GameController implements GameMessageListener {

    // Game message types (the server's codes).
    public static final int CARD_PLAY = 10;
    public static final int TRUCO_ASK = 11;
    public static final int TRUCO_RESPONSE = 12;
    public static final int FOLD = 15;
    public static final int MAO_DE_ONZE_RESPONSE = 16;
    public static final int PLAYER_RE_IN = 54;
    public static final int PLAYER_REPLACED = 55;

    /** Told of what the screen shows besides the table: a player replaced. */
    public interface Listener {
        void onPlayerReplaced(String playerName);
    }

    /**
     * Source of the room's profiles, the connection and the state log; the constructor registers
     * this presenter on that connection.
     */
    private final OnlineGameCreator session;
    private final Gson gson = new Gson();
    /**
     * Guarded by its own monitor together with the playing check, so a message cannot slip in
     * between the check in onGameMessage and the drain in startMatch.
     */
    private final List<GameMessage> waiting = new ArrayList<>();
    private Listener listener;
    /**
     * volatile, so the writes from startMatch and stopMatch are seen by whichever thread delivers
     * messages.
     */
    private volatile boolean playing;
    /**
     * Set when a PLAYER_REPLACED message arrives and never cleared here.
     */
    private volatile boolean replaced;

    public OnlineGamePresenter(GameConfig settings, ExecutorService executor, OnlineGameCreator session) {
        super(settings, executor);
        this.session = session;
        // Messages can arrive as soon as the presenter is built, before startMatch, which is why
        // they are buffered.
        session.getOnlineConnection().addMessageListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A player of the room was replaced (by a bot) during the match. */
    public boolean hasBotPlayerInGame() {
        return replaced;
    }

    /** The room's seat of the user: his nickname's place among the room's profiles. */
    private int localSeat() {
        // Matches the nickname by exact equality and is worked out again on every call. When no
        // profile has the nickname, seat 0 is used. For example, in a room of four with the user's
        // nickname third, it returns 2.
        List<PlayerProfile> room = session.getProfiles();
        String nickname = session.getOnlineConnection().getNickname();
        for (int i = 0; i < room.size(); i++) {
            if (room.get(i).getName().equals(nickname)) {
                return i;
            }
        }
        return 0;
    }

    /** The seats as the table shows them: the user's first, then the others clockwise. */
    @Override
    public List<PlayerProfile> getProfiles() {
        List<PlayerProfile> room = session.getProfiles();
        List<PlayerProfile> table = new ArrayList<>();
        int local = localSeat();
        for (int i = 0; i < room.size(); i++) {
            // Rotation by the user's seat: with four seats and the user at room seat 2, the table
            // order is room seats 2, 3, 0, 1.
            table.add(room.get((local + i) % room.size()));
        }
        return table;
    }

    /** Teams follow the room's order: even room seats are yellow. */
    @Override
    protected boolean isYellowSeat(int index) {
        // Table index i is room seat local+i, so that seat's parity picks the team. With the user
        // at room seat 1, table index 0 gives (1+0)%2 = 1, not yellow, and index 1 gives 0,
        // yellow.
        return (localSeat() + index) % 2 == 0;
    }

    /** The engine gets the room's order with the user's seat; nobody at the table is a bot. */
    @Override
    protected void prepareGame(GameSettings gameSettings) {
        List<PlayerProfile> room = session.getProfiles();
        for (PlayerProfile profile : room) {
            // The flag is changed on the profile objects the session returned, not on copies made
            // here.
            profile.setBot(false);
        }
        // The engine gets the room order rather than the rotated table order, so every phone's
        // engine seats the players alike.
        gameSettings.setPlayers(new ArrayList<>(room));
        // The position is one-based, so room seat 2 becomes 3.
        gameSettings.setMyPlayerPosition(localSeat() + 1);
    }

    /** Every phone deals from the room's seed. */
    @Override
    protected CardDeck createCardDeck() {
        GameStateLog log = session.getGameStateLog();
        // Without a log, or with a seed of 0, CardDeck's no-argument constructor is used instead.
        return log != null && log.getDeckSeed() != 0 ? new CardDeck(log.getDeckSeed()) : new CardDeck();
    }

    @Override
    public void startMatch() {
        // The superclass starts the game first, so the buffered plays have a game to act on.
        super.startMatch();
        List<GameMessage> received;
        // playing is raised under the lock that onGameMessage takes, so each message either lands
        // in this copy or is played directly, and none is lost. The copy is played after the lock
        // is released, so engine work does not hold the buffer's monitor.
        synchronized (waiting) {
            playing = true;
            received = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (GameMessage message : received) {
            play(message);
        }
    }

    @Override
    public void stopMatch() {
        // Cleared before the superclass stops, so messages arriving during the stop are buffered
        // rather than played.
        playing = false;
        super.stopMatch();
    }

    // region the user's plays, sent to the room
    @Override
    public void playCard(Card card, boolean faceDown) {
        // Each of the user's plays is applied to the local game before it goes to the room.
        super.playCard(card, faceDown);
        send(CARD_PLAY, new CardPlayMessage(card, faceDown, false));
    }

    @Override
    public void fold() {
        super.fold();
        send(FOLD, new FoldPlayMessage(false));
    }

    @Override
    public void askTruco() {
        super.askTruco();
        send(TRUCO_ASK, new TrucoAskPlayMessage(false));
    }

    @Override
    public void respond(TrucoResponse response) {
        super.respond(response);
        // The answer carries the nickname because the receiving side looks the player up by name,
        // not by whose turn it is.
        send(TRUCO_RESPONSE, new TrucoResponsePlayMessage(session.getOnlineConnection().getNickname(), response, false));
    }

    @Override
    public void respond(MaoDeOnzeResponse response) {
        super.respond(response);
        send(MAO_DE_ONZE_RESPONSE, new MaoDeOnzeResponsePlayMessage(session.getOnlineConnection().getNickname(), response, false));
    }

    private void send(int type, Object play) {
        // The play object becomes the JSON content of a GameMessage of the given type, and the
        // receiving side decodes it with the class that matches that type.
        session.getOnlineConnection().sendGameMessage(new GameMessage(type, gson.toJson(play)));
    }
    // endregion

    // region the others' plays, from the room
    /** Messages that come before the game started wait for it. */
    @Override
    public void onGameMessage(GameMessage message) {
        synchronized (waiting) {
            if (!playing) {
                waiting.add(message);
                return;
            }
        }
        // Played outside the lock, so engine work does not block the buffering of other messages.
        play(message);
    }

    private void play(GameMessage message) {
        // Every case acts on the process-wide Game instance, not on state held by this presenter.
        Game game = Game.getInstance();
        String content = message.getContent();
        switch (message.getType()) {
            case CARD_PLAY: {
                CardPlayMessage play = gson.fromJson(content, CardPlayMessage.class);
                // The wire card is mapped to the app's Card by enum ordinal, so Suit and CardValue
                // must declare their constants in the same order as the wire enums.
                br.com.zenlato.smartTruco.model.Card card = new br.com.zenlato.smartTruco.model.Card(
                        br.com.zenlato.smartTruco.model.Card.Suit.values()[play.getCard().getSuit().ordinal()],
                        br.com.zenlato.smartTruco.model.Card.CardValue.values()[play.getCard().getValue().ordinal()]);
                // Card, truco and fold act for getActualPlayer, whoever has the turn, so they rely
                // on messages arriving in turn order.
                game.executePlaySynchronously(() -> game.getActualPlayer().playCard(card, play.isFaceDown()), "network card");
                break;
            }
            case TRUCO_ASK:
                // The truco ask and the fold are posted through the engine's messenger under the
                // current player's entity id, rather than called on the player.
                game.executePlaySynchronously(() ->
                        game.getMessenger().dispatchMessage(game.getActualPlayer().getEntityId(), 7, TypeOfMessage.TRUCO_ASK), "network truco");
                break;
            case FOLD:
                game.executePlaySynchronously(() ->
                        game.getMessenger().dispatchMessage(game.getActualPlayer().getEntityId(), 7, TypeOfMessage.FOLD), "network fold");
                break;
            case TRUCO_RESPONSE: {
                TrucoResponsePlayMessage answer = gson.fromJson(content, TrucoResponsePlayMessage.class);
                // The answer is mapped by constant name, so Player.TrucoResponse needs a constant
                // for each name the wire enum uses, or valueOf throws IllegalArgumentException.
                game.executePlaySynchronously(() -> game.getPlayerByName(answer.getPlayerName())
                        .handleTrucoResponse(Player.TrucoResponse.valueOf(answer.getResponse().name())), "network truco answer");
                break;
            }
            case MAO_DE_ONZE_RESPONSE: {
                MaoDeOnzeResponsePlayMessage answer = gson.fromJson(content, MaoDeOnzeResponsePlayMessage.class);
                // Same name-based mapping as the truco answer, here into Player.MaoDeOnzeResponse,
                // with the player found by name.
                game.executePlaySynchronously(() -> game.getPlayerByName(answer.getPlayerName())
                        .handleMaoDeOnzeResponse(Player.MaoDeOnzeResponse.valueOf(answer.getResponse().name())), "network mão de onze answer");
                break;
            }
            case PLAYER_REPLACED: {
                PlayerReplacedMessage replacement = gson.fromJson(content, PlayerReplacedMessage.class);
                // The flag is set before the listener is told, so with no listener the replacement
                // is still recorded.
                replaced = true;
                if (listener != null) {
                    listener.onPlayerReplaced(replacement.getPlayerName());
                }
                break;
            }
            case PLAYER_RE_IN: {
                PlayerReInMessage reIn = gson.fromJson(content, PlayerReInMessage.class);
                // Only the user's own re-entry leads to a replay; another player's re-entry
                // changes nothing here.
                if (reIn.getPlayerName().equals(session.getOnlineConnection().getNickname())) {
                    replay(reIn.getGameStateLog());
                }
                break;
            }
            default:
                break;
        }
    }

    /** The user is back in the room: the match is dealt again from the log's seed and its plays played again. */
    private void replay(GameStateLog log) {
        // The log is stored first, so createCardDeck reads this log's seed when the deck is made
        // again.
        session.setGameStateLog(log);
        // The restart and the replayed plays run together on the UI thread in the log's order, and
        // play is called directly, without passing through the waiting buffer.
        runOnUiThread(() -> {
            restartMatch();
            for (GameMessage message : log.getGameMessages()) {
                play(message);
            }
        });
    }
    // endregion
}
