/*
 * Binds the friends list screen: it sets the layout as an activity's content and keeps its views,
 * view model and lifecycle owner for the activity to use. The setters only store their values, to
 * be read back by the getters.
 */
package br.com.zenlato.smartTruco.databinding;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.viewmodel.FriendsViewModel;
import br.com.zenlato.widget.CircleImageView;

/**
 * The binding of activity_friends_list.xml, as the data-binding generator would make it: the views
 * with an id the screen uses, and its view model and lifecycle owner. The layout binds no
 * expression, so the screen observes the view model itself.
 */
public class FriendsListBinding {

    /**
     * The activity's content frame, android.R.id.content, which holds the inflated layout, not the
     * layout's own top view.
     */
    private final View root;
    public final CircleImageView userPhoto;
    public final CustomTextView userName;
    public final CustomTextView userScore;
    public final ConstraintLayout addFriendButton;
    public final ExpandableListView friendsExpandableList;
    public final LinearLayout noFriendsContainer;
    public final ProgressBar progressBarFriends;

    private FriendsViewModel viewModel;
    private LifecycleOwner lifecycleOwner;

    /**
     * Each lookup searches the whole content frame once; an id absent from the layout leaves its
     * field null.
     */
    private FriendsListBinding(View root) {
        this.root = root;
        userPhoto = root.findViewById(R.id.userPhoto);
        userName = root.findViewById(R.id.userName);
        userScore = root.findViewById(R.id.userScore);
        addFriendButton = root.findViewById(R.id.addFriendButton);
        friendsExpandableList = root.findViewById(R.id.friendsExpandableList);
        noFriendsContainer = root.findViewById(R.id.no_friends_container);
        progressBarFriends = root.findViewById(R.id.progress_bar_friends);
    }

    /** Sets activity_friends_list as the activity's content and binds its views. */
    public static FriendsListBinding setContentView(Activity activity) {
        // This must come first: before it the content frame does not hold the layout, and every
        // lookup would find nothing.
        activity.setContentView(R.layout.activity_friends_list);
        return new FriendsListBinding(activity.findViewById(android.R.id.content));
    }

    public View getRoot() {
        return root;
    }

    public FriendsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(FriendsViewModel viewModel) {
        // Storing the view model registers no observer, so it changes no view.
        this.viewModel = viewModel;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
