/*
 * Base for objects addressed by integer id that receive telegrams; construction registers the
 * entity with EntityManager, replacing any earlier entity under the same id.
 */
package br.com.zenlato.statemachine.entity;

import br.com.zenlato.statemachine.core.StateMachine;
import br.com.zenlato.statemachine.core.Telegram;

public abstract class BaseEntity {

	private StateMachine<BaseEntity> mFiniteStateMachine;
	protected int mEntityID;

	public BaseEntity(int id) {
		mEntityID = id;
		// Subclass constructors run after this, so the entity is findable by id before its
		// subclass fields are set.
		EntityManager.getInstance().registerEntity(this);
	}

	protected void setStateMachine(StateMachine stateMachine) {
		mFiniteStateMachine = stateMachine;
	}

	public StateMachine<BaseEntity> getStateMachine() {
		return mFiniteStateMachine;
	}

	public abstract boolean handleMessage(final Telegram telegram);

	public int getEntityId() {
		return mEntityID;
	}
}
