/*
 * Holds reward amount tables as int arrays and looks up the amount for a given day or match
 * length. Daily rewards are indexed from day 1 and capped at the last entry. Winner and loser
 * rewards map the match count to one of three slots, and the constructor starts every table empty.
 */
package br.com.zenlato.smartTruco.model;

import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches;

import kotlin.NoWhenBranchMatchedException;

public final class SignalsAmount {

    private int[] watchVideoAdReward;

    private int[] dailyReward;

    private int[] gameWinnerReward;

    private int[] gameLoserReward;

    public final int[] getDailyReward() {
        return this.dailyReward;
    }

    public final int[] getGameLoserReward() {
        return this.gameLoserReward;
    }

    public final int[] getGameWinnerReward() {
        return this.gameWinnerReward;
    }

    public final int[] getWatchVideoAdReward() {
        return this.watchVideoAdReward;
    }

    public final void setDailyReward(int[] dailyReward) {
        this.dailyReward = dailyReward;
    }

    public final void setGameLoserReward(int[] gameLoserReward) {
        this.gameLoserReward = gameLoserReward;
    }

    public final void setGameWinnerReward(int[] gameWinnerReward) {
        this.gameWinnerReward = gameWinnerReward;
    }

    public final void setWatchVideoAdReward(int[] watchVideoAdReward) {
        this.watchVideoAdReward = watchVideoAdReward;
    }

    /**
     * Days start at 1. With {10, 20, 30}, day 0 gives 0, day 2 gives 20, and day 5 gives the last
     * value, 30.
     */
    public final int getDailyReward(int day) {

        if (day < 1) {
            return 0;
        } else {
            int[] rewards = this.dailyReward;

            // With the default empty array, any day of 1 or more reads index -1 and throws
            // ArrayIndexOutOfBoundsException.
            if (day > rewards.length) {
                day = rewards[rewards.length - 1];
            } else {
                day = rewards[day - 1];
            }

            return day;
        }
    }

    public final int getGameLoserReward(NumberOfMatches numberOfMatches) {

        int gameLoserReward;

        // NONE and ONE share slot 0, THREE uses slot 1 and FIVE slot 2, so the array needs at
        // least three entries. Switching on a null value throws NullPointerException, and any
        // other constant reaches the default throw.
        switch (numberOfMatches) {
            case NONE:
            case ONE:
                gameLoserReward = this.gameLoserReward[0];
                break;
            case THREE:
                gameLoserReward = this.gameLoserReward[1];
                break;
            case FIVE:
                gameLoserReward = this.gameLoserReward[2];
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return gameLoserReward;
    }

    public final int getGameWinnerReward(NumberOfMatches numberOfMatches) {

        int gameWinnerReward;
        // Uses the same slot mapping as the loser lookup.
        switch (numberOfMatches) {
            case NONE:
            case ONE:
                gameWinnerReward = this.gameWinnerReward[0];
                break;
            case THREE:
                gameWinnerReward = this.gameWinnerReward[1];
                break;
            case FIVE:
                gameWinnerReward = this.gameWinnerReward[2];
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return gameWinnerReward;
    }

    /**
     * Starts with empty arrays rather than null, so the array getters return null only if a setter
     * was given null.
     */
    public SignalsAmount() {
        this.watchVideoAdReward = new int[0];
        this.dailyReward = new int[0];
        this.gameWinnerReward = new int[0];
        this.gameLoserReward = new int[0];
    }
}
