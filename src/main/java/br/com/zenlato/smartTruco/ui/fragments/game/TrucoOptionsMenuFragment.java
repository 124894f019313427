/*
 * Shows the reply menu for a truco call, with raise, accept and fold buttons, and sends the chosen
 * response with the local player to the Game singleton. enableMenuButtons labels and shows the
 * raise button according to the round value, animates the container in while the game scene is
 * showing, and enables the buttons only afterwards. A click plays a sound, disables the menu and
 * then sends its response. The three buttons start disabled after onCreateView, which must run
 * before either public method because it looks up every view.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.NewAnimationController;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.view.TrucoOptionsView;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

public class TrucoOptionsMenuFragment extends Fragment implements TrucoOptionsView {

    private LinearLayout mButtonsContainer;
    private Button mRaiseButton;
    private Button mAcceptButton;
    private Button mFoldButton;

    /**
     * Language code from creation time; compared on configuration changes so the accept and fold
     * labels are reloaded only when the language differs.
     */
    private String mLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_truco_options_menu, container, false);

        mButtonsContainer = (LinearLayout) view.findViewById(R.id.buttons_container);
        mRaiseButton = (Button) view.findViewById(R.id.raise_button);
        mAcceptButton = (Button) view.findViewById(R.id.accept_button);
        mFoldButton = (Button) view.findViewById(R.id.fold_button);

        mLanguage = getResources().getConfiguration().locale.getISO3Language();

        setButtonListeners();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only accept and fold are reloaded here. The raise label is taken from resources in
        // enableMenuButtons and picks up the new language the next time that runs.
        if (!mLanguage.equals(newConfig.locale.getISO3Language())) {
            mLanguage = newConfig.locale.getISO3Language();

            mAcceptButton.setText(R.string.button_accept);
            mFoldButton.setText(R.string.button_fold);
        }
    }

    /**
     * Each button maps to one TrucoResponse value and always answers for the local player of the
     * current round.
     */
    private void setButtonListeners() {
        setButtonListener(mRaiseButton, new Runnable() {
            @Override
            public void run() {
                Game.getInstance().handleUITrucoResponseMessage(
                        Game.getInstance().getRound().getMyPlayer(), Player.TrucoResponse.RAISE);
            }
        });
        mRaiseButton.setEnabled(false);

        setButtonListener(mAcceptButton, new Runnable() {
            @Override
            public void run() {
                Game.getInstance().handleUITrucoResponseMessage(
                        Game.getInstance().getRound().getMyPlayer(), Player.TrucoResponse.ACCEPT);
            }
        });
        mAcceptButton.setEnabled(false);

        setButtonListener(mFoldButton, new Runnable() {
            @Override
            public void run() {
                Game.getInstance().handleUITrucoResponseMessage(
                        Game.getInstance().getRound().getMyPlayer(), Player.TrucoResponse.FOLD);
            }
        });
        mFoldButton.setEnabled(false);
    }

    private void setButtonListener(final Button button, final Runnable action) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plays the click sound first, then disables the menu before the action, so a
                // second tap cannot send another response while the menu animates out.
                SoundManager.getInstance().playButtonClick();

                disableMenuButtons();
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * The raise label names the next stake: 1 gives six, 3 nine and 6 twelve, and other values
     * keep the previous text. Raise is visible only below 9, so 6 shows a button labelled twelve
     * while 9 hides it.
     */
    public void enableMenuButtons(final int roundValue) {
        switch (roundValue) {
            case 1:
                mRaiseButton.setText(getResources().getString(R.string.six_long));
                break;
            case 3:
                mRaiseButton.setText(getResources().getString(R.string.nine_long));
                break;
            case 6:
                mRaiseButton.setText(getResources().getString(R.string.twelve_long));
                break;
        }

        if(roundValue < 9) {
            mRaiseButton.setVisibility(View.VISIBLE);
        } else {
            mRaiseButton.setVisibility(View.GONE);
        }

        // The buttons stay disabled during the show animation; they are enabled only in
        // onEndEnableMenuButtons, either from the end callback or right away when the scene is not
        // showing.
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
                    onEndEnableMenuButtons(roundValue);
                }
            });
        } else {
            onEndEnableMenuButtons(roundValue);
        }
    }

    /**
     * Accept and fold are always enabled here. Raise is enabled for values below 12 and set GONE
     * otherwise; below 12 its visibility stays as enableMenuButtons set it.
     */
    private void onEndEnableMenuButtons(int roundValue) {
        mButtonsContainer.setVisibility(View.VISIBLE);

        if (roundValue < 12)
            mRaiseButton.setEnabled(true);
        else
            mRaiseButton.setVisibility(View.GONE);

        mAcceptButton.setEnabled(true);
        mFoldButton.setEnabled(true);
    }

    /**
     * All three buttons are disabled at once, before any animation. The container goes INVISIBLE
     * when the hide animation ends, or immediately when the scene is not showing.
     */
    public void disableMenuButtons() {
        mRaiseButton.setEnabled(false);
        mAcceptButton.setEnabled(false);
        mFoldButton.setEnabled(false);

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

    public Button getFoldButton() {
        return mFoldButton;
    }
}
