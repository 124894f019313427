/*
 * Shows the in-play menu with a truco button and a fold control, and sends a click on either to
 * the Game singleton after taking the menu away. Callers pass the round value and the current
 * flags to enableMenuButtons, which decides whether truco is offered and which image it shows, and
 * call disableMenuButtons to remove the menu. Both methods animate through NewAnimationController
 * only while the game scene is showing. The controls are disabled from creation until the enable
 * animation, or the immediate path, has finished, so taps during the show animation do nothing.
 * The button row is vertical in portrait and horizontal in landscape.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.NewAnimationController;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.view.PlayOptionsView;

public class PlayOptionsMenuFragment extends Fragment implements PlayOptionsView {

    private LinearLayout mButtonsContainer;
    private ImageButton mTrucoButton;
    private FrameLayout mFoldContainer;
    private TextView mFoldText;

    /**
     * Language code from creation time; onConfigurationChanged compares against it so the fold
     * text is reset only on a real language change.
     */
    private String mLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_options_menu, container, false);

        mButtonsContainer = (LinearLayout) view.findViewById(R.id.buttons_container);
        mTrucoButton = (ImageButton) view.findViewById(R.id.truco_button);
        mFoldContainer = (FrameLayout) view.findViewById(R.id.fold_container);
        mFoldText = (TextView) view.findViewById(R.id.fold_text);

        mLanguage = getResources().getConfiguration().locale.getISO3Language();

        setButtonListeners();

        // Called directly so the row orientation matches the starting configuration; the language
        // branch does nothing here, because mLanguage was just read from the same configuration.
        onConfigurationChanged(getResources().getConfiguration());

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!mLanguage.equals(newConfig.locale.getISO3Language())) {
            mLanguage = newConfig.locale.getISO3Language();

            mFoldText.setText(R.string.button_fold);
        }

        // Bottom padding is given in pixels: 5 in portrait and 10 in landscape. Any other
        // orientation value leaves the orientation and padding as they were.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mButtonsContainer.setOrientation(LinearLayout.VERTICAL);
                mButtonsContainer.setPadding(0, 0, 0, 5);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
                mButtonsContainer.setPadding(0, 0, 0, 10);
                break;
        }
    }

    private void setButtonListeners() {
        setButtonListener(mTrucoButton, new Runnable() {
            @Override
            public void run() {
                Game.getInstance().handleUITrucoAskMessage();
            }
        });
        mTrucoButton.setEnabled(false);

        // The fold control is a FrameLayout, not a button, which is why the shared listener helper
        // takes a plain View.
        setButtonListener(mFoldContainer, new Runnable() {
            @Override
            public void run() {
                Game.getInstance().handleUIFoldMessage();
            }
        });
        mFoldContainer.setEnabled(false);
    }

    /**
     * Disables the whole menu before running the action, so a repeated tap cannot send a second
     * message while the menu animates away.
     */
    private void setButtonListener(View button, final Runnable action) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableMenuButtons();
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Truco is offered only when the round value is below 12 and no truco request, MaoDeOnze or
     * MaoDeFerro is in effect. For example, 9 with all flags false shows the twelve image, while
     * 12 or any flag set hides the button. Visibility is set before the animation so the container
     * animates in with the right buttons, but enabling waits for onEndEnableMenuButtons.
     */
    public void enableMenuButtons(final int roundValue, final boolean isAskedForTruco,
                                  final boolean isMaoDeOnze, final boolean isMaoDeFerro) {
        setTrucoImage(roundValue);

        if (roundValue < 12 && !isAskedForTruco && !isMaoDeOnze && !isMaoDeFerro) {
            mTrucoButton.setVisibility(View.VISIBLE);
        } else {
            mTrucoButton.setVisibility(View.GONE);
        }

        mFoldContainer.setVisibility(View.VISIBLE);

        if (Game.getInstance().getScene().isShowing()) {
            NewAnimationController.enableMenuButtons(mButtonsContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onEndEnableMenuButtons(roundValue, isAskedForTruco, isMaoDeOnze, isMaoDeFerro);
                }
            });
        } else {
            onEndEnableMenuButtons(roundValue, isAskedForTruco, isMaoDeOnze, isMaoDeFerro);
        }
    }

    /**
     * Repeats the truco check because this step can run later, after the animation, and is the
     * only place where the controls become enabled. The fold control is always shown and enabled.
     */
    private void onEndEnableMenuButtons(int roundValue, boolean isAskedForTruco,
                                        boolean isMaoDeOnze, boolean isMaoDeFerro) {
        mButtonsContainer.setVisibility(View.VISIBLE);

        if (roundValue < 12 && !isAskedForTruco && !isMaoDeOnze && !isMaoDeFerro) {
            mTrucoButton.setVisibility(View.VISIBLE);
            mTrucoButton.setEnabled(true);
        } else {
            mTrucoButton.setVisibility(View.GONE);
        }

        mFoldContainer.setVisibility(View.VISIBLE);
        mFoldContainer.setEnabled(true);
    }

    /**
     * Controls are disabled at once, before any animation, so nothing stays clickable while the
     * menu slides away. The container becomes INVISIBLE when the animation ends, or immediately if
     * the scene is not showing.
     */
    public void disableMenuButtons() {
        mTrucoButton.setEnabled(false);
        mFoldContainer.setEnabled(false);

        if (Game.getInstance().getScene().isShowing()) {
            NewAnimationController.disableMenuButtons(mButtonsContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mButtonsContainer.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            mButtonsContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chooses the image for the next raise: 1 gives the truco selector, 3 six, 6 nine and 9
     * twelve. Any other value keeps whatever image was set last.
     */
    private void setTrucoImage(int roundValue) {
        switch (roundValue) {
            case 1:
                mTrucoButton.setImageResource(R.drawable.gameplay_buttom_truco_selector);
                break;
            case 3:
                mTrucoButton.setImageResource(R.drawable.gameplay_buttom_truco_six_selector);
                break;
            case 6:
                mTrucoButton.setImageResource(R.drawable.gameplay_buttom_truco_nine_selector);
                break;
            case 9:
                mTrucoButton.setImageResource(R.drawable.gameplay_buttom_truco_twelve_selector);
                break;
        }
    }
}
