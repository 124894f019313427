package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for the Play Games leaderboard score, which is not part of this build; since the
 * sign-in stand-in is never signed in, no score is ever loaded.
 */
public interface LeaderboardScore {

    long getRank();

    String getDisplayScore();

    long getRawScore();
}
