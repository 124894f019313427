/*
 * Runs the online lobby screen: it opens an online session on creation and waits until both the
 * connection is up and the blocked-user check has passed. Only then does it list rooms and let the
 * user create one, join one or start a quick game. Room lists arrive through
 * onServerSummaryReceived. They are requested on entry and every 30 seconds by a timer that stops
 * while a setup dialog is open and restarts when that dialog is cancelled. Each create, join or
 * quick request records a pendingAction, shows the connecting dialog and then waits for one of two
 * callbacks: onPlayerEntered moves to the waiting room, and onJoinError picks a retry path from
 * that action. Disconnects, failures, a block or the back press drop the session and return to the
 * home screen.
 */
package br.com.zenlato.smartTruco.ui.activities.online;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineConfig;
import br.com.zenlato.smartTruco.core.online.OnlineConnection;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.core.online.GameServerListener;
import br.com.zenlato.smartTruco.engine.session.AppSession;
import br.com.zenlato.smartTruco.roomaction.ConnectionStatus;
import br.com.zenlato.smartTruco.roomaction.DeeplinkType;
import br.com.zenlato.smartTruco.widget.toast.Toaster;
import br.com.zenlato.smartTruco.model.FilterState;
import br.com.zenlato.smartTruco.model.InviteData;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.ui.activities.BaseActivity;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;
import br.com.zenlato.smartTruco.ui.dialogs.AlertDialog;
import br.com.zenlato.smartTruco.ui.dialogs.ConnectingDialog;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.ui.dialogs.GameAdvancedSetupDialog;
import br.com.zenlato.smartTruco.ui.dialogs.GameJoinDialog;
import br.com.zenlato.smartTruco.ui.dialogs.QuickGameDialog;
import br.com.zenlato.smartTruco.ui.view.LobbyFilterView;
import br.com.zenlato.smartTruco.ui.view.LobbyRoomsView;
import br.com.zenlato.smartTruco.util.ConnectivityChecker;
import br.com.zenlato.smartTruco.util.DrawableUtils;
import br.com.zenlato.smartTruco.util.Utils;
import br.com.zenlato.smartTruco.util.analytics.ClickTracker;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smartTruco.util.webServices.ReportWebService;
import br.com.zenlato.smarttruco.gamecore.enums.DeckType;
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeFerroType;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.smarttruco.gamecore.model.GameConfig;
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo;
import br.com.zenlato.smarttruco.gamecore.model.ServerSummary;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Tela do lobby online: lista as salas do servidor e permite criar sala,
 * entrar em uma sala ou iniciar uma partida rápida.
 */
public class LobbyActivity extends BaseActivity
        implements OnlineConnection.ConnectionStatusListener, GameServerListener, LobbyFilterView.OnFilterChangedListener {

    private static final String TAG = LobbyActivity.class.getName();

    private LobbyFilterView filterView;
    private LobbyRoomsView roomsView;
    private TextView summaryView;
    private Button createRoomButton;
    private Button quickGameButton;
    private ImageView filterButton;

    private GameAdvancedSetupDialog advancedSetupDialog;
    private QuickGameDialog quickGameDialog;
    private ConnectingDialog connectingDialog;
    private GameJoinDialog joinDialog;

    /**
     * Registered in AppSession while this screen owns it. It is null after disconnectFromServer,
     * which is how handleInvite tells whether the lobby still holds a session.
     */
    private OnlineGameCreator onlineSession;
    private ServerSummary serverSummary;
    private ClickTracker sessionTracker;
    /**
     * Non-null exactly while the periodic room refresh runs; refreshRooms and startRefreshTimer
     * treat null as stopped.
     */
    private ScheduledExecutorService refreshExecutor;
    private RoomInfo roomInfo;
    /**
     * The request in flight (create, join, quick or an invite's entry type). onJoinError branches
     * on it and goToWaitingRoom forwards its ordinal.
     */
    private DeeplinkType pendingAction;
    private String roomPassword;
    private InviteData pendingInvite;
    private Handler uiHandler;
    /**
     * Set when the user cancels the initial connecting dialog or when startMatch runs, and cleared
     * by showConnectingDialog. The ready runnable, the block-check callback and onPlayerEntered
     * all consult it.
     */
    private boolean matchStarting;
    /**
     * delayedReturnToHome measures its minimum 1.5 second stay from this moment.
     */
    private long startTimeMillis;
    /**
     * Time of the latest room request, used to keep the list in its refreshing state for at least
     * one second.
     */
    private long lastRefreshMillis;
    private Semaphore readySemaphore;

    /**
     * Cleared by releaseListeners, so a thread woken from readySemaphore does not enter the lobby.
     */
    private boolean listening;

    @Override
    protected void findViews() {
        super.findViews();
        filterView = findViewById(R.id.lobbyFilterView);
        roomsView = findViewById(R.id.lobbyRoomsListView);
        createRoomButton = findViewById(R.id.createRoomButton);
        quickGameButton = findViewById(R.id.quickGameButton);
        filterButton = findViewById(R.id.filterButton);
        summaryView = findViewById(R.id.lobby_summary);
        sessionTracker = ClickTracker.getInstance();
        // Empty summary so that updateSummaryText in onCreate and the create-room dialog have
        // values before the first server summary arrives.
        serverSummary = new ServerSummary(0, 0, new ArrayList<>(), new ArrayList<>());
        // Handler bound to the looper of the thread calling findViews; the delayed summary update
        // and the delayed return to home are posted through it.
        uiHandler = new Handler();
        startTimeMillis = System.currentTimeMillis();
        // Needs two releases (connection ready and block check) before the lobby is shown.
        readySemaphore = new Semaphore(-1, true);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        filterView.setListener(this);
        roomsView.setListener(new LobbyRoomsView.RoomSelectionListener() {
            @Override
            public void onRoomSelected(RoomInfo room) {
                LobbyActivity.this.onRoomSelected(room);
            }

            @Override
            public void onRefresh() {
                LobbyActivity.this.refreshRooms();
            }
        });
        createRoomButton.setOnClickListener(v -> onCreateRoomClick());
        quickGameButton.setOnClickListener(v -> onQuickGameClick());
        filterButton.setOnClickListener(v -> toggleFilterVisibility());
    }

    /**
     * The refresh timer stays off while the setup dialog is open; the dialog's cancel handler
     * starts it again.
     */
    private void onCreateRoomClick() {
        sessionTracker.trackClick();
        stopRefreshTimer();
        showCreateRoomDialog(true);
    }

    private void toggleFilterVisibility() {
        sessionTracker.trackClick();
        if (filterView.getVisibility() == View.VISIBLE) {
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setVisibility(View.VISIBLE);
        }
    }

    private void onQuickGameClick() {
        sessionTracker.trackClick();
        stopRefreshTimer();
        showQuickGameDialog();
    }

    /**
     * Runs on the UI thread once readySemaphore opens. An intent carrying data goes to the
     * inherited handleIntentData, and the connecting dialog is not dismissed here. Otherwise the
     * dialog closes and the first room request goes out.
     */
    private void onLobbyEntered() {
        if (Utils.hasDataToHandle(getIntent())) {
            handleIntentData();
            return;
        }

        dismissConnectingDialog();
        roomsView.showRefreshing();
        refreshRooms();
    }

    /**
     * Records the request time for the minimum delay in onServerSummaryReceived. With no timer
     * running, it starts one whose first run at delay zero sends the request. With a timer
     * running, it sends one extra request without resetting the 30 second schedule.
     */
    private void refreshRooms() {
        lastRefreshMillis = System.currentTimeMillis();
        if (refreshExecutor == null) {
            startRefreshTimer();
        } else {
            onlineSession.getOnlineConnection().sendTrucoTypeMessage();
            EventLogger.logEvent("lobby_refreshed");
        }
    }

    /**
     * The chosen room feeds the join dialog, onJoin's room name and the password retry in
     * onJoinError.
     */
    private void onRoomSelected(RoomInfo room) {
        roomInfo = room;
        stopRefreshTimer();
        showJoinRoomDialog();
    }

    /**
     * Disables the buttons and wakes any thread waiting on readySemaphore without letting it enter
     * the lobby. It then stops reconnection and removes both listeners. endSession false keeps
     * AppSession set so the next activity can use the session. A second call finds onlineSession
     * null and repeats only the first two steps.
     */
    private void disconnectFromServer(boolean endSession) {
        setActionsClickable(false);
        releaseListeners();

        if (onlineSession != null) {
            onlineSession.getReconnectionHandler().stop();
            onlineSession.getOnlineConnection().removeConnectionStatusListener(this);
            onlineSession.getOnlineConnection().removeRoomEventListener(this);

            if (endSession) {
                AppSession.clear();
            }

            onlineSession = null;
        }
    }

    private void setActionsClickable(boolean clickable) {
        createRoomButton.setClickable(clickable);
        quickGameButton.setClickable(clickable);
        filterButton.setClickable(clickable);
    }

    /**
     * Buttons start unclickable; the first server summary enables them. Icons are sized to the
     * font's line height: a top-to-bottom span of 50 px gives a 76 by 50 create icon (1.52x,
     * truncated) and a 65 by 50 quick-game icon (1.3x).
     */
    private void setupButtonIcons() {
        setActionsClickable(false);
        filterView.setVisibility(View.GONE);

        Paint.FontMetrics fontMetrics = createRoomButton.getPaint().getFontMetrics();
        int iconHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        float iconWidth;

        Drawable createRoomIcon = DrawableUtils.getDrawable(getResources(), R.drawable.ic_create_room);
        iconWidth = iconHeight * 1.52f;
        createRoomIcon.setBounds(0, 0, (int) iconWidth, iconHeight);
        createRoomButton.setCompoundDrawables(createRoomIcon, null, null, null);

        Drawable quickGameIcon = DrawableUtils.getDrawable(getResources(), R.drawable.ic_quick_game);
        iconWidth = iconHeight * 1.3f;
        quickGameIcon.setBounds(0, 0, (int) iconWidth, iconHeight);
        quickGameButton.setCompoundDrawables(quickGameIcon, null, null, null);
    }

    /**
     * A count of 0 or 1 uses the singular string, anything higher the plural. Both counts are
     * coloured by locating their text in the combined string. The rooms search starts at the end
     * of the players text, so its span always falls after the players span.
     */
    private void updateSummaryText() {
        String playersText = serverSummary.getNumberOfPlayers() <= 1
                ? getString(R.string.lobby_summary_player, serverSummary.getNumberOfPlayers())
                : getString(R.string.lobby_summary_players, serverSummary.getNumberOfPlayers());

        String roomsText = serverSummary.getNumberOfRooms() <= 1
                ? getString(R.string.lobby_summary_room, serverSummary.getNumberOfRooms())
                : getString(R.string.lobby_summary_rooms, serverSummary.getNumberOfRooms());

        String summary = getString(R.string.lobby_summary, playersText, roomsText);
        int highlightColor = getResources().getColor(R.color.lobby_summary_yellow);

        int playersStart = summary.indexOf(playersText);
        int playersEnd = playersStart + playersText.length();
        int roomsStart = summary.indexOf(roomsText, playersEnd);
        int roomsEnd = roomsStart + roomsText.length();

        Spannable spannable = new SpannableString(summary);
        spannable.setSpan(new ForegroundColorSpan(highlightColor), playersStart, playersEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(highlightColor), roomsStart, roomsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        summaryView.setText(spannable);
    }

    /**
     * resetDialog false reopens the existing dialog with what the user typed, as after a
     * duplicate-name error. true, or no dialog yet, builds a fresh one seeded with the server's
     * room names. Cancelling discards the dialog and restarts the refresh.
     */
    private void showCreateRoomDialog(boolean resetDialog) {
        dismissDialog(joinDialog);
        dismissDialog(quickGameDialog);

        if (advancedSetupDialog == null || resetDialog) {
            if (advancedSetupDialog != null) {
                advancedSetupDialog.dismiss();
            }

            advancedSetupDialog = new GameAdvancedSetupDialog(this, serverSummary.getAvailableRoomNames());
            advancedSetupDialog.setListener(new GameAdvancedSetupDialog.CreateRoomListener() {
                @Override
                public void onCancelled() {
                    advancedSetupDialog = null;
                    startRefreshTimer();
                }

                @Override
                public void onCreateRoom(String name, String password, boolean usePassword, NumberOfPlayers playerCount,
                                          NumberOfMatches matchCount, DeckType deckType) {
                    pendingAction = DeeplinkType.CREATE;
                    TrucoType trucoType = Preferences.getTrucoType();
                    // hasPassword reflects only whether text was typed. The stored password is
                    // that text only when usePassword is also set, otherwise it is empty. For
                    // example, usePassword false with "abc" gives hasPassword true and an empty
                    // stored password.
                    boolean hasPassword = password != null && !password.isEmpty();
                    String encodedPassword = usePassword && hasPassword ? password : "";
                    roomInfo = new RoomInfo("", name, trucoType, deckType, MaoDeFerroType.AS_ESCURAS,
                            playerCount, matchCount, 1, hasPassword, encodedPassword);
                    // The raw password travels separately from the one stored in roomInfo.
                    createRoom(roomInfo, password);
                }
            });
        }

        advancedSetupDialog.show();
    }

    private void showErrorDialog(int messageRes, Runnable action) {
        showErrorDialogWithDetail(messageRes, null, action);
    }

    /**
     * The positive button closes the dialog before running action, which may be null.
     */
    private void showErrorDialogWithDetail(int messageRes, String detail, Runnable action) {
        AlertDialog dialog = DialogFactory.createFormattedMessageDialog(this, R.string.dialog_error_title, messageRes, detail);
        dialog.setPositiveAction(() -> {
            dialog.dismiss();
            if (action != null) {
                action.run();
            }
        });
        dialog.show();
    }

    /**
     * Clears matchStarting for the new request. A dialog already on screen is kept and only
     * receives the new cancel action.
     */
    private void showConnectingDialog(Runnable action) {
        matchStarting = false;
        if (connectingDialog == null || !connectingDialog.isShowing()) {
            connectingDialog = new ConnectingDialog(this, action);
            connectingDialog.show();
        } else {
            connectingDialog.setCancelAction(action);
        }
    }

    private void showQuickGameDialog() {
        dismissDialog(joinDialog);
        dismissDialog(quickGameDialog);
        dismissDialog(advancedSetupDialog);

        quickGameDialog = new QuickGameDialog(this, R.string.quick_game);
        quickGameDialog.setPositiveButtonText(R.string.play_game);
        quickGameDialog.setListener(new QuickGameDialog.Listener() {
            @Override
            public void onCancel() {
                startRefreshTimer();
            }

            @Override
            public void onPlay(NumberOfPlayers playerCount, NumberOfMatches matchCount, DeckType deckType) {
                // A quick game asks the server to start with these settings and no room name. If
                // onJoinError reports a failure, it resends the same request from this roomInfo.
                pendingAction = DeeplinkType.QUICK;
                roomInfo = new RoomInfo("", "", Preferences.getTrucoType(), deckType, MaoDeFerroType.AS_ESCURAS,
                        playerCount, matchCount);
                // Match state is reset before every create, join or quick request.
                onlineSession.getMatchState().reset();
                onlineSession.getOnlineConnection().startGame(playerCount, matchCount, deckType);
                showConnectingDialog(() -> startMatch());
            }
        });
        quickGameDialog.show();
    }

    private void showJoinRoomDialog() {
        dismissDialog(joinDialog);
        dismissDialog(quickGameDialog);
        dismissDialog(advancedSetupDialog);

        joinDialog = new GameJoinDialog(this, roomInfo);
        joinDialog.setListener(new GameJoinDialog.JoinListener() {
            @Override
            public void onJoin(String password) {
                pendingAction = DeeplinkType.JOIN;
                joinRoom(roomInfo.getName(), password);
            }

            @Override
            public void onCancelled() {
                startRefreshTimer();
            }
        });
        joinDialog.show();
    }

    /**
     * Parks a background thread on readySemaphore so the UI thread never blocks. When woken, it
     * enters the lobby only if three things hold: listening is still true, no cancel or match
     * start has happened, and the connection is up. A wake caused by releaseListeners therefore
     * does nothing, and an InterruptedException ends the thread without entering.
     */
    private void waitForConnectionReady() {
        listening = true;
        new Thread(() -> {
            try {
                readySemaphore.acquire();
                runOnUiThread(() -> {
                    if (listening && !matchStarting && onlineSession.getOnlineConnection().isConnected()) {
                        onLobbyEntered();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * A second call while the timer runs does nothing. The first request goes out at once and then
     * every 30 seconds, on the executor thread rather than the UI thread.
     */
    private void startRefreshTimer() {
        if (refreshExecutor == null) {
            refreshExecutor = Executors.newSingleThreadScheduledExecutor();
            refreshExecutor.scheduleAtFixedRate(() -> onlineSession.getOnlineConnection().sendTrucoTypeMessage(), 0, 30, TimeUnit.SECONDS);
        }
    }

    /**
     * Adding two permits opens the semaphore even from its initial -1 (-1 + 2 = 1), so the waiting
     * thread always ends; listening false makes its runnable skip the lobby.
     */
    private void releaseListeners() {
        listening = false;
        readySemaphore.release(2);
    }

    /**
     * Passed as the connecting dialog's cancel action during a request. The dialog switches to its
     * starting-match state with cancel disabled, and the connection is set to join only. With
     * matchStarting true, onPlayerEntered proceeds only once the connection reports being in a
     * room.
     */
    private void startMatch() {
        matchStarting = true;
        connectingDialog.setCancelActionEnabled(false);
        connectingDialog.showStartingMatch();
        onlineSession.getOnlineConnection().enableJoinOnly();
    }

    /**
     * shutdown schedules no further sends; nulling the field lets startRefreshTimer create a new
     * executor.
     */
    private void stopRefreshTimer() {
        if (refreshExecutor != null) {
            refreshExecutor.shutdown();
            refreshExecutor = null;
        }
    }

    /**
     * Supplies the second readySemaphore permit. With the service disabled it releases at once;
     * otherwise it waits for the fetch, and a null state counts as not blocked. A positive
     * blockTime stores the state as JSON in preferences and heads home with the punishment flag,
     * leaving the semaphore closed. Results arriving after matchStarting is set are ignored.
     */
    private void checkBlockedUser() {
        if (MainApplication.instance.getHelpers().getAppConfig().isBlockUserServiceEnabled()) {
            ReportWebService.fetchUserState((state, error) -> {
                if (matchStarting) return;

                if (state != null && state.getBlockTime() > 0) {
                    String json = new Gson().toJson(state);
                    SharedPrefsWrapper.getInstance().putString("block_user_service_user_state", json);
                    delayedReturnToHome(true);
                } else {
                    readySemaphore.release();
                }
            });
        } else {
            readySemaphore.release();
        }
    }

    /**
     * Gives the connection permit at creation when the connection is already up.
     */
    private void releaseIfInRoom() {
        if (onlineSession.getOnlineConnection().isConnected()) {
            readySemaphore.release();
        }
    }

    /**
     * Copies the entered room's player count, match count and deck type into the session's game
     * config before leaving for the waiting room.
     */
    private void applyRoomSettings() {
        RoomInfo room = onlineSession.getRoomInfo();
        GameConfig config = onlineSession.getConfig();
        config.setNumberOfPlayers(room.getNumberOfPlayers().intValue());
        config.setNumberOfMatches(room.getNumberOfMatches().intValue());
        config.setDeckType(room.getDeckType());
    }

    /**
     * The third argument is whether roomInfo's stored password is empty. It stays true when
     * usePassword was off, even if text was typed.
     */
    private void createRoom(RoomInfo room, String rawPassword) {
        roomPassword = rawPassword;
        onlineSession.getMatchState().reset();
        onlineSession.getOnlineConnection().createRoom(
                room.getDescription(), roomPassword,
                room.getPassword().isEmpty(),
                room.getNumberOfPlayers(), room.getNumberOfMatches(),
                room.getDeckType());
        showConnectingDialog(() -> startMatch());
    }

    /**
     * With no session left, the invite is forwarded to HomeActivity under the "data" extra and
     * this screen is replaced. Otherwise the room is joined here, with the invite's own entry type
     * as pendingAction, so INVITE errors go through showInviteError.
     */
    private void handleInvite(InviteData invite) {
        if (onlineSession == null) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("data", invite);
            openActivity(intent, true);
        } else {
            pendingInvite = invite;
            pendingAction = invite.getEntryType();
            joinRoom(invite.getRoomName(), invite.getPassword());
        }
    }

    /**
     * Ends the session, opens home with the app_opened flag and the block-alert flag, then shows
     * the exit interstitial.
     */
    private void returnToHome(boolean showBlockUserServiceAlert) {
        disconnectFromServer(true);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("app_opened", true);
        intent.putExtra("show_complaint_punishment_dialog", showBlockUserServiceAlert);
        openActivity(intent, true);
        showExitInterstitial();
    }

    /**
     * Disconnects right away but keeps the screen up at least 1.5 seconds from startTimeMillis.
     * Leaving 400 ms after start waits 1100 ms; leaving after 2 seconds waits 0.
     */
    private void delayedReturnToHome(boolean showBlockUserServiceAlert) {
        disconnectFromServer(true);
        long delay = Math.max(0, 1500 - (System.currentTimeMillis() - startTimeMillis));
        uiHandler.postDelayed(() -> returnToHome(showBlockUserServiceAlert), delay);
    }

    /**
     * endSession false leaves AppSession holding the session for the waiting room, and the entry
     * type is sent as pendingAction's ordinal.
     */
    private void goToWaitingRoom() {
        disconnectFromServer(false);
        Intent intent = new Intent(this, OnlineWaitingPlayersActivity.class);
        intent.putExtra("room_entry_type", pendingAction.ordinal());
        openActivity(intent, true);
    }

    /**
     * Labels the room by its description, falling back to its name when the description is empty.
     * Only full room, room not found and wrong password produce a dialog; other codes show nothing
     * more.
     */
    private void showInviteError(int error) {
        String id = pendingInvite.getRoomDescription().isEmpty() ? pendingInvite.getRoomName() : pendingInvite.getRoomDescription();
        if (error == R.string.full_room) {
            showErrorDialogWithDetail(R.string.lobby_invite_to_room_error_game_started, id, null);
        } else if (error == R.string.room_not_found || error == R.string.wrong_password) {
            showErrorDialogWithDetail(R.string.lobby_invite_to_room_error_game_ended, id, null);
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.setCancelActionEnabled(false);
            connectingDialog.dismiss();
        }
    }

    /**
     * AppSession is cleared before the new session is built, and set again only after both
     * listeners and reconnection handling are attached.
     */
    private void initSession() {
        AppSession.setInstance(null);
        onlineSession = new OnlineGameCreator(getApplicationContext());
        onlineSession.getOnlineConnection().addConnectionStatusListener(this);
        onlineSession.getOnlineConnection().addRoomEventListener(this);
        onlineSession.getReconnectionHandler().start(this);
        AppSession.setInstance(onlineSession);
    }

    private void joinRoom(String roomName, String password) {
        roomPassword = password;
        onlineSession.getMatchState().reset();
        onlineSession.getOnlineConnection().createNamedRoom(roomName, roomPassword);
        showConnectingDialog(() -> startMatch());
    }

    private void onConnectionCancelled() {
        runOnUiThread(this::dismissConnectingDialog);
    }

    /**
     * The refresh stops on the calling thread. Then, on the UI thread, a short toast is shown and
     * the lobby exits through the delayed return.
     */
    @Override
    public void onDisconnected() {
        Log.d(TAG, "onConnectionFail");
        stopRefreshTimer();
        runOnUiThread(() -> {
            dismissConnectingDialog();
            Toaster.makeText(this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
            exitLobby();
        });
    }

    /**
     * Unlike onDisconnected, this drops the session at once, and the user must confirm an error
     * dialog before leaving. The message depends on whether the device still has a data
     * connection.
     */
    @Override
    public void onConnectionClosed() {
        Log.d(TAG, "onConnectionClosed");
        stopRefreshTimer();
        runOnUiThread(() -> {
            disconnectFromServer(true);
            dismissConnectingDialog();
            dismissDialog(joinDialog);
            int errorRes;

            if (ConnectivityChecker.hasDataConnection()) {
                Log.d(TAG, "There is data connection");
                errorRes = R.string.connection_closed_by_error;
            } else {
                Log.d(TAG, "There is not data connection");
                errorRes = R.string.network_connection_down;
            }

            showErrorDialog(errorRes, this::exitLobby);
        });
    }

    /**
     * Proceeds for any ordinary entry, or, after startMatch, only once the connection reports
     * being in a room.
     */
    @Override
    public void onPlayerEntered() {
        runOnUiThread(() -> {
            if (!matchStarting || onlineSession.getOnlineConnection().isInRoom()) {
                dismissConnectingDialog();
                connectingDialog.setCancelActionEnabled(false);
                applyRoomSettings();
                goToWaitingRoom();
            }
        });
    }

    @Override
    public void onRequestFailed() {
        runOnUiThread(() -> {
            dismissConnectingDialog();
            showErrorDialog(R.string.connection_failed, this::exitLobby);
            EventLogger.logEvent("Room Request Fail");
        });
    }

    /**
     * A mao de ferro mismatch shows its own dialog. A quick game retries silently with roomInfo's
     * settings and keeps the connecting dialog up. Every other action closes that dialog: invites
     * go to showInviteError, and the rest get a toast followed by one of the retry paths below.
     */
    @Override
    public void onJoinError(int error) {
        runOnUiThread(() -> {
            if (error == R.string.dialog_incompatible_mao_de_ferro_message) {
                dismissConnectingDialog();
                DialogFactory.createIncompatibleMaoDeFerroDialog(this).show();
            } else {
                if (pendingAction == DeeplinkType.QUICK) {
                    onlineSession.getOnlineConnection().startGame(roomInfo.getNumberOfPlayers(), roomInfo.getNumberOfMatches(), roomInfo.getDeckType());
                } else {
                    dismissConnectingDialog();

                    if (pendingAction == DeeplinkType.INVITE) {
                        showInviteError(error);
                    } else {
                        Toaster.makeText(this, error, Toast.LENGTH_SHORT).show();

                        // These errors allows the user to try a different password.
                        if (pendingAction == DeeplinkType.JOIN && roomInfo.getHasPassword() &&
                                (error == R.string.wrong_password || error == R.string.dialog_game_setup_invalid_password_size)) {
                            showJoinRoomDialog();
                            // This error allows the user to rename the room.
                        } else if (pendingAction == DeeplinkType.CREATE && error == R.string.duplicate_room_name) {
                            showCreateRoomDialog(false);
                        } else {
                            // Any other error returns to the room list with the refresh running
                            // again.
                            startRefreshTimer();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRoomPresenceChanged() {
    }

    /**
     * The retry count is shown only while the connecting dialog is visible.
     */
    @Override
    public void onReconnectAttempt(int attempt) {
        Log.d(TAG, "onConnectionAttempt - Attempt: " + attempt);
        runOnUiThread(() -> {
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.setAttempt(attempt);
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitLobby();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);
        AnalyticsTracker.getInstance().trackScreen("Lobby");
        setupToolbar(0, R.string.lobby_screen_title);
        setupButtonIcons();
        updateSummaryText();
        loadBannerAd(R.string.banner_ad_unit_id_lobby);
        loadInterstitialAd(R.string.interstitial_ad_unit_id_quit_lobby);
        // Order matters here: the session and its listeners exist before the waiting thread
        // starts. releaseIfInRoom and checkBlockedUser then add their permits, and onConnected
        // adds one when the connection comes up.
        initSession();
        waitForConnectionReady();
        releaseIfInRoom();
        checkBlockedUser();
        // Cancelling the initial dialog sets matchStarting, so neither the ready runnable nor a
        // late block-check result acts, and then the lobby is left.
        showConnectingDialog(() -> {
            matchStarting = true;
            dismissConnectingDialog();
            exitLobby();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is off while paused; onResume restarts it only with a live connection.
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onlineSession != null && onlineSession.getOnlineConnection().isConnected()) {
            startRefreshTimer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the global online state as in the lobby: not in a match and online.
        OnlineConfig.instance.setInMatch(false);
        OnlineConfig.instance.setConnectionStatus(ConnectionStatus.ONLINE);
    }

    @Override
    protected void onInviteIntent(InviteData inviteData) {
        handleInvite(inviteData);
    }

    @Override
    protected void onInviteReceived(InviteData inviteData) {
        handleInvite(inviteData);
    }

    @Override
    public void onServerSummaryReceived(ServerSummary summary) {
        Log.d(TAG, "onGameServerSummaryReceived");
        serverSummary = summary;
        // Holds the list update until at least one second after the latest request. A reply 300 ms
        // after refreshRooms is applied 700 ms later, and a reply after 1.2 seconds is applied at
        // once. Buttons become clickable on the first update.
        long delay = Math.max(0, 1000 - (System.currentTimeMillis() - lastRefreshMillis));
        uiHandler.postDelayed(() -> {
            setActionsClickable(true);
            roomsView.setRooms(summary.getAvailableRooms());
            updateSummaryText();
        }, delay);
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "onConnectionSuccess");
        readySemaphore.release();
    }

    @Override
    public void onFilterChanged(FilterState filterState) {
        // The filter icon shows as selected when any criterion is set; NONE counts and a null deck
        // type mean unfiltered.
        boolean hasFilter = filterState.getNumberOfPlayers() != NumberOfPlayers.NONE
                || filterState.getNumberOfMatches() != NumberOfMatches.NONE
                || filterState.getDeckType() != null;
        filterButton.setSelected(hasFilter);
        roomsView.applyRoomFilter(filterState);
    }

    @Override
    public void refreshTexts() {
        // Reapplies every visible string, including the coloured summary.
        super.refreshTexts();
        setTitle(R.string.lobby_screen_description);
        updateSummaryText();
        createRoomButton.setText(R.string.lobby_create_room);
        quickGameButton.setText(R.string.quick_game);
        filterButton.setContentDescription(getString(R.string.lobby_filter_button_description));
        filterView.updateLabels();
        roomsView.refreshEmptyState();
    }

    /**
     * The back press, connection failures and the initial cancel all leave through here, without
     * the block alert.
     */
    protected void exitLobby() {
        delayedReturnToHome(false);
    }
}
