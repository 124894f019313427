/*
 * Shows the MaoDeOnze decision panel: the local player's three cards, optionally the partner's
 * three cards, and accept and fold buttons whose clicks pass the local player and the chosen
 * response to the Game singleton. The game side drives the panel through show() and hide() from
 * the MaoDeOnzeView interface. onCreateView must run first, because it looks up every view field
 * and installs the listeners. The buttons start disabled and only show() enables them. A click
 * disables and hides both buttons before reporting, so one response goes out per show(). Hiding
 * animates only while the game scene is showing; otherwise visibility switches at once.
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
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.view.MaoDeOnzeView;
import br.com.zenlato.smartTruco.ui.view.CardView;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

import java.util.List;

public class MaoDeOnzeFragment extends Fragment implements MaoDeOnzeView {

    private LinearLayout mRootLayout;
    private CardView[] mMyPlayerCardView;
    private CardView[] mPartnerCardView;
    private Button mAcceptButton;
    private Button mFoldButton;

    /**
     * Three-letter ISO language code of the locale at creation time, kept so
     * onConfigurationChanged reloads the button labels only when the language really changes.
     */
    private String mLanguage;

    public MaoDeOnzeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mao_de_onze, container, false);

        setReferences(view);
        setButtonListeners();
        mLanguage = getResources().getConfiguration().locale.getISO3Language();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new language makes the string resources resolve to other text, so both labels are set
        // again; other configuration changes leave the labels alone.
        if (!mLanguage.equals(newConfig.locale.getISO3Language())) {
            mLanguage = newConfig.locale.getISO3Language();

            mAcceptButton.setText(R.string.button_accept);
            mFoldButton.setText(R.string.button_fold);
        }
    }

    private void setReferences(View view) {
        mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);

        // Slots 0, 1 and 2 are the left, middle and right cards; show() fills exactly these three
        // indexes.
        mMyPlayerCardView = new CardView[3];
        mMyPlayerCardView[0] = (CardView) view.findViewById(R.id.my_player_left_card);
        mMyPlayerCardView[1] = (CardView) view.findViewById(R.id.my_player_middle_card);
        mMyPlayerCardView[2] = (CardView) view.findViewById(R.id.my_player_right_card);

        mPartnerCardView = new CardView[3];
        mPartnerCardView[0] = (CardView) view.findViewById(R.id.partner_left_card);
        mPartnerCardView[1] = (CardView) view.findViewById(R.id.partner_middle_card);
        mPartnerCardView[2] = (CardView) view.findViewById(R.id.partner_right_card);

        mAcceptButton = (Button) view.findViewById(R.id.accept_button);
        mFoldButton = (Button) view.findViewById(R.id.fold_button);
    }

    private void setButtonListeners() {
        setButtonListener(mAcceptButton, new Runnable() {
            @Override
            public void run() {
                Game.getInstance().handleUIMaoDeOnzeResponseMessage(
                        Game.getInstance().getRound().getMyPlayer(), Player.MaoDeOnzeResponse.ACCEPT);
            }
        });
        // Stays disabled until show() enables it, so a tap cannot reach the game before a decision
        // is requested.
        mAcceptButton.setEnabled(false);

        setButtonListener(mFoldButton, new Runnable() {
            @Override
            public void run() {
                Game.getInstance().handleUIMaoDeOnzeResponseMessage(
                        Game.getInstance().getRound().getMyPlayer(), Player.MaoDeOnzeResponse.FOLD);
            }
        });
        mFoldButton.setEnabled(false);
    }

    private void setButtonListener(final Button button, final Runnable action) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().playButtonClick();

                // Both buttons are disabled before the action runs, so a second tap during the
                // hide animation cannot send another response.
                mAcceptButton.setEnabled(false);
                mFoldButton.setEnabled(false);

                hideView(mAcceptButton);
                hideView(mFoldButton);

                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * myPlayerCards must hold at least three cards. partnerCards may be null, and then the partner
     * slots are made invisible instead of filled. The panel is made visible and both buttons are
     * enabled before the cards are set.
     */
    public void show(List<Card> myPlayerCards, List<Card> partnerCards) {
        mRootLayout.setVisibility(View.VISIBLE);
        mAcceptButton.setVisibility(View.VISIBLE);
        mFoldButton.setVisibility(View.VISIBLE);

        mAcceptButton.setEnabled(true);
        mFoldButton.setEnabled(true);

        for (int i=0; i<3; i++) {
            mMyPlayerCardView[i].setCard(myPlayerCards.get(i));
        }

        // Partner cards that are given are shown face up through setHidden(false). On the null
        // path the slots become INVISIBLE rather than GONE, so they keep their space in the
        // layout.
        if (partnerCards != null) {
            for (int i = 0; i < 3; i++) {
                mPartnerCardView[i].setVisibility(View.VISIBLE);
                mPartnerCardView[i].setCard(partnerCards.get(i));
                mPartnerCardView[i].setHidden(false);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                mPartnerCardView[i].setVisibility(View.INVISIBLE);
            }
        }

        // The show animation starts only after every view is filled, so the panel appears already
        // populated.
        NewAnimationController.animateShowMaoDeOnzePlayerDecision(mRootLayout);
    }

    public void hide() {
        hideView(mRootLayout);
    }

    /**
     * While the scene is showing, the view is made invisible in the animation's end callback, so
     * it stays visible until the hide animation finishes; otherwise it is hidden at once. Clearing
     * the animation afterwards detaches the finished animation from the view on both paths.
     */
    private void hideView(final View view) {
        if (Game.getInstance().getScene().isShowing()) {
            NewAnimationController.animateHideMaoDeOnzePlayerDecision(view, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                    view.setAnimation(null);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
            view.setAnimation(null);
        }
    }

    public Button getFoldButton() {
        return mFoldButton;
    }
}
