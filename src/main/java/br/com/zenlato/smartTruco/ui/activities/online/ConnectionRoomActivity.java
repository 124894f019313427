/*
 * Base activity for online screens: it connects to the online game service, shows a cancellable
 * progress dialog while connecting, and moves to the waiting-players screen once a room is joined.
 * onCreate gets the shared OnlineGameCreator, registers this activity for connection and join
 * events, and starts connecting on a background thread. Those callbacks are moved onto the UI
 * thread with runOnUiThread. Each exit calls releaseOnlineGameCreator: going home also destroys
 * the singleton, while going to the waiting screen keeps it. Subclasses decide back navigation and
 * how a failed join is handled.
 */
package br.com.zenlato.smartTruco.ui.activities.online;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator;
import br.com.zenlato.smartTruco.core.online.events.ConnectionStatusListener;
import br.com.zenlato.smartTruco.core.online.events.JoinRoomListener;
import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.model.Room;
import br.com.zenlato.smartTruco.ui.activities.BaseActivity;
import br.com.zenlato.smartTruco.ui.dialogs.DialogBuilder;
import br.com.zenlato.smartTruco.util.ConnectionManager;

import java.util.List;

public abstract class ConnectionRoomActivity extends BaseActivity implements
        ConnectionStatusListener, JoinRoomListener {

    private static final String TAG = ConnectionRoomActivity.class.getName();

    /**
     * Set when the user taps cancel and reset each time the progress dialog is shown;
     * onJoinSuccess reads it to leave a room that was joined after cancelling.
     */
    protected boolean mIsOperationCancelled;

    /**
     * Created lazily on the first showProgressDialog call and reused across retries, so the cancel
     * listener is replaced on each show.
     */
    protected Dialog mProgressDialog;

    /**
     * Never reset here. With the "> 3" check, errors 1 to 4 raise it from 0 to 4 and retry, and
     * the fifth error gives up.
     */
    protected int mConnectionErrorCounter;

    protected OnlineGameCreator mOnlineGameCreator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize an OnlineGameCreator instance
        initializeOnlineGameCreator();
        // connects an online game
        startConnection();
    }

    /**
     * Initializes a OnlineGameCreator instance
     */
    private void initializeOnlineGameCreator() {
        mOnlineGameCreator = OnlineGameCreator.getInstance(getApplicationContext());
        mOnlineGameCreator.initialize();
        // Listeners are registered before startConnection runs in onCreate, so connection results
        // reach this activity.
        mOnlineGameCreator.getOnlineConnection().addConnectionStatusListener(this);
        mOnlineGameCreator.getOnlineConnection().addJoinRoomListener(this);
        // Join results can also come from the lobby messenger, so onJoinSuccess and onJoinFailed
        // may be called from either source.
        mOnlineGameCreator.getLobbyMessenger().setJoinRoomListener(this);
    }

    /**
     * Releases the online game creator and unregisters this activity's listeners
     * @param destroy whether the OnlineGameCreator singleton should also be destroyed
     */
    private void releaseOnlineGameCreator(final boolean destroy) {
        // The null check makes repeated calls harmless. For example, onConnectionError releases
        // and then goToHomeActivity releases again.
        if (mOnlineGameCreator != null) {
            mOnlineGameCreator.getLobbyMessenger().release();
            mOnlineGameCreator.getOnlineConnection().removeConnectionStatusListener(this);
            mOnlineGameCreator.getOnlineConnection().removeJoinRoomListener(this);

            if (destroy) {
                // Only the home paths pass true, which discards the shared connection state.
                OnlineGameCreator.destroyInstance();
            }

            mOnlineGameCreator = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Passes false so the singleton survives when this activity finishes after handing off to
        // WaitingPlayersActivity.
        releaseOnlineGameCreator(false);
        super.onDestroy();
    }

    /**
     * Creates and shows the progress dialog for the online connection process: title,
     * message and cancel button. When the user hits cancel, the execution flow goes to a Runnable given as parameter.
     * @param cancelCallback run after the user cancels, may be null
     */
    protected void showProgressDialog(final Runnable cancelCallback) {
        mIsOperationCancelled = false;
        if (mProgressDialog == null) {
            mProgressDialog = DialogBuilder.getConnectingDialog(this, true);
        }
        // The dialog's title view is reused to show the connection message.
        final TextView txtMessage = (TextView) mProgressDialog.findViewById(R.id.game_settings_title);
        txtMessage.setText(getResources().getString(R.string.lobby_connection_label));
        mProgressDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set before hiding the dialog so that a join completing afterwards sees the
                // cancel and leaves the room.
                mIsOperationCancelled = true;
                hideProgressDialog();
                if (cancelCallback != null) {
                    cancelCallback.run();
                }
            }
        });
        mProgressDialog.show();
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Detaching the listener stops a stale cancel callback from firing if the dialog
            // object is shown again later.
            mProgressDialog.findViewById(R.id.btn_cancel).setOnClickListener(null);
            mProgressDialog.dismiss();
        }
    }


    protected void showInfoDialog(final String message, final Runnable okCallback) {
        final Dialog localDialog = DialogBuilder.getAlertDialog(this, false,
                false, false, message);

        final Button btn_ok = (Button) localDialog.findViewById(R.id.game_create_button);
        btn_ok.setText(getString(R.string.ok));
        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                localDialog.dismiss();
                // Unlike cancelCallback, okCallback is run without a null check, so callers must
                // pass one.
                okCallback.run();
            }
        });
        localDialog.show();

    }

    protected void startConnection() {
        // displays progress dialog
        showProgressDialog(new Runnable() {
            @Override
            public void run() {
                goToHomeActivity();
            }
        });

        // connects on a background thread
        if (!mOnlineGameCreator.getOnlineConnection().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The connect call stays off the UI thread, and its outcome arrives through
                    // the listener callbacks below.
                    mOnlineGameCreator.getOnlineConnection().connect();
                }
            }).start();
        }
    }

    /**
     * Create and save a game settings object based on match specifications
     *
     * @param numberOfPlayers number of players in the match
     * @param numberOfMatches number of matches
     */
    protected void createGameSettings(int numberOfPlayers, int numberOfMatches) {
        // Changes the settings object held by mOnlineGameCreator in place, so it must not be
        // called after the creator has been released.
        GameSettings gameSettings = mOnlineGameCreator.getGameSettings();
        gameSettings.setNumberOfPlayers(numberOfPlayers);
        gameSettings.setNumberOfMatches(numberOfMatches);
    }

    /**
     * Redirect from the current Activity to HomeActivity
     */
    @Override
    protected void goToHomeActivity() {
        // release online game creator
        releaseOnlineGameCreator(true);
        // Listeners are removed and the singleton destroyed before navigation, so no callback
        // reaches this activity afterwards.
        super.goToHomeActivity();
    }

    /**
     * Redirect from the current Activity to WaitingPlayersActivity
     */
    private void goToWaitingPlayersActivity() {
        // release online game creator
        releaseOnlineGameCreator(false);

        final Intent intent = new Intent(ConnectionRoomActivity.this,
                WaitingPlayersActivity.class);
        // The flag comes from the subclass through shouldGoToHomeOnBack.
        intent.putExtra("GO_TO_HOME_ON_BACK", shouldGoToHomeOnBack());
        startActivity(intent);
        // finish leads to onDestroy, whose release call is then a no-op because mOnlineGameCreator
        // is already null.
        finish();
    }

    @Override
    public void onConnectionSuccess() {
        Log.d(TAG, "onConnectionSuccess");
        // Once connected, the nickname is taken from the local player profile.
        mOnlineGameCreator.getOnlineConnection().setNickName(MyPlayerProfile.getInstance().getName());
    }

    @Override
    public void onConnectionClosed() {
        // connection closed: we should not try to reconnect
        Log.d(TAG, "onConnectionClosed");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The closed connection is not reused, so the singleton is destroyed before the
                // user is told.
                releaseOnlineGameCreator(true);
                hideProgressDialog();
                String message;
                // The message depends on device connectivity: with internet the close counts as a
                // service error, otherwise as the network being down.
                if (ConnectionManager.hasInternetConnection(ConnectionRoomActivity.this)) {
                    Log.d(TAG, "There is data connection");
                    message = getString(R.string.connection_closed_by_error);
                } else {
                    Log.d(TAG, "There is not data connection");
                    message = getString(R.string.network_connection_down);
                }
                showInfoDialog(message, new Runnable() {
                    @Override
                    public void run() {
                        goToHomeActivity();
                    }
                });
            }
        });
    }

    @Override
    public void onConnectionError() {
        Log.d(TAG, "onConnectionError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Traced from 0: errors 1 to 4 take the else branch and retry, and error 5 sees 4
                // > 3, shows a toast and goes home.
                if (mConnectionErrorCounter > 3) {
                    Toast.makeText(ConnectionRoomActivity.this, R.string.connection_failed,
                            Toast.LENGTH_SHORT).show();
                    // release online game creator
                    releaseOnlineGameCreator(true);
                    // back to home activity
                    goToHomeActivity();
                } else {
                    mConnectionErrorCounter++;
                    // Skips reconnecting if the activity is already closing, which avoids showing
                    // a dialog on a finishing window.
                    if (!isFinishing()) {
                        startConnection();
                    }
                }
            }
        });
    }

    @Override
    public void onReconnectionAttempt(final int attempt) {
        Log.d(TAG, "onReconnectionAttempt - Attempt: " + attempt);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    final TextView txtMessage = (TextView) mProgressDialog
                            .findViewById(R.id.game_settings_title);
                    // The "/10" shown to the user matches the limit checked just below.
                    txtMessage.setText(getResources().getString(
                            R.string.connection_label_reconnection_attempt) + " " + attempt + "/10");
                }
                // From the tenth attempt on, goToHomeActivity releases and destroys the creator.
                if (attempt >= 10) {
                    Toast.makeText(ConnectionRoomActivity.this,
                            getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
                    goToHomeActivity();
                }
            }
        });
    }

    @Override
    public void onReceiveListOfRooms(final List<Room> rooms) {
        // The room list is only logged here.
        Log.d(TAG, "onReceiveListOfRooms");
    }

	@Override
	public void onJoinFailed(final int reason) {
		// Unlike the other callbacks, this one is not posted to the UI thread, so subclass code
		// runs on the calling thread.
		onJoinRoomFailed(reason);
	}

	@Override
	public void onJoinSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If cancel was tapped during the join, the room is left and no navigation
				// happens, because the dialog is already dismissed.
				if (mIsOperationCancelled) {
	                if (mOnlineGameCreator != null) {
	                    mOnlineGameCreator.getOnlineConnection().leaveRoom();
	                }
	            } else {
	                // mProgressDialog was created by startConnection in onCreate. Removing the
	                // cancel listener stops a late tap from sending the user home mid hand-off.
	                mProgressDialog.findViewById(R.id.btn_cancel).setOnClickListener(null);
					goToWaitingPlayersActivity();
	            }
			}
		});
	}

	/**
	 * Passed to WaitingPlayersActivity as the GO_TO_HOME_ON_BACK extra.
	 */
	protected abstract boolean shouldGoToHomeOnBack();

	/**
	 * Called for every failed join. The reason code is passed through unchanged.
	 */
	protected abstract void onJoinRoomFailed(final int reason);
}
