package br.com.zenlato.smartTruco.ui.activities.online;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.NewAnimationBuilder;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.core.online.events.ConnectionStatusListener;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.OnlineGame;
import br.com.zenlato.smartTruco.ui.activities.BaseActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;
import br.com.zenlato.smartTruco.ui.fragments.game.ChatFragment;
import br.com.zenlato.smartTruco.util.AdManager;
import br.com.zenlato.smartTruco.util.ConnectionManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Implements the waiting screen for online matches.
 */
public class WaitingPlayersActivity extends BaseActivity implements ConnectionStatusListener {

    private static final String TAG = WaitingPlayersActivity.class.getName();

    private FrameLayout mRootView;
    private FrameLayout mAdContainer;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private ImageView mCardsImage;
    private TextView mWaitingText;
    private ChatFragment mChat;
    private OnlineGameCreator mOnlineGameCreator;

    // Exit confirmation dialog and its state
    private static final String SHOWING_EXIT_CONFIRMATION_DIALOG = "ShowingExitConfirmationDialog";
    private Dialog mExitConfirmationDialog;

    private Handler mHandler;
    private boolean mGoToHomeOnBack;

    private static final long TIME_SHOWING_STARTING_GAME = 500;
    private static final long DELAY_TO_FINISH = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waiting_players);

        this.getReferences();
        this.mCardsImage.startAnimation(NewAnimationBuilder.buildBlink(0));
        // The flag is carried on to gameplay and also decides where back navigation goes. It
        // defaults to the lobby.
        mGoToHomeOnBack = getIntent().getBooleanExtra("GO_TO_HOME_ON_BACK", false);

        mHandler = new Handler();

        // Create ad
        AdManager.loadAd(mAdView);

        // Create interstitial ad
        mInterstitialAd = AdManager.getInterstitialAd(this,
                getString(R.string.interstitial_ad_unit_id_quit_lobby), null);

        this.initializeOnlineGameCreator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.configureBackground(getResources().getConfiguration());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued startGame or finish callbacks are removed, so they never run against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        this.releaseOnlineGameCreator(false, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Changes the background when orientation changed
        this.configureBackground(newConfig);

        // Reload ad
        mAdContainer.removeView(mAdView);
        mAdView = (AdView) getLayoutInflater().inflate(R.layout.adview, mAdContainer, false);
        mAdContainer.addView(mAdView);
        AdManager.loadAd(mAdView);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // A showing dialog is remembered and then dismissed, so a window does not leak across
        // recreation. onRestoreInstanceState reopens it on the new instance.
        if (mExitConfirmationDialog != null && mExitConfirmationDialog.isShowing()) {
            savedInstanceState.putBoolean(SHOWING_EXIT_CONFIRMATION_DIALOG, true);
            this.hideExitConfirmationDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.getBoolean(SHOWING_EXIT_CONFIRMATION_DIALOG, false)) {
            this.showExitConfirmationDialog();
        }
    }

    //Let the user show the exit confirmation dialog, instead closing the activity
    @Override
    public void onBackPressed() {
        this.showExitConfirmationDialog();
    }

    @Override
    protected void getReferences() {
        mAdView = (AdView) findViewById(R.id.adView);
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        mCardsImage = (ImageView) findViewById(R.id.cards_image);
        mWaitingText = (TextView) findViewById(R.id.waiting_text);
        mChat = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
    }

    @Override
    protected void setEvents(){
    }

    /**
     * Define the background image based in the device orientation.
     *
     * @param config reference for get the orientation.
     */
    private void configureBackground(Configuration config) {
        // From Honeycomb onward, the background follows the orientation. Orientations other than
        // portrait or landscape keep the current background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            switch (config.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mRootView.setBackgroundResource(R.drawable.gameplay_bg_portrait);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    mRootView.setBackgroundResource(R.drawable.gameplay_bg_landscape);
                    break;
            }
        }

        // For static backgrounds
        else {
            FrameLayout root = (FrameLayout) findViewById(R.id.root_view);
            root.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.green_gradient_background));
        }
    }

    /**
     * Initialize a new online game creator instance to subscribe to events and starts to listen
     * network messages.
     */
    private void initializeOnlineGameCreator() {
        mOnlineGameCreator = OnlineGameCreator.getInstance(this);
        mOnlineGameCreator.getChatManager().enableListener();
        mOnlineGameCreator.getChatManager().addChatMessageListener(mChat);
        mOnlineGameCreator.getOnlineConnection().addConnectionStatusListener(this);
        mOnlineGameCreator.getWaitingPlayersMessenger().onActivityReady(this,
                getIntent().getBooleanExtra("IS_REMATCH", false));
    }

    /**
     * Unsubscribe to events, removes this instance from online game creator and then either
     * destroys the creator instance or leaves the room.
     * Must be called whenever the user quit this screen.
     */
    private void releaseOnlineGameCreator(boolean firePlayerLeftByEvent, boolean destroyInstance) {
        if (mOnlineGameCreator != null) {
            mOnlineGameCreator.getWaitingPlayersMessenger().release();
            mOnlineGameCreator.getChatManager().removeChatMessageListener(mChat);
            mOnlineGameCreator.getOnlineConnection().removeConnectionStatusListener(this);
            if (destroyInstance) {
                OnlineGameCreator.destroyInstance();
            } else if (firePlayerLeftByEvent){
                mOnlineGameCreator.getOnlineConnection().leaveRoom();
            }
            mOnlineGameCreator = null;
        }
    }

    /**
     * Shows a confirmation dialog whether the player wants to leave or not the game.
     * If the user confirms the exit, this activity close itself and goes to the previous one.
     */
    private void showExitConfirmationDialog() {
        // The dialog is built once and reused on later back presses.
        if (mExitConfirmationDialog == null) {
            mExitConfirmationDialog = DialogBuilder.getAlertDialog(this, false, true, true,
                    getString(R.string.confirm_leave_not_punish));
            Button btnOk = (Button) mExitConfirmationDialog.findViewById(R.id.game_create_button);
            btnOk.setText(getString(R.string.leave));
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before navigating away, so it does not outlive the
                    // activity.
                    mExitConfirmationDialog.dismiss();
                    goToPreviousActivity();
                }
            });
        }

        mExitConfirmationDialog.show();
    }

    /**
     * Hide exit confirmation dialog.
     */
    private void hideExitConfirmationDialog() {
        if (mExitConfirmationDialog != null && mExitConfirmationDialog.isShowing()) {
            mExitConfirmationDialog.dismiss();
        }
    }

    /**
     * Invoked when there are enough players connected on the room and the game can start.
     */
    public void onGameReady() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startGame();
            }
        }, TIME_SHOWING_STARTING_GAME);
    }

    /**
     * Invoked whenever the number of players in the current room changes.
     *
     * @param playersInRoom is the number of players in room.
     */
    public void onNumberOfPlayersInRoomChanged(final int playersInRoom) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnlineGameCreator == null) {
                    return;
                }
                // Below the required count the text shows progress, for example "(2/4)". At or
                // above it, the text switches to the starting message.
                if (playersInRoom < mOnlineGameCreator.getGameSettings().getNumberOfPlayers()) {
                    mWaitingText.setText(getString(R.string.waiting_for_game_start) + " " +
                            "(" + playersInRoom + "/" + mOnlineGameCreator.getGameSettings().getNumberOfPlayers() + ")");
                } else {
                    mWaitingText.setText(getString(R.string.starting_game));
                }
            }
        });
    }

    /**
     * Invoked when some player decide to accept or refuse the rematch.
     *
     * @param playerName is the name of the player who have accepted/refused the match.
     * @param accept is the decision to accept the match.
     */
    public void onPlayerDecideRematch(final String playerName, final boolean accept) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the text before the first "_" is shown. A name without "_" is shown whole.
                String name = playerName.split("_")[0];
                if (accept) {
                    String messageBegin = getString(R.string.rematch_msg_begin);
                    String messageEnd = getString(R.string.rematch_msg_end);
                    Toast.makeText(WaitingPlayersActivity.this,
                            messageBegin + " " + name + " " + messageEnd, Toast.LENGTH_SHORT).show();
                //The rematch was refused
                } else {
                    // A refusal ends the rematch. The creator is destroyed before the dialog
                    // appears, and the OK button then goes back with nothing left to release.
                    releaseOnlineGameCreator(true, true);
                    final Dialog dialog = DialogBuilder.getAlertDialog(WaitingPlayersActivity.this,
                            false, false, false, getString(R.string.rematch_failed));
                    Button btnOk = (Button) dialog.findViewById(R.id.game_create_button);
                    btnOk.setVisibility(View.VISIBLE);
                    btnOk.setText(getString(R.string.ok));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            goToPreviousActivity();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Creates the online game that holds the new match.
     */
    private void startGame() {
        // A pending exit dialog is closed before the game starts, so its "leave" button cannot
        // fire against a creator that has already been released.
        this.hideExitConfirmationDialog();

        // The shared settings object gets the messenger before OnlineGame.instantiate reads it.
        // The chat manager is pointed at Game.getInstance() only after instantiation, so it sees
        // the new match.
        GameSettings settings = mOnlineGameCreator.getGameSettings();
        settings.setGameMessenger(mOnlineGameCreator.getGameMessenger());
        OnlineGame.instantiate(settings);

        mOnlineGameCreator.getChatManager().setGame(Game.getInstance());
        // This must run before goToOnlineGameplayActivity, which releases this screen's hold on
        // the messenger.
        mOnlineGameCreator.getWaitingPlayersMessenger().prepareToRematch();

        this.goToOnlineGameplayActivity();
    }

    @Override
    public void onConnectionSuccess() {
        // Do nothing
    }

    @Override
    public void onConnectionClosed() {

        // This callback may come off the UI thread. The release and the dialog both happen on
        // the UI thread. After the release, later calls to release do nothing.
        Log.d(TAG, "onConnectionClosed");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacksAndMessages(null);
                releaseOnlineGameCreator(true, true);
                String msg;
                // The message depends on whether the device still has internet access. If it does,
                // the server side closed the session; if not, the local network is down.
                if (ConnectionManager.hasInternetConnection(WaitingPlayersActivity.this)) {
                    Log.d(TAG, "There is data connection");
                    msg = getString(R.string.connection_closed_by_error);
                } else {
                    Log.d(TAG, "There is not data connection");
                    msg = getString(R.string.network_connection_down);
                }

                final Dialog dialog = DialogBuilder.getAlertDialog(WaitingPlayersActivity.this, false,
                        false, false, msg);

                Button btnOk = (Button) dialog.findViewById(R.id.game_create_button);
                btnOk.setText(getString(R.string.ok));
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        goToHomeActivity();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onConnectionError() {
        Log.d(TAG, "onConnectionError");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacksAndMessages(null);
                releaseOnlineGameCreator(true, true);

                String msg = getResources().getString(R.string.player_have_no_connections);
                final Dialog dialog = DialogBuilder.getAlertDialog(WaitingPlayersActivity.this,
                        false, false, false, msg);

                Button btnOk = (Button) dialog.findViewById(R.id.game_create_button);
                btnOk.setText(getString(R.string.ok));
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        goToHomeActivity();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    public void onReconnectionAttempt(int attemptNumber) {
        // Do nothing
    }

    /**
     * Goes to the Gameplay screen in online mode.
     */
    private void goToOnlineGameplayActivity() {
        this.releaseOnlineGameCreator(false, false);
        Intent intent = new Intent(this, OnlineGameplayActivity.class);

        intent.putExtra("GO_TO_HOME_ON_BACK", mGoToHomeOnBack);

        startActivity(intent);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DELAY_TO_FINISH);
    }

    /**
     * Goes to the Home or Lobby screen, according to the flag received when this activity
     * was started.
     */
    private void goToPreviousActivity() {
        // Pending postDelayed work is dropped first, so a startGame or finish queued by
        // onGameReady cannot run after the user has chosen to leave.
        mHandler.removeCallbacksAndMessages(null);

        if (mGoToHomeOnBack) {
            this.goToHomeActivity();
        } else {
            this.goToLobbyActivity();
        }

        // The ad is shown after navigation has started, and only if it finished loading. Otherwise
        // nothing is shown.
        this.showInterstitialAd();
    }

    /**
     * Goes to the home activity, and release the online game creator instance, destroying
     * this instance and destroys the current connection data with the room.
     */
    @Override
    protected void goToHomeActivity() {
        this.releaseOnlineGameCreator(true, true);
        super.goToHomeActivity();
    }

    /**
     * Goes to the lobby activity. This will remove the online game creator instance.
     */
    private void goToLobbyActivity() {
        // The creator is destroyed but the room is not left explicitly. The lobby is started fresh
        // and this screen finishes.
        this.releaseOnlineGameCreator(false, true);
        startActivity(new Intent(this, LobbyActivity.class));
        finish();
    }

    /**
     * Show the interstitial ad for this activity when go to a different one.
     */
    private void showInterstitialAd() {
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }
}
