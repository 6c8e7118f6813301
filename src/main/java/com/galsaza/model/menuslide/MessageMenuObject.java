package com.galsaza.model.menuslide;

/**
 * Message posted by MenuSlideManager to its observers: a type and an optional payload.
 */
public class MessageMenuObject {
	private final MessageMenuType type;
	private Object message;

	public MessageMenuObject(MessageMenuType type) {
		this.type = type;
	}

	public MessageMenuType getType() {
		return type;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
}
