package br.com.zenlato.smartTruco.ui.activities;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.view.GameScene;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;
import br.com.zenlato.smartTruco.ui.dialogs.GameResultDialog;
import br.com.zenlato.smartTruco.ui.fragments.game.ChatFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.DeckFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.MaoDeOnzeFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayOptionsMenuFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.ScoreboardFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.TrucoOptionsMenuFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.player.BottomPlayerFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.player.LeftPlayerFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.player.RightPlayerFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.player.TopPlayerFragment;
import br.com.zenlato.smartTruco.ui.view.CustomToast;
import br.com.zenlato.smartTruco.util.AdManager;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.util.multimedia.DeviceStateMonitor;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The Class GameplayActivity that serves as a master fragment for all the other fragments that are
 * used to draw and interact with the elements in a Truco Game.
 */
public abstract class GameplayActivity extends FragmentActivity implements GameScene {
    /** The TAG constant used to log messages to LogCat. */
    private static final String TAG = GameplayActivity.class.getName();

    /** The variable that holds a reference to the ad. */
    private InterstitialAd mInterstitialAd;

    /** The Main layout. */
    private FrameLayout mMainLayout;

    /** The Scoreboard fragment that is used to display the game's score. */
    private ScoreboardFragment mScoreboard;

    /** The MaoDeOnze fragment that is used when the MaoDeOnze is being played. */
    private MaoDeOnzeFragment mMaoDeOnze;

    /** The Deck fragment that is responsible for displaying the deck/cards. */
    private DeckFragment mDeck;

    /** The Chat fragment. */
    protected ChatFragment mChat;

    /** The Play options menu fragment. */
    private PlayOptionsMenuFragment mPlayOptionsMenu;

    /** The Truco options menu fragment. */
    private TrucoOptionsMenuFragment mTrucoOptionsMenu;

    /** The Bottom (local) player fragment. */
    private BottomPlayerFragment mBottomPlayer;

    /** The Top opponent fragment. */
    private TopPlayerFragment mTopPlayer;

    /** The Left opponent fragment. */
    protected LeftPlayerFragment mLeftPlayer;

    /** The Right opponent fragment. */
    protected RightPlayerFragment mRightPlayer;

    /** Whether the activity is between onStart and onStop. */
    private boolean mIsStarted;

    /** The current language from the device. */
    private String mLanguage;

    /** The Game instance used in the activity. */
    private Game mGame;

    /** The exit confirmation dialog. */
    protected Dialog mExitConfirmationDialog;

    /** The Game result dialog. */
    protected GameResultDialog mGameResultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.gameplay);

        // The order matters: the game must exist before configureLayout reads its player count,
        // and the fragments must be looked up before they are hidden or configured.
        setGame();
        setReferences();
        configureLayout();
        mChat.setPlayerOutMessageDisabled(true);
        mScoreboard.setMatchCount(mGame.getNumberOfMatches());
        mLanguage = getResources().getConfiguration().locale.getISO3Language();
        // The game starts only after the root layout's first pass, when the views have real sizes.
        // The listener removes itself so that later layouts do not start the game again.
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below API 16 only the deprecated removal method exists.
                if (Build.VERSION.SDK_INT < 16) {
                    mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                onActivityRendered();
            }
        });

        mInterstitialAd =
                AdManager.getInterstitialAd(this,
                        getString(R.string.interstitial_ad_unit_id_quit_lobby), null);
        MusicManager.getInstance().play(R.raw.game_music);

        // This reapplies immersive mode whenever a layout pass leaves the visibility flags
        // different from the immersive flag. Devices at API 11 and below skip the check.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT > 11) {
                            int currentUiVisibility =
                                    getWindow().getDecorView().getSystemUiVisibility();
                            if (currentUiVisibility != ScreenUtils.getImmersiveModeFlag()) {
                                ScreenUtils.setImmersiveMode(GameplayActivity.this);
                            }
                        }
                    }
                });
        // The first application happens here directly, because the listener only fires after a
        // layout pass.
        ScreenUtils.setImmersiveMode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= 10
                && SharedPrefsWrapper.getInstance().getBoolean(getString(R.string.flurry_enabled),
                        true))
            FlurryAgent.onStartSession(this);
        mIsStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceStateMonitor.getInstance().onActivityResumed();
        // A game still in INITIALIZED has not been started by onActivityRendered yet, so it is not
        // resumed here, even if it reports being paused.
        if (mGame != null) {
            if (mGame.isPaused()
                    && mGame.getGameState() != Game.GameState.INITIALIZED) {
                mGame.resumeGame();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is skipped while the game is INITIALIZED, because it has not started. mGame is
        // read without a null check, so setGame must always assign it in onCreate.
        if (mGame.getGameState() != Game.GameState.INITIALIZED) {
            mGame.pauseGame();
        }
        SoundManager.getInstance().stopSound();
        DeviceStateMonitor.getInstance().onActivityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStarted = false;
        // The session end uses the same SDK and preference condition as the start in onStart, so
        // that every start call has a matching end call.
        if (Build.VERSION.SDK_INT >= 10
                && SharedPrefsWrapper.getInstance().getBoolean(getString(R.string.flurry_enabled),
                        true))
            FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        showExitConfirmationDialog();
    }

    /**
     * If screen has been drawn.
     */
    protected void onActivityRendered() {
        Log.d(TAG, "onActivityRendered");
        configureBackground(getResources().getConfiguration());
        mGame.setGameplayActivity(this);
        mGame.startGame();
    }

    @Override
    public void finish() {
        // Only a game that has left INITIALIZED is destroyed. Leaving before the first render
        // therefore does not tear down the shared instance.
        if (mGame.getGameState() != Game.GameState.INITIALIZED) {
            mGame.destroyGame();
        }
        super.finish();
    }

    /**
     * Sets the game.
     */
    protected void setGame() {
        mGame = Game.getInstance();
    }

    /**
     * Sets the references.
     */
    private void setReferences() {
        mMainLayout = (FrameLayout) findViewById(R.id.gameplay_root_layout);
        mScoreboard =
                (ScoreboardFragment) getSupportFragmentManager().findFragmentById(
                        R.id.scoreboard_fragment);
        mMaoDeOnze =
                (MaoDeOnzeFragment) getSupportFragmentManager().findFragmentById(
                        R.id.mao_de_onze_fragment);
        mDeck = (DeckFragment) getSupportFragmentManager().findFragmentById(R.id.deck_fragment);
        mChat = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        mPlayOptionsMenu =
                (PlayOptionsMenuFragment) getSupportFragmentManager().findFragmentById(
                        R.id.play_options_menu_fragment);
        mTrucoOptionsMenu =
                (TrucoOptionsMenuFragment) getSupportFragmentManager().findFragmentById(
                        R.id.truco_options_menu_fragment);
        mBottomPlayer =
                (BottomPlayerFragment) getSupportFragmentManager().findFragmentById(
                        R.id.bottom_player_fragment);
        mTopPlayer =
                (TopPlayerFragment) getSupportFragmentManager().findFragmentById(
                        R.id.top_player_fragment);
        mLeftPlayer =
                (LeftPlayerFragment) getSupportFragmentManager().findFragmentById(
                        R.id.left_player_fragment);
        mRightPlayer =
                (RightPlayerFragment) getSupportFragmentManager().findFragmentById(
                        R.id.right_player_fragment);
    }

    /**
     * Configure layout.
     */
    protected void configureLayout() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With two players the side seats are hidden, so only the top and bottom fragments stay
        // visible. The chat is always hidden at first.
        if (mGame.getNumberOfPlayers() == 2) {
            transaction.hide(mLeftPlayer);
            transaction.hide(mRightPlayer);
        }
        transaction.hide(mChat);
        transaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A language is compared by its ISO3 code. Dialogs are rebuilt only when that code
        // changes, not on every configuration change such as rotation.
        if (!mLanguage.equals(newConfig.locale.getISO3Language())) {
            mLanguage = newConfig.locale.getISO3Language();
            updateLanguage();
        }
        configureBackground(newConfig);
    }

    /**
     * Update the language of the dialogs.
     */
    private void updateLanguage() {
        if (mGameResultDialog != null && mGameResultDialog.isShowing()) {
            mGameResultDialog.updateLanguage();
        }
        // The cached exit dialog holds strings in the old language. A visible one is rebuilt and
        // shown again, and a hidden one is dropped so the next request builds it fresh.
        if (mExitConfirmationDialog != null) {
            if (mExitConfirmationDialog.isShowing()) {
                mExitConfirmationDialog.dismiss();
                mExitConfirmationDialog = null;
                showExitConfirmationDialog();
            } else {
                mExitConfirmationDialog = null;
            }
        }
    }

    /**
     * Configure background. Sets the orientation-related background.
     *
     * @param config the new configuration
     */
    protected void configureBackground(Configuration config) {
        // From API 11 on, the background follows the orientation. Other orientations keep the
        // current background. Older devices always get the gradient.
        if (Build.VERSION.SDK_INT >= 11) {
            switch (config.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_portrait);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    mMainLayout.setBackgroundResource(R.drawable.gameplay_bg_landscape);
                    break;
                default:
                    break;
            }
        } else {
            FrameLayout root = (FrameLayout) findViewById(R.id.gameplay_root_layout);
            @SuppressWarnings("deprecation")
            Drawable drawable =
                    getResources().getDrawable(R.drawable.green_gradient_background);
            root.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows the exit confirmation dialog.
     */
    protected void showExitConfirmationDialog() {
        // The dialog is built once and reused until a language change clears it.
        if (mExitConfirmationDialog == null) {
            mExitConfirmationDialog =
                    DialogBuilder.getAlertDialog(this, false, true, true,
                            getString(R.string.confirm_leave_not_punish));
            Button btnOk = (Button) mExitConfirmationDialog.findViewById(R.id.game_create_button);
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitConfirmationDialog.dismiss();
                    goToHomeActivity(false);
                }
            });
        }
        mExitConfirmationDialog.show();
    }

    /**
     * Shows the game result dialog informing the players of the winners and losers.
     *
     * @param winnerPlayers the winner players.
     * @param loserPlayers the loser players.
     */
    protected void showGameResultDialog(Player[] winnerPlayers, Player[] loserPlayers) {
        // A visible exit dialog is closed first so that it does not sit over the result dialog.
        if (mExitConfirmationDialog != null && mExitConfirmationDialog.isShowing()) {
            mExitConfirmationDialog.dismiss();
        }

        mGameResultDialog = new GameResultDialog(this, false);
        mGameResultDialog.setPlayers(winnerPlayers, loserPlayers);
        mGameResultDialog.setListener(new GameResultDialog.GameResultDialogListener() {
            @Override
            public void onRematchGameRequested() {
                mGameResultDialog.dismiss();
                // A rematch restarts the same game instance and brings back the game music that
                // was stopped when the result was shown.
                mGame.startGame();
                MusicManager.getInstance().play(R.raw.game_music);
            }

            @Override
            public void onQuitGameRequested() {
                goToHomeActivity(false);
            }
        });
        mGameResultDialog.show();
        MusicManager.getInstance().stop();
    }

    /**
     * Finish the current game providing information about the winner players.
     *
     * @param winnerPlayers the winner players.
     * @param loserPlayers the loser players.
     */
    public void finishGame(Player[] winnerPlayers, Player[] loserPlayers) {
        showGameResultDialog(winnerPlayers, loserPlayers);
    }

    /**
     * Go to the Home activity, telling it whether to show the punishment dialog.
     *
     * @param showPunishmentDialog true if punishment dialog should be shown; false, otherwise.
     */
    protected void goToHomeActivity(boolean showPunishmentDialog) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("app_opened", true);
        intent.putExtra("show_punishment_dialog", showPunishmentDialog);
        startActivity(intent);
        // The ad is shown after the activity finishes, and only if it has already loaded.
        finish();
        showInterstitialAd();
    }

    /**
     * Show the interstitial ad if it has been loaded.
     */
    protected void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /** Log the begin of a game to the Flurry SDK. */
    public abstract void logStartGameToFlurry();

    /** Log the end of a game to the Flurry SDK. */
    public abstract void logEndGameToFlurry();

    /**
     * Show a custom toast message if the activity is showing.
     *
     * @param msg the message to show
     */
    public void showToast(String msg) {
        if (isShowing()) {
            CustomToast toast = new CustomToast(this);
            toast.setCustomText(msg);
            toast.show();
        }
    }

    /**
     * Returns if the activity is started and the keyguard is not restricting input.
     *
     * @return true if the activity is showing
     */
    public boolean isShowing() {
        // The activity counts as showing only between onStart and onStop, and only while the
        // keyguard is not blocking input. Toasts are dropped otherwise.
        return mIsStarted
                && !((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                        .inKeyguardRestrictedInputMode();
    }

    /**
     * Gets the mScoreboard.
     *
     * @return the mScoreboard.
     */
    public ScoreboardFragment getScoreboard() {
        return mScoreboard;
    }

    /**
     * Gets the mMaoDeOnze.
     *
     * @return the mMaoDeOnze.
     */
    public MaoDeOnzeFragment getMaoDeOnze() {
        return mMaoDeOnze;
    }

    /**
     * Gets the mDeck.
     *
     * @return the mDeck.
     */
    public DeckFragment getDeck() {
        return mDeck;
    }

    /**
     * Gets the mPlayOptionsMenu.
     *
     * @return the mPlayOptionsMenu.
     */
    public PlayOptionsMenuFragment getPlayOptionsMenu() {
        return mPlayOptionsMenu;
    }

    /**
     * Gets the mTrucoOptionsMenu.
     *
     * @return the mTrucoOptionsMenu.
     */
    public TrucoOptionsMenuFragment getTrucoOptionsMenu() {
        return mTrucoOptionsMenu;
    }

    /**
     * Gets the mBottomPlayer.
     *
     * @return the mBottomPlayer.
     */
    public BottomPlayerFragment getBottomPlayer() {
        return mBottomPlayer;
    }

    /**
     * Gets the mTopPlayer.
     *
     * @return the mTopPlayer.
     */
    public TopPlayerFragment getTopPlayer() {
        return mTopPlayer;
    }

    /**
     * Gets the mLeftPlayer.
     *
     * @return the mLeftPlayer.
     */
    public LeftPlayerFragment getLeftPlayer() {
        return mLeftPlayer;
    }

    /**
     * Gets the mRightPlayer.
     *
     * @return the mRightPlayer.
     */
    public RightPlayerFragment getRightPlayer() {
        return mRightPlayer;
    }
}
