/*
 * Builds a layer of one TextView in code for the signals tutorial. The screen supplies the game
 * and the signals menu view. showStep records the step, looks up its text by ordinal and picks the
 * text's gravity. The text's click listener reads that recorded step to choose between advancing
 * the game, leaving the screen, or doing nothing. Calling showStep before the view exists only
 * records the step, so later taps still match it, but no text appears until showStep runs again.
 */
package br.com.zenlato.smartTruco.tutorial.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.game.tutorial.SignalsTutorialGame;

import java.util.EnumSet;

/**
 * The signals tutorial's text layer: the explanation of each step at the top of the screen, moved
 * above the signals menu while the menu is the subject. A tap on the text moves the tutorial on
 * for the steps that wait for the user to read them; on the last step it asks to leave.
 */
public class SignalsTutorialFragment extends Fragment {

    /**
     * Null until setGame is called; taps are ignored while it is null.
     */
    private SignalsTutorialGame game;
    /**
     * May stay null; the text then always sits at the top.
     */
    private View signalsMenuView;
    private TextView stepText;
    private SignalsTutorialGame.SignalsStep shownStep;

    /**
     * The steps that wait for a tap on their text; the others wait for the signals menu, the
     * signal being made, or move on by themselves.
     */
    private static final EnumSet<SignalsTutorialGame.SignalsStep> READ_STEPS = EnumSet.of(
            SignalsTutorialGame.SignalsStep.ONE, SignalsTutorialGame.SignalsStep.TWO,
            SignalsTutorialGame.SignalsStep.SIX, SignalsTutorialGame.SignalsStep.TEN,
            SignalsTutorialGame.SignalsStep.SIXTEEN);

    public void setGame(SignalsTutorialGame game) {
        this.game = game;
    }

    public void setSignalsMenuView(View signalsMenuView) {
        this.signalsMenuView = signalsMenuView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        stepText = new TextView(inflater.getContext());
        stepText.setBackgroundColor(0xE6FFFFFF);
        stepText.setTextColor(Color.BLACK);
        int padding = (int) getResources().getDimension(R.dimen.space_2);
        stepText.setPadding(padding, padding, padding, padding);
        // Invisible until the first showStep after the view is created.
        stepText.setVisibility(View.INVISIBLE);
        stepText.setOnClickListener(v -> {
            if (game == null || shownStep == null) {
                return;
            }
            // TWENTY_FOUR is checked first and is not in READ_STEPS. A tap on any step that is in
            // neither does nothing.
            if (shownStep == SignalsTutorialGame.SignalsStep.TWENTY_FOUR) {
                // The tutorial is over: the screen's exit dialog takes the user out.
                requireActivity().onBackPressed();
            } else if (READ_STEPS.contains(shownStep)) {
                // Only the game is advanced; the text shown here stays until showStep is called
                // with the next step.
                game.nextStep();
            }
        });
        root.addView(stepText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        return root;
    }

    public void showStep(SignalsTutorialGame.SignalsStep step) {
        // Stored even when the view is missing, so the click listener acts on the right step.
        shownStep = step;
        if (stepText == null) {
            return;
        }
        String[] texts = getResources().getStringArray(R.array.signals_tutorial_hints);
        // Indexed by ordinal: the array needs one text per step, in the enum's order.
        stepText.setText(texts[step.ordinal()]);
        stepText.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stepText.getLayoutParams();
        // Centred vertically only while the menu is actually on screen (isShown also checks its
        // parents) and the step is SEVENTEEN through NINETEEN inclusive. For example, EIGHTEEN
        // with the menu hidden stays at the top.
        boolean aboveMenu = signalsMenuView != null && signalsMenuView.isShown()
                && step.ordinal() >= SignalsTutorialGame.SignalsStep.SEVENTEEN.ordinal()
                && step.ordinal() <= SignalsTutorialGame.SignalsStep.NINETEEN.ordinal();
        params.gravity = (aboveMenu ? Gravity.CENTER_VERTICAL : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
        // The params are set back so the new gravity takes effect; the text is always centred
        // horizontally.
        stepText.setLayoutParams(params);
    }
}
