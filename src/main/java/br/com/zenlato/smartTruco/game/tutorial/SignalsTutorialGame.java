/*
 * Runs an engine game with a numbered signals lesson on top. startMatch starts the lesson at ONE,
 * and the screen drives it through nextStep and retryStep; each call reports the resulting step to
 * every listener. currentStep stays null until startMatch, so both calls do nothing before the
 * match starts.
 */
package br.com.zenlato.smartTruco.game.tutorial;

import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The signals tutorial: an engine game during which the sending and reading of signals is taught
 * in twenty-four steps. Steps ONE to SIXTEEN show how signals are qualified and seen; from
 * SEVENTEEN the user opens the signals menu, chooses a signal and makes it. The screen moves the
 * steps on (nextStep) as the user follows them, or has the user try again (retryStep) when a
 * signal was not made well enough.
 */
public class SignalsTutorialGame extends GameController {

    public enum SignalsStep {
        ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE, THIRTEEN, FOURTEEN,
        FIFTEEN, SIXTEEN, SEVENTEEN, EIGHTEEN, NINETEEN, TWENTY, TWENTY_ONE, TWENTY_TWO, TWENTY_THREE,
        TWENTY_FOUR
    }

    public interface StepListener {
        void onSignalsStep(SignalsStep step);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being notified.
     */
    private final List<StepListener> listeners = new CopyOnWriteArrayList<>();
    private SignalsStep currentStep;

    public SignalsTutorialGame(GameConfig settings, ExecutorService executor) {
        super(settings, executor);
    }

    public void addStepListener(StepListener listener) {
        listeners.add(listener);
    }

    public void removeStepListener(StepListener listener) {
        listeners.remove(listener);
    }

    public SignalsStep getCurrentStep() {
        return currentStep;
    }

    /**
     * The tutorial begins with the match.
     */
    @Override
    public void startMatch() {
        super.startMatch();
        currentStep = SignalsStep.ONE;
        notifyStep();
    }

    /**
     * Moves to the next step; after the last one nothing happens.
     */
    public void nextStep() {
        if (currentStep == null || currentStep == SignalsStep.TWENTY_FOUR) {
            return;
        }
        // Takes the next constant by ordinal: TEN (ordinal 9) goes to ELEVEN. The guard above
        // keeps TWENTY_FOUR from reading one past the end of values().
        currentStep = SignalsStep.values()[currentStep.ordinal() + 1];
        notifyStep();
    }

    /**
     * A signal made too slowly: the user tries again from the step that hands over the signals
     * menu (SEVENTEEN); before it, the current step runs again.
     */
    public void retryStep() {
        if (currentStep == null) {
            return;
        }
        // Example: from TWENTY_TWO the user goes back to SEVENTEEN, while from SEVENTEEN or TEN
        // the same step is announced again.
        if (currentStep.compareTo(SignalsStep.SEVENTEEN) > 0) {
            currentStep = SignalsStep.SEVENTEEN;
        }
        notifyStep();
    }

    private void notifyStep() {
        for (StepListener listener : listeners) {
            listener.onSignalsStep(currentStep);
        }
    }
}
