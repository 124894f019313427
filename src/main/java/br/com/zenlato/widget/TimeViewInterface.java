/*
 * Contract for turn-timer views: begin a count of the given length, or end it.
 */
package br.com.zenlato.widget;

/**
 * A view that shows a player's turn timer.
 */
public interface TimeViewInterface {

    void startTimer(int totalTime);

    void stopTimer();
}
