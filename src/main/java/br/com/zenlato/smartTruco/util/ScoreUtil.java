/*
 * After a match, computes how many points the local player earns and adds them to the profile
 * score, storing the new total in shared preferences. The points depend on how many matches are
 * needed to win the series, plus a bonus from the gap between the two teams' average rankings. The
 * bonus goes to a winning team that was ranked higher, or to a losing team ranked no higher than
 * the winners.
 */
package br.com.zenlato.smartTruco.util;

import android.util.Log;

import br.com.zenlato.smartTruco.model.GameSettings;
import br.com.zenlato.smartTruco.model.MyPlayerProfile;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;

/**
 * Classe utilitária que calcula a pontuação dos jogadores após uma partida
 * contra outros jogadores. (inclusive os bots)
 */
public class ScoreUtil {

    private static final String TAG = ScoreUtil.class.getName();

    private static final int SCORE_BONUS_FACTOR = 50;
    private static final int VICTORY_WEIGHT = 12;
    private static final int LOSER_FACTOR = 2;

    public static void setPlayerScore(Player[] winnerPlayers, Player[] loserPlayers) {

        final GameSettings gameSettings = Game.getInstance().getGameSettings();

        int winnerTeamRanking = getTeamRankMedia(winnerPlayers);
        int loserTeamRanking = getTeamRankMedia(loserPlayers);

        // Example: averages of 500 and 300 give abs(200 / 50) = 4. Integer division makes any gap
        // under 50 worth 0.
        int scoreBonus = Math.abs(
                (winnerTeamRanking - loserTeamRanking) / SCORE_BONUS_FACTOR
        );

        // Example: 3 matches need (3 + 1) / 2 = 2 wins, so a win is worth 12 * 2 = 24 points and a
        // loss 24 / 2 = 12.
        int victoryMatch = (gameSettings.getNumberOfMatches() + 1) / 2;
        int winnerMatchScore = VICTORY_WEIGHT * victoryMatch;
        int loserMatchScore = winnerMatchScore / LOSER_FACTOR;

        boolean youWin = false;

        // The local player counts as a winner if any player on the winning side has the MY_PLAYER
        // entity id.
        for (Player player : winnerPlayers) {
            if (player.getEntityId() == TypeOfEntity.MY_PLAYER) {
                youWin = true;
            }
        }

        if (youWin) {

            if (winnerTeamRanking > loserTeamRanking) {
                winnerMatchScore += scoreBonus;
            }

        } else {

            if (loserTeamRanking <= winnerTeamRanking) {
                // Continuing the example, a loss against a team ranked at least as high gives (24
                // + 4) / 2 = 14 instead of 12.
                loserMatchScore = (winnerMatchScore + scoreBonus) / LOSER_FACTOR;
            }
        }

        // From here on this variable holds the points for the local player, whether they won or
        // lost.
        winnerMatchScore = youWin ? winnerMatchScore : loserMatchScore;

        int newScore = (int) MyPlayerProfile.getInstance().getScore() + winnerMatchScore;
        MyPlayerProfile.getInstance().setScore(newScore);
        // The match points keep only this match's gain, while setScore holds the running total;
        // the total is also persisted under the given preference key.
        MyPlayerProfile.getInstance().setMatchPoints(winnerMatchScore);
        SharedPrefsWrapper.getInstance().putInt("br.com.zenlato.smartTruco.score", newScore);

        Log.d(TAG, "WinnerTeamRanking " + winnerTeamRanking);
        Log.d(TAG, "LoserTeamRanking " + loserTeamRanking);
        Log.d(TAG, "Player score: " + newScore);
    }

    /**
     * Returns the integer mean of the players' rankings; an empty array divides by zero and throws
     * ArithmeticException.
     */
    private static int getTeamRankMedia(Player[] players) {
        int rank = 0;

        for (Player wPlayer : players) {
            rank += wPlayer.getPlayerProfile().getRanking();
        }

        return (rank / players.length);
    }
}
