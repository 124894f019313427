/*
 * Shows the login screen with a sign-in button and a play-as-guest option, and forwards each click
 * to the hosting activity through the Listener it requires. onAttach casts the activity to
 * Listener and onDetach clears it, so clicks that arrive while detached are dropped. The view is
 * built in onCreateView and rebuilt in place on each configuration change. Both paths run the same
 * steps in the same order: pick the background for the orientation, wire the two clickable views
 * to this fragment, then relabel the sign-in button through getReferences.
 */
package br.com.zenlato.smartTruco.ui.fragments.menu;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.fragments.BaseFragment;

import com.google.android.gms.common.SignInButton;

public class LoginFragment extends BaseFragment implements View.OnClickListener{


    private Listener mListener;
    private SignInButton mSignInButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is the contract check: an activity that does not implement Listener fails
            // at attach time with a message naming it, rather than later on the first click.
            mListener = (Listener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left, which is why
        // onClick checks for null before calling it.
        mListener = null;
    }

    @Override
    public View onCreateView(  LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        configureBackground(view, getResources().getConfiguration().orientation);
        // Both views send their clicks to this fragment's onClick, which tells them apart by view
        // id.
        int[] CLICKABLES = {R.id.btn_sign_in, R.id.play_as_guest};
        for (int i : CLICKABLES) {
            view.findViewById(i).setOnClickListener(this);
        }
        // Runs after inflation so the sign-in button exists when its label is replaced.
        getReferences(view);
        return view;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig){
        ((ViewGroup)getView()).removeAllViewsInLayout();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The old children were removed just above, or this inflate would stack a second copy.
        // With a root given, inflate attaches the new children to it and returns that root, so the
        // lookups below search the fresh views.
        View view = inflater.inflate(R.layout.login_fragment, (ViewGroup) getView());
        configureBackground(view, newConfig.orientation);
        int[] CLICKABLES = {R.id.btn_sign_in, R.id.play_as_guest};
        for (int i : CLICKABLES) {
            view.findViewById(i).setOnClickListener(this);
        }
        getReferences(view);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On HONEYCOMB and later, the full-screen background image is chosen by orientation. On older
     * releases a gradient is set instead, and a logo ImageView is added to old_devices_container
     * with a weight that complements the login layout weight. For example, a login_layout_weight
     * of 60 gives 40, plus 10 in portrait (50) or plus 20 in landscape (60).
     */
    private void configureBackground(View view, int orientation){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ImageView)view.findViewById(R.id.login_fragment_background))
                        .setImageResource(R.drawable.bg_portrait);
            } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                ((ImageView)view.findViewById(R.id.login_fragment_background))
                        .setImageResource(R.drawable.bg_landscape);
            }
        }else{
            FrameLayout root = (FrameLayout)view.findViewById(R.id.frame_layout_login);
            root.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_gradient_background));
            int weight = 100 - getResources().getInteger(R.integer.login_layout_weight);
            weight += orientation == Configuration.ORIENTATION_PORTRAIT ? 10 : 20 ;
            ImageView trucoLogo = new ImageView(getActivity());
            trucoLogo.setImageResource(R.drawable.truco_splash_logo);
            trucoLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A zero height with a weight lets the parent LinearLayout size the logo by its share
            // of the weights.
            trucoLogo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
            ((LinearLayout)view.findViewById(R.id.old_devices_container)).addView(trucoLogo);
        }
    }

    public void getReferences(View v) {
        // getString needs the fragment attached to a context, so nothing is changed when it is not
        // added.
        if (isAdded()) {
            mSignInButton = (SignInButton) v.findViewById(R.id.btn_sign_in);
            setGooglePlusButtonText(mSignInButton, getString(R.string.login_sign_in_google));
        }
    }

    /**
     * Searches only the direct children of the button. The first TextView found gets the text and
     * the search stops; if none is found, nothing changes.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton,  String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView mTextView = (TextView) v;
                mTextView.setText(buttonText);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_in:
                if(mListener != null)
                    mListener.onSignInButtonClicked();
                break;
            case R.id.play_as_guest:
                if(mListener != null)
                    mListener.onPlayAsGuestClicked();
                break;
        }
    }

    public interface Listener{
        void onSignInButtonClicked();
        void onPlayAsGuestClicked();
    }
}
