/*
 * Builds a single-player truco game from the screen's intent extras and the saved truco and deck
 * preferences, then sends analytics events to Flurry when a match starts and ends. setGame fills a
 * GameSettings with the user in the first seat and generated bot profiles in the other seats, and
 * passes it to SinglePlayerGame.instantiate. It then runs the parent's setGame and reads the game
 * back through Game.getInstance(). Both logging methods read their player and match counts from
 * that cached game, so setGame must have run before either is called.
 */
package br.com.zenlato.smartTruco.ui.activities.singleplayer;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.SinglePlayerGame;
import br.com.zenlato.smartTruco.ui.activities.GameplayActivity;
import br.com.zenlato.smartTruco.util.BotProfileFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SinglePlayerGameplayActivity extends GameplayActivity {

    private SinglePlayerGame mSinglePlayerGame;

    @Override
    protected void setGame() {
        // The match is played with the settings the screen is started with: players and matches
        // under the single-player screen's extras, truco and deck type as the user chose them.
        int numberOfPlayers = getIntent().getIntExtra(SinglePlayerGameScreen.NUMBER_OF_PLAYERS, 2);
        GameSettings gameSettings = new GameSettings();
        gameSettings.setNumberOfPlayers(numberOfPlayers);
        // Without the extra, the game defaults to a best of one.
        gameSettings.setNumberOfMatches(getIntent().getIntExtra(SinglePlayerGameScreen.NUMBER_OF_MATCHES, 1));
        gameSettings.setMyPlayerPosition(1);
        // The user takes the first seat, the bots the others.
        UserPlayerProfile user = UserPlayerProfile.getInstance();
        List<PlayerProfile> players = new ArrayList<>();
        // When the stored user name is empty, the localized guest name is shown instead.
        players.add(new PlayerProfile(user.getName().isEmpty() ? getString(R.string.login_guest_name)
                : user.getName(), user.getPhoto(), null, user.getScore(), user.getRanking()));
        // The bot count is the seat count minus the user's seat. For example, four players gives
        // three bot profiles, each flagged as a bot before it is added.
        for (PlayerProfile bot : new BotProfileFactory().createProfiles(numberOfPlayers - 1)) {
            bot.setBot(true);
            players.add(bot);
        }
        gameSettings.setPlayers(players);
        gameSettings.setCardDeck(new CardDeck(Preferences.getTrucoType(), Preferences.getDeckType()));
        SinglePlayerGame.instantiate(gameSettings);
        // The parent's setGame runs only after instantiate, and the cast on the next line relies
        // on Game.getInstance() now returning the SinglePlayerGame.
        super.setGame();
        mSinglePlayerGame = (SinglePlayerGame) Game.getInstance();
    }

    @Override
    public void logStartGameToFlurry() {
        int numberOfPlayers = mSinglePlayerGame.getGameSettings().getNumberOfPlayers();
        int numberOfMatches = mSinglePlayerGame.getGameSettings().getNumberOfMatches();
        Map<String, String> messageParams = new HashMap<>();
        messageParams.put("players", String.valueOf(numberOfPlayers));
        messageParams.put("best_of", String.valueOf(numberOfMatches));
        // The combined key joins both counts so they can be grouped as one value; four players in
        // a best of three gives "4/3".
        messageParams.put("players/best_of", String.valueOf(numberOfPlayers) + "/"
                + String.valueOf(numberOfMatches));

        MainApplication.sendEventToFlurry(this, "single_player_match_start", messageParams);
    }

    @Override
    public void logEndGameToFlurry() {
        int numberOfPlayers = mSinglePlayerGame.getGameSettings().getNumberOfPlayers();
        int numberOfMatches = mSinglePlayerGame.getGameSettings().getNumberOfMatches();
        Map<String, String> messageParams = new HashMap<>();
        messageParams.put("players", String.valueOf(numberOfPlayers));
        messageParams.put("best_of", String.valueOf(numberOfMatches));
        messageParams.put("players/best_of", String.valueOf(numberOfPlayers) + "/"
                + String.valueOf(numberOfMatches));

        // This sends the same three parameters as the start event, only under the end event's
        // name.
        MainApplication.sendEventToFlurry(this, "single_player_match_end", messageParams);
    }
}
