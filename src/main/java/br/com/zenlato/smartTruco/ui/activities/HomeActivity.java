/*
 * Entry activity that routes the app between its splash, disclaimer and home fragments and
 * launches games and other screens from them. onCreate skips a duplicate launcher start, restores
 * fragments by tag, routes the launch intent, runs first-time setup on a thread and starts the
 * online connection's update streams. The fragments and dialogs call back through the listener
 * methods, and each screen change goes through showFragment, which replaces the single fragment
 * container. Game starts first fill a GameSession's GameConfig and register it with AppSession in
 * startMatch, and only then open the game activity. Bluetooth joins are gated on the location
 * permission request with code 9003, and a new server message is shown once before a home action
 * continues.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.ConnectionEventHandler;
import br.com.zenlato.smartTruco.core.online.OnlineConfig;
import br.com.zenlato.smartTruco.core.online.OnlineConnection;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.engine.DisplayHelper;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.engine.session.GameSession;
import br.com.zenlato.smartTruco.model.FriendLinkData;
import br.com.zenlato.smartTruco.model.FriendshipResult;
import br.com.zenlato.smartTruco.model.InviteData;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.model.UserPlayerProfile;
import br.com.zenlato.smartTruco.persistence.database.Notification;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.roomaction.ConnectionMode;
import br.com.zenlato.smartTruco.roomaction.DeeplinkType;
import br.com.zenlato.smartTruco.roomaction.GameMode;
import br.com.zenlato.smartTruco.roomaction.HomeAction;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothJoinGameActivity;
import br.com.zenlato.smartTruco.ui.activities.offline.OfflineGameActivity;
import br.com.zenlato.smartTruco.ui.activities.offline.SignalsTutorialGameActivity;
import br.com.zenlato.smartTruco.ui.activities.offline.TutorialGameActivity;
import br.com.zenlato.smartTruco.ui.activities.online.LobbyActivity;
import br.com.zenlato.smartTruco.ui.activities.online.TestGameStateActivity;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.ui.dialogs.QuickGameDialog;
import br.com.zenlato.smartTruco.ui.dialogs.SignalsGetterDialog;
import br.com.zenlato.smartTruco.ui.dialogs.UserProfileDialog;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.AppComponent;
import br.com.zenlato.smartTruco.util.AppTasks;
import br.com.zenlato.smartTruco.util.BotProfileFactory;
import br.com.zenlato.smartTruco.util.DeviceUtils;
import br.com.zenlato.smartTruco.util.GoogleApiClientUtil;
import br.com.zenlato.smartTruco.util.PermissionUtils;
import br.com.zenlato.smartTruco.util.ProfileBitmapLoader;
import br.com.zenlato.smartTruco.util.RewardController;
import br.com.zenlato.smartTruco.util.StartupHelper;
import br.com.zenlato.smartTruco.util.Utils;
import br.com.zenlato.smartTruco.util.ViewUtils;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smartTruco.util.Tracker.GameTracker;
import br.com.zenlato.smartTruco.util.analytics.ClickTracker;
import br.com.zenlato.smartTruco.util.analytics.SessionTracker;
import br.com.zenlato.smartTruco.util.analytics.UsageTracker;
import br.com.zenlato.smartTruco.ui.fragments.menu.DisclaimerFragment;
import br.com.zenlato.smartTruco.ui.fragments.menu.HomeFragment;
import br.com.zenlato.smartTruco.ui.fragments.menu.SplashFragment;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that starts up the App.
 */
public class HomeActivity extends BaseActivity2 implements SplashFragment.Listener, DisclaimerFragment.Listener, HomeFragment.Listener,
        UserProfileDialog.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Reads the "app_opened" extra, which is false when absent. It decides whether onCreate starts
     * or resets the usage session, whether a fresh launch shows home or splash, and whether a
     * notification intent opens the notifications activity directly.
     */
    private boolean isAppOpenedFromLauncher() {
        return getIntent().getBooleanExtra("app_opened", false);
    }

    // Reference to the Display Helper
    private DisplayHelper displayHelper;
    // Reference to shared preferences
    private SharedPrefsWrapper sharedPrefs;

    // Reference to the splash screen fragment
    private SplashFragment splashFragment;

    // Reference to the disclaimer fragment
    private DisclaimerFragment disclaimerFragment;

    // Reference to the home fragment
    private HomeFragment homeFragment;

    // Dialog to play with a friend
    private QuickGameDialog playDialog;

    // Dialog to join a game through Bluetooth
    private AlertDialog joinGameDialog;

    /**
     * The shared connection is prepared before its user, room and notification updates start, and
     * two callbacks are then registered. It runs on every onCreate that gets past the task-root
     * check.
     */
    private void initOnlineConnection() {
        OnlineConnection onlineConnection = OnlineConfig.instance.getConnection();

        onlineConnection.prepare();
        onlineConnection.startUserUpdates();
        onlineConnection.startRoomUpdates();
        onlineConnection.startNotificationUpdates();

        onlineConnection.addCallback(ConnectionEventHandler.instance);

        onlineConnection.addCallback(ProfileBitmapLoader.INSTANCE);
    }

    @Override
    protected void initialize() {
        displayHelper = new DisplayHelper(this);
        sharedPrefs = SharedPrefsWrapper.getInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        displayHelper.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task and the intent is a launcher ACTION_MAIN,
        // this duplicate instance finishes before any setup. An intent with a null or different
        // action goes on normally.
        if (!isTaskRoot()) {
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        DeviceUtils.init();

        StartupHelper.prepare();

        // Set the activity content
        setContentView(R.layout.activity_home);

        // Restore fragments or instantiate if necessary
        restoreFragments();

        // Analyze splash or notification intent
        handleLaunchIntent();

        // Perform heavy tasks that will not affect the flow
        runBackgroundSetup();

        // Initialize the online connection
        initOnlineConnection();

        // A launcher-opened start calls initSession(true); any other start resets the session and
        // starts the usage tracker instead.
        if (isAppOpenedFromLauncher()) {
            MainApplication.instance.getUtils().initSession(true);
        } else {
            MainApplication.instance.getUtils().resetSession();
            UsageTracker.instance.start();
        }
        ClickTracker.getInstance().start();
        ViewUtils.loadDimensions(getResources());
    }

    /**
     * Routes the launch intent: a notifications intent goes to openNotificationsScreen, otherwise
     * home or splash is shown only when no fragment exists yet.
     */
    private void handleLaunchIntent() {
        // The App was launched from the notification?
        if (Utils.isIntentToNotificationsScreen(getIntent())) {
            openNotificationsScreen();
        } else {
            // Open Home or Splash screen depending if it is a new initialization
            boolean backStackEmpty = getSupportFragmentManager().getFragments().size() == 0;

            if (backStackEmpty){
                if (isAppOpenedFromLauncher()) {
                    showFragment(homeFragment, "home", false);
                } else {
                    showFragment(splashFragment, "splash", false);
                }
            }
        }

        // Show the abandon punishment dialog if requested
        if (getIntent().getBooleanExtra("show_abandon_punishment_dialog", false)) {
            homeFragment.showAbandonPunishmentDialog(true);
        }

        // Show the complaint punishment dialog if requested
        if (getIntent().getBooleanExtra("show_complaint_punishment_dialog", false)) {
            homeFragment.showComplaintPunishmentDialog(true);
        }
    }

    /**
     * First-run setup runs off the main thread so it does not hold up the flow. The flag is
     * cleared only after runFirstSetup returns, so a run cut short is repeated on the next start.
     */
    private void runBackgroundSetup() {
        new Thread(() -> {
            if (Preferences.isFirstInitialization()) {
                AppTasks.runFirstSetup(this);
                Preferences.setFirstInitialization(false);
            }
        }).start();
    }

    /**
     * Closes the home fragment's dialogs first, then each dialog this activity tracks; each one is
     * checked for null and for showing before dismiss.
     */
    private void dismissDialogs() {
        homeFragment.dismissDialogs();

        if (joinGameDialog != null && joinGameDialog.isShowing()) {
            joinGameDialog.dismiss();
        }

        if (playDialog != null && playDialog.isShowing()) {
            playDialog.dismiss();
        }

        if (getActiveDialog() != null && getActiveDialog().isShowing()) {
            getActiveDialog().dismiss();
        }
    }

    /**
     * Reuses the fragments the fragment manager recreated under the tags "splash", "disclaimer"
     * and "home", and creates new ones otherwise. These tags must match the names passed to
     * showFragment, or restored fragments would be missed. Only a restored home fragment gets
     * onRestored.
     */
    private void restoreFragments() {
        splashFragment = (SplashFragment) getSupportFragmentManager()
                .findFragmentByTag("splash");
        if (splashFragment == null) {
            splashFragment = new SplashFragment();
        }

        disclaimerFragment = (DisclaimerFragment) getSupportFragmentManager()
                .findFragmentByTag("disclaimer");
        if (disclaimerFragment == null) {
            disclaimerFragment = new DisclaimerFragment();
        }

        homeFragment = (HomeFragment) getSupportFragmentManager()
                .findFragmentByTag("home");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        } else {
            homeFragment.onRestored();
        }
        homeFragment.setDisplayHelper(displayHelper);
    }

    /**
     * Returns without any transaction once the activity is finishing or destroyed. The flag only
     * picks the slide animations; the transaction is never added to the back stack, so back
     * navigation is handled in onBackPressed.
     */
    private synchronized void showFragment(Fragment f, String name, boolean checkBackStack) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (checkBackStack) {
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        // Replaces whatever fragment currently fills the container and tags it with name, which
        // restoreFragments later looks up.
        ft.replace(R.id.fragment_container, f, name);
        ft.commit();
    }

    /**
     * Reached from the Bluetooth dialog's positive action; it closes open dialogs before showing
     * the friend-game dialog.
     */
    private void showInfoDialog() {
        dismissDialogs();

        playDialog = DialogFactory.createFriendGameDialog(this);
        playDialog.show();
    }

    private void openLobby() {
        Intent intent = new Intent(this, LobbyActivity.class);
        openActivity(intent, true);
    }

    /**
     * Forwards the launch intent's "notification" extra, when there are extras, to the
     * notifications activity; the cast expects that extra to be a Notification.
     */
    private void openNotifications() {
        Intent intent = new Intent(this, NotificationActivity.class);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intent.putExtra("notification",
                    (Notification) bundle.get("notification"));
        }

        openActivity(intent, true);
    }

    /**
     * A launch that did not come from the launcher shows the splash first; onIntentRouting later
     * sees the same notifications intent and opens the screen once the disclaimer check passes.
     */
    private void openNotificationsScreen() {
        if (isAppOpenedFromLauncher()) {
            openNotifications();
        } else {
            showFragment(splashFragment, "splash", false);
        }
    }

    /**
     * Writes the rules, player counts, names and accessibility mode into the session's GameConfig,
     * with the opponent profile id fixed at 1. It then appends the profiles in the order given and
     * registers the session with AppSession. Callers run this before opening the game activity.
     */
    private void startMatch(
            GameSession session,
            TrucoType trucoType,
            DeckType deckType,
            NumberOfPlayers numberOfPlayers,
            NumberOfMatches numberOfMatches,
            List<String> playerNames,
            List<String> opponentNames,
            List<PlayerProfile> userProfiles)
    {
        GameConfig config = session.getConfig();
        config.setTrucoType(trucoType);
        config.setDeckType(deckType);
        config.setNumberOfPlayers(numberOfPlayers.intValue());
        config.setNumberOfMatches(numberOfMatches.intValue());

        config.setPlayerNames(playerNames);
        config.setOpponentNames(opponentNames);

        config.setOpponentProfileId(1);

        // Init the match adapting to the accessibility
        config.setAccessibilityMode(AccessibilityUtils.isEnabled(this));

        // Insert the profiles
        session.getProfiles().addAll(userProfiles);

        // Register the session
        AppSession.setInstance(session);
    }

    /**
     * Builds the user plus bot opponents and starts an offline session. For example, FOUR players
     * yields three bots, names [user, b1, b2, b3], opponentNames [b1, b2, b3] and profiles in that
     * same order.
     */
    private void startOfflineGame(GameMode gameArt,
                                  NumberOfPlayers numberOfPlayers,
                                  NumberOfMatches numberOfMatches,
                                  TrucoType trucoType,
                                  DeckType deckType)
    {
        BotProfileFactory profileFactory = new BotProfileFactory();
        List<PlayerProfile> userProfiles = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> opponentNames = new ArrayList<>();

        PlayerProfile user = getCurrentProfile();
        userProfiles.add(user);
        names.add(user.getName());

        List<PlayerProfile> opponents = profileFactory.createProfiles(numberOfPlayers.intValue() - 1);
        userProfiles.addAll(opponents);
        for (PlayerProfile o : opponents) {
            names.add(o.getName());
            opponentNames.add(o.getName());
        }
        startMatch(
                new GameSession(),
                trucoType,
                deckType,
                numberOfPlayers,
                numberOfMatches,
                names,
                opponentNames,
                userProfiles);

        Intent intent;

        // Both tutorial modes store "UseClassicLayoutInMatch" as true; the regular offline mode
        // leaves that preference unchanged.
        if (gameArt == GameMode.TUTORIAL) {
            sharedPrefs.putBoolean("UseClassicLayoutInMatch", true);
            intent = new Intent(this, TutorialGameActivity.class);

        } else if (gameArt == GameMode.SIGNALS_TUTORIAL) {
            sharedPrefs.putBoolean("UseClassicLayoutInMatch", true);
            intent = new Intent(this, SignalsTutorialGameActivity.class);

        } else {
            intent = new Intent(this, OfflineGameActivity.class);
        }

        openActivity(intent, true);
    }

    /**
     * Sets up a fixed two-player PAULISTA, DIRTY-deck, one-match room owned by "Tester". It passes
     * the OnlineGameCreator itself as the session, marks a new match after startMatch, and opens
     * the test activity with the CREATE entry type as an ordinal.
     */
    @Override
    public void startTestRoom() {
        PlayerProfile user = getCurrentProfile();
        BotProfileFactory profileFactory = new BotProfileFactory();
        List<PlayerProfile> userProfiles = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> opponentNames = new ArrayList<>();

        // Number of players
        int numberOfPlayers = 2;

        userProfiles.add(user);

        names.add(user.getName());

        List<PlayerProfile> opponents = profileFactory.createProfiles(numberOfPlayers - 1);
        userProfiles.addAll(opponents);

        for (PlayerProfile o : opponents) {
            names.add(o.getName());
            opponentNames.add(o.getName());
        }

        RoomInfo roomInfo = new RoomInfo(
                "TestName",
                "TestDescripton",
                TrucoType.PAULISTA,
                DeckType.DIRTY
        );
        roomInfo.setNumberOfPlayers(br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers.TWO);
        roomInfo.setNumberOfMatches(br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches.ONE);

        OnlineGameCreator onlineGameCreator = new OnlineGameCreator(this);
        onlineGameCreator.getRoom().setOwnerName("Tester");
        onlineGameCreator.getRoom().setRoomInfo(roomInfo);

        startMatch(
                onlineGameCreator,
                roomInfo.getTrucoType(),
                roomInfo.getDeckType(),
                roomInfo.getNumberOfPlayers(),
                roomInfo.getNumberOfMatches(),
                names,
                opponentNames,
                userProfiles);

        onlineGameCreator.getConfig().setNewMatch(true);

        Intent intent = new Intent(this, TestGameStateActivity.class);
        intent.putExtra("room_entry_type", DeeplinkType.CREATE.ordinal());
        openActivity(intent, true);
    }

    /**
     * An empty profile name falls back to the guest-name string. The name, photo, score and
     * ranking are read from the UserPlayerProfile singleton, and the third constructor argument is
     * null.
     */
    private PlayerProfile getCurrentProfile() {
        String myName = UserPlayerProfile.getInstance().getName().isEmpty() ?
                getString(R.string.login_guest_name) :
                UserPlayerProfile.getInstance().getName();


        Bitmap picture = UserPlayerProfile.getInstance().getPhoto();
        long score = UserPlayerProfile.getInstance().getScore();
        long ranking = UserPlayerProfile.getInstance().getRanking();

        return new PlayerProfile(myName, picture, null, score, ranking);
    }

    /**
     * The negative action closes dialogs and opens the Bluetooth join activity; the positive
     * action opens the friend-game dialog instead.
     */
    private void showBluetoothJoinDialog() {
        joinGameDialog = DialogFactory.createBluetoothJoinDialog(this);
        joinGameDialog.setNegativeAction(() -> {
            dismissDialogs();
            openActivity(new Intent(this,
                    BluetoothJoinGameActivity.class), true);
        });

        joinGameDialog.setPositiveAction(this::showInfoDialog);

        joinGameDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventLogger.logStart();
        // The connection mode is set to ONLINE each time the activity starts, including on return
        // from another screen.
        OnlineConfig.instance.setMode(ConnectionMode.ONLINE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The day's reward, once the terms were accepted, goes to the signals: the dialog shows
        // the count growing by it.
        if (Preferences.isDisclaimerAccepted() && RewardController.INSTANCE.isRewardPending()) {
            // The previous count is read before collecting so the dialog can animate from it: with
            // 10 signals and 5 earned, 15 is stored and the animation runs from 10 by 5.
            int previous = MainApplication.instance.getUtils().getSignalCount();
            int earned = RewardController.collectReward();
            MainApplication.instance.getUtils().setSignalCount(previous + earned, AppComponent.ChangeOrigin.LOCAL);
            SignalsGetterDialog dialog = DialogFactory.createSignalsGetterDialog(this);
            dialog.show();
            dialog.animateSignalsGain(previous, earned);
        }
    }

    @Override
    protected void onStop() {
        // App-stop tasks run before the superclass's onStop.
        AppTasks.onAppStopped(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The home fragment gets the first chance to consume back when it is added. Back on the
        // disclaimer after acceptance returns home; any other case, such as splash or an
        // unaccepted disclaimer, stops the trackers and closes every activity in the task.
        if (!homeFragment.isAdded() || !homeFragment.handleBackPressed()) {
            if (disclaimerFragment.isAdded() && Preferences.isDisclaimerAccepted()) {
                showFragment(homeFragment, "home", true);
            } else {
                ClickTracker.getInstance().stop();
                SessionTracker.getInstance().release();
                UsageTracker.instance.stop();
                finishAffinity();
            }
        }
    }

    /**
     * A non-empty config message that differs from the last shown one is stored first and then
     * displayed, so it appears only once. Its dialog calls this method again, and the second pass
     * finds the stored text equal and carries out the action. Offline, only ROOM_INVITE has an
     * effect, which returns home; DEFAULT does nothing.
     */
    private void handleTrucoMessage(final HomeAction nextAction) {
        String previousMessage = sharedPrefs.getString("truco_message_text_key");
        String currentMessage = MainApplication.instance.getHelpers().getAppConfig().getTrucoMessage();

        if (currentMessage != null && !currentMessage.isEmpty() && !currentMessage.equals(previousMessage)) {
            sharedPrefs.putString("truco_message_text_key", currentMessage);

            showServerMessage(currentMessage, nextAction);
        } else if (homeFragment.isOnlineAvailable()) {
            if (nextAction == HomeAction.DEFAULT) {
                openLobby();
            } else if (nextAction == HomeAction.ROOM_INVITE) {
                // Uses the invite saved by onInviteReceived; it is null if no invite has arrived
                // yet.
                joinInvite(pendingInvite);
            }
        } else {
            if (nextAction == HomeAction.ROOM_INVITE) {
                showFragment(homeFragment, "home", true);
            }
        }
    }

    private void showServerMessage(String currentMessage, final HomeAction nextAction) {
        final AlertDialog dialog = DialogFactory.createMessageDialog(this, R.string.dialog_server_message_title, currentMessage);
        dialog.setPositiveAction(() -> {
            dialog.dismiss();
            handleTrucoMessage(nextAction);
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permissions array is empty when the request was interrupted, so nothing is done in
        // that case.
        if (permissions.length > 0) {
            switch (requestCode) {
                // 9003 is the request code used by requestLocationPermission.
                case 9003:
                    if (PermissionUtils.areAllGranted(grantResults)) {
                        showBluetoothJoinDialog();
                    } else {
                        DialogFactory.createInfoDialog(this, R.string.dialog_bluetooth_permission_message).show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRoomEvent(FriendshipResult result) {
        super.onRoomEvent(result);
        showFragment(homeFragment, "home", true);
    }

    @Override
    protected void onSessionEvent(int phase) {
        super.onSessionEvent(phase);
        showFragment(homeFragment, "home", true);
    }

    /**
     * Holds only the latest invite, overwritten on each arrival, and is read when a ROOM_INVITE
     * action is carried out.
     */
    private InviteData pendingInvite;

    @Override
    protected void onInviteReceived(InviteData invite) {
        // Home is put in place without animation first, so the invite dialog has its fragment to
        // show in.
        if (!homeFragment.isAdded()) {
            showFragment(homeFragment, "home", false);
        }
        pendingInvite = invite;
        homeFragment.showInviteDialog();
    }

    @Override
    protected void onGameEvent(FriendLinkData matchAction) {
        super.onGameEvent(matchAction);
        showFragment(homeFragment, "home", true);
    }

    @Override
    public void requestLocationPermission() {
        dismissDialogs();

        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        if (PermissionUtils.hasPermissions(this, permissions)) {
            showBluetoothJoinDialog();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 9003);
        }
    }

    @Override
    public void onDialogDismiss() {
        dismissDialogs();
    }

    @Override
    public void onMessageAction(final HomeAction nextAction) {
        handleTrucoMessage(nextAction);
    }

    @Override
    public void onDisclaimerRequested() {
        showFragment(disclaimerFragment, "disclaimer", true);
    }

    @Override
    public void onIntentRouting() {
        if (Preferences.isDisclaimerAccepted() && !Utils.isIntentToDisclaimerFragment(getIntent())) {
            if (Utils.hasDataToHandle(getIntent())) {
                handleIntentData();
            } else if (Utils.isIntentToNotificationsScreen(getIntent())) {
                openNotifications();
            } else {
                showFragment(homeFragment, "home", true);
            }
        } else {
            showFragment(disclaimerFragment, "disclaimer", true);
        }
    }

    @Override
    public void onDataIntent() {
        if (Utils.hasDataToHandle(getIntent())) {
            handleIntentData();
        } else {
            showFragment(homeFragment, "home", true);
        }
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onPlayOffline() {
        showOfflineDialog();
    }

    @Override
    public void onTutorialRequested(TrucoType trucoType) {
        startOfflineGame(
                GameMode.TUTORIAL,
                NumberOfPlayers.TWO,
                NumberOfMatches.ONE,
                trucoType,
                DeckType.DIRTY);
    }

    @Override
    public void onSignalsTutorial() {
        // Marks the signals tutorial as dispensed before starting it, then uses the saved truco
        // type and deck with four players.
        Preferences.setSignalsTutorialDispensed(true);

        TrucoType trucoType = Preferences.getTrucoType();
        DeckType deckType = Preferences.getDeckType();
        startOfflineGame(
                GameMode.SIGNALS_TUTORIAL,
                NumberOfPlayers.FOUR,
                NumberOfMatches.ONE,
                trucoType,
                deckType);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent reads, such as isAppOpenedFromLauncher
        // and openNotifications, see this one. Intents that match neither check change nothing.
        setIntent(intent);

        if (Utils.isIntentToNotificationsScreen(getIntent())) {
            openNotificationsScreen();
        } else if (Utils.isIntentToDisclaimerFragment(getIntent())) {
            dismissDialogs();
            showFragment(disclaimerFragment, "disclaimer", true);
        }
    }

    private void showOfflineDialog() {
        dismissDialogs();

        playDialog = new QuickGameDialog(
                this,
                R.string.dialog_play_offline_title
        );
        playDialog.setPositiveButtonText(R.string.play_game);
        playDialog.setListener(new QuickGameDialog.Listener() {
            // The tracking label is fixed when the listener is built: PAULISTA maps to "single
            // player" and any other type to "single player mineiro".
            String game = Preferences.getTrucoType() == TrucoType.PAULISTA ?
                    "single player" :
                    "single player mineiro";


            @Override
            public void onCancel() {
                // Track the cancel option
                GameTracker.instance.trackCancel(game);
            }

            @Override
            public void onPlay(NumberOfPlayers players, NumberOfMatches matches, DeckType deckType) {
                // Reads the truco type from the preferences again at play time rather than reusing
                // the value behind the label.
                TrucoType trucoType = Preferences.getTrucoType();

                startOfflineGame(GameMode.OFFLINE, players, matches, trucoType, deckType);

                // Track the start playing action
                GameTracker.instance.trackStart(game, players, matches, deckType);
            }
        });
        playDialog.show();
    }

    /**
     * Created lazily on the first profile request and reused afterwards; the sign-in and
     * connection callbacks below call it directly.
     */
    private GoogleApiClientUtil mGoogleApiClientUtil;
    /**
     * Cleared on close, so onConnected only notifies a dialog that is still open.
     */
    private UserProfileDialog mUserProfileDialog;

    /** The player's photo on the home screen: the profile with its Play Games sign-in and ranks. */
    @Override
    public void onUserProfileRequested() {
        if (mGoogleApiClientUtil == null) {
            mGoogleApiClientUtil = new GoogleApiClientUtil(this);
        }
        // A new dialog is built on each request, and it shares the single helper.
        mUserProfileDialog = new UserProfileDialog(this);
        mUserProfileDialog.setGoogleApiClientUtil(mGoogleApiClientUtil);
        mUserProfileDialog.show();
    }

    @Override
    public void onSignInButtonClickedFromUserProfile() {
        mGoogleApiClientUtil.connect();
    }

    @Override
    public void onCloseUserProfile() {
        mUserProfileDialog = null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mUserProfileDialog != null) {
            mUserProfileDialog.onGoogleApiConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is retried straight away by reconnecting.
        mGoogleApiClientUtil.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The failure result is handed to the helper to resolve.
        mGoogleApiClientUtil.resolveConnectionFailure(result);
    }
}
