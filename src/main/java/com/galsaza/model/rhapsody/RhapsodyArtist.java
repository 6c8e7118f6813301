package com.galsaza.model.rhapsody;

import java.io.Serializable;

/**
 * A Napster artist (also a genre entry of a category: id and name).
 */
public class RhapsodyArtist implements Serializable {
	public String id = "";
	public String name = "";
}
