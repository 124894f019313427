/*
 * Game participant whose behaviour runs through its own state machine, which starts in
 * WaitingState. It keeps the hand, the last card played, and this player's truco and mão de onze
 * answers. configurePlayer must link a PlayerView before any method that draws, and setCards or
 * clearCards must give it a hand before getLowestCard. Each answer is shown as a balloon, merged
 * with the teammates' answers and dispatched through the game messenger after a delay on the
 * single Handler; while a teammate is still THINKING, the game semaphore is released instead. In
 * online games startPlayTimeout bounds a turn with a timer, and stopPlayTimeouts or DESTROY_GAME
 * cancels it.
 */
package br.com.zenlato.smartTruco.state_machine.entity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import br.com.zenlato.smartTruco.model.Card;
import br.com.zenlato.smartTruco.model.PlayerProfile;
import br.com.zenlato.smartTruco.state_machine.state.player.MaoDeOnzeResponseState;
import br.com.zenlato.smartTruco.state_machine.state.player.TrucoResponseState;
import br.com.zenlato.smartTruco.state_machine.state.player.WaitingState;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfEntity;
import br.com.zenlato.smartTruco.state_machine.util.TypeOfMessage;
import br.com.zenlato.smartTruco.state_machine.view.PlayerView;
import br.com.zenlato.smartTruco.ui.fragments.game.player.PlayerFragment.TypeOfBalloon;
import br.com.zenlato.smartTruco.util.GameUtils;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;
import br.com.zenlato.statemachine.core.StateMachine;
import br.com.zenlato.statemachine.core.Telegram;
import br.com.zenlato.statemachine.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class Player extends BaseEntity {
	/**
	 * Wait before a merged truco answer is dispatched, so the answer's balloon is on screen first.
	 */
	private static final long DELAY_TO_SHOW_BALLOON = 1000L;
	private static final String TAG = Player.class.getName();
	
	/**
	 * Null until setCards or clearCards runs; playCard removes from this list and getLowestCard
	 * scans it.
	 */
	protected List<Card> mCards;
	protected boolean mIsMyTurn;
    /**
     * Made with no Looper argument, so it posts to the Looper of the thread that built the player.
     * Every balloon delay and timeout below runs on it, and DESTROY_GAME empties it.
     */
    protected Handler mHandler;
    /**
     * Both extra-time tasks are posted only by startExtraPlayTimeout and kept here so
     * stopPlayTimeouts can remove them.
     */
    private Runnable mShowWaitingPlayerRunnable;
    private Runnable mExtraTimeoutRunnable;
    
    /**
     * True from startPlayTimeout until stopPlayTimeouts runs or the extra timeout sends its
     * replace request.
     */
    private boolean mTimeoutRunning;
	private Runnable mTimeoutRunnable;

	/**
	 * Looked up when a timeout starts and passed to the replace request if the extra time runs
	 * out.
	 */
	private Player mPlayerManager;
    
    protected TrucoDecision mTrucoDecision;
	protected TrucoResponse mTrucoResponse;
    protected MaoDeOnzeResponse mMaoDeOnzeResponse;
    
    protected Team mTeam;
    private PlayerProfile mPlayerProfile;
	protected Card mPlayedCard;
    private PlayerView mPlayerView;
    protected boolean mQuit;

	/**
	 * Starts with no truco call and both answers THINKING, which the teammate merges read as not
	 * yet answered. The view stays unset until configurePlayer.
	 */
	public Player(int id, Team team, PlayerProfile playerProfile) {
        super(id);
        mTeam = team;
        mPlayerProfile = playerProfile;
        mHandler = new Handler();
        mTrucoDecision = TrucoDecision.DO_NOT_CALL;
        mTrucoResponse = TrucoResponse.THINKING;
        mMaoDeOnzeResponse = MaoDeOnzeResponse.THINKING;
        
        setStateMachine(new StateMachine<>(this));
        getStateMachine().setInitialState(new WaitingState(this));
    }
    
    /**
     * Links player and view both ways; playCard, the balloons and the timers all use this view.
     */
    public void configurePlayer(PlayerView playerFragment) {
    	mPlayerView = playerFragment;
        mPlayerView.setPlayer(this);
    }
	    
    /**
     * The first card seeds the search, and a later card replaces it only when GameUtils ranks it
     * lower against the current turned card. An empty hand gives null.
     */
    public Card getLowestCard(){
    	Card lowestCard = null;
    	
    	for(Card card : mCards){
    		if(lowestCard == null || GameUtils.checkIfOneCardIsLowerThanTheOther(card, lowestCard, getTurnedCard())){
    			lowestCard = card;
    		}
    	}
    	
    	return lowestCard;
    }
    
    /**
     * Balloon shows the next stake: round value 1 (mineiro: 2) offers truco, or six if the
     * opponents already called; each step moves up one, and at 9 (mineiro: 10) only twelve remains.
     */
    public void showTrucoBalloon() {
    	final int actualRoundValue =  Game.getInstance().getRound().getRoundValue();

    	// The case pairs 1/2, 3/4, 6/8 and 9/10 each hold the normal and the mineiro stake of one
    	// level. 12, or any unlisted value, shows no balloon. Example: value 3 with the opponents
    	// already asking gives NINE.
    	switch(actualRoundValue){
    	case 1:
    	case 2:
    		if (Game.getInstance().getOpponentTeam(this).isAskedForTruco()) {
    			mPlayerView.showBalloon(TypeOfBalloon.SIX);
    		}
    		else {
    			mPlayerView.showBalloon(TypeOfBalloon.TRUCO);
    		}
    		break;
    	case 3:
    	case 4:
    		if (Game.getInstance().getOpponentTeam(this).isAskedForTruco()) {
                mPlayerView.showBalloon(TypeOfBalloon.NINE);
            }
            else {
                mPlayerView.showBalloon(TypeOfBalloon.SIX);
            }
    		break;
    	case 6:
    	case 8:
    		if (Game.getInstance().getOpponentTeam(this).isAskedForTruco()) {
                mPlayerView.showBalloon(TypeOfBalloon.TWELVE);
            }
            else {
                mPlayerView.showBalloon(TypeOfBalloon.NINE);
            }
    		break;
    	case 9:
    	case 10:
    		mPlayerView.showBalloon(TypeOfBalloon.TWELVE);
    		break;	
    	}
    }

    /**
     * The hidden flag is set on the card before the view gets it. The card then leaves the hand,
     * the hit sound plays and FINISH_TURN is dispatched. A null card fails at setHidden.
     */
    public synchronized void playCard(Card card, boolean isHidden) {
    	mPlayedCard = card;
        mPlayedCard.setHidden(isHidden);
        mPlayerView.playCard(mPlayedCard);
        mCards.remove(mPlayedCard);
        SoundManager.getInstance().playCardHit();
        Game.getInstance().getMessenger().dispatchMessage(7, TypeOfMessage.FINISH_TURN);
    }

    public void handleTrucoResponse(final TrucoResponse response) {
    	// Pending state tasks and play timeouts are cancelled only while the state machine is in
    	// TrucoResponseState.
    	if (getStateMachine().getCurrentState() instanceof TrucoResponseState) {
    		getStateMachine().getCurrentState().cancelHandlerTasks();
        	stopPlayTimeouts();
    	}

    	// Stored before the team merge, so a teammate handling its answer later reads this one
    	// instead of THINKING.
    	setTrucoResponse(response);
        getPlayerView().dismissBalloons();
        
        // THINKING matches no case, so old balloons are cleared and none is shown.
        switch (response) {
        case RAISE:
            showTrucoBalloon();
            break;
        case ACCEPT:
            getPlayerView().showBalloon(TypeOfBalloon.YES);
            break;
        case FOLD:
            getPlayerView().showBalloon(TypeOfBalloon.NO);
            break;
        }
        
        // Partners combine answers: any raise wins over accept, and accept wins over fold; fold
        // only when all fold.
        Player partner = Game.getInstance().getMyPartner(this);
        
        // Without a partner, this player's own answer is final.
        if (partner == null) {
        	finishTrucoResponse(response);
        }
        else {
        	// Example: this player FOLD and the teammate ACCEPT gives ACCEPT; FOLD and RAISE gives
        	// RAISE.
        	TrucoResponse partnerResponse = getTeamTrucoResponse();

            if (partnerResponse != TrucoResponse.THINKING) {
            	if (response == TrucoResponse.RAISE || partnerResponse == TrucoResponse.RAISE) {
            		finishTrucoResponse(TrucoResponse.RAISE);
            	} 
            	else if (response == TrucoResponse.ACCEPT || partnerResponse == TrucoResponse.ACCEPT) {
            		finishTrucoResponse(TrucoResponse.ACCEPT);
            	}
            	else {
            		finishTrucoResponse(TrucoResponse.FOLD);
            	}
            }
            else {
            	Log.d(TAG, "Waiting partner's truco decision!");
                // Released so the teammate can answer. Whichever teammate answers last sees no
                // THINKING and dispatches the merged answer.
                Game.getInstance().releaseSemaphore("handleTrucoResponse");
            }
        }
    }

    /**
     * The teammates' answer to a truco: THINKING while one of them has not answered, else the
     * strongest of their answers (raise, accept, fold).
     */
    private TrucoResponse getTeamTrucoResponse() {
        // Starting at FOLD means a player with no teammates gives FOLD. Example: teammates ACCEPT
        // then RAISE, so ACCEPT replaces FOLD and RAISE then replaces ACCEPT. ACCEPT never
        // replaces a RAISE already found.
        TrucoResponse teamResponse = TrucoResponse.FOLD;
        for (Player teammate : mTeam.getPlayers()) {
            if (teammate == this) {
                continue;
            }
            TrucoResponse answer = teammate.getTrucoResponse();
            if (answer == TrucoResponse.THINKING) {
                return answer;
            } else if (answer == TrucoResponse.RAISE
                    || (answer == TrucoResponse.ACCEPT && teamResponse == TrucoResponse.FOLD)) {
                teamResponse = answer;
            }
        }
        return teamResponse;
    }

    /**
     * The teammates' answer to a mão de onze: THINKING while one of them has not answered, else
     * accept if one of them accepted.
     */
    private MaoDeOnzeResponse getTeamMaoDeOnzeResponse() {
        // Only teammates with a non-FOLD answer change the result. With teammates FOLD and ACCEPT
        // the loop ends on ACCEPT, and a THINKING one stops it at once.
        MaoDeOnzeResponse teamResponse = MaoDeOnzeResponse.FOLD;
        for (Player teammate : mTeam.getPlayers()) {
            MaoDeOnzeResponse answer = teammate.getMaoDeOnzeResponse();
            if (teammate != this && answer != MaoDeOnzeResponse.FOLD) {
                teamResponse = answer;
                if (answer == MaoDeOnzeResponse.THINKING) {
                    return answer;
                }
            }
        }
        return teamResponse;
    }

    /**
     * The merged answer goes out with this player's id as sender after DELAY_TO_SHOW_BALLOON.
     * Because it sits on mHandler, DESTROY_GAME drops it if it is still pending.
     */
    private void finishTrucoResponse(final TrucoResponse response) {
    	mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Game.getInstance().getMessenger().dispatchMessage(getEntityId(),
                                                                  7, 
                                                                  TypeOfMessage.TRUCO_RESPONSE, 
                                                                  response);
            }
        }, DELAY_TO_SHOW_BALLOON);
    }

    /**
     * Follows the same cancel, store and merge order as handleTrucoResponse, with only two
     * answers. Any answer other than ACCEPT shows the NO balloon.
     */
    public void handleMaoDeOnzeResponse(final MaoDeOnzeResponse response) {
    	if (getStateMachine().getCurrentState() instanceof MaoDeOnzeResponseState) {
    		getStateMachine().getCurrentState().cancelHandlerTasks();
        	stopPlayTimeouts();
    	}

    	setMaoDeOnzeResponse(response);
        getPlayerView().dismissBalloons();
        
        if (response == MaoDeOnzeResponse.ACCEPT) {
            getPlayerView().showBalloon(TypeOfBalloon.YES);
        }
        else {
            getPlayerView().showBalloon(TypeOfBalloon.NO);
        }
        
        if (response == MaoDeOnzeResponse.FOLD) {
            // A fold marks this player as quit, which Round.getPlayerThatQuit reads to end the
            // hand.
            setQuit(true);
        }

        Player partner = Game.getInstance().getMyPartner(this);
        
        if (partner == null) {
        	finishMaoDeOnzeResponse(response);
        }
        else {
        	MaoDeOnzeResponse partnerResponse = getTeamMaoDeOnzeResponse();

            if (partnerResponse != MaoDeOnzeResponse.THINKING) {
            	if (response == MaoDeOnzeResponse.ACCEPT || partnerResponse == MaoDeOnzeResponse.ACCEPT) {
            		finishMaoDeOnzeResponse(MaoDeOnzeResponse.ACCEPT);
            	}
            	else {
            		finishMaoDeOnzeResponse(MaoDeOnzeResponse.FOLD);
            	}
            }
            else {
            	Log.d(TAG, "Waiting partner's maodeonze decision!");
                // As with truco, the last teammate to answer dispatches the merged result.
                Game.getInstance().releaseSemaphore("handleMaoDeOnzeResponse");
            }
        }
    }

    private void finishMaoDeOnzeResponse(final MaoDeOnzeResponse response) {
    	// Two steps on mHandler. At 1 s all balloons close and the cards are shown or shaken; at
    	// 2050 ms, 1050 ms later, MAO_ONZE_RESPONSE is dispatched.
    	mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Player player : Game.getInstance().getRound().getPlayers()) {
                    player.getPlayerView().dismissBalloons();
                }
                
                // Whether this team holds the player with id 1 picks the branch: if so, the mão de
                // onze panel hides and every player's cards are shown; otherwise only this team's
                // cards shake.
                Player myPlayer = getTeam().getPlayerById(1);
                
                if (myPlayer != null) {
                    Game.getInstance().getScene().getMaoDeOnze().hide();
                    for (Player player : Game.getInstance().getRound().getPlayers()) {
                        player.getPlayerView().showCardsOnHidingMaoDeOnze();
                    }
                }
                else {
                    for (Player player : getTeam().getPlayers()) {
                        player.getPlayerView().shakeCardsOnHidingMaoDeOnze();
                    }
                }
            }
        }, 1000L);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Game.getInstance().getMessenger().dispatchMessage(7, 
                                                                  TypeOfMessage.MAO_ONZE_RESPONSE, 
                                                                  response);
            }
        }, 2050L);
    } 

	/**
	 * Only called in an online game (Game.isOnline). Timer runs 20 s, then the
	 * local player gets PLAY_TIMEOUT and others get extra time.
	 */
	public void startPlayTimeout() {
		mTimeoutRunning = true;
		// Captured now, so the replace request later names the manager fetched when the timer
		// began.
		mPlayerManager = Game.getInstance().getPlayerManager(this);
		
		// The view's countdown and the delayed task below both use 20 s; change them together.
		mPlayerView.startTimer(20000);
		
		mTimeoutRunnable = new Runnable() {
			@Override
			public void run() {
	            // Only the local player times out into its own state machine. A remote one moves
	            // to the extra window, so its turn can last 20 + 20 = 40 s before the replace
	            // request.
	            if (getEntityId() == TypeOfEntity.MY_PLAYER) {
	            	// my timeout!
	            	getStateMachine().handleMessage(new Telegram(mEntityID, mEntityID, TypeOfMessage.PLAY_TIMEOUT));
				} 
	            else {
	            	// another player's timeout: give them extra time before asking to replace them
	            	startExtraPlayTimeout();
				}
			}
		};
		
		mHandler.postDelayed(mTimeoutRunnable, 20000L);
	}

	/**
	 * Both tasks are counted from the end of the main timer: after 4 s the waiting notice shows,
	 * and after 20 s the replace request is sent and mTimeoutRunning clears.
	 */
	private void startExtraPlayTimeout() {
		mShowWaitingPlayerRunnable = new Runnable() {
			@Override
			public void run() {
				mPlayerView.showWaitingPlayerInformation();
			}
		};
		
		mHandler.postDelayed(mShowWaitingPlayerRunnable, 4000L); // 4 seconds for player
		
		mExtraTimeoutRunnable = new Runnable() {
			@Override
			public void run() {
				Game.getInstance().sendRequestReplacePlayerMessage(mPlayerManager);
				mTimeoutRunning = false;
			}
		}; 
		
		mHandler.postDelayed(mExtraTimeoutRunnable, 20000L);
	}

	/**
	 * Each task is removed and nulled with its view change undone, so a second call does no view
	 * work. A runnable that already ran stays non-null until this clears it, so its view step
	 * still runs.
	 */
	public void stopPlayTimeouts() {
		mTimeoutRunning = false;
		if (mShowWaitingPlayerRunnable != null) {
			mHandler.removeCallbacks(mShowWaitingPlayerRunnable);
			mShowWaitingPlayerRunnable = null;
		}

		if (mTimeoutRunnable != null) {

			getPlayerView().stopTimer();
			mHandler.removeCallbacks(mTimeoutRunnable);
			mTimeoutRunnable = null;
		}
		
		if (mExtraTimeoutRunnable != null) {
			getPlayerView().hideWaitingPlayerInformation();
			mHandler.removeCallbacks(mExtraTimeoutRunnable);
			mExtraTimeoutRunnable = null;
		}
	}
	
	/**
	 * Turned card of the current round's deck, used to rank cards.
	 */
	protected Card getTurnedCard() {
		return Game.getInstance().getRound().getDeck().getTurnedCard();
	}
    
    public PlayerProfile getPlayerProfile() {
        return mPlayerProfile;
    }
    
    /**
     * Fresh empty hand; getLowestCard returns null until cards arrive.
     */
    public void clearCards() {
    	mCards = new ArrayList<Card>();
    	mPlayedCard = null;
    }  
    
    /**
     * A null photo keeps the stored one. The view is refreshed, with the team's entity id, only
     * once configurePlayer or setPlayerView has set it.
     */
    public void setPlayerProfile(String nickname, Bitmap photo,
    		String photoUrl, int score, int ranking) {
        mPlayerProfile.setName(nickname);
        mPlayerProfile.setPhotoUrl(photoUrl);
        mPlayerProfile.setScore(score);
        mPlayerProfile.setRanking(ranking);

        if (photo != null) {
            mPlayerProfile.setPhoto(photo);
        }
        if(mPlayerView != null) {
            mPlayerView.setPlayerProfile(getTeam().getEntityId(), mPlayerProfile);
        }
    }
    
    

    /**
     * Builds a bot with the same id, team, profile and view. It copies the hand, turn flag, played
     * card, quit flag and all three decision fields, so the bot takes over at the same point.
     */
    public BotPlayer createBotPlayer() {
        BotPlayer botPlayer = new BotPlayer(mEntityID,
                                            mTeam, 
                                            mPlayerProfile);
        botPlayer.setCards(mCards);
        botPlayer.setIsMyTurn(mIsMyTurn);
        botPlayer.setMaoDeOnzeResponse(mMaoDeOnzeResponse);
        botPlayer.setPlayedCard(mPlayedCard);
        botPlayer.setPlayerView(mPlayerView);
        botPlayer.setQuit(mQuit);
        botPlayer.setTrucoDecision(mTrucoDecision);
        botPlayer.setTrucoResponse(mTrucoResponse);

        return botPlayer;
    }

    /**
     * DESTROY_GAME drops every pending callback on this Handler before the state machine sees the
     * message, so no stale timer fires afterwards.
     */
    @Override
	public boolean handleMessage(Telegram telegram) {
    	// stopPlayTimeouts runs before removeCallbacksAndMessages so the view's timer and waiting
    	// notice are reset, which clearing the queue alone would not do.
    	switch (telegram.getMsgType()) {
		case TypeOfMessage.DESTROY_GAME:
			stopPlayTimeouts();
			getPlayerView().hideTurnIndicator();
			mHandler.removeCallbacksAndMessages(null);
			break;
		default:
	    	break;
    	}
    	
        // Every message, DESTROY_GAME included, still reaches the state machine.
        return getStateMachine().handleMessage(telegram);
    }
    
    public List<Card> getCards() {
		return mCards;
	}
    public void setCards(List<Card> cards) {
		this.mCards = cards;
	}

	public boolean isMyTurn() {
		return mIsMyTurn;
	}

	public void setIsMyTurn(boolean isMyTurn) {
		this.mIsMyTurn = isMyTurn;
	}

	public MaoDeOnzeResponse getMaoDeOnzeResponse() {
		return mMaoDeOnzeResponse;
	}

	public void setMaoDeOnzeResponse(MaoDeOnzeResponse maoDeOnzeResponse) {
		this.mMaoDeOnzeResponse = maoDeOnzeResponse;
	}

	public Card getPlayedCard() {
		return mPlayedCard;
	}
	
	public void setPlayedCard(Card playedCard) {
		this.mPlayedCard = playedCard;
	}
	
	public PlayerView getPlayerView() {
		return mPlayerView;
	}

	public void setPlayerView(PlayerView playerView) {
		this.mPlayerView = playerView;
	}

	public boolean getQuit() {
		return mQuit;
	}
	
	public void setQuit(boolean quit) {
		this.mQuit = quit;
	}

	public Team getTeam() {
		return mTeam;
	}
	
	public boolean isTimeoutRunning() {
		return mTimeoutRunning;
	}
	
	public TrucoDecision getTrucoDecision() {
        return mTrucoDecision;
    }

    public void setTrucoDecision(TrucoDecision trucoDecision) {
        mTrucoDecision = trucoDecision;
    }

    public TrucoResponse getTrucoResponse() {
        return mTrucoResponse;
    }

    public void setTrucoResponse(TrucoResponse trucoResponse) {
        mTrucoResponse = trucoResponse;
    }
	
	public enum TrucoDecision {
		DO_NOT_CALL,
		CALL
	}
	
	/**
	 * THINKING means not yet answered. The merges compare constants one by one, so their order
	 * here has no effect.
	 */
	public enum TrucoResponse {
		THINKING,
		ACCEPT,
		RAISE,
		FOLD
	}
    
	/**
	 * FOLD also sets the quit flag in handleMaoDeOnzeResponse.
	 */
	public enum MaoDeOnzeResponse {
		THINKING,
		ACCEPT,
		FOLD
	}
}
