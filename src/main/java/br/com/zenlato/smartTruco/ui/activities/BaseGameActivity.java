/*
 * Base screen for games driven by a GameController presenter. onCreate builds the game container
 * and checks the app session. It then creates a single-thread executor, the presenter (attached to
 * this screen) and the action controller, adds the fragments, builds and registers the listeners,
 * and calls setupGame. setupGame waits for the table and the user's seat before starting the
 * match. The result dialog offers quit, which tracks the result, stops the presenter and goes
 * home, or rematch, which is left to the subclass. onDestroy dismisses the dialogs, stops the
 * match and shuts the executor down.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.logic.match.control.MatchActionController;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.roomaction.LayoutStyle;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.ui.dialogs.GameResultDialog;
import br.com.zenlato.smartTruco.ui.fragments.game.HelpCardsFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.MaoDeOnzeMenuFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayMenuFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayerFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.ScoreboardFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.SignalQualifierFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.SignalsMenuFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.TableFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.TrucoMenuFragment;
import br.com.zenlato.smartTruco.util.AppComponent;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsEvents;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;
import br.com.zenlato.smarttruco.gamecore.enums.Signal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

/**
 * The game screen of the offline, tutorial and Bluetooth games: the table with its player seats,
 * the user's play menu, the truco and mão de onze menus, the scoreboard, the help cards and the
 * signals. A subclass gives the presenter that runs the game (createPresenter); the screen shows
 * what the presenter tells and passes the user's actions to it.
 */
public abstract class BaseGameActivity extends PlainActivity {

    /**
     * Read from AppSession in onCreate; stays null if the screen finished early, and
     * buildEventParams allows for that.
     */
    protected GameConfig mGameSettings;
    /**
     * Created in onCreate and shut down with shutdownNow in onDestroy.
     */
    protected ExecutorService mExecutorService;
    /**
     * Comes from the subclass through createPresenter and is attached to this screen before the
     * action controller is built from it.
     */
    protected GameController mPresenter;
    /**
     * Built after the presenter, because createMatchController passes mPresenter in.
     */
    protected MatchActionController mActionController;
    /**
     * Taken from SoundManager.getInstance when the screen object is constructed.
     */
    protected final SoundManager soundManager = SoundManager.getInstance();

    protected FrameLayout mRootLayout;
    protected FrameLayout mGameLayout;

    protected TableFragment mTable;
    protected PlayMenuFragment mHandFragment;
    /**
     * Set in setupGame to the seat at index numberOfPlayers / 2: index 2 with four players, index
     * 1 with two.
     */
    protected PlayerFragment mOpponentFragment;
    protected ScoreboardFragment mScoreboard;
    protected HelpCardsFragment mHelpCards;
    protected SignalsMenuFragment mSignalsMenu;
    protected SignalQualifierFragment mSignalQualifierFragment;
    protected TrucoMenuFragment mTrucoMenu;
    protected MaoDeOnzeMenuFragment mMaoDeOnzeMenu;

    /**
     * Both dialogs are dismissed in onDestroy if they are still showing.
     */
    protected Dialog exitDialog;
    protected GameResultDialog resultDialog;

    /**
     * Built in createListeners and added to the signals menu only when hasSignals returns true.
     */
    private SignalsMenuFragment.SignalsMenuListener defaultSignalsListener;

    // region what a game screen gives
    protected abstract GameController createPresenter();

    protected abstract String getScreenName();

    protected abstract void showExitDialog();

    public abstract void trackMatchStart();

    public abstract void trackMatchEnd();

    /**
     * The game has ended; the result dialog is about to be shown.
     */
    public abstract void onGameOver();

    /**
     * The user asked for another game from the result dialog.
     */
    public abstract void onRematch();

    /**
     * The name of the mode in the analytics events.
     */
    protected String getModeName() {
        return getScreenName();
    }

    /**
     * Called after createPresenter, so mPresenter is already set; a subclass may return its own
     * controller.
     */
    protected MatchActionController createMatchController() {
        return new MatchActionController(this, mPresenter);
    }

    /**
     * Off by default; a subclass returns true to have the default signals listener registered.
     */
    protected boolean hasSignals() {
        return false;
    }
    // endregion

    @Override
    public boolean isShowingGame() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain game_root_layout. The container with id game_layout, which all
        // fragments target, is added in code.
        setContentView(R.layout.activity_game);
        mRootLayout = findViewById(R.id.game_root_layout);
        mGameLayout = new FrameLayout(this);
        mGameLayout.setId(R.id.game_layout);
        mRootLayout.addView(mGameLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // A game screen needs the session the home or lobby screen set up.
        if (AppSession.getInstance() == null) {
            // Finishes before anything else is created, so mPresenter and the executor stay null;
            // the null checks in onDestroy cover this case.
            finish();
            return;
        }
        mGameSettings = AppSession.getConfig();
        mExecutorService = Executors.newSingleThreadExecutor();
        mPresenter = createPresenter();
        // Attached before createMatchController and the fragments, which both take it.
        mPresenter.attach(this);
        mActionController = createMatchController();

        // The order matters: fragments must exist before listeners reference them, listeners
        // before they are registered, and everything before setupGame binds it.
        addFragments();
        createListeners();
        registerListeners();
        setupGame();
    }

    private void addFragments() {
        mTable = new TableFragment();
        mSignalQualifierFragment = new SignalQualifierFragment();
        mScoreboard = new ScoreboardFragment();
        mHelpCards = new HelpCardsFragment();
        mHandFragment = new PlayMenuFragment();
        mTrucoMenu = new TrucoMenuFragment();
        mMaoDeOnzeMenu = new MaoDeOnzeMenuFragment();
        mSignalsMenu = new SignalsMenuFragment();

        // Added bottom to top: the menus lie over the table, the signals menu over everything.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All eight fragments go into one transaction, in this stacking order.
        for (Fragment fragment : new Fragment[]{mTable, mSignalQualifierFragment, mScoreboard, mHelpCards,
                mHandFragment, mTrucoMenu, mMaoDeOnzeMenu, mSignalsMenu}) {
            transaction.add(R.id.game_layout, fragment);
        }
        // commitNow finishes the adds before returning, unlike commit, so the fragments are in the
        // manager when the listeners and setupGame run; their views are awaited through
        // runWhenReady.
        transaction.commitNow();
    }

    /**
     * Builds the listeners the screen registers; a subclass adds its own.
     */
    protected void createListeners() {
        // The default listener handles only open requests and signal selection; the three
        // lifecycle callbacks are left empty.
        defaultSignalsListener = new SignalsMenuFragment.SignalsMenuListener() {
            @Override
            public void onOpenRequested() {
                mSignalsMenu.showMenu();
            }

            @Override
            public void onMenuOpening() {
            }

            @Override
            public void onMenuShown() {
            }

            @Override
            public void onMenuHidden() {
            }

            @Override
            public void onSignalSelected(Signal signal) {
                mSignalsMenu.hideMenu();
                // The user makes the signal: it shows beside the user's photo, whoever's turn it is.
                // A signal made costs one of the user's signals (the signals tutorial's own
                // listener takes the qualifier over, so its signals cost nothing).
                mSignalQualifierFragment.startSignal(signal, (s, strength, quality) -> {
                    // Runs in the qualifier's callback, once strength and quality are known. The
                    // count is lowered by one through AppComponent with ChangeOrigin.LOCAL; for
                    // example, 5 signals leave 4.
                    AppComponent signals = MainApplication.instance.getUtils();
                    signals.setSignalCount(signals.getSignalCount() - 1, AppComponent.ChangeOrigin.LOCAL);
                    // Seat index 0 is the user's, which setupGame also assumes.
                    mTable.getPlayerFragments().get(0).showSignal(s, quality, strength);
                });
            }
        };
    }

    protected void registerListeners() {
        // Without signals, this method adds no listener to the menu.
        if (hasSignals()) {
            mSignalsMenu.addListener(defaultSignalsListener);
        }
    }

    /**
     * Binds the fragments to the presenter, lays out the table for the game's players and starts
     * the game once the seats are shown.
     */
    protected void setupGame() {
        // The presenter and controller are bound before the table is laid out, so the menus have
        // their targets before the match starts.
        mHandFragment.setGameController(mPresenter);
        mTrucoMenu.attachPresenter(mActionController);
        mMaoDeOnzeMenu.setController(mActionController);
        mScoreboard.setGameListener(mPresenter);
        // runWhenReady takes a Kotlin function, hence the Unit.INSTANCE returns.
        mHelpCards.runWhenReady(() -> {
            mHelpCards.setGameInfo(mGameSettings);
            return Unit.INSTANCE;
        });

        mTable.runWhenReady(() -> {
            // The table is sized from the presenter's player count before any seat is read.
            int numberOfPlayers = mPresenter.getNumberOfPlayers();
            mTable.updateTable(numberOfPlayers);
            // Runs pending fragment transactions so that any seats added by updateTable are in
            // place before they are enabled and read by index.
            getSupportFragmentManager().executePendingTransactions();
            mTable.enablePlayers();
            PlayerFragment user = mTable.getPlayerFragments().get(0);
            mOpponentFragment = mTable.getPlayerFragments().get(numberOfPlayers / 2);
            mHandFragment.attachPlayer(user);
            mTrucoMenu.attachPlayer(user);
            mMaoDeOnzeMenu.attachPlayerFragment(user);
            // The hands are laid out now, and again below whenever the menu's width changes.
            mMaoDeOnzeMenu.layoutHands(numberOfPlayers);
            mMaoDeOnzeMenu.layoutCards();
            // The hands lie at fractions of the menu's size: placed again once the menu has its
            // room beside the user's seat.
            mMaoDeOnzeMenu.getView().addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
                // Only a width change triggers a new layout; a move or a height-only change does
                // not. It is posted so it runs after the current layout pass.
                if (r - l != oldR - oldL) {
                    v.post(() -> mMaoDeOnzeMenu.layoutHands(numberOfPlayers));
                }
            });
            // The match starts only once the user's seat is ready, and onGameReady always follows
            // startMatch.
            user.runWhenReady(() -> {
                mPresenter.startMatch();
                onGameReady();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * The game has started: the game music plays.
     */
    protected void onGameReady() {
        // Subclasses can override this to do more, or something else, when the game starts.
        MusicManager.getInstance().play(R.raw.game_music);
    }

    /**
     * Shows the presenter's message about the round just played.
     */
    public void showRoundResult() {
        // A null message shows nothing.
        String message = mPresenter.getLastMessage();
        if (message != null) {
            showMessage(message);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the end of the game to the user: quitting leaves the screen, rematch plays again.
     */
    public void showGameResult(Player[] winners, Player[] losers) {
        onGameOver();
        // Any earlier result dialog is dismissed and replaced, so only one is ever shown.
        dismissDialog(resultDialog);
        resultDialog = new GameResultDialog(this, false);
        resultDialog.setPlayers(winners, losers);
        resultDialog.setListener(new GameResultDialog.GameResultDialogListener() {
            @Override
            public void onQuitGameRequested() {
                dismissDialog(resultDialog);
                // Quitting goes through finishGame, which records the match under the label "game
                // abandoned".
                finishGame(getModeName());
            }

            @Override
            public void onRematchGameRequested() {
                // Actions are enabled again before the subclass restarts, so the user can act in
                // the new game.
                setActionsEnabled(true);
                onRematch();
            }
        });
        showDialog(resultDialog);
    }

    // region state and actions
    public void setActionsEnabled(boolean enabled) {
        // The null checks let this run before setup or after an early finish. Enabling never turns
        // card play back on here; only disabling touches the hand fragment.
        if (mActionController != null) {
            mActionController.setEnabled(enabled);
        }
        if (!enabled && mHandFragment != null) {
            mHandFragment.setCanPlay(false);
        }
    }

    /**
     * Puts the menus and the scoreboard back to their start before a new game.
     */
    protected void resetGameState() {
        // Returns the menus to their start and the score to 0 to 0, then enables actions again.
        mHandFragment.hideMenu(false);
        mTrucoMenu.dismissButtons(false);
        mMaoDeOnzeMenu.reset();
        mScoreboard.updateScores(0, 0, false);
        setActionsEnabled(true);
    }

    /**
     * Leaves the game: the engine stops and the screen closes.
     */
    protected void finishGame(String modeName) {
        // Actions are turned off first so no user input reaches the presenter while it stops; the
        // match result is read before stopMatch runs.
        setActionsEnabled(false);
        trackMatchResult(modeName, "game abandoned", mPresenter.getMatchResult());
        mPresenter.stopMatch();
        // onExit starts the next screen before this one finishes.
        onExit();
        finish();
    }

    /** The screen the game goes back to: home, which the game replaced when it opened. */
    protected void onExit() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Starts home with app_opened set to true; finishGame closes this screen afterwards.
        intent.putExtra("app_opened", true);
        startActivity(intent);
    }

    public boolean isAnimationEnabled() {
        // Animations run only until the screen starts finishing.
        return !isFinishing();
    }

    public TableFragment getTableFragment() {
        return mTable;
    }

    public PlayMenuFragment getHandFragment() {
        return mHandFragment;
    }

    public TrucoMenuFragment getTrucoMenu() {
        return mTrucoMenu;
    }

    public MaoDeOnzeMenuFragment getMaoDeOnzeMenu() {
        return mMaoDeOnzeMenu;
    }

    public ScoreboardFragment getScoreboard() {
        return mScoreboard;
    }

    /**
     * Binds the player fragments to their seats as the table shows them.
     */
    public GameController getPlayersManager() {
        return mPresenter;
    }

    protected boolean isClassicTable() {
        // Reads the stored table style on each call, so a changed preference shows on the next
        // call.
        return Preferences.getTableType() == LayoutStyle.CLASSIC;
    }
    // endregion

    // region dialogs
    protected void showDialog(Dialog dialog) {
        // Skipped for a null dialog or a screen that is finishing.
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    protected void dismissDialog(Dialog dialog) {
        // Null or hidden dialogs are left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly; the subclass's exit dialog decides.
        showExitDialog();
    }
    // endregion

    // region analytics
    protected Map<String, String> buildEventParams() {
        // Empty when there are no settings. Each field is turned into text with String.valueOf, so
        // a null field becomes "null".
        Map<String, String> params = new HashMap<>();
        if (mGameSettings != null) {
            params.put("truco_type", String.valueOf(mGameSettings.getTrucoType()));
            params.put("deck_type", String.valueOf(mGameSettings.getDeckType()));
            params.put("number_of_players", String.valueOf(mGameSettings.getNumberOfPlayers()));
            params.put("number_of_matches", String.valueOf(mGameSettings.getNumberOfMatches()));
        }
        return params;
    }

    protected void trackMatchResult(String modeName, String label, String result) {
        // mode, label and result are added on top of the settings and overwrite any keys with the
        // same names.
        Map<String, String> params = buildEventParams();
        params.put("mode", modeName);
        params.put("label", label);
        params.put("result", result);
        AnalyticsEvents.logEvent("match_result", params);
    }
    // endregion

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed first so that none outlives the window.
        dismissDialog(exitDialog);
        dismissDialog(resultDialog);
        // Null when onCreate finished early for lack of a session.
        if (mPresenter != null) {
            mPresenter.stopMatch();
        }
        if (mExecutorService != null) {
            // shutdownNow interrupts a running task and drops any queued ones.
            mExecutorService.shutdownNow();
        }
        super.onDestroy();
    }
}
