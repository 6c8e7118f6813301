package com.galsaza.model.tidal;

/**
 * A login answer with the account typed in; subStatus "3001" is a rejected login whose reason
 * is in userMessage.
 */
public class TiDalLoginItem extends TiDalLoginBaseItem {
	public String userName = "";
	public String userpwd = "";
	public String subStatus = "";
	public String userMessage = "";
}
