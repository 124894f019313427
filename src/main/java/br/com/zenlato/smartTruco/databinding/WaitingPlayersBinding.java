/*
 * Wraps the waiting-for-players screen. inflate builds the layout detached, and bind collects the
 * top bar and six profile views. The view model and lifecycle owner are only stored for the screen
 * to read back.
 */
package br.com.zenlato.smartTruco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.WaitingPlayersProfileView;
import br.com.zenlato.smartTruco.viewmodels.OnlineWaitingViewModel;

/**
 * The binding of activity_online_waiting_players.xml, as the data-binding generator would make it:
 * the views with an id the screen uses, and its view model and lifecycle owner. The layout binds no
 * expression, so the screen observes the view model itself.
 */
public class WaitingPlayersBinding {

    /**
     * The inflated top view; findViewById also matches a view against its own id, so rootView is
     * this same view when the top view carries that id.
     */
    private final View root;
    public final FrameLayout rootView;
    public final ImageView topBarBackButton;
    public final ImageView topBarIconImage;
    public final TextView topBarTitleTextView;
    /**
     * Six profile slots, one field each, looked up by id; any id the layout lacks leaves that
     * field null.
     */
    public final WaitingPlayersProfileView profile1;
    public final WaitingPlayersProfileView profile2;
    public final WaitingPlayersProfileView profile3;
    public final WaitingPlayersProfileView profile4;
    public final WaitingPlayersProfileView profile5;
    public final WaitingPlayersProfileView profile6;

    private OnlineWaitingViewModel viewModel;
    private LifecycleOwner lifecycleOwner;

    private WaitingPlayersBinding(View root) {
        this.root = root;
        rootView = root.findViewById(R.id.rootView);
        topBarBackButton = root.findViewById(R.id.topBarBackButton);
        topBarIconImage = root.findViewById(R.id.topBarIconImage);
        topBarTitleTextView = root.findViewById(R.id.topBarTitleTextView);
        profile1 = root.findViewById(R.id.profile1);
        profile2 = root.findViewById(R.id.profile2);
        profile3 = root.findViewById(R.id.profile3);
        profile4 = root.findViewById(R.id.profile4);
        profile5 = root.findViewById(R.id.profile5);
        profile6 = root.findViewById(R.id.profile6);
    }

    public static WaitingPlayersBinding inflate(LayoutInflater inflater) {
        // With no parent the inflater has nothing to build layout params from, so the top view's
        // layout_ attributes are dropped until whoever adds it supplies params.
        return bind(inflater.inflate(R.layout.activity_online_waiting_players, null, false));
    }

    /** Binds the views of an inflated activity_online_waiting_players (root: rootView). */
    public static WaitingPlayersBinding bind(View root) {
        return new WaitingPlayersBinding(root);
    }

    public View getRoot() {
        return root;
    }

    public OnlineWaitingViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(OnlineWaitingViewModel viewModel) {
        // Only stored; no observer is registered here, so setting it changes no view.
        this.viewModel = viewModel;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
