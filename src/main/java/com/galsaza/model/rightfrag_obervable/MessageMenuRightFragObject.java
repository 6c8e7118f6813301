package com.galsaza.model.rightfrag_obervable;

/**
 * Message posted by RightFragObservable: the event data (its action names the event) and a
 * payload, a MessageDataItem, a DeviceItem or "".
 */
public class MessageMenuRightFragObject {
	private final RightFragMessageData type;
	private Object message;

	public MessageMenuRightFragObject(RightFragMessageData type) {
		this.type = type;
	}

	public RightFragMessageData getType() {
		return type;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
}
