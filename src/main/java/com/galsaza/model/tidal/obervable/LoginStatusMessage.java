package com.galsaza.model.tidal.obervable;

/**
 * Login state of a music service as reported by the speaker.
 */
public class LoginStatusMessage {
	public boolean loggedIn = false;
	public boolean success = false;
	public String message = "";
	public String account = "";
}
