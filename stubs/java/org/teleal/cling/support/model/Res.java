// Stand-in for Cling 1.0 Res (org.teleal.cling.support.model.Res): a resource (URI) of a DIDL item with its protocol info.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res {

	private final MimeType mimeType;
	private final Long size;
	private final String value;
	private String duration;

	public Res(MimeType mimeType, Long size, String value) {
		this.mimeType = mimeType;
		this.size = size;
		this.value = value;
	}

	/** The resource URI. */
	public String getValue() {
		return value;
	}

	/** "H:M:S" */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}

	public Long getSize() {
		return size;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public String getProtocolInfo() {
		return "http-get:*:" + mimeType + ":*";
	}
}
