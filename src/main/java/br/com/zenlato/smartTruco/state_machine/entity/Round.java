/*
 * One deal, called a hand here, of up to three rounds for two teams. It seats the players
 * alternately, owns the deck, and counts the rounds each team wins along with the turn counter,
 * round counter and stake. A hand ends when a team has won, when both counts reach 3, or when a
 * player has quit. Team ids 5 and 6 stand for yellow and red in updateHandScoreForTeam and
 * getWinnerTeamOfHand. Stake changes are pushed to the scene's scoreboard as they happen, and
 * messages go straight to the state machine.
 */
package br.com.zenlato.smartTruco.state_machine.entity;

import br.com.zenlato.smartTruco.engine.match.TrucoLevel;
import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.statemachine.core.StateMachine;
import br.com.zenlato.statemachine.core.Telegram;
import br.com.zenlato.statemachine.entity.BaseEntity;

public class Round extends BaseEntity {
	/**
	 * Three rounds per hand, so two round wins (AMOUNT_OF_HANDS - 1) decide it.
	 */
	public static final int AMOUNT_OF_HANDS = 3;
	private int mRoundCounter;
    private int mTurnCounter;
    private int mFirstPlayerOfRound;
    private int mFirstPlayerOfHand;
    private int mRoundValue;
    /**
     * Rounds won in the current hand, per team; resetRound zeroes both.
     */
    private int mYellowScoresInHand;
    private int mRedScoresInHand;
    /**
     * Decides a 2-2 hand in getWinnerTeamOfHand; null means no decider.
     */
    private Team mTeamWinnerOfFirstRound;
    private Deck mDeck;
    private Player[] mPlayers;

    public Round(Player[] yellowTeamPlayers, Player[] redTeamPlayers) {
        super(TypeOfEntity.ROUND);
        mDeck = new Deck();
        setStateMachine(new StateMachine<>(this));
        setPlayers(yellowTeamPlayers, redTeamPlayers);
    }
    
    public Player[] getPlayers() {
    	return mPlayers;
    }

    /**
     * Yellow players take even seats and red ones odd seats, so the teams alternate: yellow [a, b]
     * and red [c, d] give [a, c, b, d]. Both arrays must have the same length.
     */
    private void setPlayers(Player[] yellowTeamPlayers, Player[] redTeamPlayers) {
        int numberOfPlayers = yellowTeamPlayers.length + redTeamPlayers.length;
        mPlayers = new Player[numberOfPlayers];
        for (int i = 0; i < numberOfPlayers/2; i++) {
            mPlayers[i*2] = yellowTeamPlayers[i];
            mPlayers[i*2 + 1] = redTeamPlayers[i];
        }
    }

    public void incrementTurnCounter() {
        mTurnCounter++;
    }
    public void resetTurnCounter() {
    	// Counting restarts at 1, not 0.
    	mTurnCounter = 1;
    }
    public void incrementRoundCounter() {
        mRoundCounter++;
    }
    /**
     * Starts a new hand at round 1 with the lowest stake, clearing quits, the bots' first-round results and
     * truco flags for every player's team.
     */
    public void resetRound() {
    	mTeamWinnerOfFirstRound = null;
    	mRoundCounter = 1;
    	// The stake starts at the DEFAULT level for the configured truco type, and the scoreboard
    	// is told at once.
    	mRoundValue = TrucoLevel.DEFAULT.getHandValue(GameUtils.getTrucoType());
    	Game.getInstance().getScene().getScoreboard().setHandValue(mRoundValue);
    	mYellowScoresInHand = 0;
    	mRedScoresInHand = 0;
    	Game.getInstance().getScene().getScoreboard().resetTeamsRoundsColor();
    	for (Player player : this.getPlayers()) {
    		player.setQuit(false);
    		if (player instanceof BotPlayer) {
    			((BotPlayer) player).setFirstRoundWon(false);
    			((BotPlayer) player).setFirstRoundDraw(false);
    		}
    		// Each team's flag is cleared once per player; repeats have no further effect.
    		Game.getInstance().getTeamOfPlayer(player).setTeamAskedForTruco(false);
        }
    }
    /**
     * Stake sequence 1, 3, 6, 9, 12 (truco mineiro: 2, 4, 8, 10, 12); at 12 it stays 12.
     */
    public void increaseRoundValue() {
		// Looks up the level of the current value, steps one level and reads that level's value
		// for the current truco type.
		mRoundValue = TrucoLevel.fromHandValue(mRoundValue).next().getHandValue(GameUtils.getTrucoType());
		Game.getInstance().getScene().getScoreboard().setHandValue(mRoundValue);
	}

    /**
     * The scoreboard colours the slot of the current round counter, and any id other than 5 counts
     * for red. A hand reaches 3-3 only if each round credits both teams.
     */
    public void updateHandScoreForTeam(int teamId) {
    	Game.getInstance().getScene().getScoreboard().setTeamRoundColor(teamId, mRoundCounter);
        if (teamId == 5) {
            mYellowScoresInHand++;
        }
        else {
            mRedScoresInHand++;
        }
    }

    public boolean anyTeamWonHand() {
        return getWinnerTeamOfHand() == 5 || getWinnerTeamOfHand() == 6;
    }
    
    public boolean isHandDraw() {
        return mYellowScoresInHand == 3 && mRedScoresInHand == 3;
    }

    public boolean isHandFinished() {
        return anyTeamWonHand() || isHandDraw() || getPlayerThatQuit() != null;
    }
    
    /**
     * Trace: 2-0 or 2-1 gives 5, or 6 mirrored. 2-2 gives the first-round winner's id, or -1
     * without one. 1-0 and 3-3 give -1.
     */
    public int getWinnerTeamOfHand() {
        return mYellowScoresInHand > mRedScoresInHand && mYellowScoresInHand >= Round.AMOUNT_OF_HANDS - 1 ? 5
                : mRedScoresInHand > mYellowScoresInHand && mRedScoresInHand >= Round.AMOUNT_OF_HANDS -1 ? 6
                        : mYellowScoresInHand == 2 && mRedScoresInHand == 2 && mTeamWinnerOfFirstRound != null ? mTeamWinnerOfFirstRound.getEntityId() : -1;

    }

    /**
     * First player in seating order whose quit flag is set, or null.
     */
    public Player getPlayerThatQuit() {
    	for (Player player : this.getPlayers()) {
            if (player.getQuit()) {
                return player;
            }
        }
        return null;
    }
    /**
     * Index 0 holds yellow's best face-up card and index 1 red's, ranked against the turned card.
     * Hidden cards are skipped, so an entry stays null when all of a team's cards are hidden.
     * Every player must have a played card here.
     */
    public Card[] getTeamHighestCards() {
        Card[] cards = new Card[2];
        for (Player player : Game.getInstance().getYellowTeam().getPlayers()) {
            if (!player.getPlayedCard().isHidden()) {
                if (cards[0] == null || GameUtils.checkIfOneCardIsHigherThanTheOther(player.getPlayedCard(), cards[0], mDeck.getTurnedCard())) {
                    cards[0] = player.getPlayedCard();
                }
            }
        }
        for (Player player : Game.getInstance().getRedTeam().getPlayers()) {
            if (!player.getPlayedCard().isHidden()) {
                if (cards[1] == null || GameUtils.checkIfOneCardIsHigherThanTheOther(player.getPlayedCard(), cards[1], mDeck.getTurnedCard())) {
                    cards[1] = player.getPlayedCard();
                }
            }
        }
        return cards;
    }
    
    /**
     * Null when no seat holds MY_PLAYER.
     */
    public Player getMyPlayer() {
    	Player myPlayer = null;
    	for (Player player : mPlayers) {
			if (player.getEntityId() == TypeOfEntity.MY_PLAYER) {
                myPlayer = player;
                break;
            }
		}
    	return myPlayer;
    }
    

	/**
	 * Finds the seat index by identity. A player who is not seated also gives 0, the same as the
	 * first seat.
	 */
	public int getPlayerPosition(Player player) {
		for (int i = 0; i < mPlayers.length; i++) {
			if (mPlayers[i] == player) {
				return i;
			}
		}
		return 0;
	}
	
	public Deck getDeck() {
		return mDeck;
	}

	public int getRoundCounter() {
		return mRoundCounter;
	}
	public int getTurnCounter() {
		return mTurnCounter;
	}
	public int getRoundValue() {
		return mRoundValue;
	}
	public int getFirstPlayerOfRound() {
        return mFirstPlayerOfRound;
    }

    public void setFirstPlayerOfRound(int firstPlayerId) {
        this.mFirstPlayerOfRound = firstPlayerId;
    }
    public int getFirstPlayerOfHand() {
        return mFirstPlayerOfHand;
    }

    public void setFirstPlayerOfHand(int firstPlayerId) {
        this.mFirstPlayerOfHand = firstPlayerId;
    }
	
	@Override
	public boolean handleMessage(Telegram telegram) {
		return getStateMachine().handleMessage(telegram);
	}

	public Team getWinnerTeamFromFirstRound() {
		return mTeamWinnerOfFirstRound;
	}

	public void setWinnerTeamFromFirstRound(Team teamThatWinnerFirstRound) {
		this.mTeamWinnerOfFirstRound = teamThatWinnerFirstRound;
	}

	public void setYellowScoresInHand(int yellowScoresInHand) {
		this.mYellowScoresInHand = yellowScoresInHand;
	}

	public void setRedScoresInHand(int redScoresInHand) {
		this.mRedScoresInHand = redScoresInHand;
	}
}
