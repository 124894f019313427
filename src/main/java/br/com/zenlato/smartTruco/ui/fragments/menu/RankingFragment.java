/*
 * Holds a truco type, PAULISTA unless set. Builds its view in code as a single centered TextView
 * showing the sign-in message; no layout file is inflated.
 */
package br.com.zenlato.smartTruco.ui.fragments.menu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.fragments.BaseFragment;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

/**
 * One page of the ranking screen, for one truco type. The ranking is the Google Play Games
 * leaderboard, which needs the user signed in to Google; without it the page asks him to sign in.
 */
public class RankingFragment extends BaseFragment {

    private TrucoType trucoType = TrucoType.PAULISTA;

    public void setTrucoType(TrucoType trucoType) {
        this.trucoType = trucoType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's activity is the context. onCreateView is only called while the fragment
        // is attached, so the activity is not null here.
        TextView messageView = new TextView(getActivity());
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.login_notification_content);
        return messageView;
    }
}
