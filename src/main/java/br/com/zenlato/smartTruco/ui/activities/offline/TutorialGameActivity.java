/*
 * Runs the guided tutorial on top of an offline game. A TutorialGame is the presenter and reports
 * steps, and showStep points a HintFragment at the view each step is about. Steps advance through
 * the game's callbacks, through the help-cards panel opening or closing, and through
 * onStepCompleted. currentStep keeps the last step shown, so a layout change can show its hint
 * again. While the tutorial is active, match-start tracking and round results are suppressed;
 * finishing or skipping it ends the tutorial, tracks the match start and removes the hint
 * fragment.
 */
package br.com.zenlato.smartTruco.ui.activities.offline;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smartTruco.game.tutorial.TutorialGame;
import br.com.zenlato.smartTruco.tutorial.fragments.HintFragment;
import br.com.zenlato.smartTruco.ui.fragments.game.HelpCardsFragment;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

/**
 * The activity responsible for showing the Tutorial Game.
 */
public class TutorialGameActivity extends OfflineGameActivity
        implements HintFragment.HintListener, TutorialGame.StepListener {

    /**
     * Either newly added or, after a recreation, the instance the fragment manager restored;
     * showStep and finishTutorialStep use it.
     */
    private HintFragment hintFragment;
    private TutorialGame tutorialGame;
    /**
     * Created inside onCreate on every start, including after a recreation.
     */
    private Handler handler;

    /**
     * Last step passed to showStep, null until the first one; the layout-change and help-cards
     * listeners read it.
     */
    private TutorialGame.TutorialStep currentStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made on every creation, before any step can be shown, because showStep posts delayed
        // hints on it.
        handler = new Handler();
        if (savedInstanceState == null && AppSession.getInstance() != null) {
            String title = "Tutorial";
            AnalyticsTracker.getInstance().trackGameMode(title);

            setupHintFragment();
        } else if (AppSession.getInstance() != null) {
            // After a recreation, the restored hint fragment is found and its listener and truco
            // type are set again for this new activity.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HintFragment) {
                    hintFragment = (HintFragment) fragment;
                    hintFragment.setHintListener(this);
                    hintFragment.setTrucoType(mGameSettings.getTrucoType());
                }
            }
            // No hint fragment was restored, so a new one is added.
            if (hintFragment == null) {
                setupHintFragment();
            }
        }
    }

    @Override
    protected GameController createPresenter() {
        // True only the first time this activity instance creates its presenter; a later call
        // replaces the game and marks it as not a first run.
        boolean shouldCreateGame = tutorialGame == null;
        tutorialGame = new TutorialGame(mGameSettings, mExecutorService);
        tutorialGame.setFirstRun(shouldCreateGame);
        return tutorialGame;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        ViewUtils.doOnLayoutChange(
                this,
                new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to show again before the first step.
                        if (currentStep == null) {
                            return;
                        }

                        // Hints for steps TWO, THREE, FOUR, EIGHT and TEN are shown again after a
                        // layout change, against their target views in the new layout; other steps
                        // are left alone.
                        switch (currentStep) {
                            case TWO:
                            case THREE:
                            case FOUR:
                            case TEN:
                                showStep(currentStep);
                                break;
                            case EIGHT:
                                showStep(currentStep);
                                break;
                        }
                    }
                });

        mHelpCards.addListener(
                new HelpCardsFragment.HelpCardsListener() {
                    @Override
                    public void onClosed() {
                        // Closing the help cards while step FOUR is shown moves to FIVE.
                        if (tutorialGame.isTutorialActive() && currentStep == TutorialGame.TutorialStep.FOUR) {
                            showStep(TutorialGame.TutorialStep.FIVE);
                        }
                    }

                    @Override
                    public void onOpened() {
                        // Opening the help cards while step THREE is shown moves to FOUR.
                        if (tutorialGame.isTutorialActive() && currentStep == TutorialGame.TutorialStep.THREE) {
                            showStep(TutorialGame.TutorialStep.FOUR);
                        }
                    }

                    @Override
                    public void onOpening() {

                    }
                });
    }

    @Override
    public void onTutorialFinished() {
        // Finishing and skipping end the tutorial in the same way.
        finishTutorialStep();
    }

    @Override
    public void onTutorialSkipped() {
        finishTutorialStep();
    }

    @Override
    protected void setupGame() {
        super.setupGame();
        tutorialGame.addStepListener(this);
    }

    @Override
    public void onStepCompleted(TutorialGame.TutorialStep step) {
        if (step == TutorialGame.TutorialStep.FOUR) {
            // Completing FOUR clicks the help-cards button in code before the next step is shown.
            mHelpCards.getOpenButton().performClick();
        }

        showStep(step.next());
    }

    @Override
    protected String getModeName() {
        // PAULISTA maps to "tutorial"; any other truco type, null included, maps to "tutorial
        // mineiro".
        return mGameSettings.getTrucoType() == TrucoType.PAULISTA
                ? "tutorial"
                : "tutorial mineiro";
    }

    @Override
    public void onStepStarted(final TutorialGame.TutorialStep step) {
        // showStep touches views, so it runs on the UI thread: at once if already there, posted
        // otherwise.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        showStep(step);
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();

        if (tutorialGame != null) {
            // Stops step callbacks once the activity finishes.
            tutorialGame.removeStepListener(this);
        }
    }

    @Override
    public void trackMatchStart() {
        // No match start is tracked while the tutorial is active; finishTutorialStep calls this
        // again after ending it.
        if (tutorialGame.isTutorialActive()) {
            return;
        }
        super.trackMatchStart();
    }

    @Override
    public void showRoundResult() {
        // Round results stay hidden during the tutorial.
        if (tutorialGame.isTutorialActive()) {
            return;
        }
        super.showRoundResult();
    }

    @Override
    protected void onGameReady() {
    }

    public void finishTutorialStep() {
        // The tutorial is ended before trackMatchStart, because that method returns early while
        // isTutorialActive is true.
        tutorialGame.finishTutorial();
        trackMatchStart();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The hint fragment is removed once the tutorial ends.
        transaction.remove(hintFragment);
        transaction.commit();
    }

    @Override
    protected String getScreenName() {
        return "Tutorial Game";
    }

    private void setupHintFragment() {
        hintFragment = new HintFragment();
        hintFragment.setHintListener(this);
        hintFragment.setTrucoType(mGameSettings.getTrucoType());

        FragmentTransaction transaction
                = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.game_root_layout, hintFragment);
        transaction.commit();
    }

    public void showStep(final TutorialGame.TutorialStep step) {
        // Recorded before any hint appears, so the listeners see the new step even while its hint
        // is still delayed.
        currentStep = step;
        switch (step) {
            case ONE:
                // ONE, SEVEN, TWELVE, THIRTEEN and FOURTEEN show their hint after 450 ms and FOUR
                // after 100 ms. The others show at once, and a step with no case only updates
                // currentStep.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The target view and hintFragment are read when the runnable
                                // runs, after the delay.
                                hintFragment.showHint(step, mHandFragment.getCardsContainer());
                            }
                        },
                        450L);
                break;
            case TWO:
                hintFragment.showHint(step, mScoreboard.getScoreContainer());
                break;
            case THREE:
                hintFragment.showHint(step, mHelpCards.getOpenButton());
                break;
            case FOUR:
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // FOUR and FIFTEEN pass null as the target view.
                                hintFragment.showHint(step, null);
                            }
                        },
                        100L);
                break;
            case FIVE:
                hintFragment.showHint(step, mTable.getView());
                break;
            case SIX:
                // Steps that point at a card use the first one, so the hand must hold at least one
                // card or the array access fails.
                hintFragment.showHint(step, mHandFragment.getCards()[0]);
                break;
            case SEVEN:
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                hintFragment.showHint(step, mHandFragment.getCards()[0]);
                            }
                        },
                        450L);
                break;
            case EIGHT:
                hintFragment.showHint(step, mScoreboard.getRoundsView());
                break;
            case NINE:
                hintFragment.showHint(step, mTable.getDeckContainer());
                break;
            case TEN:
                hintFragment.showHint(step, mScoreboard.getRoundsView());
                break;
            case ELEVEN:
                hintFragment.showHint(step, mHandFragment.getCards()[0]);
                break;
            case TWELVE:
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                hintFragment.showHint(step, mOpponentFragment.getView());
                            }
                        },
                        450L);
                break;
            case THIRTEEN:
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                hintFragment.showHint(step, mHandFragment.getCards()[0]);
                            }
                        },
                        450L);
                break;
            case FOURTEEN:
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                hintFragment.showHint(step, mTable.getDeckContainer());
                            }
                        },
                        450L);
                break;
            case FIFTEEN:
                hintFragment.showHint(step, null);
                break;
        }
    }
}
