package com.galsaza.model.rhapsody;

import java.io.Serializable;

/**
 * A Napster playlist; section is the heading it is listed under on a page.
 */
public class RhapsodyPlaylist implements Serializable {
	public String id = "";
	public String name = "";
	private String section = "";

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}
}
