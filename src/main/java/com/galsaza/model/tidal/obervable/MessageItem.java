package com.galsaza.model.tidal.obervable;

/**
 * One message on the TidalMessageBus: its kind and, for login changes, the login status.
 */
public class MessageItem {

	private MessageType type;
	private LoginStatusMessage message;

	public MessageItem(MessageType type) {
		this.type = type;
	}

	public MessageType getType() {
		return type;
	}

	public LoginStatusMessage getMessage() {
		return message;
	}

	public void setMessage(LoginStatusMessage message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "" + type;
	}
}
