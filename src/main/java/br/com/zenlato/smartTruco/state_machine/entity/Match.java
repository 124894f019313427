package br.com.zenlato.smartTruco.state_machine.entity;

import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.statemachine.core.Telegram;
import br.com.zenlato.statemachine.entity.BaseEntity;

/**
 * One match within a game, scored up to 12 points.
 */
public class Match extends BaseEntity {

    private int mMatchNumber;
    private Team mYellowTeam;
    private Team mRedTeam;
    private boolean mActivated;

    public Match(int entityID, int matchNumber, Team yellowTeam, Team redTeam) {
        super(entityID);

        mMatchNumber = matchNumber;
        mYellowTeam = yellowTeam;
        mRedTeam = redTeam;
    }

    public void start() {
        // Starting a match resets both team scores, since scores belong to the current match.
        mYellowTeam.setScores(0);
        mRedTeam.setScores(0);
        mActivated = true;
    }

    public void finish() {
        if (mActivated) {
            mActivated = false;
            // Only the first finish() updates the scoreboard; later calls do nothing.
            Game.getInstance().getScene().getScoreboard().setMatchColor(mMatchNumber, getWinnerTeamID());
        }
    }


    // A team wins the match at 12 points; -1 while nobody has won yet
    public int getWinnerTeamID() {
        // Uses equality, so a score past 12 is never a win.
        return (mYellowTeam.getScores() == 12)
                ? 5
                : (mRedTeam.getScores() == 12) ? 6 : -1;
    }

    /**
     * The score of a mão de onze: 11, or 10 in truco mineiro (mão de dez).
     */
    private static int getMaoDeOnzeScore() {
        return GameUtils.getTrucoType() == TrucoType.MINEIRO ? 10 : 11;
    }

    public boolean isMaoDeOnze() {
        // Mão de onze (de dez) applies when exactly one team has 11 (10) points.
        int score = getMaoDeOnzeScore();
        return (mYellowTeam.getScores() == score && mRedTeam.getScores() < score)
                || (mRedTeam.getScores() == score && mYellowTeam.getScores() < score);
    }

    public boolean isMaoDeFerro() {
        // Both teams at 11 (10) is mão de ferro instead, so the two checks never both hold.
        int score = getMaoDeOnzeScore();
        return (mYellowTeam.getScores() == score && mRedTeam.getScores() == score);
    }

    public boolean isActivated() {
        return mActivated;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        return false;
    }


}
