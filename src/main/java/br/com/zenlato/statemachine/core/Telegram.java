/*
 * Mutable record of sender id, receiver id, integer message type and an untyped payload;
 * MessageDispatcher builds one per send, or one shared by all receivers of a broadcast.
 */
package br.com.zenlato.statemachine.core;

public class Telegram {

	private int mSenderID;
	private int mReceiverID;
	private int mMsgType;
	private Object mPayload;

	public Telegram(int senderID, int receiverID, int msgType) {
		mSenderID = senderID;
		mReceiverID = receiverID;
		mMsgType = msgType;
		// The three-argument form leaves the payload null.
		mPayload = null;
	}

	public Telegram(int senderID, int receiverID, int msgType, Object payload) {
		mSenderID = senderID;
		mReceiverID = receiverID;
		mMsgType = msgType;
		mPayload = payload;
	}

	public int getSenderID() {
		return mSenderID;
	}

	public void setSenderID(int mSenderID) {
		this.mSenderID = mSenderID;
	}

	public int getReceiverID() {
		return mReceiverID;
	}

	public void setReceiverID(int mReceiverID) {
		this.mReceiverID = mReceiverID;
	}

	public int getMsgType() {
		return mMsgType;
	}

	public void setMsgType(int mMsgType) {
		this.mMsgType = mMsgType;
	}

	public Object getPayload() {
		return mPayload;
	}

	/**
	 * Unlike the constructor, this setter accepts only a String payload.
	 */
	public void setPayload(String mPayload) {
		this.mPayload = mPayload;
	}

}
