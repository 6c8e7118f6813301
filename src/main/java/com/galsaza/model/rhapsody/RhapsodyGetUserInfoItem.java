package com.galsaza.model.rhapsody;

import java.io.Serializable;

/**
 * The Napster account the speaker holds: msg is "Auto_Define" (logged in), "not login" or
 * "action timeout"; state contains "EXPIRED" for a lapsed subscription.
 */
public class RhapsodyGetUserInfoItem implements Serializable {
	public String msg = "";
	public String username = "";
	public String passwd = "";
	public String access_token = "";
	public String state = "";
	public boolean isSuspended = false;

	@Override
	public String toString() {
		return "msg=" + msg + " username=" + username + " state=" + state + " isSuspended=" + isSuspended;
	}
}
