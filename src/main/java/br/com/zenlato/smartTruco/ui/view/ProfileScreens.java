/*
 * Static factory for a Screen holding an activity and a profile. launch builds a new PlayerSlide
 * each time, fills it from the profile and opens it against the activity's content view.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.app.Activity;

import br.com.zenlato.smartTruco.model.PlayerProfile;

/**
 * Shows a player's profile outside a game: the same profile card (PlayerSlide) the game opens
 * from a player's photo, over the screen.
 */
public final class ProfileScreens {

    private ProfileScreens() {
    }

    public static Screen create(Activity activity, PlayerProfile profile) {
        return new Screen(activity, profile);
    }

    public static final class Screen {
        private final Activity activity;
        private final PlayerProfile profile;

        private Screen(Activity activity, PlayerProfile profile) {
            this.activity = activity;
            this.profile = profile;
        }

        public void launch() {
            PlayerSlide slide = new PlayerSlide(activity);
            slide.setProfile(profile);
            // The content root is the anchor. With the slide's default LEFT_TO_RIGHT side, the
            // card is placed at the root's right edge, level with its top.
            slide.show(activity, activity.findViewById(android.R.id.content));
        }
    }
}
