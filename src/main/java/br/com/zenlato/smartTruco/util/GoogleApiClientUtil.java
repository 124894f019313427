/*
 * Holds one GoogleApiClient built with the Plus and Games APIs and their scopes. It offers connect
 * and disconnect, sign-in failure resolution, and access to the truco ranking leaderboard: its
 * intent, score submission and the current player's score. Every leaderboard call uses the same
 * leaderboard id from string resources. The activity kept from the constructor is the one used to
 * start resolution flows.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.enums.RequestRankType;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * Wraps one GoogleApiClient with Plus and Games. The activity given receives the connection
 * callbacks.
 */
public class GoogleApiClientUtil {
    
    /* Request codes we use when invoking an external activity */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Request codes for activities started for a result; callers compare them against the result's
     * request code.
     */
    public static final int RC_SETTINGS = 9002;
    public static final int RC_RANKING = 5001;
    
    private GoogleApiClient mGoogleApiClient;
    private Activity mApiClientActivity;
    private Context mContext;
    
    /**
     * The intersection bound makes the compiler check that the activity implements both callback
     * interfaces it is registered for.
     */
    public <A extends Activity & GoogleApiClient.ConnectionCallbacks & GoogleApiClient.OnConnectionFailedListener>
    GoogleApiClientUtil(A activity) {
        mApiClientActivity = activity;
        // The application context builds the client and reads strings; the activity itself is kept
        // for resolving failures.
        mContext = mApiClientActivity.getApplicationContext();
        
        mGoogleApiClient =
                new GoogleApiClient.Builder(mContext).addConnectionCallbacks(activity)
                        .addOnConnectionFailedListener(activity).addApi(Plus.API)
                        .addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
                        .addScope(Games.SCOPE_GAMES).build();
    }
    
    /**
     * Connects only when not already connected.
     */
    public void connect() {
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }
    
    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    
    public void signOut() {
        // Signs out through the still-connected client before disconnecting it; the reverse order
        // would leave no connection for the sign-out.
        Games.signOut(mGoogleApiClient);
        disconnect();
    }
    
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }
    
    public boolean isConnecting() {
        // Also true when already connected, so callers read it as "connecting or connected".
        return mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected();
    }
    
    public Person getCurrentPerson() {
        return Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
    }
    
    public String getAccountName() {
        return Plus.AccountApi.getAccountName(mGoogleApiClient);
    }
    
    public boolean resolveConnectionFailure(ConnectionResult connectionResult) {
        final String signInError = mContext.getString(R.string.signin_other_error);
        // Resolution uses RC_SIGN_IN, so its outcome reaches the activity's onActivityResult with
        // that request code.
        return BaseGameUtils.resolveConnectionFailure(mApiClientActivity, mGoogleApiClient,
                connectionResult, RC_SIGN_IN, signInError);
    }
    
    public Intent getLeaderBoardAIntent() {
        final String leaderBoardKey = mContext.getString(R.string.leaderboard_truco_ranking);
        return Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderBoardKey);
    }
    
    /**
     * The placing is submitted as the raw score value.
     */
    public void submitScore(int placing) {
        Games.Leaderboards.submitScore(mGoogleApiClient,
                mContext.getString(R.string.leaderboard_truco_ranking), placing);
    }
    
    /**
     * Loads the current player's all-time score in the collection given by type.getValue(). The
     * result is delivered later through the listener, which receives the score exactly as the
     * result returns it.
     */
    public void requestRank(RequestRankType type, final RequestScoreListener listener) {
        PendingResult<Leaderboards.LoadPlayerScoreResult> scoreResult =
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient,
                        mContext.getString(R.string.leaderboard_truco_ranking),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, type.getValue());
        
        scoreResult.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                LeaderboardScore score = result.getScore();
                listener.onRequestScoreComplete(score);
            }
        });
    }
    
    public interface RequestScoreListener {
        void onRequestScoreComplete(LeaderboardScore score);
    }
}
