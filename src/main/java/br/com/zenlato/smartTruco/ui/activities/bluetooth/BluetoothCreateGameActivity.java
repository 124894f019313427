/*
 * Lobby screen where this device hosts a Bluetooth truco table. It reads the player count, match
 * count and deck type from the launching intent, builds a BluetoothGameHost, and maps each seat
 * index to a UserProfileView slot. Clicking an empty slot opens the device picker, and the chosen
 * device is invited into that seat; clicking an occupied slot offers to remove that player. The
 * host reports joins, disconnects, withdrawals and Bluetooth errors through listener callbacks,
 * and each callback reposts its work with runOnUiThread before touching views. The play button is
 * enabled only while the host reports canStart, and pressing it locks the room and opens
 * BluetoothGameActivity.
 */
package br.com.zenlato.smartTruco.ui.activities.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.game.bluetooth.BluetoothGameHost;
import br.com.zenlato.smartTruco.logic.bluetooth.protocol.ConnectionError;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.ui.activities.bluetooth.BluetoothBaseActivity;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.BluetoothSearchDevicesDialog;
import br.com.zenlato.smartTruco.ui.dialogs.ConnectingDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.ui.view.UserProfileView;
import br.com.zenlato.smartTruco.util.DrawableUtils;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.widget.toast.Toaster;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;

import java.util.ArrayList;
import java.util.List;

public class BluetoothCreateGameActivity extends BluetoothBaseActivity
        implements BluetoothSearchDevicesDialog.DeviceSelectionListener, BluetoothGameHost.BluetoothHostListener {

    /**
     * Holds the hosted session and seat state. It is created once in onCreate and queried by every
     * click handler, every callback and updatePlayButton.
     */
    private BluetoothGameHost gameController;
    /**
     * Set by showCancelDialog. The join, disconnect and connection error callbacks dismiss it
     * directly.
     */
    private Dialog waitingDialog;
    /**
     * Each dialog field keeps the latest instance so that dismissDialogs can close it before
     * another dialog opens.
     */
    private Dialog exitDialog;
    private AlertDialog errorDialog;
    private AlertDialog connectErrorDialog;
    private AlertDialog removePlayerDialog;
    private BluetoothSearchDevicesDialog deviceSearchDialog;
    private Button playButton;
    /**
     * Maps seat index to slot view, with length equal to the requested player count. The index
     * order is set by findViews, not by the order of views in the layout.
     */
    private UserProfileView[] playerViews;

    /**
     * Index in {@link #playerViews} of the slot that was last clicked.
     */
    private int selectedPlayerIndex;

    /**
     * Asks for confirmation only when at least one seat is filled, since leaveGame shuts the host
     * down.
     */
    @Override
    public void onBackPressed() {
        if (gameController.hasPlayers()) {
            showExitDialog();
        } else {
            leaveGame();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Passes null, so the base class restores nothing; a restored instance is sent home just
        // below anyway.
        super.onCreate(null);

        if (bundle != null) {
            // A restored instance goes back to the home screen
            openActivity(new Intent(this, HomeActivity.class), true);
            return;
        }

        AnalyticsTracker.getInstance().trackScreen("Bluetooth Create Game");

        Intent intent = this.getIntent();

        // A missing extra gives 0 players, which makes playerViews empty. findViews would then
        // fail on playerViews[0], so callers must always send a valid count.
        int numberOfPlayers = intent.getIntExtra("NumberOfPlayers", 0);
        final int numberOfMatches = intent.getIntExtra("NumberOfMatches", 0);

        // The extra is an ordinal into DeckType. A missing extra picks the first constant, and a
        // value outside the enum's range throws ArrayIndexOutOfBoundsException.
        DeckType deckType = DeckType.values()[intent.getIntExtra("deck_type", 0)];

        // Allocated before the layout is set and the views are bound, because every slot lookup
        // indexes this array.
        this.playerViews = new UserProfileView[numberOfPlayers];
        // The activity is passed twice and implements BluetoothHostListener, so the host's
        // callbacks land on the listener methods below.
        this.gameController = new BluetoothGameHost(this, this, numberOfPlayers, numberOfMatches, deckType);

        setContentView(R.layout.activity_bluetooth_create_game);

        initViews();

        loadBannerAd(R.string.banner_ad_unit_id_invite);

        // Hosting starts only when Bluetooth is supported. Otherwise the error dialog is created
        // with leaveOnDismiss true, so its OK button leaves the game.
        if (gameController.isBluetoothSupported()) {
            gameController.startHosting();
        } else {
            showErrorDialog(R.string.bluetooth_unavailable, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, so the host can pick out the
        // requests it started.
        gameController.handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the layout and redraws the slots from gameController, which keeps the seats
        // across the configuration change.
        setContentView(R.layout.activity_bluetooth_create_game);
        initViews();
    }

    @Override
    protected void findViews() {
        playButton = (Button) findViewById(R.id.play_button);

        // Slots are paired so that even indices come from person_view_1..3 and odd indices from
        // person_view_4..6. For example, four players give the order view 1, 4, 2, 5.
        if (playerViews.length >= NumberOfPlayers.TWO.intValue()) {
            playerViews[0] = (UserProfileView) findViewById(R.id.person_view_1);
            playerViews[1] = (UserProfileView) findViewById(R.id.person_view_4);
        }
        if (playerViews.length >= NumberOfPlayers.FOUR.intValue()) {
            playerViews[2] = (UserProfileView) findViewById(R.id.person_view_2);
            playerViews[3] = (UserProfileView) findViewById(R.id.person_view_5);
        }
        if (playerViews.length >= NumberOfPlayers.SIX.intValue()) {
            playerViews[4] = (UserProfileView) findViewById(R.id.person_view_3);
            playerViews[5] = (UserProfileView) findViewById(R.id.person_view_6);
        }

        // first position is the local player and can't be removed
        playerViews[0].setEnabled(false);
    }

    /**
     * Runs after each layout load to bring the fresh views in line with the host's current seats:
     * button state, visibility, alignment, filled profiles and background.
     */
    private void initViews() {
        updatePlayButton();
        hideUnusedSlots();
        applyGravity();
        bindProfiles();
        applyBackground();
    }

    @Override
    protected void bindListeners() {
        View.OnClickListener profileViewOnClickListener = new PlayerViewClickListener();

        // Every slot gets the same listener, including the local slot, which findViews disabled so
        // that it receives no clicks.
        for (UserProfileView playerView : playerViews) {
            playerView.setOnClickListener(profileViewOnClickListener);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabled at once so that a second tap cannot call startGame again while the
                // screen is changing.
                playButton.setEnabled(false);
                startGame();
            }
        });
    }

    /**
     * Chooses between removal and invitation by asking the host whether the clicked seat is
     * occupied. The index is kept in selectedPlayerIndex because the confirm action and
     * onDeviceSelected read it later.
     */
    private class PlayerViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            UserProfileView playerView = (UserProfileView) view;
            selectedPlayerIndex = indexOfPlayerView(playerView);

            if (gameController.isSlotOccupied(selectedPlayerIndex)) {
                showRemovePlayerDialog();
            } else {
                showDeviceSearch();
            }
        }
    }

    /**
     * Matches by reference, since each slot is a distinct view instance, and returns -1 for a view
     * that is not in the array.
     */
    private int indexOfPlayerView(final UserProfileView playerView) {
        for (int i = 0; i < playerViews.length; i++) {
            if (playerViews[i] == playerView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPlayerJoined(final PlayerProfile player, final int index) {
        final BluetoothCreateGameActivity game = BluetoothCreateGameActivity.this;

        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the connecting dialog opened by the invite, then fills the seat and
                // rechecks whether the game can start.
                waitingDialog.dismiss();
                showPlayerProfile(player, index);
                updatePlayButton();
            }
        });
    }


    @Override
    public void onPlayerDisconnected(final PlayerProfile player, final int index, final boolean showToast) {
        final BluetoothCreateGameActivity game = BluetoothCreateGameActivity.this;

        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingDialog.dismiss();
                // Puts the seat back to its invite placeholder. The toast appears only when the
                // host asks for one and supplies the player; a null player still frees the slot.
                showInvitePlaceholder(playerViews[index]);
                updatePlayButton();
                if (showToast && player != null) {
                    String msg = game.getString(R.string.bluetooth_player_connection_down, player.getMediumName());
                    Toaster.makeText(game, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onConnectionError(final String message, final ConnectionError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingDialog.dismiss();
                // Version and rule mismatches show a fixed message with leaveOnDismiss false, so
                // the lobby stays open for another invite. Legacy and old remote versions share
                // one message. Any other error shows the host-supplied text.
                switch (error) {
                    case REMOTE_DEVICE_WITH_LEGACY_VERSION:
                    case REMOTE_DEVICE_WITH_OLD_VERSION:
                        showErrorDialog(R.string.bluetooth_error_create_remote_with_old_version, false);
                        break;
                    case LOCAL_DEVICE_WITH_OLD_VERSION:
                        showErrorDialog(R.string.bluetooth_error_create_local_with_old_version, false);
                        break;
                    case UNSUPPORTED_TRUCO_MINEIRO:
                        showErrorDialog(R.string.bluetooth_error_unsupported_truco_mineiro, false);
                        break;
                    case UNSUPPORTED_CLEAN_DECK:
                        showErrorDialog(R.string.bluetooth_error_unsupported_clean_deck, false);
                        break;
                    case DIFFERENT_TRUCO_TYPE:
                        showErrorDialog(R.string.bluetooth_error_create_different_truco_type, false);
                        break;
                    default:
                        showConnectError(message);
                        break;
                }
            }
        });
    }

    @Override
    public void onPlayerWithdrawn(final PlayerProfile player, final int index) {
        final BluetoothCreateGameActivity game = BluetoothCreateGameActivity.this;

        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Frees the seat like a disconnect, but the toast is shown every time and reads
                // the player's name, so player must be non-null here.
                showInvitePlaceholder(playerViews[index]);
                updatePlayButton();
                String message = game.getString(R.string.dialog_bluetooth_withdrawal_message, player.getMediumName());
                Toaster.makeText(game, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBluetoothDeactivated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Losing Bluetooth ends the lobby, because OK on this dialog calls leaveGame.
                showErrorDialog(R.string.bluetooth_deactivated, true);
            }
        });
    }

    @Override
    public void onBluetoothActivateError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog(R.string.bluetooth_activate_error, true);
            }
        });
    }

    @Override
    public void onDeviceSelected(final BluetoothDevice device) {
        // Invites the device into the seat clicked last, then shows the connecting dialog whose
        // cancel button calls cancelHosting.
        gameController.invitePlayer(device, selectedPlayerIndex);
        showCancelDialog();
    }

    @Override
    protected void leaveGame() {
        // The host is shut down before the abandon event is reported. The label comes from the
        // saved preference, and any type other than PAULISTA is reported as mineiro.
        gameController.shutdown();

        final String bluetoothLabel;

        TrucoType trucoType = Preferences.getTrucoType();

        if (trucoType == TrucoType.PAULISTA) {
            bluetoothLabel = "bluetooth";
        } else {
            bluetoothLabel = "bluetooth mineiro";
        }

        AnalyticsTracker.getInstance().trackEvent(bluetoothLabel, "game created", "abandoned");
        super.leaveGame();
    }

    /**
     * Empty seats are null in the host's array and keep the fresh layout's default look; only
     * filled seats are drawn.
     */
    private void bindProfiles() {
        PlayerProfile[] players = gameController.getPlayers();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                showPlayerProfile(players[i], i);
            }
        }
    }

    /**
     * Each slot's own gravity aligns its texts. The invite text and the info container are also
     * centred vertically.
     */
    private void applyGravity() {
        for (final UserProfileView playerView : playerViews) {
            View inviteText = playerView.findViewById(R.id.invite_text);
            View userInfo = playerView.findViewById(R.id.user_info_container);
            View userName = playerView.findViewById(R.id.user_name);
            View userScore = playerView.findViewById(R.id.user_score);

            ViewUtils2.setGravity(inviteText, playerView.getUserGravity() | Gravity.CENTER_VERTICAL);
            ViewUtils2.setGravity(userInfo, playerView.getUserGravity() | Gravity.CENTER_VERTICAL);
            ViewUtils2.setGravity(userName, playerView.getUserGravity());
            ViewUtils2.setGravity(userScore, playerView.getUserGravity());
        }
    }

    /**
     * Views are hidden by layout id, because unused slots never enter playerViews. Two players
     * keep views 1 and 4 and hide all four dividers. Four players keep views 1, 2, 4 and 5 and
     * dividers 1 and 3. Six players hide nothing.
     */
    private void hideUnusedSlots() {
        if (playerViews.length == NumberOfPlayers.TWO.intValue()) {
            findViewById(R.id.person_view_2).setVisibility(View.GONE);
            findViewById(R.id.person_view_3).setVisibility(View.GONE);
            findViewById(R.id.person_view_5).setVisibility(View.GONE);
            findViewById(R.id.person_view_6).setVisibility(View.GONE);

            findViewById(R.id.divider_view_1).setVisibility(View.GONE);
            findViewById(R.id.divider_view_2).setVisibility(View.GONE);
            findViewById(R.id.divider_view_3).setVisibility(View.GONE);
            findViewById(R.id.divider_view_4).setVisibility(View.GONE);
        } else if (playerViews.length == NumberOfPlayers.FOUR.intValue()) {
            findViewById(R.id.person_view_3).setVisibility(View.GONE);
            findViewById(R.id.person_view_6).setVisibility(View.GONE);

            findViewById(R.id.divider_view_2).setVisibility(View.GONE);
            findViewById(R.id.divider_view_4).setVisibility(View.GONE);
        }
    }

    private void updatePlayButton() {
        // setBackgroundResource replaces the view's padding with the new drawable's padding, so
        // the values are read first and restored at the end.
        final int left = playButton.getPaddingLeft();
        final int top = playButton.getPaddingTop();
        final int right = playButton.getPaddingRight();
        final int bottom = playButton.getPaddingBottom();

        // Keep the current padding values.
        if (gameController.canStart()) {
            playButton.setEnabled(true);
            playButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            playButton.setBackgroundResource(R.drawable.button_red_selector);
        } else {
            playButton.setEnabled(false);
            playButton.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
            playButton.setBackgroundResource(R.drawable.button_gray);
        }

        playButton.setPadding(left, top, right, bottom);
    }

    private void showPlayerProfile(final PlayerProfile player, final int index) {
        UserProfileView playerView = playerViews[index];

        // INVISIBLE rather than GONE keeps the space taken by the hidden invite text, so the slot
        // keeps its size.
        playerView.findViewById(R.id.user_info_container).setVisibility(View.VISIBLE);
        playerView.findViewById(R.id.invite_text).setVisibility(View.INVISIBLE);

        playerView.setUserPhoto(player.getPhotoDrawable());
        // A slot aligned to START gets the left-hand background, and any other gravity gets the
        // right-hand one.
        playerView.setBackgroundImage(playerView.getUserGravity() == Gravity.START
                ? R.drawable.user_profile_default_left_selector
                : R.drawable.user_profile_default_right_selector);

        ((TextView) playerView.findViewById(R.id.user_name)).setText(player.getMediumName());
        ((TextView) playerView.findViewById(R.id.user_score)).setText(getString(R.string.user_points, player.getScore()));

        String pointsDescription = getString(R.string.user_points_description, player.getScore());

        if (playerView.getId() == R.id.person_view_1) {
            // first player is the local player, so it can't be removed
            playerView.setContentDescription(player.getMediumName() + ", " + pointsDescription);
        } else {
            playerView.setContentDescription(player.getMediumName() + ", " + pointsDescription + ", " + getString(R.string.click_to_remove_player_description));
        }
    }

    private void showInvitePlaceholder(final UserProfileView playerView) {
        playerView.findViewById(R.id.user_info_container).setVisibility(View.INVISIBLE);
        playerView.findViewById(R.id.invite_text).setVisibility(View.VISIBLE);

        playerView.setUserPhoto(DrawableUtils.loadDrawable(getResources(), R.drawable.user_default));

        // person_view_2 and person_view_3 hold indices 2 and 4, which share the local seat's even
        // parity; they get the friend style, and every other slot gets the enemy style.
        if (playerView.getId() == R.id.person_view_2 || playerView.getId() == R.id.person_view_3) {
            playerView.setBackgroundImage(R.drawable.user_profile_friend_selector);
            playerView.setContentDescription(getString(R.string.bluetooth_create_game_invite_friend_button_description));
        } else {
            playerView.setBackgroundImage(R.drawable.user_profile_enemy_selector);
            playerView.setContentDescription(getString(R.string.bluetooth_create_game_invite_enemy_button_description));
        }
    }

    private void applyBackground() {
        findViewById(R.id.root_view).setBackgroundResource(DrawableUtils.getBackgroundDrawableId());
    }

    /**
     * Called before each new dialog opens, so only the newest of these dialogs is left open. Each
     * field is null-checked because a dialog is created only on first use.
     */
    private void dismissDialogs() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (connectErrorDialog != null && connectErrorDialog.isShowing()) {
            connectErrorDialog.dismiss();
        }
        if (removePlayerDialog != null && removePlayerDialog.isShowing()) {
            removePlayerDialog.dismiss();
        }
        if (deviceSearchDialog != null && deviceSearchDialog.isShowing()) {
            deviceSearchDialog.dismiss();
        }
    }

    private void showCancelDialog() {
        dismissDialogs();

        waitingDialog = new ConnectingDialog(this, new Runnable() {
            @Override
            public void run() {
                waitingDialog.dismiss();
                // Cancelling dismisses the dialog first, then asks the host to call off the
                // pending invite.
                gameController.cancelHosting();
            }
        });

        waitingDialog.show();
    }

    /**
     * leaveOnDismiss is true for fatal Bluetooth errors that end the lobby and false for
     * per-player errors where hosting continues.
     */
    private void showErrorDialog(final int errorMessage, final boolean leaveOnDismiss) {
        dismissDialogs();
        errorDialog = DialogFactory.createMessageDialog(this, R.string.dialog_error_title, errorMessage);
        errorDialog.setPositiveAction(new Runnable() {
            @Override
            public void run() {
                errorDialog.dismiss();
                if (leaveOnDismiss) {
                    leaveGame();
                }
            }
        });
        errorDialog.show();
    }

    private void showExitDialog() {
        dismissDialogs();

        exitDialog = DialogFactory.createExitDialog(this, false, new Runnable() {
            @Override
            public void run() {
                leaveGame();
            }
        });

        exitDialog.show();
    }

    private void showConnectError(final String reason) {
        dismissDialogs();
        // The host's message is passed as the format argument of bluetooth_connect_error.
        connectErrorDialog = DialogFactory.createFormattedMessageDialog(this, R.string.dialog_error_title, R.string.bluetooth_connect_error, reason);
        connectErrorDialog.show();
    }

    private void showRemovePlayerDialog() {
        dismissDialogs();
        removePlayerDialog = DialogFactory.createMessageDialog(this, R.string.dialog_remove_player_title, R.string.dialog_remove_player_message);
        removePlayerDialog.setCancelable(true);
        // 0 is View.VISIBLE, so this dialog shows both a no and a yes button.
        removePlayerDialog.setNegativeButtonVisibility(0);
        removePlayerDialog.setNegativeButtonText(R.string.dialog_btn_no);
        removePlayerDialog.setPositiveButtonText(R.string.dialog_btn_yes);
        removePlayerDialog.setPositiveAction(new Runnable() {
            @Override
            public void run() {
                removePlayerDialog.dismiss();
                // The seat is read from selectedPlayerIndex when the user confirms; the slot click
                // set it just before opening this dialog.
                gameController.removePlayer(selectedPlayerIndex);
            }
        });
        removePlayerDialog.show();
    }

    private void showDeviceSearch() {
        dismissDialogs();

        List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();

        // The devices already paired with the table are left out of the picker. Null entries
        // (free slots) from the host's device list are dropped before they reach the dialog.
        for (BluetoothDevice device : gameController.getPairedDevices()) {
            if (device != null) {
                pairedDevices.add(device);
            }
        }

        deviceSearchDialog = new BluetoothSearchDevicesDialog(this, this, pairedDevices);
        deviceSearchDialog.show();
    }

    private void startGame() {
        // The room is locked and discovery stopped before finishSetup; then the state is tracked
        // and BluetoothGameActivity opens.
        gameController.lockRoom();
        gameController.stopDiscovery();
        gameController.finishSetup();
        gameController.trackState("game created");
        openActivity(new Intent(this, BluetoothGameActivity.class), true);
    }
}
