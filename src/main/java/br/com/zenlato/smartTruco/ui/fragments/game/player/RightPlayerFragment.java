/*
 * Right-seat player area: it inflates its own layout, turns the hand on older Android versions,
 * and anchors the played card by its top-right corner with margins taken from the screen size.
 * Balloons and card animations use the RIGHT seat through getPlayerPosition.
 */
package br.com.zenlato.smartTruco.ui.fragments.game.player;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;

public class RightPlayerFragment extends PlayerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_player_right, container, false);
        setReferences();

        // Before Honeycomb, views have no rotation property, so a zero-length rotate animation
        // with fill-after keeps the hand turned by the angle from resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            FrameLayout layout = (FrameLayout) mRootView.findViewById(R.id.hand_layout);
            RotateAnimation animRightLayout =
                    new RotateAnimation(0, getActivity().getResources().getInteger(R.integer.right_layout_hand_rotation),
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            animRightLayout.setFillAfter(true);
            animRightLayout.setFillEnabled(true);
            layout.startAnimation(animRightLayout);
        }

        return mRootView;
    }

    /**
     * Sizes the played card to its current measured size, so it needs a finished layout, as
     * arranged by the base class. In portrait on a 1080x1920 screen the margins are 243 right and
     * 960 top; in landscape on 1920x1080 with a 200 px card they are 480 right and 540 - 50 = 490
     * top.
     */
    @Override
    public void configureCardPosition(Configuration config) {
        int cardWidth = mPlayedCard.getWidth();
        int cardHeight = mPlayedCard.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        params.gravity = Gravity.RIGHT | Gravity.TOP;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        int marginRight = 0;
        int marginTop = 0;

        // Orientations other than portrait or landscape keep both margins at zero, pinning the
        // card to the top-right corner.
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                marginRight = (int) (displayWidth * 0.225);
                marginTop = (int) (displayHeight * 0.5);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                marginRight = (int) (displayWidth * 0.25);
                marginTop = (int) ((displayHeight * 0.5) - (cardHeight * 0.25));
                break;
        }

        params.setMargins(0, marginTop, marginRight, 0);
        mPlayedCard.setLayoutParams(params);
    }

    @Override
    protected PlayerPosition getPlayerPosition() {
        return PlayerPosition.RIGHT;
    }
}
