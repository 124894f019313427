package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for the Play Games leaderboard variant constants, which are not part of this build.
 */
public final class LeaderboardVariant {

    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    public static final int TIME_SPAN_ALL_TIME = 2;

    private LeaderboardVariant() {
    }
}
