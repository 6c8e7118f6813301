package com.galsaza.model.rhapsody;

/**
 * A row of the Napster My Music menu.
 */
public class RhapsodyMenuItem {
	public int index = 0;
	public String title = "";
}
