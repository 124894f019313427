/*
 * Holds game state as public static atomic fields, so threads can read and change it without
 * locks. Every field can be changed, and this class never resets them, so values last from game to
 * game until some caller sets them back. The phone state listener in this document writes
 * pauseThread, turning it on when the phone rings and off when the call state goes back to idle.
 */
package br.com.zenlato.smartTruco.core.singleplayer.atomic;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Class that holds all shared types between different threads
 *
 */
public class SharedTypes {
	
	
	// ----------------------------------------------//
	// -- GAME STATE AND LOGIC RELATED VARIABLES -- //
	// --------------------------------------------//
	public static AtomicBoolean allowPlayerMove = new AtomicBoolean(false);
	/**
	 * Each field is atomic only on its own: reading or writing several of them is not one atomic
	 * step, so another thread may see some updated and others not.
	 */
	public static AtomicBoolean playerHasPlayed = new AtomicBoolean(false);
	public static AtomicBoolean playerHasAskedForTruco = new AtomicBoolean(false);
	public static AtomicBoolean playerHasQuit = new AtomicBoolean(false);
	public static AtomicBoolean playerHasQuitFromTruco = new AtomicBoolean(false);
	public static AtomicInteger playerWhoAskedForTruco = new AtomicInteger(0);
	public static AtomicInteger playerWhoStartedTruco = new AtomicInteger(0);
	/**
	 * Starts at -1, while every other integer field here starts at 0 or higher.
	 */
	public static AtomicInteger playerTrucoDecision = new AtomicInteger(-1);
	public static AtomicBoolean animationRunning = new AtomicBoolean(false);
	/**
	 * The defaults 2 here and 1 below equal NumberOfPlayers.TWO and NumberOfMatches.ONE.
	 */
	public static AtomicInteger numberOfPlayers = new AtomicInteger(2);
	public static AtomicInteger numberOfMatches = new AtomicInteger(1);
	public static AtomicInteger playingRoundNumber = new AtomicInteger(1);
	public static AtomicInteger playingRoundValue = new AtomicInteger(1);
	public static AtomicInteger numberOfTimesTrucoWasRaised = new AtomicInteger(0);
	public static AtomicBoolean animateTopNames = new AtomicBoolean(false);
	public static AtomicBoolean stopThread = new AtomicBoolean(false);
	public static AtomicInteger maoOnzeDecision = new AtomicInteger(0);
	public static AtomicBoolean isMaoOnze = new AtomicBoolean(false);
	public static AtomicBoolean isMaoFerro = new AtomicBoolean(false);
	/**
	 * SinglePlayerPhoneStateListener sets this true on CALL_STATE_RINGING and false on
	 * CALL_STATE_IDLE.
	 */
	public static AtomicBoolean pauseThread = new AtomicBoolean(false);
	public static AtomicBoolean distributeEachCard = new AtomicBoolean(false);
	public static AtomicBoolean sendMessageError = new AtomicBoolean(false);
	public static AtomicBoolean sendMessageDisconnect = new AtomicBoolean(false);
	public static AtomicBoolean runningTrucoLogic = new AtomicBoolean(false);
	
	public static AtomicBoolean connectionDone = new AtomicBoolean(false);
	public static AtomicBoolean stopLoop = new AtomicBoolean(false);
	public static AtomicInteger currentAction = new AtomicInteger(0);
	
	public static AtomicBoolean isAppPaused = new AtomicBoolean(false);
	
}
