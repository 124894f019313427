package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for the Play Games services entry points, which are not part of this build: the player
 * is never signed in, so no score is sent and every score loaded is none.
 */
public final class Games {

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }

        // Drops the score, where the real call submits it.
        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }

        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
                GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
            // Its getScore() is always null, where the real call loads the player's entry.
            return new PendingResult<LoadPlayerScoreResult>(() -> null);
        }
    };

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
    }
}
