/*
 * Runs the app's home menu screen: it builds the main menu, shows the player's photo, name and
 * score, and hands every navigation request to the host activity through Listener. onCreateView
 * looks up all views first, then picks the photo source by connectivity and sign-in state: a
 * downloaded photo, the default drawable, or a Base64 PNG cached in SharedPrefsWrapper under
 * "user_photo". Profile data is shared with the rest of the app through the UserPlayerProfile
 * singleton, and the score is also read from preferences and only ever raised. Help and settings
 * side menus open over a dark overlay, and the two menu flags keep at most one menu open at a
 * time. Settings rows flip boolean preferences and update their icons to match.
 */
package br.com.zenlato.smartTruco.ui.fragments.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.engine.DisplayHelper;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.ui.activities.RulesActivity;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.roomaction.HomeAction;
import br.com.zenlato.smartTruco.ui.dialogs.AbandonPunishmentDialog;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.ComplaintPunishmentDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;
import br.com.zenlato.smartTruco.ui.fragments.BaseFragment;
import br.com.zenlato.smartTruco.util.ConnectivityChecker;
import br.com.zenlato.smartTruco.util.DownloadImageTask;
import br.com.zenlato.smartTruco.util.LeaverPunisher;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.util.multimedia.MusicManager;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.smartTruco.util.multimedia.VibrateManager;
import br.com.zenlato.smartTruco.ui.view.UserProfileView;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.io.ByteArrayOutputStream;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Callbacks the host activity must implement; each action that leaves the home screen or needs
     * the activity goes through one of them.
     */
    public interface Listener {
        void onPlayOffline();
        void requestLocationPermission();
        void onMessageAction(HomeAction nextAction);
        void onDisclaimerRequested();
        void onTutorialRequested(TrucoType trucoType);
        void onSignalsTutorial();
        void onUserProfileRequested();
        void startTestRoom();
        void onDialogDismiss();
    }

    /**
     * Set in onAttach and cleared in onDetach, so every click handler checks it for null and does
     * nothing once the fragment is detached.
     */
    Listener mListener = null;

    public HomeFragment() {
    }

    /**
     * Overwritten from the login preference each time isSignedIn runs, so a value passed to
     * showSignOut only lasts until the next such call.
     */
    boolean mShowSignOut = true;
    /**
     * Read only in onCreateView, so setAnimation(boolean) and onRestored must be called before the
     * view is created to have any effect.
     */
    boolean mHasAnimation = true;

    @Override
    public void onAttach(Activity acti) {
        super.onAttach(acti);
        try {
            // A host that does not implement Listener fails here, with a message naming the
            // activity, instead of failing later at the first click.
            mListener = (Listener) acti;
        } catch (ClassCastException e) {
            throw new ClassCastException(acti.toString()
                    + " must implement Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        // Must run first: the photo and logout steps below use the view fields that
        // configureFragment looks up.
        this.configureFragment(rootView);


        if (mHasAnimation)
            this.setAnimation();

        // Four cases: online and signed in downloads the photo; online guest gets the default
        // drawable; offline uses the cached photo, and offline signed in also restores the stored
        // score.
        if(ConnectivityChecker.hasDataConnection(getActivity())) {
            if(isSignedIn()) {

                // The spinner stays until the download callback calls updateUserProfile, which
                // hides it.
                mUserProfile.showProgress();
                new DownloadImageTask(new DownloadImageTask.DownloadImageListener() {
                    @Override
                    public void onDownloadComplete(BitmapDrawable image) {
                        // The download can finish after the fragment has left the screen, so the
                        // UI is updated only while the fragment is still attached or visible.
                        if(isAdded() || isVisible()) {
                            mUserPhoto = image;
                            // A failed download clears the singleton's photo, so other screens do
                            // not keep showing a stale picture.
                            UserPlayerProfile.getInstance().setPhoto(image != null ? image.getBitmap() : null);
                            updateUserProfile();
                            if (image != null) {
                                Bitmap bitmap = image.getBitmap();
                                // Cached as a Base64 PNG so a later offline start can show the
                                // same photo.
                                saveImageProfileOnSharedPrefs(bitmap);
                            }
                        }
                    }
                }).execute(UserPlayerProfile.getInstance().getPhotoUrl());

                // The logout row is shown right away without waiting for the download to finish.
                showLogOut();
            }
            else {
                mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);
                UserPlayerProfile.getInstance().setPhoto(null);
                mUserProfile.setUserPhoto(mUserPhoto);
                hideLogOut();
            }
        } else {
            // An empty cached value, which logout writes, falls back to the default drawable.
            if (SharedPrefsWrapper.getInstance().getString("user_photo").equals("")) {
                mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);
                mUserProfile.setUserPhoto(mUserPhoto);
                mUserProfile.invalidate();
            } else {
                String bitMapEncoded = SharedPrefsWrapper.getInstance().getString("user_photo");
                // Flag 0 is Base64.DEFAULT, the same flag saveImageProfileOnSharedPrefs encodes
                // with.
                byte[] imageAsBytes = Base64.decode(bitMapEncoded.getBytes(), 0);
                // decodeByteArray returns null when the bytes are not a decodable image; the else
                // branch then picks the default drawable.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

                if(bitmap != null){
                    mUserPhoto = new BitmapDrawable(getResources(), bitmap);
                    mUserProfile.setUserPhoto(mUserPhoto);
                }else{
                    mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);
                }
            }

            // The singleton gets a bitmap only when mUserPhoto is a BitmapDrawable; any other
            // drawable type stores null.
            UserPlayerProfile.getInstance().setPhoto(mUserPhoto instanceof BitmapDrawable ? ((BitmapDrawable) mUserPhoto).getBitmap() : null);

            if(this.isSignedIn()) {

                // Only a positive stored score replaces the profile score, so a zero value never
                // wipes a score already in the singleton.
                int score = SharedPrefsWrapper.getInstance().getInt("br.com.zenlato.smartTruco.score");
                if(score > 0)
                    UserPlayerProfile.getInstance().setScore(score);

                showLogOut();
            }
            else {
                hideLogOut();
            }
        }

        // Runs on every branch, so the score label reflects preferences whether the device is
        // online or offline.
        updateUserProfileScore();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check repeats on every resume, so the punishment update dialog reopens for as long
        // as the activity's intent carries the extra.
        if (getActivity().getIntent().getBooleanExtra("show_punishment_dialog", false)) {
            LeaverPunisher.getInstance(getActivity().getApplicationContext()).openUpdateDialog(getActivity());
        }

        // Show news notification
        if (!getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("br.com.zenlato.smartTruco.newsPopupShown", false)) {
            // The flag comes from the activity's private preferences, not SharedPrefsWrapper, and
            // nothing in this class sets it, so the dialog shows on each resume while it stays
            // false.
            showNewsDialog();
        }

        if (isAdded()) {
            updateUserProfileScore();
        }
    }

    @Override
    public void onStop() {
        if (mNewsDialog != null && mNewsDialog.isShowing()) {
            // hide rather than dismiss keeps the dialog instance, which showNewsDialog reuses;
            // dismissDialogs is the path that fully dismisses it.
            mNewsDialog.hide();
        }
        super.onStop();
    }

    /**
     * Order matters: getReferences fills the fields that every later step reads.
     */
    private void configureFragment(View v) {
        getReferences(v);

        configureUserProfile();

        configureClickableViews(v);

        configureBackground(v);

        configureConfigButtons();
    }

    /**
     * Method where every attribute instance is fetched
     */
    private void getReferences(View v) {
        // onConfigurationChanged calls this again, replacing every reference with views from the
        // newly inflated layout.
        mUserName = (TextView)v.findViewById(R.id.user_name);
        mSinglePlayerButton = (Button)v.findViewById(R.id.single_player_button);
        mBluetoothButton = (Button)v.findViewById(R.id.bluetooth_button);
        mLobbyButton = (Button)v.findViewById(R.id.lobby_button);
        mQuickGameButton = (Button)v.findViewById(R.id.quick_game_button);
        mUserProfile = (UserProfileView)v.findViewById(R.id.person_photo_view);
        mUserScore = (TextView)v.findViewById(R.id.user_score);
        mHelpButton = (ImageView) v.findViewById(R.id.help_button);
        mHelpMenu = (FrameLayout) v.findViewById(R.id.frame_help_menu);
        mConfigButton = (ImageView) v.findViewById(R.id.config_button);
        mConfigMenu = (FrameLayout) v.findViewById(R.id.frame_config_menu);
        mNewsLinearLayout = (LinearLayout) v.findViewById(R.id.ll_settings_news);
        mLogoutLinearLayout = (LinearLayout) v.findViewById(R.id.ll_settings_logout);
        mLogoutLine = v.findViewById(R.id.logout_line);
        mSound = (ImageView) v.findViewById(R.id.iv_settings_sound);
        mNotification = (ImageView) v.findViewById(R.id.iv_settings_notification);
        mVibration = (ImageView) v.findViewById(R.id.iv_settings_vibrate);
        mDarkFrame = (FrameLayout) v.findViewById(R.id.frame_dark);
    }

    private void configureUserProfile() {
        // A signed-in user sees the singleton's photo and name; a guest gets the guest name
        // written into the singleton, so other screens show it as well.
        if(isSignedIn()) {
            mUserProfile.setUserPhoto(UserPlayerProfile.getInstance().getPhotoDrawable());
            mUserName.setText(UserPlayerProfile.getInstance().getName());

            int score = SharedPrefsWrapper.getInstance().getInt("br.com.zenlato.smartTruco.score");
            // The score only goes up; for example, preferences 120 over a profile score of 90
            // gives 120, while preferences 50 leaves 90.
            if (score > UserPlayerProfile.getInstance().getScore()) {
                UserPlayerProfile.getInstance().setScore(score);
            }

            // A zero score leaves the label with whatever text the layout gives it.
            if(UserPlayerProfile.getInstance().getScore() != 0) {
                mUserScore.setText(UserPlayerProfile.getInstance().getScore() + " "
                        + getString(R.string.user_points_suffix));
                mUserScore.invalidate();
            }
        } else {
            UserPlayerProfile.getInstance().setName(getActivity().getString(R.string.login_guest_name));
            mUserName.setText(UserPlayerProfile.getInstance().getName());
        }
    }

    /**
     * Set every clickable view the OnClickListener(this)
     */
    private void configureClickableViews(View rootView) {

        // Every id must exist in home_fragment; findViewById returns null for an absent id, and
        // setOnClickListener would then throw.
        int[] clickableViews = {R.id.single_player_button,
                R.id.bluetooth_button,
                R.id.lobby_button,
                R.id.quick_game_button,
                R.id.config_button,
                R.id.help_button,
                R.id.frame_dark,
                R.id.person_photo_view,
                R.id.ll_help_rules,
                R.id.ll_help_tutorial,
                R.id.ll_help_signals_tutorial,
                R.id.ll_settings_sound,
                R.id.ll_settings_notification,
                R.id.ll_settings_vibrate,
                R.id.ll_settings_rating_app,
                R.id.ll_settings_disclaimer,
                R.id.ll_settings_news,
                R.id.ll_settings_logout};

        for (int id : clickableViews) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Layout weights, not pixels: the logo added for old devices takes this share of the
     * container's free space, set by orientation.
     */
    private static final int LOGO_HEIGHT_PORTRAIT_PERCENTAGE = 65;
    private static final int LOGO_HEIGHT_LANDSCAPE_PERCENTAGE = 70;

    /**
     * Set the background image if it is version 11 or later, if not, configures the gradient background and the logo
     */
    private void configureBackground(View v) {
        // Set the corresponding background, according to orientation
        if (Build.VERSION.SDK_INT >= 11) {
            // On API 11 and later the background image follows orientation; an orientation that is
            // neither portrait nor landscape leaves the ImageView unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ImageView)v.findViewById(R.id.home_fragment_background)).setImageResource(R.drawable.bg_portrait);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((ImageView)v.findViewById(R.id.home_fragment_background)).setImageResource(R.drawable.bg_landscape);
            }
        } else {
            FrameLayout parent = (FrameLayout)v.findViewById(R.id.frame_layout_home);
            // Below API 11 a gradient background replaces the image, and a logo view is added in
            // code.
            parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_gradient_background));
            int logo_height_percentage;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                logo_height_percentage = LOGO_HEIGHT_PORTRAIT_PERCENTAGE;
            }else{
                logo_height_percentage = LOGO_HEIGHT_LANDSCAPE_PERCENTAGE;
            }
            // Add a logo image
            ImageView image = new ImageView(getActivity());
            image.setImageResource(R.drawable.truco_splash_logo);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A height of 0 plus a weight lets the LinearLayout split its free space by weight,
            // e.g. 65 in portrait against the weights of its other children.
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , 0, logo_height_percentage));
            ((LinearLayout)v.findViewById(R.id.old_devices_container)).addView(image);
        }
    }

    private void configureConfigButtons() {
        // Each option defaults to true, so on the first run, before anything is stored, all three
        // icons show "on".
        if(!SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.options.sound", true)) {
            mSound.setImageResource(R.drawable.settings_sound_off);
        } else {
            mSound.setImageResource(R.drawable.settings_sound_on);
        }

        if(!SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.options.vibrate", true)) {
            mVibration.setImageResource(R.drawable.settings_vibrate_off);
        } else {
            mVibration.setImageResource(R.drawable.settings_vibrate_on);
        }

        if(!SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.options.notification", true)) {
            mNotification.setImageResource(R.drawable.settings_notifications_off);
        } else {
            mNotification.setImageResource(R.drawable.settings_notifications_on);
        }
    }

    private View mLogoutLine;
    private LinearLayout mLogoutLinearLayout;
    /**
     * No null check, unlike showLogOut; it is only called after getReferences has run.
     */
    private void hideLogOut() {
        mLogoutLinearLayout.setVisibility(View.GONE);
        mLogoutLine.setVisibility(View.GONE);
    }

    /**
     * Public and null-checked because the host may call it before the view exists.
     */
    public void showLogOut() {
        if(mLogoutLinearLayout != null && mLogoutLine != null) {
            mLogoutLinearLayout.setVisibility(View.VISIBLE);
            mLogoutLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has an effect only if called before onCreateView, which is the only place mHasAnimation is
     * read.
     */
    public void setAnimation(boolean hasAnimation) {
        mHasAnimation = hasAnimation;
    }

    /**
     * Each button gets its own Animation instance because start offsets are per instance; the
     * entrances are staggered at 0, 200, 400 and 600 ms.
     */
    private void setAnimation(){
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_button_anim);
        mSinglePlayerButton.setAnimation(anim);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_button_anim);
        anim.setStartOffset(200);
        mBluetoothButton.setAnimation(anim);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_button_anim);
        anim.setStartOffset(400);
        mLobbyButton.setAnimation(anim);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_button_anim);
        anim.setStartOffset(600);
        mQuickGameButton.setAnimation(anim);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ((ViewGroup) getView()).removeAllViews();
        // Inflating with a parent attaches the new views to it and returns that parent, so v is
        // the fragment root and findViewById still works.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, ((ViewGroup) getView()));

        // The entrance animation is not replayed here; only references, profile, listeners,
        // background and setting icons are rebuilt.
        configureFragment(v);

        // The menu that was open is shown again without its slide-in, since the new views start
        // out hidden.
        if (mIsConfigOpened) {
            openConfigMenu(false);
        } else if (mIsHelpOpened) {
            openHelpMenu(false);
        }

        if(isSignedIn()) {
            showLogOut();
        }
        else {
            hideLogOut();
        }

        super.onConfigurationChanged(newConfig);
    }

    private FrameLayout mDarkFrame;
    private Button mSinglePlayerButton;
    private Button mBluetoothButton;
    private Button mLobbyButton;
    private Button mQuickGameButton;
    private TextView mUserName;
    private TextView mUserScore;
    private ImageView mHelpButton;
    private ImageView mConfigButton;
    private FrameLayout mHelpMenu;
    private FrameLayout mConfigMenu;
    private Drawable mUserPhoto;

    private boolean mIsHelpOpened;
    private boolean mIsConfigOpened;

    private LinearLayout mNewsLinearLayout;
    private ImageView mSound;
    private ImageView mNotification;
    private ImageView mVibration;
    private UserProfileView mUserProfile;

    @Override
    public void onClick(View v) {
        // Only ids registered in configureClickableViews reach this switch; others fall to
        // default.
        switch (v.getId()) {
            case R.id.ll_settings_sound:
                onSoundButtonClicked();
                break;

            case R.id.ll_settings_notification:
                onNotificationButtonClicked();
                break;

            case R.id.ll_settings_vibrate:
                onVibrationButtonClicked();
                break;

            case R.id.ll_settings_rating_app:
                onRatingButtonClicked();
                break;

            case R.id.ll_settings_disclaimer:
                // The config menu closes only when a listener exists to show the disclaimer.
                if(mListener != null) {
                    mListener.onDisclaimerRequested();
                    closeConfigMenu();
                }
                break;

            case R.id.ll_settings_news:
                onNewsButtonClicked();
                break;

            case R.id.ll_settings_logout:
                // Signed out: the guest profile is shown again and the row hides.
                Preferences.setLoggedToGoogle(false);
                // Runs after the login flag is cleared, so it takes the guest branch and resets
                // the displayed name.
                configureUserProfile();
                mUserPhoto = getActivity().getResources().getDrawable(R.drawable.user_default);
                UserPlayerProfile.getInstance().setPhoto(null);
                mUserProfile.setUserPhoto(mUserPhoto);
                // Clearing the cache makes a later offline start show the default photo.
                SharedPrefsWrapper.getInstance().putString("user_photo", "");
                hideLogOut();
                closeConfigMenu();
                break;

            case R.id.ll_help_rules:
                onRulesButtonClicked();
                break;

            case R.id.ll_help_tutorial:
                onTutorialButtonClicked();
                break;

            case R.id.ll_help_signals_tutorial:
                if (mListener != null) {
                    // Unlike the disclaimer action, this leaves the help menu open.
                    mListener.onSignalsTutorial();
                }
                break;

            case R.id.frame_dark:
                onDarkFrameClicked();
                break;

            case R.id.config_button:
                onConfigButtonClicked();
                break;

            case R.id.help_button:
                onHelpButtonClicked();
                break;

            case R.id.single_player_button:
                if(mListener != null) {
                    mListener.onPlayOffline();
                }
                break;

            case R.id.bluetooth_button:
                if(mListener != null) {
                    mListener.requestLocationPermission();
                }
                break;

            case R.id.lobby_button:
                if(mListener != null) {
                    mListener.onMessageAction(HomeAction.DEFAULT);
                }
                break;

            case R.id.person_photo_view:
                if (mListener != null) {
                    mListener.onUserProfileRequested();
                }
                break;

            case R.id.quick_game_button:
                // Quick games are started from the lobby.
                if(mListener != null) {
                    mListener.onMessageAction(HomeAction.DEFAULT);
                }
                break;

            default:
                break;
        }
    }

    private void onConfigButtonClicked() {
        // The help menu takes priority: with help open, the first press only closes it and a
        // second press opens settings.
        if (mIsHelpOpened) {
            closeHelpMenu();
        } else if (mIsConfigOpened) {
            closeConfigMenu();
        } else {
            openConfigMenu(true);
        }
    }

    private void onHelpButtonClicked() {
        // Mirrors onConfigButtonClicked: an open settings menu is closed first, and a second press
        // opens help.
        if (mIsConfigOpened) {
            closeConfigMenu();
        } else if (mIsHelpOpened) {
            closeHelpMenu();
        } else {
            openHelpMenu(true);
        }
    }

    /**
     * A tap on the dark overlay closes whichever menu is open.
     */
    private void onDarkFrameClicked() {
        if (mIsConfigOpened) {
            closeConfigMenu();
        } else if (mIsHelpOpened) {
            closeHelpMenu();
        }
    }

    private void onSoundButtonClicked() {
        // Reads the current value, with true as the default, and flips it: off pauses the music;
        // on plays the selection sound and restarts the main screen music.
        if(SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.options.sound", true)) {
            SharedPrefsWrapper.getInstance().putBoolean("br.com.zenlato.smartTruco.options.sound", false);
            MusicManager.getInstance().pause();
            mSound.setImageResource(R.drawable.settings_sound_off);
        } else {
            SharedPrefsWrapper.getInstance().putBoolean("br.com.zenlato.smartTruco.options.sound", true);
            SoundManager.getInstance().optionSelection();
            MusicManager.getInstance().play(R.raw.main_screen_music);
            mSound.setImageResource(R.drawable.settings_sound_on);
        }
    }

    private void onNotificationButtonClicked() {
        if (SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.options.notification", true)) {
            SharedPrefsWrapper.getInstance().putBoolean("br.com.zenlato.smartTruco.options.notification", false);
            mNotification.setImageResource(R.drawable.settings_notifications_off);
        } else {
            SharedPrefsWrapper.getInstance().putBoolean("br.com.zenlato.smartTruco.options.notification", true);
            mNotification.setImageResource(R.drawable.settings_notifications_on);
        }
    }

    private void onVibrationButtonClicked() {
        // The confirming vibration runs only after the flag has been stored as true.
        if(SharedPrefsWrapper.getInstance().getBoolean("br.com.zenlato.smartTruco.options.vibrate", true)) {
            SharedPrefsWrapper.getInstance().putBoolean("br.com.zenlato.smartTruco.options.vibrate", false);
            mVibration.setImageResource(R.drawable.settings_vibrate_off);
        } else {
            SharedPrefsWrapper.getInstance().putBoolean("br.com.zenlato.smartTruco.options.vibrate", true);
            mVibration.setImageResource(R.drawable.settings_vibrate_on);
            VibrateManager.getInstance().turnedOnVibration();
        }
    }

    private void onRatingButtonClicked() {
        SoundManager.getInstance().optionSelection();
        closeConfigMenu();
        // The store link is built from this app's package name.
        String url = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    private void onNewsButtonClicked() {
        closeConfigMenu();
        showNewsDialog();
    }

    private void onRulesButtonClicked() {
        Intent intent = new Intent(getActivity(), RulesActivity.class);
        // The truco type travels as its ordinal, so the receiver must read it back with the same
        // enum order.
        intent.putExtra("rules_truco_type", Preferences.getTrucoType().ordinal());
        startActivity(intent);
        // The home activity finishes after starting the rules screen.
        getActivity().finish();
    }

    private void onTutorialButtonClicked() {
        // The host starts the two-player, single-match tutorial of the chosen truco type.
        if (mListener != null) {
            mListener.onTutorialRequested(Preferences.getTrucoType());
        }
    }


    private void openHelpMenu(boolean hasAnimation) {
        mIsHelpOpened = true;

        // Stacking order: overlay, then menu, then button, so the button stays on top to close the
        // menu and the overlay catches taps on everything beneath.
        mDarkFrame.bringToFront();
        mHelpMenu.bringToFront();
        mHelpButton.bringToFront();

        mDarkFrame.setVisibility(View.VISIBLE);
        mHelpMenu.setVisibility(View.VISIBLE);

        if(hasAnimation) {
            mHelpMenu.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_right));
        }
    }

    private void closeHelpMenu() {
        // The flag clears at once, so a quick second press opens the menu again even while it is
        // still sliding out.
        mIsHelpOpened = false;

        // The overlay disappears immediately; the menu itself hides only in onAnimationEnd, so the
        // slide-out stays visible.
        mDarkFrame.setVisibility(View.GONE);

        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_out_to_right);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                mHelpMenu.setVisibility(View.GONE);
            }
        });

        mHelpMenu.startAnimation(anim);
    }

    private void openConfigMenu(boolean hasAnimation) {
        // Same sequence as openHelpMenu, sliding in from the left instead of the right.
        mIsConfigOpened = true;

        mDarkFrame.bringToFront();
        mConfigMenu.bringToFront();
        mConfigButton.bringToFront();

        mDarkFrame.setVisibility(View.VISIBLE);
        mConfigMenu.setVisibility(View.VISIBLE);

        if(hasAnimation) {
            mConfigMenu.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_left));
        }
    }

    private void closeConfigMenu() {
        // Same sequence as closeHelpMenu: the flag and overlay reset at once, and the menu hides
        // when the slide-out ends.
        mIsConfigOpened = false;
        mDarkFrame.setVisibility(View.GONE);

        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_out_to_left);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                mConfigMenu.setVisibility(View.GONE);
            }
        });

        mConfigMenu.startAnimation(anim);
    }

    /**
     * Closes at most one menu, checking help first; the click handlers never leave both open.
     */
    public void closeMenus() {
        if (mIsHelpOpened) {
            closeHelpMenu();
        } else if (mIsConfigOpened) {
            closeConfigMenu();
        }
    }

    public void showSignOut(boolean showSignOut) {
        mShowSignOut = showSignOut;
    }

    /**
     * Recomputes mShowSignOut from the Google login preference on every call and returns it.
     */
    private boolean isSignedIn() {
        if(!Preferences.isLoggedToGoogle()) {
            mShowSignOut = false;
        } else {
            mShowSignOut = true;
        }

        return mShowSignOut;
    }

    /**
     * Called from the download callback; it hides the progress started in onCreateView and
     * refreshes the name and score.
     */
    public void updateUserProfile() {
        if(isAdded()) {
            mUserProfile.setUserPhoto(UserPlayerProfile.getInstance().getPhotoDrawable());
            mUserProfile.hideProgress();
            mUserName.setText(UserPlayerProfile.getInstance().getName());
            this.updateUserProfileScore();
        }
    }

    public void updateUserProfileScore() {
        // mUserProfile is null until the view has been created, so calls made earlier do nothing.
        if(mUserProfile != null) {
            if (isAdded()) {
                int score = SharedPrefsWrapper.getInstance().getInt("br.com.zenlato.smartTruco.score");
                if (score > UserPlayerProfile.getInstance().getScore()) {
                    UserPlayerProfile.getInstance().setScore(score);
                }
            }

            // The label changes only for a non-zero score, matching configureUserProfile.
            if(UserPlayerProfile.getInstance().getScore() != 0) {
                mUserScore.setText(UserPlayerProfile.getInstance().getScore() + " "
                        + getString(R.string.user_points_suffix));
                mUserScore.invalidate();
            }
        }
    }

    private void saveImageProfileOnSharedPrefs(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality of 100; the result is the exact pixels,
        // read back in onCreateView.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        String bitMapEncoded = Base64.encodeToString(byteArray, 0);
        SharedPrefsWrapper.getInstance().putString("user_photo", bitMapEncoded);
    }

    private Dialog mNewsDialog;

    private void showNewsDialog() {
        // Built once and reused; onStop only hides it, so the same instance shows again.
        if (mNewsDialog == null) {
            mNewsDialog = DialogBuilder.getNewsDialog(getActivity());
        }
        mNewsDialog.show();
    }

    private DisplayHelper mDisplayHelper;

    public void setDisplayHelper(DisplayHelper displayHelper) {
        mDisplayHelper = displayHelper;
    }

    /**
     * A fragment restored by the fragment manager comes back without the entrance animation.
     */
    public void onRestored() {
        mHasAnimation = false;
    }

    /**
     * Back closes an open side menu first; returns whether it did.
     */
    public boolean handleBackPressed() {
        if (!isMenusOpened()) {
            return false;
        }
        closeMenus();
        return true;
    }

    public void dismissDialogs() {
        // Unlike onStop, this dismisses the dialog; the instance is kept and reshown by
        // showNewsDialog.
        if (mNewsDialog != null && mNewsDialog.isShowing()) {
            mNewsDialog.dismiss();
        }
    }

    public boolean isOnlineAvailable() {
        return ConnectivityChecker.hasDataConnection(getActivity());
    }

    /**
     * Asks whether to join the room of the invite the host keeps; yes goes on to the room.
     */
    public void showInviteDialog() {
        // The block returns Unit because runWhenReady from the base class takes a Kotlin function
        // type.
        runWhenReady(() -> {
            AlertDialog dialog = new AlertDialog(getActivity(), R.string.dialog_server_message_title, R.string.home_invite_message);
            dialog.setPositiveAction(() -> {
                // The dialog closes before the host is told to open the invited room.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onMessageAction(HomeAction.ROOM_INVITE);
                }
            });
            dialog.show();
            return kotlin.Unit.INSTANCE;
        });
    }

    public void showAbandonPunishmentDialog(boolean show) {
        // A false value does nothing, so callers can pass their condition straight in.
        if (show) {
            runWhenReady(() -> {
                new AbandonPunishmentDialog(getActivity()).show();
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    public void showComplaintPunishmentDialog(boolean show) {
        // Same pattern as showAbandonPunishmentDialog: only a true value queues the dialog.
        if (show) {
            runWhenReady(() -> {
                new ComplaintPunishmentDialog(getActivity()).show();
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    public boolean isMenusOpened() {
        // Reports true when either side menu is open; handleBackPressed uses it to decide whether
        // Back is consumed.
        return mIsHelpOpened || mIsConfigOpened;
    }
}
