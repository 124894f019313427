/*
 * Delivers integer-coded messages by wrapping sender, receiver, type and payload in a new Telegram
 * and calling the receiver's handleMessage at once, on the caller's thread. Overloads without a
 * sender pass 0 as the sender id.
 */
package br.com.zenlato.statemachine.core;

import br.com.zenlato.statemachine.entity.BaseEntity;
import br.com.zenlato.statemachine.entity.EntityManager;

public class MessageDispatcher {

	public MessageDispatcher() {
	}

	public void dispatchMessage(int receiver, int msg) {
		dispatchMessage(0, receiver, msg, null);
	}
	
	public void dispatchMessage(int receiver, int msg, Object payload) {
		dispatchMessage(0, receiver, msg, payload);
	}

	public void dispatchMessage(int sender, int receiver, int msg) {
		dispatchMessage(sender, receiver, msg, null);
	}
	
	public void dispatchMessage(int sender, int receiver, int msg, Object payload) {

		// The receiver must already be registered; an unknown id yields null here and discharge
		// then fails on it.
		BaseEntity pReceiver = EntityManager.getInstance().getEntityById(receiver);

		Telegram telegram = new Telegram(sender, receiver, msg, payload);

		discharge(pReceiver, telegram);
	}

	public void broadcastMessage(int msg) {
		broadcastMessage(msg, "");
	}
	
	public void broadcastMessage(int msg, String payload) {
		Telegram telegram = new Telegram(0, 0, msg, payload);

		// Every entity gets the same Telegram instance, in the map's iteration order rather than
		// registration order.
		for (final BaseEntity entity : EntityManager.getInstance().getEntities()) {
			discharge(entity, telegram);
		}
	}

	private boolean discharge(BaseEntity receiver, Telegram telegram) {
		return receiver.handleMessage(telegram);
	}
}
