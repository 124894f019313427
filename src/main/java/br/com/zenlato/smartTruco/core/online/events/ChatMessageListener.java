/*
 * Callback through which chat messages are delivered; ChatManager both implements it and calls it
 * on its own listeners.
 */
package br.com.zenlato.smartTruco.core.online.events;

import br.com.zenlato.smartTruco.model.ChatMessage;

public interface ChatMessageListener {
	void chatMessageReceived(ChatMessage msg);
}
