/*
 * Callbacks for connection success, errors, closing and each reconnection attempt.
 */
package br.com.zenlato.smartTruco.core.online.events;

public interface ConnectionStatusListener {
	void onConnectionSuccess();

	void onConnectionError();

	void onConnectionClosed();
	
	void onReconnectionAttempt(int i);
}
