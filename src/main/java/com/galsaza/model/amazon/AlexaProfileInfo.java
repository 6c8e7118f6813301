package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * Serializable profile whose text fields, apart from url, default to empty strings.
 */
public class AlexaProfileInfo implements Serializable{
	
	public String name = "";
	public String dsn = "";
	public String url = "https://profiles.example/alexa.php";
	public String client_id = "";
	public String client_secert = "";

	public AlexaProfileInfo() {

	}
}
