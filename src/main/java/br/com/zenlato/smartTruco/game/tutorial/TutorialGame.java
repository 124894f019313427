/*
 * Runs a normal engine game with a guided tutorial on top for a first run. startMatch turns the
 * tutorial on from firstRun and starts step ONE. From then on each step ends either through a card
 * play in playCard or through a main-thread timer of HINT_TIME_MILLIS, and completeStep reports it
 * and moves on. Deals come from TutorialDeck, which reads tutorialActive on each shuffle.
 * finishTutorial and stopMatch cancel pending timers, and setFirstRun must be called before
 * startMatch to take effect.
 */
package br.com.zenlato.smartTruco.game.tutorial;

import android.os.Handler;
import android.os.Looper;

import br.com.zenlato.smartTruco.core.CardDeck;
import br.com.zenlato.smartTruco.game.controller.GameController;
import br.com.zenlato.smarttruco.gamecore.model.Card;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The tutorial game: an engine game dealt from the tutorial deck, taught in fifteen steps. A step
 * that asks for a card is completed when the user plays one; the others are completed after the
 * hint has been shown for a while. Listeners hear when a step starts and when it is completed.
 */
public class TutorialGame extends GameController {

    /** How long an explaining hint stays before its step is completed. */
    private static final long HINT_TIME_MILLIS = 5000L;

    public enum TutorialStep {
        ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE, THIRTEEN, FOURTEEN,
        FIFTEEN;

        /**
         * The step after this one; the last step stays last.
         */
        public TutorialStep next() {
            // Guarding FIFTEEN keeps values()[15] out of reach, which is one past the last index.
            return this == FIFTEEN ? FIFTEEN : values()[ordinal() + 1];
        }

        /**
         * Steps that wait for the user to play a card.
         */
        boolean waitsForPlay() {
            // These four steps get no timer and end only in playCard.
            return this == SIX || this == SEVEN || this == ELEVEN || this == THIRTEEN;
        }
    }

    public interface StepListener {
        void onStepStarted(TutorialStep step);

        void onStepCompleted(TutorialStep step);
    }

    private final List<StepListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so every timed completeStep runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * firstRun is the request; tutorialActive is copied from it at each startMatch, so after
     * finishTutorial a rematch starts with no tutorial.
     */
    private boolean firstRun;
    private boolean tutorialActive;
    private TutorialStep currentStep;

    public TutorialGame(GameConfig settings, ExecutorService executor) {
        super(settings, executor);
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public boolean isTutorialActive() {
        return tutorialActive;
    }

    public void addStepListener(StepListener listener) {
        listeners.add(listener);
    }

    public void removeStepListener(StepListener listener) {
        listeners.remove(listener);
    }

    /**
     * While the tutorial runs, its first and third hands are dealt from the fixed tutorial decks;
     * every other hand from a full deck, shuffled.
     */
    @Override
    protected CardDeck createCardDeck() {
        return new TutorialDeck();
    }

    /**
     * The engine shuffles its deck before each deal: this deck sets the tutorial's cards instead
     * for the hands that have them, and deals the others from a shuffled deck of the game's type.
     */
    private class TutorialDeck extends CardDeck {
        /**
         * Counts shuffles since the deck was made; the first and third deals of an active tutorial
         * use the fixed decks. With deals at 2, for example, a freshly shuffled deck is used.
         */
        private int deals;
        private CardDeck shuffled;

        TutorialDeck() {
            super(settings.getTrucoType(), settings.getDeckType());
        }

        @Override
        public void shuffleDeck() {
            deals++;
            // Reset on each shuffle, so a fixed-deck deal reads this deck's own cards through
            // super.getNextCard.
            shuffled = null;
            if (tutorialActive && deals == 1) {
                setDeckFromFirstRoundTutorial();
            } else if (tutorialActive && deals == 3) {
                setDeckFromThirdRoundTutorial();
            } else {
                shuffled = new CardDeck(getTrucoType(), getDeckType());
                shuffled.shuffleDeck();
            }
        }

        @Override
        public br.com.zenlato.smartTruco.model.Card getNextCard() {
            // A non-null shuffled deck means the current deal is an ordinary one, and its cards
            // come from that deck.
            return shuffled != null ? shuffled.getNextCard() : super.getNextCard();
        }
    }

    /**
     * A first run starts the tutorial at its first step with the match.
     */
    @Override
    public void startMatch() {
        // Set before super.startMatch, so a deal made while the match starts already sees the
        // tutorial's state.
        tutorialActive = firstRun;
        super.startMatch();
        if (firstRun) {
            startStep(TutorialStep.ONE);
        }
    }

    /**
     * Ends the tutorial; the game goes on as a normal game, and so does a rematch.
     */
    public void finishTutorial() {
        tutorialActive = false;
        firstRun = false;
        // Cancels any pending hint timer so that no step completes after the tutorial has ended.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void playCard(Card card, boolean faceDown) {
        super.playCard(card, faceDown);
        // The engine takes the play first; only then does a play on a step that waits for one
        // complete it.
        if (tutorialActive && currentStep != null && currentStep.waitsForPlay()) {
            completeStep();
        }
    }

    private void startStep(TutorialStep step) {
        currentStep = step;
        for (StepListener listener : listeners) {
            listener.onStepStarted(step);
        }
        // FIFTEEN gets no timer, so the last step stays until finishTutorial.
        if (!step.waitsForPlay() && step != TutorialStep.FIFTEEN) {
            handler.postDelayed(this::completeStep, HINT_TIME_MILLIS);
        }
    }

    /**
     * Completes the current step; its listeners show the next one, which then runs.
     */
    private void completeStep() {
        // A timer or play that comes after finishTutorial stops here.
        if (!tutorialActive || currentStep == null) {
            return;
        }
        // Pending timers are removed first, so a step ended by a play cannot also be ended by its
        // earlier timer and skip the next step.
        handler.removeCallbacksAndMessages(null);
        TutorialStep completed = currentStep;
        for (StepListener listener : listeners) {
            listener.onStepCompleted(completed);
        }
        // Listeners learn of the next step only through onStepCompleted of the previous one.
        // Example: FIVE completes after 5000 ms, SIX becomes current and waits for a play, so no
        // timer is set.
        currentStep = completed.next();
        if (!currentStep.waitsForPlay() && currentStep != TutorialStep.FIFTEEN) {
            handler.postDelayed(this::completeStep, HINT_TIME_MILLIS);
        }
    }

    @Override
    public void stopMatch() {
        // Timers are removed before the engine stops, so none fires on a stopped match.
        handler.removeCallbacksAndMessages(null);
        super.stopMatch();
    }
}
