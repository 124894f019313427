/*
 * Builds the tutorial hint layer in code, without a layout file: a full-size FrameLayout holding a
 * translucent white box with a text and one button. showHint takes the step's text from a string
 * array by the step's ordinal, sets the button to finish on step FIFTEEN and to skip otherwise,
 * then posts place so the box is positioned after layout. place moves the box through gravity and
 * margins inside the layer, and it touches the layout params only when the position changed. A
 * showHint call before onCreateView does nothing, because rootView is still null.
 */
package br.com.zenlato.smartTruco.tutorial.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.game.tutorial.TutorialGame;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

/**
 * The tutorial's hint layer: the text of the current step in a box placed beside the view it
 * talks about (or in the middle without one), a button to skip the tutorial, and on the last step
 * a button to finish it.
 */
public class HintFragment extends Fragment {

    /**
     * Callbacks for the action button; the screen holding the fragment sets one through
     * setHintListener.
     */
    public interface HintListener {
        void onTutorialFinished();

        void onTutorialSkipped();
    }

    /**
     * Null until set; a click with no listener does nothing.
     */
    private HintListener hintListener;
    private TrucoType trucoType;
    private FrameLayout rootView;
    private LinearLayout hintBox;
    private TextView hintText;
    private Button actionButton;
    /**
     * The latest step shown; showHint ignores any step whose ordinal is lower.
     */
    private TutorialGame.TutorialStep shownStep;

    public void setHintListener(HintListener hintListener) {
        this.hintListener = hintListener;
    }

    public void setTrucoType(TrucoType trucoType) {
        this.trucoType = trucoType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        hintBox = new LinearLayout(inflater.getContext());
        hintBox.setOrientation(LinearLayout.VERTICAL);
        // ARGB colour: white with an alpha of 0xE6 out of 0xFF, about 90% opaque.
        hintBox.setBackgroundColor(0xE6FFFFFF);
        int padding = (int) getResources().getDimension(R.dimen.space_2);
        hintBox.setPadding(padding, padding, padding, padding);
        hintText = new TextView(inflater.getContext());
        hintText.setTextColor(Color.BLACK);
        actionButton = new Button(inflater.getContext());
        hintBox.addView(hintText);
        hintBox.addView(actionButton);
        // INVISIBLE rather than GONE, so the box is still laid out and has a size when place first
        // runs.
        hintBox.setVisibility(View.INVISIBLE);
        // Starts at the top-left corner; place later changes the gravity and margins on these same
        // params.
        rootView.addView(hintBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        return rootView;
    }

    /**
     * Shows the hint of the step beside the anchor (centred when there is none). The last step
     * offers to finish the tutorial, the others to skip it.
     */
    public void showHint(TutorialGame.TutorialStep step, View anchor) {
        // A hint shown late (posted before the next step came) does not take the screen back.
        if (rootView == null || (shownStep != null && step.ordinal() < shownStep.ordinal())) {
            return;
        }
        // Recorded before the text is set. A repeat of the same step still passes, because only
        // lower ordinals are refused: with FIVE shown, FOUR is dropped and FIVE is shown again.
        shownStep = step;
        String[] hints = getResources().getStringArray(R.array.tutorial_hints);
        // Texts are indexed by ordinal, so the array must list one hint per step in the enum's
        // order; a shorter array throws ArrayIndexOutOfBoundsException here.
        String text = hints[step.ordinal()];
        if (step == TutorialGame.TutorialStep.TWO || step == TutorialGame.TutorialStep.FIFTEEN) {
            // A match is played to twelve points in either truco type.
            text = String.format(text, 12);
        }
        // Texts set again would lay the screen out again, even unchanged.
        if (!text.contentEquals(hintText.getText())) {
            hintText.setText(text);
        }
        // Only FIFTEEN counts as the last step; the button text and the click action both follow
        // this flag.
        boolean last = step == TutorialGame.TutorialStep.FIFTEEN;
        String action = getString(last ? R.string.tutorial_finish : R.string.tutorial_skip);
        if (!action.contentEquals(actionButton.getText())) {
            actionButton.setText(action);
        }
        // A new listener is set on each call so that it captures this step's last flag.
        // hintListener is read at click time, so a listener set afterwards still receives the
        // click.
        actionButton.setOnClickListener(v -> {
            if (hintListener == null) {
                return;
            }
            if (last) {
                hintListener.onTutorialFinished();
            } else {
                hintListener.onTutorialSkipped();
            }
        });
        hintBox.setVisibility(View.VISIBLE);
        // Posted so that the layer and the box have their sizes from the next layout pass before
        // place reads them; a null anchor means centred.
        rootView.post(() -> place(anchor));
    }

    /**
     * Works in the layer's coordinates by subtracting the layer's window position from the
     * anchor's. The old gravity and margins are saved so they can be compared at the end.
     */
    private void place(View anchor) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hintBox.getLayoutParams();
        int gravity = params.gravity;
        int left = params.leftMargin;
        int top = params.topMargin;
        if (anchor == null) {
            params.gravity = Gravity.CENTER;
            params.leftMargin = 0;
            params.topMargin = 0;
        } else {
            int[] anchorPos = new int[2];
            int[] rootPos = new int[2];
            anchor.getLocationInWindow(anchorPos);
            rootView.getLocationInWindow(rootPos);
            params.gravity = Gravity.TOP | Gravity.START;
            int x = anchorPos[0] - rootPos[0];
            int y = anchorPos[1] - rootPos[1];
            // Above the anchor when there is room, else below it; kept inside the layer.
            int above = y - hintBox.getHeight() >= 0 ? y - hintBox.getHeight() : y + anchor.getHeight();
            // Clamped to the layer's width: with a layer 1080 wide and a box 400 wide, an x of 900
            // becomes 680 and a negative x becomes 0. A box wider than the layer ends at 0.
            params.leftMargin = Math.max(0, Math.min(x, rootView.getWidth() - hintBox.getWidth()));
            params.topMargin = Math.max(0, Math.min(above, rootView.getHeight() - hintBox.getHeight()));
        }
        // Laid out again only when the place changed: the screen shows some hints again on each
        // layout, which would otherwise never stop.
        if (params.gravity != gravity || params.leftMargin != left || params.topMargin != top) {
            hintBox.setLayoutParams(params);
        }
    }
}
