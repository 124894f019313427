/*
 * Connects the state-machine engine to the game screen. attach builds one Player and one SeatView
 * per session profile; register binds each seat to its fragment; startMatch builds and starts a
 * SinglePlayerGame with this object as its scene. The engine then calls the GameScene getters and
 * the inner view objects, which update the activity's fragments and keep scores, round and match
 * results and the stake. onViewRecreated redraws the screen from those fields. User actions go
 * straight to Game.getInstance(), so they need a running game.
 */
package br.com.zenlato.smartTruco.game.controller;

import android.content.res.Resources;
import android.view.View;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.controller.game.MaoDeOnzeController;
import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.engine.match.Match;
import br.com.zenlato.smartTruco.engine.match.TrucoLevel;
import br.com.zenlato.smartTruco.engine.players.Hand;
import br.com.zenlato.smartTruco.engine.players.Player;
import br.com.zenlato.smartTruco.engine.players.Team;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.game.listener.GameListener;
import br.com.zenlato.smartTruco.game.presenter.ActionHandler;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.SinglePlayerGame;
import br.com.zenlato.smartTruco.state_machine.view.DeckView;
import br.com.zenlato.smartTruco.state_machine.view.GameScene;
import br.com.zenlato.smartTruco.state_machine.view.MaoDeOnzeView;
import br.com.zenlato.smartTruco.state_machine.view.PlayOptionsView;
import br.com.zenlato.smartTruco.state_machine.view.PlayerView;
import br.com.zenlato.smartTruco.state_machine.view.ScoreboardView;
import br.com.zenlato.smartTruco.state_machine.view.TrucoOptionsView;
import br.com.zenlato.smartTruco.ui.activities.BaseGameActivity;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayerFragment;
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeOnzeResponse;
import br.com.zenlato.smarttruco.gamecore.enums.TeamColor;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoResponse;
import br.com.zenlato.smarttruco.gamecore.model.Card;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Presenter of the game screen. The rules and the bots are those of the state-machine engine
 * (state_machine.entity.Game): this class is the engine's scene, showing what the engine tells on
 * the new fragments (table, player seats, menus, scoreboard), and passes the user's plays to the
 * engine. Seats are numbered as the engine numbers its players: 1 is the user at the bottom, then
 * clockwise (with two players, 1 and 3).
 */
public class GameController implements GameScene, ActionHandler, MaoDeOnzeController, GameListener {

    /** Engine team ids. */
    private static final int YELLOW_TEAM = 5;
    /**
     * Engine id of the user's seat, which is always profile 0; respond and finishGame look the
     * user up by it.
     */
    private static final int USER_ID = 1;

    protected final GameConfig settings;
    protected final ExecutorService executor;
    private final GameCore gameCore = new GameCore(this);
    private BaseGameActivity activity;

    /**
     * Indexed by table position, in profile order; seatViews is parallel to it.
     */
    private final List<Player> seats = new ArrayList<>();
    private final List<SeatView> seatViews = new ArrayList<>();
    /**
     * Kept here so a recreated view can be redrawn: rounds holds the current hand's round results,
     * with null for a draw, and matches holds the won matches in order.
     */
    private final List<Match> rounds = new ArrayList<>();
    private final List<Match> matches = new ArrayList<>();
    /**
     * The stake last sent by the engine; 1 until it sends one.
     */
    private int handValue = 1;
    private int yellowScore;
    private int redScore;
    /**
     * Set only by finishGame and cleared by startMatch; getMatchResult reads both flags.
     */
    private boolean finished;
    private boolean userWon;
    private String lastMessage;

    public GameController(GameConfig settings, ExecutorService executor) {
        this.settings = settings;
        this.executor = executor;
    }

    // region screen side
    /**
     * Binds the presenter to its screen and builds the seats from the session's profiles.
     */
    public void attach(BaseGameActivity activity) {
        this.activity = activity;
        // After a recreation only the activity is swapped; the seats and their state stay as they
        // were.
        if (!seats.isEmpty()) {
            return;
        }
        List<PlayerProfile> profiles = getProfiles();
        int numberOfPlayers = profiles.size();
        for (int i = 0; i < numberOfPlayers; i++) {
            // With two players, profile 0 takes id 1 and profile 1 takes id 3; with four, profile
            // i takes id i+1.
            int id = seatId(i, numberOfPlayers);
            // Profiles alternate teams, yellow first, with the user's profile first.
            boolean yellow = isYellowSeat(i);
            Team team = new Team(yellow ? TeamColor.YELLOW : TeamColor.RED, yellow);
            // Only id 1, profile 0, is the user; the Team's local flag follows the yellow colour.
            Hand hand = new Hand(id, team, id == USER_ID);
            String teamName = activity.getString(yellow ? R.string.yellow_team : R.string.red_team);
            seats.add(new Player(hand, profiles.get(i), teamName));
            seatViews.add(new SeatView(this, seats.get(i)));
        }
    }

    /**
     * Whether the seat at this table index plays for the yellow team: the engine's teams take
     * the table's seats in turn, yellow first.
     */
    protected boolean isYellowSeat(int index) {
        // With four seats, indexes 0 and 2 (ids 1 and 3) play yellow and indexes 1 and 3 play red;
        // with two seats, the user is yellow and the other seat red.
        return index % 2 == 0;
    }

    public int getNumberOfPlayers() {
        return seats.size();
    }

    /**
     * Table seat index of an engine player id: 1 bottom, 2 right, 3 top, 4 left.
     */
    private static int seatIndex(int id, int numberOfPlayers) {
        // Reverses seatId: with two players id 3 gives index 1 and id 1 gives 0; with four, id 4
        // gives 3.
        return numberOfPlayers == 2 ? (id - 1) / 2 : id - 1;
    }

    private static int seatId(int index, int numberOfPlayers) {
        return numberOfPlayers == 2 ? index * 2 + 1 : index + 1;
    }

    /**
     * Called by each player fragment once the table shows it: it takes the seat of its place.
     */
    public void register(PlayerFragment fragment) {
        // Fragments that arrive before attach, or beyond the seats, are ignored. The seat is
        // chosen by the fragment's position in the table fragment's list.
        if (activity == null) {
            return;
        }
        int index = activity.getTableFragment().getPlayerFragments().indexOf(fragment);
        if (index < 0 || index >= seats.size()) {
            return;
        }
        Player seat = seats.get(index);
        seat.setPlayerFragment(fragment);
        // The profile is drawn only once the fragment is ready; the lambda returns Unit because
        // the callback is a Kotlin function.
        fragment.runWhenReady(() -> {
            TeamColor color = seat.getHand().getTeam().getColor();
            fragment.setProfile(color, seat.getProfile());
            return kotlin.Unit.INSTANCE;
        });
    }

    BaseGameActivity getActivity() {
        return activity;
    }

    protected List<PlayerProfile> getProfiles() {
        // Without a session there are no profiles, so attach builds no seats.
        return AppSession.getInstance() != null
                ? AppSession.getInstance().getProfiles() : Collections.emptyList();
    }

    /**
     * Starts the engine: a single-player game with the session's profiles (the bots play their
     * seats), shown on this presenter.
     */
    public void startMatch() {
        // Needs attach to have built the seats. The user's position, 1, matches USER_ID.
        finished = false;
        GameSettings gameSettings = new GameSettings();
        gameSettings.setNumberOfPlayers(seats.size());
        gameSettings.setNumberOfMatches(settings.getNumberOfMatches().intValue());
        gameSettings.setMyPlayerPosition(1);
        List<PlayerProfile> profiles = new ArrayList<>();
        for (Player seat : seats) {
            // Every seat but the user's is played by the engine's bots.
            seat.getProfile().setBot(!seat.getHand().isUser());
            profiles.add(seat.getProfile());
        }
        gameSettings.setPlayers(profiles);
        gameSettings.setCardDeck(createCardDeck());
        // Runs before the game is made so that overrides shape it. The scene is set before
        // startGame, so the engine's first calls reach this presenter.
        prepareGame(gameSettings);
        SinglePlayerGame.instantiate(gameSettings);
        Game.getInstance().setScene(this);
        Game.getInstance().startGame();
    }

    /**
     * Last word on the engine's settings before the game is made: a game played over a link sets
     * the seat order and which seats are played remotely.
     */
    protected void prepareGame(GameSettings gameSettings) {
    }

    /**
     * The deck the engine deals from; a tutorial deals fixed hands.
     */
    protected CardDeck createCardDeck() {
        return new CardDeck(settings.getTrucoType(), settings.getDeckType());
    }

    /**
     * Ends the running game and starts a new one with the same seats.
     */
    public void restartMatch() {
        stopMatch();
        // Stored round and match results are cleared; the engine resets scores and stake through
        // the scoreboard view.
        rounds.clear();
        matches.clear();
        startMatch();
    }

    public void stopMatch() {
        // Does nothing when no game runs, so it may be called twice.
        if (Game.getInstance() != null) {
            Game.getInstance().destroyGame();
            Game.destroyInstance();
        }
    }

    /**
     * "won" or "lost" for the user once the game is over, else "unfinished".
     */
    public String getMatchResult() {
        return !finished ? "unfinished" : userWon ? "won" : "lost";
    }

    public GameCore getGame() {
        return gameCore;
    }

    Player getCurrentSeat() {
        Game game = Game.getInstance();
        // Null when no game runs or the engine has no current player.
        if (game == null || game.getActualPlayer() == null) {
            return null;
        }
        return seatOf(game.getActualPlayer());
    }

    Player seatOf(br.com.zenlato.smartTruco.state_machine.entity.Player enginePlayer) {
        // Maps the engine entity's id to the seat at that table position.
        return seats.get(seatIndex(enginePlayer.getEntityId(), seats.size()));
    }

    public List<Card> getHandCards() {
        // Returns the user's live card list, or an empty list when no seat is the user's.
        for (Player seat : seats) {
            if (seat.getHand().isUser()) {
                return seat.getHand().getCards();
            }
        }
        return Collections.emptyList();
    }

    /**
     * A card can be played face down from the second round of a hand on, except in a mão de
     * ferro, where every card is already hidden.
     */
    public boolean canFlipCards() {
        // The round counter starts at 1, so "> 1" means the second round or later.
        Game game = Game.getInstance();
        return game != null && game.getRound().getRoundCounter() > 1 && !game.getMatch().isMaoDeFerro();
    }
    // endregion

    // region user actions
    /**
     * In a mão de ferro every card is dealt face down and played face up.
     */
    public void playCard(Card card, boolean faceDown) {
        // The flag is cleared in a mão de ferro, so the engine never gets a face-down play there.
        Game.getInstance().handleUIPlayCardMessage(CardConverter.toEngine(card),
                faceDown && !Game.getInstance().getMatch().isMaoDeFerro());
    }

    public void fold() {
        Game.getInstance().handleUIFoldMessage();
    }

    public void askTruco() {
        Game.getInstance().handleUITrucoAskMessage();
    }

    /**
     * The truco buttons go away once the user has answered.
     */
    @Override
    public void respond(TrucoResponse response) {
        // The truco buttons close before the answer goes to the engine. The screen's enum is
        // matched to the engine's by name, so each constant name must exist in both.
        activity.getTrucoMenu().dismissButtons(activity.isAnimationEnabled());
        Game game = Game.getInstance();
        game.handleUITrucoResponseMessage(game.getPlayerById(USER_ID),
                br.com.zenlato.smartTruco.state_machine.entity.Player.TrucoResponse.valueOf(response.name()));
    }

    @Override
    public void respond(MaoDeOnzeResponse response) {
        Game game = Game.getInstance();
        // Matched by name as with truco answers; the user's entity is found by USER_ID.
        game.handleUIMaoDeOnzeResponseMessage(game.getPlayerById(USER_ID),
                br.com.zenlato.smartTruco.state_machine.entity.Player.MaoDeOnzeResponse.valueOf(response.name()));
    }

    @Override
    public void hide() {
        activity.getMaoDeOnzeMenu().setVisible(true);
    }

    @Override
    public void onViewRecreated() {
        // Redraws everything from the stored fields without animation, as the engine does not
        // repeat its calls.
        pushScores(false);
        activity.getScoreboard().setHandValue(handValue);
        activity.getScoreboard().updateRounds(rounds, false);
        activity.getScoreboard().updateMatches(matches);
    }
    // endregion

    // region GameScene: what the engine shows
    @Override
    public ScoreboardView getScoreboard() {
        return scoreboardView;
    }

    @Override
    public MaoDeOnzeView getMaoDeOnze() {
        return maoDeOnzeView;
    }

    @Override
    public PlayOptionsView getPlayOptionsMenu() {
        return playOptionsView;
    }

    @Override
    public TrucoOptionsView getTrucoOptionsMenu() {
        return trucoOptionsView;
    }

    @Override
    public PlayerView getBottomPlayer() {
        // Bottom, right, top and left resolve through seatIndex, the same as getPlayerView with
        // ids 1 to 4.
        return seatView(1);
    }

    @Override
    public PlayerView getRightPlayer() {
        return seatView(2);
    }

    @Override
    public PlayerView getTopPlayer() {
        return seatView(3);
    }

    @Override
    public PlayerView getLeftPlayer() {
        return seatView(4);
    }

    @Override
    public PlayerView getPlayerView(int playerId) {
        return seatView(playerId);
    }

    private PlayerView seatView(int id) {
        int index = seatIndex(id, seatViews.size());
        // Null when the id maps past the seats, for instance when no seats were built.
        return index < seatViews.size() ? seatViews.get(index) : null;
    }

    @Override
    public DeckView getDeck() {
        return deckView;
    }

    /**
     * The engine's messages tell how a round or hand ended; the screen shows them as the round
     * result.
     */
    @Override
    public void showToast(String message) {
        // Stored so getLastMessage can return it after the round result is shown.
        lastMessage = message;
        activity.showRoundResult();
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * The scene is showing while its screen is open.
     */
    @Override
    public boolean isShowing() {
        // False before attach and once the activity is finishing or destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public Resources getResources() {
        return activity.getResources();
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Needs an attached activity, as do the other activity-backed calls.
        activity.runOnUiThread(runnable);
    }

    @Override
    public void finishGame(br.com.zenlato.smartTruco.state_machine.entity.Player[] winners,
                           br.com.zenlato.smartTruco.state_machine.entity.Player[] losers) {
        finished = true;
        // The user has won if its id is among the winners; every other outcome counts as lost.
        userWon = false;
        for (br.com.zenlato.smartTruco.state_machine.entity.Player winner : winners) {
            if (winner.getEntityId() == USER_ID) {
                userWon = true;
            }
        }
        activity.showGameResult(winners, losers);
    }

    @Override
    public void logStartGameToFlurry() {
        // Both tracking hooks are passed on to the activity.
        activity.trackMatchStart();
    }

    @Override
    public void logEndGameToFlurry() {
        activity.trackMatchEnd();
    }

    private void pushScores(boolean animate) {
        // The user's team always comes first: with the user red, yellow 5 and red 3 are shown as 3
        // to 5. Yellow is assumed while there are no seats.
        boolean userYellow = seats.isEmpty() || seats.get(0).getHand().getTeam().getColor() == TeamColor.YELLOW;
        activity.getScoreboard().updateScores(userYellow ? yellowScore : redScore,
                userYellow ? redScore : yellowScore, animate);
    }

    private Match resultOf(int teamId) {
        // Any team id other than YELLOW_TEAM counts as red; the flag says whether it is the user's
        // team.
        TeamColor color = teamId == YELLOW_TEAM ? TeamColor.YELLOW : TeamColor.RED;
        return new Match(color, color == seats.get(0).getHand().getTeam().getColor());
    }

    /**
     * Receives the engine's scoreboard calls, stores each value for onViewRecreated and forwards
     * it to the screen's scoreboard.
     */
    private final ScoreboardView scoreboardView = new ScoreboardView() {
        @Override
        public void setTeamScore(int teamId, int score) {
            // Every team id other than YELLOW_TEAM goes into the red score.
            if (teamId == YELLOW_TEAM) {
                yellowScore = score;
            } else {
                redScore = score;
            }
            pushScores(true);
        }

        @Override
        public void resetTeamsRoundsColor() {
            // Called when a new hand starts, so the list holds only the current hand's rounds.
            rounds.clear();
            activity.getScoreboard().updateRounds(rounds, false);
        }

        /**
         * A round marked for both teams is a draw, shown as a null result.
         */
        @Override
        public void setTeamRoundColor(int teamId, int round) {
            // Rounds arrive in order: when yellow takes round 1 it is added, and if red then marks
            // round 1 too, it becomes null. A round number more than one past the size would
            // simply be appended.
            if (rounds.size() >= round) {
                rounds.set(round - 1, null);
            } else {
                rounds.add(resultOf(teamId));
            }
            activity.getScoreboard().animateLastRound(rounds);
        }

        @Override
        public void resetMatchesColor() {
            matches.clear();
            // The match count is reset from the config before the cleared list is shown.
            activity.getScoreboard().setMatchCount(settings.getNumberOfMatches().intValue());
            activity.getScoreboard().resetMatches(matches);
        }

        @Override
        public void setMatchColor(int matchNumber, int winnerTeamId) {
            // The match number is ignored; results are kept in the order they arrive.
            matches.add(resultOf(winnerTeamId));
            activity.getScoreboard().animateLastMatch(matches);
        }

        @Override
        public void setHandValue(int value) {
            // Stored so onViewRecreated can show the stake again.
            handValue = value;
            activity.getScoreboard().setHandValue(value);
        }
    };

    private final PlayOptionsView playOptionsView = new PlayOptionsView() {
        /**
         * Truco can be called while the user's team has not just been asked, the hand is no mão de
         * onze or de ferro and the stake is below twelve.
         */
        @Override
        public void enableMenuButtons(int roundValue, boolean askedForTruco, boolean maoDeOnze,
                                      boolean maoDeFerro) {
            // A raw value of 12 shuts truco off under both truco types, and fromHandValue turns 3
            // or 4 into TRUCO for the menu's label.
            boolean trucoCanBeCalled = !askedForTruco && !maoDeOnze && !maoDeFerro && roundValue < 12;
            activity.getHandFragment().enableMenu(activity.isAnimationEnabled(), trucoCanBeCalled,
                    TrucoLevel.fromHandValue(roundValue));
        }

        @Override
        public void disableMenuButtons() {
            activity.getHandFragment().hideMenu(activity.isAnimationEnabled());
        }
    };

    private final TrucoOptionsView trucoOptionsView = new TrucoOptionsView() {
        @Override
        public void enableMenuButtons(int roundValue) {
            // The raise buttons follow the level of the current stake; 6 or 8 both show SIX.
            activity.getTrucoMenu().showRaiseState(TrucoLevel.fromHandValue(roundValue));
        }

        @Override
        public View getFoldButton() {
            // The fold button is looked up in the menu's current view each time, so the menu's
            // view must exist when the engine asks.
            return activity.getTrucoMenu().getView().findViewById(R.id.fold_button);
        }
    };

    private final MaoDeOnzeView maoDeOnzeView = new MaoDeOnzeView() {
        @Override
        public void show(List<br.com.zenlato.smartTruco.model.Card> myCards,
                         List<br.com.zenlato.smartTruco.model.Card> partnerCards) {
            // The user's cards always come first; a null partner list leaves only the user's hand.
            // The cards are shown face up.
            List<List<Card>> hands = new ArrayList<>();
            hands.add(CardConverter.toScreen(myCards, false));
            if (partnerCards != null) {
                hands.add(CardConverter.toScreen(partnerCards, false));
            }
            activity.getMaoDeOnzeMenu().showCards(hands, activity.isAnimationEnabled());
        }

        @Override
        public void hide() {
            activity.getMaoDeOnzeMenu().setVisible(true);
        }

        @Override
        public View getFoldButton() {
            return activity.getMaoDeOnzeMenu().getView().findViewById(R.id.fold_button);
        }
    };

    private final DeckView deckView = new DeckView() {
        @Override
        public void setTurnedCard(br.com.zenlato.smartTruco.model.Card card) {
            // The turned card is always shown face up.
            activity.getTableFragment().setTurnedCard(CardConverter.toScreen(card, false));
        }

        @Override
        public void showTurnedCard(long delay) {
            // The view is made visible before the delayed animation runs, so it can animate in.
            activity.getTableFragment().getTurnedCardView().setVisibility(View.VISIBLE);
            activity.getTableFragment().animateTurnedCardDelayed(activity.isAnimationEnabled(), delay);
        }

        @Override
        public void hideTurnedCard(long delay) {
            // The exit animation starts before the view is set invisible.
            activity.getTableFragment().animateTurnedCardOut(activity.isAnimationEnabled());
            activity.getTableFragment().getTurnedCardView().setVisibility(View.INVISIBLE);
        }
    };
    // endregion
}
