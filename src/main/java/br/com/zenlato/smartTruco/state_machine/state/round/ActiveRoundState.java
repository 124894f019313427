/*
 * Drives play inside a hand while a round is live. onStart either opens a Mao de Onze decision or
 * sends PLAY to the round's starting seat, and onMessageReceived turns player messages into turn
 * passing, truco raises, folds and Mao de Onze answers. A completed set of turns or a fold posts a
 * delayed switch to FinishingRoundState, while truco and Mao de Onze folds switch at once.
 * onFinish settles the round from the shared Round entity: a quitting player gives the hand's
 * value to the other team, and otherwise the highest visible cards decide a round winner or draw,
 * which updates hand scores, team scores and the next starter.
 */
package br.com.zenlato.smartTruco.state_machine.state.round;

import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.engine.match.TrucoLevel;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.entity.BotPlayer;
import br.com.zenlato.smartTruco.state_machine.entity.Game;
import br.com.zenlato.smartTruco.state_machine.entity.Match;
import br.com.zenlato.smartTruco.state_machine.entity.Player;
import br.com.zenlato.smartTruco.state_machine.entity.Round;
import br.com.zenlato.smartTruco.state_machine.entity.Team;
import br.com.zenlato.smartTruco.state_machine.state.player.MaoDeOnzeResponseState;
import br.com.zenlato.smartTruco.state_machine.state.player.MaoDeOnzeWaitingState;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.state_machine.view.GameScene;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType;
import br.com.zenlato.statemachine.core.State;
import br.com.zenlato.statemachine.core.Telegram;

public class ActiveRoundState extends State<Round>{

    private static final String TAG = ActiveRoundState.class.getName();

    // Activity
    private GameScene mActivity;

    /**
     * This is the same Round passed to super, kept as the typed entity that every handler reads
     * and changes.
     */
    private Round mRound;


    public ActiveRoundState(Round round) {
        super(round);

        mActivity = Game.getInstance().getScene();
        mRound = round;

        // mHandler is a field inherited from State. The delayed transition in handleFinishTurn is
        // posted on it, so DESTROY_GAME can cancel it through cancelHandlerTasks.
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "Round - onStart()");

        // Quit and hidden-play flags from the previous round are cleared first, because onFinish
        // treats a player still marked as quit as a fold.
        clearPlayerVariables();

        Match match = Game.getInstance().getMatch();
        // A round counter of 1 means the first round of the hand, so the Mao de Onze question is
        // asked once per hand and not again in later rounds.
        if(match.isMaoDeOnze() && mRound.getRoundCounter() == 1) {
            Team yellowTeam = Game.getInstance().getYellowTeam();
            Team redTeam = Game.getInstance().getRedTeam();

            /*
             * The team with the most points has to check if they accept Mao de Onze.
             * Note: In the case of a draw, the red team defines.
             */
            if(yellowTeam.getScores() > redTeam.getScores()) {
                for (Player p : yellowTeam.getPlayers()) {
                    p.getStateMachine().changeToState(new MaoDeOnzeResponseState(p));
                }

                for(Player p : redTeam.getPlayers()) {
                    p.getStateMachine().changeToState(new MaoDeOnzeWaitingState(p));
                }
            } else {
                for(Player p : redTeam.getPlayers()) {
                    p.getStateMachine().changeToState(new MaoDeOnzeResponseState(p));
                }

                for (Player p : yellowTeam.getPlayers()) {
                    p.getStateMachine().changeToState(new MaoDeOnzeWaitingState(p));
                }
            }

            // No player is told to play here; play resumes when the answering team's Mao de Onze
            // response (MAO_ONZE_RESPONSE) arrives.
            Game.getInstance().releaseSemaphore("ActiveRoundState.onStart. Note: MaoDeOnze is active");
        } else {
            // Player that initiates the round
            Player firstPlayer = mRound.getPlayers()[mRound.getFirstPlayerOfRound()];
            // PLAY gives the turn to the player at the round's starting position.
            Game.getInstance().getMessenger().dispatchMessage(firstPlayer.getEntityId(), TypeOfMessage.PLAY);
        }
    }

    @Override
    public void execute() {
    }

    @Override
    public void onFinish() {
        Log.d(TAG, "Round - onFinish()");

        // A non-null quitter takes priority over card comparison. The opposing team gets the full
        // round value and the next hand's starter rotates, whatever cards are on the table.
        Player playerQuitter = mRound.getPlayerThatQuit();
        if(playerQuitter != null) {
            Team winnerTeam = Game.getInstance().getOpponentTeam(playerQuitter);
            updateScoreOfWinnerTeam(winnerTeam);
            showHandFoldToast(winnerTeam);
            showHandWinnerToast(winnerTeam);
            updateFirstPlayerOfNextHand();
        } else {
            if(hasRoundWinner()) {
                onRoundHasWinner();
            } else {
                onRoundDraw();
            }
        }
        // The turn counter is reset on every path, so the next round counts its turns from the
        // start.
        mRound.resetTurnCounter();
    }

    @Override
    public boolean onMessageReceived(Round entity, Telegram telegram) {
        boolean isMessageHandled = false;
        switch (telegram.getMsgType()) {
            // FOLD and FINISH_TURN both end the current turn; only FOLD marks the player as having folded.
            case TypeOfMessage.FOLD:
                handleFinishTurn(true);
                isMessageHandled = true;
                break;

            case TypeOfMessage.FINISH_TURN:
                handleFinishTurn(false);
                isMessageHandled = true;
                break;

            case TypeOfMessage.TRUCO_ASK:
                handleTrucoAsk(telegram.getSenderID());
                isMessageHandled = true;
                break;

            case TypeOfMessage.TRUCO_RESPONSE:
                handleTrucoResponse(telegram.getSenderID(), (Player.TrucoResponse) telegram.getPayload());
                isMessageHandled = true;
                break;

            case TypeOfMessage.MAO_ONZE_RESPONSE:
                handleMaoDeOnzeResponse((Player.MaoDeOnzeResponse) telegram.getPayload());
                isMessageHandled = true;
                break;

            case TypeOfMessage.DESTROY_GAME:
                // DESTROY_GAME only cancels delayed transitions, so pending posts do not fire after the
                // state is left.
                cancelHandlerTasks();
                isMessageHandled = true;
                break;
        }
        return isMessageHandled;
    }

    /**
     * The winner is the last player in playing order holding the top card. Their team is stored as
     * the first-round winner only if none is set yet, and onRoundDraw later uses that value to
     * settle a drawn hand. When the hand is over, that team gets the round value and the hand
     * starter rotates; otherwise the winning player's seat starts the next round.
     */
    private void onRoundHasWinner() {
        Player winnerPlayer = getLastPlayerThatPlayedHighestCard();
        Team winnerTeam = Game.getInstance().getTeamOfPlayer(winnerPlayer);

        if(mRound.getWinnerTeamFromFirstRound() == null) {
            mRound.setWinnerTeamFromFirstRound(winnerTeam);
        }

        // The first-round-won flag is set only in the first round of a hand, and only on bots of
        // the winning team.
        if(mRound.getRoundCounter() == 1) {
            for(Player p : winnerTeam.getPlayers()){
                if(p instanceof BotPlayer) {
                    ((BotPlayer) p).setFirstRoundWon(true);
                }
            }
        }

        mRound.updateHandScoreForTeam(winnerTeam.getEntityId());

        if(mRound.isHandFinished()) {
            updateScoreOfWinnerTeam(winnerTeam);
            updateFirstPlayerOfNextHand();
            showHandWinnerToast(winnerTeam);
        } else {
            showRoundWinnerToast(winnerPlayer);
            int nextPosition = mRound.getPlayerPosition(winnerPlayer);
            mRound.setFirstPlayerOfRound(nextPosition);
        }
    }

    /**
     * A drawn round still counts toward the hand through the two score updates. If the hand then
     * ends drawn, no team scores; otherwise the team recorded as first-round winner takes the
     * round value. If the hand goes on, the last player who tied for the top card starts the next
     * round.
     */
    private void onRoundDraw() {

        if(mRound.getRoundCounter() == 1) {
            for(Player p : mRound.getPlayers()){
                if(p instanceof BotPlayer){
                    ((BotPlayer) p).setFirstRoundDraw(true);
                }
            }
        }

        // Add points for both teams and verify if the hand has finished
        mRound.updateHandScoreForTeam(5);
        mRound.updateHandScoreForTeam(6);

        if(mRound.isHandFinished()) {
            updateFirstPlayerOfNextHand();
            if(mRound.isHandDraw()) {
                mActivity.showToast(mActivity.getResources().getString(R.string.no_point_won));
            } else {
                Team winnerTeam = mRound.getWinnerTeamFromFirstRound();
                updateScoreOfWinnerTeam(winnerTeam);
                showHandWinnerToast(winnerTeam);
            }
        } else {
            int nextPosition = mRound.getPlayerPosition(getLastPlayerThatPlayedHighestCard());
            mRound.setFirstPlayerOfRound(nextPosition);

            mActivity.showToast(mActivity.getResources().getString(R.string.round_draw));
        }
    }

    /**
     * Checks if there is a winner team in this round
     * @return true if one team's highest card beats the other's
     */
    private boolean hasRoundWinner() {
        boolean hasWinner = false;

        // teamCards holds each team's best card. With both present, a winner exists only if one
        // strictly beats the other under the turned card, so equal cards give false. If only one
        // team has a card, that team wins by default; if neither has one, the result is false and
        // the round is a draw.
        Card[] teamCards = mRound.getTeamHighestCards();

        if(teamCards[0] != null || teamCards[1] != null) {

            if(teamCards[0] != null && teamCards[1] != null) {
                if(GameUtils.checkIfOneCardIsHigherThanTheOther(teamCards[0],
                        teamCards[1], mRound.getDeck().getTurnedCard())
                        ||
                        GameUtils.checkIfOneCardIsHigherThanTheOther(teamCards[1],
                                teamCards[0], mRound.getDeck().getTurnedCard())) {

                    hasWinner = true;

                }
            } else {
                hasWinner = true;
            }

        }

        return hasWinner;
    }

    /**
     * Returns the last player that played the highest card in this round.
     * @return Last player that played the highest card.
     */
    private Player getLastPlayerThatPlayedHighestCard() {
        int numberOfPlayers = mRound.getPlayers().length;
        Player[] players = mRound.getPlayers();
        Player[] playersSorted = new Player[numberOfPlayers];

        int firstPlayerPosition = mRound.getFirstPlayerOfRound();
        // This is the fallback result: if every played card is hidden, the round's starting player
        // is returned.
        Player playerWithHighestCard = players[firstPlayerPosition];

        // Sort players
        for(int i = 0; i < numberOfPlayers; i++) {
            // The seats are rotated into playing order from the round's first seat. For example,
            // with 4 players and first seat 2, the order is 2, 3, 0, 1.
            int index = (firstPlayerPosition + i) % numberOfPlayers;
            playersSorted[i] = players[index];
        }

        Card cardPlayed;
        Card highestCard = null;

        for(Player player : playersSorted) {
            cardPlayed = player.getPlayedCard();
            if(!cardPlayed.isHidden()) {
                // Hidden cards never compete. Because an equal card also replaces the current
                // best, the latest of several tied cards wins.
                if(highestCard == null
                        || GameUtils.checkIfOneCardIsHigherThanTheOther(player.getPlayedCard(), highestCard, mRound.getDeck().getTurnedCard())
                        || GameUtils.checkIfOneCardIsEqualToTheOther(player.getPlayedCard(), highestCard, mRound.getDeck().getTurnedCard())) {
                    highestCard = cardPlayed;
                    playerWithHighestCard = player;
                }
            }
        }
        return playerWithHighestCard;
    }

    /**
     * Update the first player that will start next hand
     */
    private void updateFirstPlayerOfNextHand() {
        // For example, with 4 players and hand starter 3, (3 + 1) % 4 = 0 becomes both the hand
        // starter and the round starter.
        int nextPlayerPosition = getNextPlayer(mRound.getFirstPlayerOfHand());
        mRound.setFirstPlayerOfHand(nextPlayerPosition);
        mRound.setFirstPlayerOfRound(nextPlayerPosition);

        mRound.resetTurnCounter();
    }

    /**
     * Returns next player from array, if it got to the last player, it gets the first in return
     */
    private int getNextPlayer(int playerPosition) {
        // The position wraps using the game's player count, so position 3 of 4 becomes 0.
        return (playerPosition + 1) % Game.getInstance().getNumberOfPlayers();
    }

    /**
     * Updates the team score according to the round value
     * @param winnerTeam Team that won the current hand
     */
    private void updateScoreOfWinnerTeam(Team winnerTeam) {
        // The hand's current value, including any raise from truco or Mao de Onze acceptance, is
        // added whole to the winning team.
        winnerTeam.setScores(winnerTeam.getScores() + mRound.getRoundValue());
    }

    private void showRoundWinnerToast(Player winnerPlayer) {
        // The local view is taken from the player with id 1, so the toast reports a win or a loss
        // from that player's team's side.
        Player myPlayer = Game.getInstance().getPlayerById(1);
        if(myPlayer.getTeam() == winnerPlayer.getTeam()) {
            mActivity.showToast(mActivity.getResources().getString(R.string.win_hand));
        } else {
            mActivity.showToast(mActivity.getResources().getString(R.string.lose_hand));
        }
    }

    private void showHandWinnerToast(Team winnerTeam) {
        StringBuilder msg = new StringBuilder();
        // A team id matching neither colour leaves the name out, and the message then starts with
        // a space.
        if(winnerTeam.getEntityId() == TypeOfEntity.YELLOW_TEAM) {
            msg.append(mActivity.getResources().getString(R.string.yellow_team));
        } else if(winnerTeam.getEntityId() == TypeOfEntity.RED_TEAM) {
            msg.append(mActivity.getResources().getString(R.string.red_team));
        }

        msg.append(" ");
        msg.append(mActivity.getResources().getString(R.string.won_the_game_round));

        mActivity.showToast(msg.toString());
    }

    private void showHandFoldToast(Team winnerTeam) {
        StringBuilder msg = new StringBuilder();
        Player quitter = mRound.getPlayerThatQuit();
        Player myPlayer = mRound.getMyPlayer();

        // If the winning team had asked for truco and the local player is on it, the message names
        // the other colour as having fled. Otherwise, if someone other than the local player quit,
        // the part of their profile name before the first underscore is used. An empty message
        // shows no toast.
        if(winnerTeam.isAskedForTruco()){
            if(myPlayer.getTeam().getEntityId() == winnerTeam.getEntityId()) {
                if(winnerTeam.getEntityId() == TypeOfEntity.YELLOW_TEAM) {
                    msg.append(mActivity.getResources().getString(R.string.red_team));
                } else if(winnerTeam.getEntityId() == TypeOfEntity.RED_TEAM) {
                    msg.append(mActivity.getResources().getString(R.string.yellow_team));
                }
            }
        } else {
            if(quitter.getEntityId() != myPlayer.getEntityId()){
                String[] nameSplitted = mRound.getPlayerThatQuit().getPlayerProfile().getName().split("_");
                msg.append(nameSplitted[0]);
            }
        }

        if(msg.length() > 0){
            msg.append(" ");
            msg.append(mActivity.getResources().getString(R.string.player_has_fled));

            mActivity.showToast(msg.toString());
        }
    }

    private void handleFinishTurn(boolean isFold) {
        // The acting player is read from Game rather than from the telegram sender. A fold marks
        // them as quit, which is what onFinish uses to award the hand to the other team.
        Player actualPlayer = Game.getInstance().getActualPlayer();

        if(isFold) {
            actualPlayer.setQuit(true);
        }

        // FINISH_TURN is also sent to the acting player, so it leaves its playing state.
        Game.getInstance().getMessenger().dispatchMessage(actualPlayer.getEntityId(), TypeOfMessage.FINISH_TURN);

        /*
         * If the player quit or if it's the last player of the round.
         * We update the state of the round.
         */
        if(isFold || mRound.getTurnCounter() == mRound.getPlayers().length) { // One player fold or Round has finished

            // Math.max(1000L, 400L) is 1000, so the switch to FinishingRoundState happens one
            // second after the last turn or the fold.
            final long ROUND_ANIMATION_SHOWING_TIME = Math.max(1000L, 400L);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRound.getStateMachine().changeToState(new FinishingRoundState(mRound));
                }
            }, ROUND_ANIMATION_SHOWING_TIME);
        } else {
            // Otherwise the counter is incremented and PLAY goes to the seat after the acting
            // player; for example, seat 3 of 4 passes to seat 0.
            mRound.incrementTurnCounter();

            int actualPlayerPosition = mRound.getPlayerPosition(actualPlayer);

            int nextPlayerPosition = getNextPlayer(actualPlayerPosition);
            int nextPlayerId = mRound.getPlayers()[nextPlayerPosition].getEntityId();

            Game.getInstance().getMessenger().dispatchMessage(nextPlayerId, TypeOfMessage.PLAY);
        }
    }

    private void handleTrucoAsk(int playerId) {
        // The sound uses the current round value. In the RAISE path the value is already increased
        // before this call.
        Player playerResponse = Game.getInstance().getPlayerById(playerId);

        // The calls are named by the paulista stakes: truco mineiro's 2, 4, 8, 10 play as 1, 3, 6, 9.
        SoundManager.getInstance().playTruco(TrucoLevel.fromHandValue(mRound.getRoundValue()).getHandValue(TrucoType.PAULISTA));

        // Disable Truco icon to the opponent team
        Game.getInstance().getOpponentTeam(playerResponse).setTeamAskedForTruco(false);
        // Enable Truco icon to the player that asked for truco's team
        Game.getInstance().getTeamOfPlayer(playerResponse).setTeamAskedForTruco(true);

        for (Player player : mRound.getPlayers()) {
            // Every player receives TRUCO_ASK with the asker's id as payload, and then the
            // semaphore is released.
            Game.getInstance().getMessenger().dispatchMessage(player.getEntityId(), TypeOfMessage.TRUCO_ASK, Integer.valueOf(playerId));
        }

        Game.getInstance().releaseSemaphore("handleTrucoAsk");
    }

    private void handleTrucoResponse(int playerId, Player.TrucoResponse trucoResponse) {
        Player playerResponse = Game.getInstance().getPlayerById(playerId);

        // RAISE increases the value and reruns handleTrucoAsk with the responder as the new asker,
        // so the team flags flip to the raising side. ACCEPT increases the value once and notifies
        // everyone. Any other response is a fold: the responder is marked quit, everyone gets
        // TRUCO_FOLD, and the state changes at once, without the one-second delay used after
        // normal turns.
        if (trucoResponse == Player.TrucoResponse.RAISE) { // Truco
            mRound.increaseRoundValue();
            handleTrucoAsk(playerId);
        } else if (trucoResponse == Player.TrucoResponse.ACCEPT) { // Accepted
            mRound.increaseRoundValue();
            for (Player player : mRound.getPlayers()) {
                Game.getInstance().getMessenger().dispatchMessage(player.getEntityId(), TypeOfMessage.TRUCO_ACCEPT);
            }
        } else {    // Fold
            playerResponse.setQuit(true);
            for (Player player : mRound.getPlayers()) {
                Game.getInstance().getMessenger().dispatchMessage(player.getEntityId(), TypeOfMessage.TRUCO_FOLD);
            }
            mRound.getStateMachine().changeToState(new FinishingRoundState(mRound));
        }
    }

    private void handleMaoDeOnzeResponse(Player.MaoDeOnzeResponse maoDeOnzeResponse) {
        // Responses other than ACCEPT and FOLD are ignored, so the players stay in their Mao de
        // Onze states.
        if(maoDeOnzeResponse == Player.MaoDeOnzeResponse.ACCEPT) { // Accepted
            // Accepting raises the hand's value before play starts. Hidden-play and quit flags are
            // cleared again before ACCEPT_MAO_ONZE resumes play.
            mRound.increaseRoundValue();

            clearPlayerVariables();

            for(Player player : mRound.getPlayers()) {
                Game.getInstance().getMessenger().dispatchMessage(player.getEntityId(), TypeOfMessage.ACCEPT_MAO_ONZE);
            }
        } else if(maoDeOnzeResponse == Player.MaoDeOnzeResponse.FOLD) { // Folded
            for(Player player : mRound.getPlayers()) {
                Game.getInstance().getMessenger().dispatchMessage(player.getEntityId(), TypeOfMessage.FOLD_MAO_DE_ONZE);
            }
            // On a Mao de Onze fold, FinishingRoundState starts right away, before any card of the
            // hand is played.
            mRound.getStateMachine().changeToState(new FinishingRoundState(mRound));
        }
    }

    /**
     * Resets per-round player flags: hidden play on bots and the quit flag on every player.
     */
    private void clearPlayerVariables() {
        for(Player p : mRound.getPlayers()){
            if(p instanceof BotPlayer) {
                ((BotPlayer) p).setPlayHidden(false);
            }
            p.setQuit(false);
        }
    }
}
