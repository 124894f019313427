/*
 * Callback that delivers each incoming GameMessage; the online messengers in this package
 * implement it.
 */
package br.com.zenlato.smartTruco.core.online.events;

import br.com.zenlato.smartTruco.core.online.messages.GameMessage;

public interface MessageListener {
	public void messageReceived(GameMessage msg);
}
