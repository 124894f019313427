/*
 * Shows the left seat. It inflates the left player layout, rotates the hand with a persistent
 * animation on platforms before API 11, and places the played-card view at fixed fractions of the
 * screen size for each orientation.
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

public class LeftPlayerFragment extends PlayerFragment {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        mRootView = inflater.inflate( R.layout.fragment_player_left, container, false);
        setReferences();

        // Before API 11 the hand layout is rotated with an animation
        if ( Build.VERSION.SDK_INT < 11 ) {
            FrameLayout handLayout = (FrameLayout) mRootView.findViewById( R.id.hand_layout );
            // Rotates about the layout's own centre by the angle taken from resources. Fill-after
            // keeps the rotated state once the animation ends, because views on these platforms
            // have no rotation property.
            Animation animLeftLayout = new RotateAnimation( 0.0f, getActivity().getResources().getInteger( R.integer.left_layout_hand_rotation ), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
            animLeftLayout.setFillAfter( true );
            animLeftLayout.setFillEnabled( true );
            handLayout.startAnimation( animLeftLayout );
        }

        return mRootView;
    }

    @Override
    public void configureCardPosition( Configuration configuration ) {

        // Needs the played card already laid out; before that, its width and height are 0.
        int width = mPlayedCard.getWidth();
        int height = mPlayedCard.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( width, height );
        params.gravity = Gravity.TOP | Gravity.LEFT;
        int marginLeft = 0;
        int marginTop = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics( metrics );
        int SCREEN_WIDTH = metrics.widthPixels;
        int SCREEN_HEIGHT = metrics.heightPixels;

        switch( configuration.orientation ) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // For example, a 1280×720 landscape screen with a 160 px tall card gives left 320
                // and top 360 - 40 = 320.
                marginLeft = (int) ( SCREEN_WIDTH * 0.25 );
                marginTop  = (int) (( SCREEN_HEIGHT * 0.5 ) - ( height * 0.25 ) );
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                marginLeft = (int) ( SCREEN_WIDTH * 0.225 );
                marginTop  = (int) ( SCREEN_HEIGHT * 0.5 );
                break;
            // For an unknown orientation both margins stay 0, which pins the card to the top-left
            // corner.
            default:
                break;
        }
        params.setMargins( marginLeft, marginTop, 0, 0 );
        mPlayedCard.setLayoutParams( params );
    }

    @Override
    protected PlayerFragment.PlayerPosition getPlayerPosition() {
        return PlayerFragment.PlayerPosition.LEFT;
    }

}
