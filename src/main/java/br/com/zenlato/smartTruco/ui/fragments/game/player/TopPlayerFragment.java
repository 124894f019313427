/*
 * Top-seat player area: it inflates its layout, wires the shared views, and places the played card
 * from the top-left corner with margins computed from screen and card size. Balloons and
 * animations use the TOP seat.
 */
package br.com.zenlato.smartTruco.ui.fragments.game.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;

public class TopPlayerFragment extends PlayerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_player_top, container, false);
        setReferences();
        return mRootView;
    }

    /**
     * Uses integer division throughout. In portrait on 1080x1920 with a 150x200 card: left 540 -
     * 75 = 465 centres the card, top 480 + 50 = 530. In landscape on 1920x1080 with the same card:
     * left 960, top 270 - 20 = 250.
     */
    @Override
    public void configureCardPosition(Configuration config) {
        int cardWidth = mPlayedCard.getWidth();
        int cardHeight = mPlayedCard.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        params.gravity = Gravity.LEFT | Gravity.TOP;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        // Other orientations leave the earlier layout params untouched.
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                int leftMargin = displayWidth / 2 - cardWidth / 2;
                int topMargin = displayHeight / 4 + cardHeight / 4;
                // Right and bottom margins are set to the card's far edge coordinates; with left
                // and top gravity, the placement comes from the left and top margins.
                params.setMargins(leftMargin, topMargin, leftMargin + cardWidth, topMargin + cardHeight);
                mPlayedCard.setLayoutParams(params);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                leftMargin = displayWidth / 2;
                topMargin = displayHeight / 4 - (cardHeight / 10);
                params.setMargins(leftMargin, topMargin, leftMargin + cardWidth, topMargin + cardHeight);
                mPlayedCard.setLayoutParams(params);
                break;
        }
    }

    @Override
    protected PlayerPosition getPlayerPosition() {
        return PlayerPosition.TOP;
    }
}
