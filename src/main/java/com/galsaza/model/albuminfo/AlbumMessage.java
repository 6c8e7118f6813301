package com.galsaza.model.albuminfo;

/**
 * Message sent by AlbumInfoNotifier: its kind and the data that goes with it (a cover bitmap,
 * a bitmap pair, or alarm info).
 */
public class AlbumMessage {
	private final MessageAlbumType type;
	private final Object data;

	public AlbumMessage(MessageAlbumType type, Object data) {
		this.type = type;
		this.data = data;
	}

	public MessageAlbumType getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
