/*
 * Quick-joins an online room with the player and match counts passed in the intent. When the base
 * connection activity reports success and the user has not cancelled, it swaps the progress
 * dialog's action to going home and builds the game settings. It then requests the quick join on a
 * background thread. A failed join hides the progress, shows the failure reason with a route home,
 * and disconnects. The background image follows the screen orientation.
 */
package br.com.zenlato.smartTruco.ui.activities.online;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;

/**
 * Activity that quick joins an online game with the given number of players and matches.
 */
public class QuickGameActivity extends ConnectionRoomActivity {

    private int mNumberOfPlayers;
    private int mNumberOfMatches;

    private FrameLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_game);

        // A missing extra gives 0, which goes unchanged into createGameSettings and quickJoin.
        mNumberOfPlayers = getIntent().getIntExtra("NumberOfPlayers", 0);
        mNumberOfMatches = getIntent().getIntExtra("NumberOfMatches", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        configureBackground(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configureBackground(newConfig);
    }

    @Override
    protected void getReferences() {
        // configureBackground uses mRootView, so this reference must be set before onResume runs.
        mRootView = (FrameLayout) findViewById(R.id.root_view);
    }

    @Override
    protected void setEvents() {
    }

    private void configureBackground(Configuration config) {
        // Sets the background according to the new orientation
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mRootView.setBackgroundResource(R.drawable.gameplay_bg_portrait);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mRootView.setBackgroundResource(R.drawable.gameplay_bg_landscape);
                break;
        }
    }

    @Override
    public void onConnectionSuccess() {
        super.onConnectionSuccess();
        // If the user cancelled while connecting, no join is started.
        if (!mIsOperationCancelled) {
            // The cancel button's listener is removed so cancelling cannot act once the join
            // starts.
            mProgressDialog.findViewById(R.id.btn_cancel).setOnClickListener(null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(new Runnable() {
                        @Override
                        public void run() {
                            goToHomeActivity();
                        }
                    });

                    // Settings are created on the UI thread before the join thread starts.
                    createGameSettings(mNumberOfPlayers, mNumberOfMatches);

                    // The quick join runs off the UI thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Quick joins a room with the specified number of players and
                            // matches.

                            mOnlineGameCreator.getWaitingPlayersMessenger().clearMessageQueue();

                            mOnlineGameCreator.getOnlineConnection()
                                    .quickJoin(mNumberOfPlayers, mNumberOfMatches);
                        }
                    }).start();
                }
            });
        }
    }

    @Override
    protected void onJoinRoomFailed(int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // reason is used as a string resource id for the message.
                showInfoDialog(getString(reason), new Runnable() {
                    @Override
                    public void run() {
                        goToHomeActivity();
                    }
                });
            }
        });

        // The disconnect runs at once on the calling thread, while the dialog is only posted to
        // the UI thread.
        mOnlineGameCreator.getOnlineConnection().disconnect();
    }

    @Override
    protected boolean shouldGoToHomeOnBack() {
        // Back navigation from a quick game goes home rather than to the lobby.
        return true;
    }

}
