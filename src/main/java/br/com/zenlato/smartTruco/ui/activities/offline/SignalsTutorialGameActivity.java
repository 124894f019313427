/*
 * Runs the signals tutorial on top of an offline game. A SignalsTutorialGame is the presenter, and
 * each step it reports is moved to the UI thread and handled in handleStep, which drives the
 * signal qualifier, the table and the signals menu. Many steps advance on their own by posting
 * delayed nextStep calls on a shared Handler. Others wait for the player to pick a signal or open
 * the menu, which then calls nextStep or retryStep. The signal and signalsScore fields carry state
 * from step to step, and finish drops queued callbacks and listeners when the screen closes.
 */
package br.com.zenlato.smartTruco.ui.activities.offline;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.game.tutorial.SignalsTutorialGame;
import br.com.zenlato.smartTruco.helpers.ViewHelper;
import br.com.zenlato.smartTruco.roomaction.SignalStrength;
import br.com.zenlato.smartTruco.tutorial.fragments.SignalsTutorialFragment;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.ui.fragments.game.PlayerFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.SignalsMenuFragment;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.viewmodel.SignalQualifierViewModel;
import br.com.zenlato.smarttruco.gamecore.enums.Signal;

import kotlin.Unit;

/**
 * Activity to hold the game while the tutorial is happening.
 */
public final class SignalsTutorialGameActivity extends OfflineGameActivity implements SignalsTutorialGame.StepListener {

    /**
     * Added to the game root layout only on a fresh start; it shows the text for every step
     * through showStep.
     */
    private final SignalsTutorialFragment signalsTutorialFragment = new SignalsTutorialFragment();
    /**
     * Created with the activity, so it posts to the looper of the thread that builds it. Every
     * delayed reveal, animation and step advance goes through it, so finish can drop them all with
     * one call.
     */
    private final Handler handler = new Handler();

    private SignalsMenuFragment.SignalsMenuListener signalsMenuListener;
    private SignalsTutorialGame signalsTutorialGame;

    /**
     * Signal most recently qualified by the player, TWO until the first qualification; both the
     * qualifier and the animation on the current player's hand reuse it.
     */
    private Signal signal = Signal.TWO;
    /**
     * Score passed to the last scheduleTableUpdate call, starting at 0; each call reveals cards
     * based on the difference from it.
     */
    private int signalsScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a recreation (non-null state) nothing here runs, and without an AppSession nothing is
        // set up at all.
        if (savedInstanceState == null && AppSession.getInstance() != null) {
            setupSignalsFragment();
            // The menu's views are made when the activity starts: it is set up once they exist.
            mSignalsMenu.runWhenReady(() -> {
                mSignalsMenu.onSyncCompleted();
                return Unit.INSTANCE;
            });
            AnalyticsTracker.getInstance().trackGameMode("Signals Tutorial");
        }
    }

    @Override
    protected GameController createPresenter() {
        // Kept in a field because handleStep, the menu listener and the scheduled runnables all
        // drive the tutorial through it rather than through the generic presenter.
        signalsTutorialGame = new SignalsTutorialGame(mGameSettings, mExecutorService);
        return signalsTutorialGame;
    }

    @Override
    protected String getScreenName() {
        return "Signals Tutorial Game";
    }

    private void setupSignalsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.game_root_layout, signalsTutorialFragment);
        transaction.commit();

        // Passes whatever signalsTutorialGame holds at this moment; only createPresenter sets it,
        // so that must already have run.
        signalsTutorialFragment.setGame(signalsTutorialGame);
        // The menu's content view is handed over only once it exists, as with the sync call in
        // onCreate.
        mSignalsMenu.runWhenReady(() -> {
            signalsTutorialFragment.setSignalsMenuView(mSignalsMenu.getContentView());
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void setupGame() {
        super.setupGame();
        // From here on each step the tutorial reports reaches onSignalsStep; finish removes this
        // listener again.
        signalsTutorialGame.addStepListener(this);
    }

    @Override
    public void onSignalsStep(final SignalsTutorialGame.SignalsStep step) {
        // handleStep touches views, and runOnUiThread runs it at once when already on the UI
        // thread and posts it otherwise, wherever the step was reported from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleStep(step);
            }
        });
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // signalsMenuListener is built in createListeners; it must exist before this call, or a
        // null listener is registered.
        mSignalsMenu.addListener(signalsMenuListener);
    }

    @Override
    protected void createListeners() {
        super.createListeners();

        signalsMenuListener = new SignalsMenuFragment.SignalsMenuListener() {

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
            public void onOpenRequested() {
                // Opening the signals menu counts as completing the current step.
                continueGame();
            }

            @Override
            public void onSignalSelected(Signal s) {
                // Picking a signal starts its qualification; see playSignal.
                playSignal(s);
            }
        };
    }

    private void attachSignalsMenu() {
        Fragment signalsMenu = mSignalsMenu;
        // A View can have only one parent, so it is detached from its current one first; addView
        // would throw if it still had a parent.
        if (signalsMenu.getView() != null) {
            ViewHelper.removeFromParent(signalsMenu.getView());
        }

        mGameLayout.addView(signalsMenu.getView());
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the tutorial directly; it always goes through the exit dialog.
        showExitDialog();
    }

    @Override
    protected void onGameReady() {
        // Empty
    }

    @Override
    protected void removeGameFragment() {
        // Empty
    }

    @Override
    protected boolean hasSignals() {
        // Signals are always enabled in this mode.
        return true;
    }

    @Override
    protected void showExitDialog() {
        // Any open dialog is closed first so that only one is on screen and exitDialog always
        // refers to the one shown.
        dismissDialog(exitDialog);
        exitDialog = DialogFactory.createExitTutorialDialog(this, new Runnable() {
            @Override
            public void run() {
                // Confirming ends the game under this mode's name.
                finishGame(getModeName());
            }
        });
        showDialog(exitDialog);
    }

    private void playSignal(Signal signal) {
        // A strong qualification advances the tutorial and a weak one repeats the step; either way
        // the qualified signal is stored for later steps.
        mSignalQualifierFragment.startSignal(
                signal,
                new SignalQualifierViewModel.SignalListener() {
                    @Override
                    public void onSignalQualified(Signal signal, boolean strength, float quality) {
                        SignalsTutorialGameActivity.this.signal = signal;
                        if (strength) {
                            signalsTutorialGame.nextStep();
                        } else {
                            signalsTutorialGame.retryStep();
                        }
                    }
                });

        // The tutorial is also advanced right away, separately from the qualification callback
        // above.
        signalsTutorialGame.nextStep();
    }

    private void continueGame() {
        signalsTutorialGame.nextStep();
    }

    @Override
    public void finish() {
        super.finish();
        handler.removeCallbacksAndMessages(null);

        if (mSignalsMenu != null) {
            mSignalsMenu.removeListener(signalsMenuListener);
        }

        if (signalsTutorialGame != null) {
            signalsTutorialGame.removeStepListener(this);
        }
    }

    // Updates the screen for each step of the signals tutorial.
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    private void handleStep(SignalsTutorialGame.SignalsStep step) {
        // The tutorial fragment updates for every step; a step with no case below changes nothing
        // else.
        signalsTutorialFragment.showStep(step);

        switch (step) {
            case ONE:
                // Step ONE resets: signals still running on the player fragments stop, and the
                // qualifier is cleared and shows the current signal.
                stopPlayerFragments();
                mSignalQualifierFragment.resetSignal();
                mSignalQualifierFragment.setSignal(signal);
                break;
            case TWO:
                mSignalQualifierFragment.updateStrength(SignalStrength.GREAT);
                break;
            case THREE:
                // Steps that schedule a table update move on by themselves after 1.5 s, and steps
                // that play an animation move on after 4.5 s.
                hideSignalQualifier();
                scheduleTwoStep();
                break;
            case FOUR:
                playSignalAnimation(true);
                break;
            case FIVE:
                scheduleZeroStep();
                break;
            case SIX:
                mSignalQualifierFragment.setSignal(signal);
                break;
            case SEVEN:
                hideSignalQualifier();
                scheduleThreeStep();
                break;
            case EIGHT:
                playSignalAnimation(false);
                break;
            case NINE:
                scheduleZeroStep();
                break;
            case TEN:
                mSignalQualifierFragment.updateStrength(SignalStrength.BAD);
                mSignalQualifierFragment.setSignal(signal);
                break;
            case ELEVEN:
                hideSignalQualifier();
                scheduleTwoStep();
                break;
            case TWELVE:
                playSignalAnimation(true);
                break;
            case THIRTEEN:
                scheduleThreeStep();
                break;
            case FOURTEEN:
                playSignalAnimation(true);
                break;
            case FIFTEEN:
                scheduleZeroStep();
                break;
            case SIXTEEN:
                mSignalQualifierFragment.updateStrength(SignalStrength.GREAT);
                mSignalQualifierFragment.setSignal(signal);
                break;
            case SEVENTEEN:
                mSignalQualifierFragment.setSignal(signal);
                mSignalQualifierFragment.updateStrength(null);
                // SEVENTEEN locks the qualifier and moves the menu into the game layout; NINETEEN
                // unlocks it and moves the menu back to the root layout.
                mSignalQualifierFragment.lock();
                attachSignalsMenu();
                break;
            case NINETEEN:
                mSignalQualifierFragment.unlock();
                attachSignalsMenuToRoot();
                break;
            case TWENTY:
                scheduleTwoStep();
                break;
            case TWENTY_ONE:
                playSignalAnimation(true);
                break;
            case TWENTY_TWO:
                scheduleThreeStep();
                break;
            case TWENTY_THREE:
                playSignalAnimation(false);
                break;
            case TWENTY_FOUR:
                scheduleZeroStep();
                break;
        }
    }

    private void scheduleTableUpdate(final int score) {
        // With four player fragments and signalsScore 0, scheduleTwoStep gives 4 + 2 - 0 = 6. A
        // following scheduleThreeStep gives 4 + 3 - 2 = 5, and a scheduleZeroStep after that gives
        // 4 + 0 - 3 = 1.
        final int delta = mTable.getPlayerFragments().size() + score - signalsScore;

        // Cards are revealed after 0.5 s and the tutorial moves on at 1.5 s; both go on the shared
        // handler so finish can cancel them.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mTable.revealCards(delta);
                    }
                },
                500L);

        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        signalsTutorialGame.nextStep();
                    }
                },
                1500L);

        // Stored after scheduling, so the next call computes its delta from this score.
        signalsScore = score;
    }

    private void scheduleThreeStep() {
        scheduleTableUpdate(3);
    }

    private void scheduleTwoStep() {
        scheduleTableUpdate(2);
    }

    private void scheduleZeroStep() {
        scheduleTableUpdate(0);
    }

    private void playSignalAnimation(final boolean strength) {
        // The hand indicator shows at once, the signal appears on the current player's fragment
        // after 2.7 s, and the next step starts at 4.5 s.
        mTable.showHandIndicator();

        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The current player, the signal field and the quality are read when the
                        // runnable runs, not when it is posted.
                        mTable.getPlayerFragment(mPresenter.getGame().getCurrentPlayer().getHand())
                                .showSignal(signal, mSignalQualifierFragment.getSignalQuality(), strength);
                    }
                },
                2700L);

        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        signalsTutorialGame.nextStep();
                    }
                },
                4500L);
    }

    private void stopPlayerFragments() {
        // Stops any signal still shown on each player fragment.
        for (PlayerFragment player : mTable.getPlayerFragments()) {
            player.stopSignal();
        }
    }

    private void hideSignalQualifier() {
        // Hides the qualifier only when it is visible, so calling this on a hidden one does
        // nothing.
        if (mSignalQualifierFragment.isSignalVisible()) {
            mSignalQualifierFragment.hideSignal();
        }
    }

    private void attachSignalsMenuToRoot() {
        Fragment signalsMenu = mSignalsMenu;
        // The same detach-then-add as attachSignalsMenu, but the menu goes to the root layout, out
        // of the game layout again.
        if (signalsMenu.getView() != null) {
            ViewHelper.removeFromParent(signalsMenu.getView());
        }

        mRootLayout.addView(signalsMenu.getView());
    }

}
