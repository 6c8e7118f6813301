package com.galsaza.model;

/**
 * A PlayQueue event of one device: which value changed and its new value.
 */
public class PlayQueueMessage {

	public enum PlayQueueMessageType {
		CurretPlayListName, CurrentIndex
	}

	public final String uuid;
	public final PlayQueueMessageType type;
	public final String value;

	public PlayQueueMessage(String uuid, PlayQueueMessageType type, String value) {
		this.uuid = uuid;
		this.type = type;
		this.value = value;
	}
}
