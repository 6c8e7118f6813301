/*
 * Serializable profile with name, dsn, client_id and client_secert strings, whose url is copied
 * from AppConfig.alexaProfileUrl when each instance is created.
 */
package com.galsaza.model.amazon;

import java.io.Serializable;

import config.AppConfig;

public class AlexaProfileInfo implements Serializable{
	
	public String name = "";
	public String dsn = "";
	public String url = AppConfig.alexaProfileUrl;
	public String client_id = "";
	public String client_secert = "";

	public AlexaProfileInfo() {

	}
}
