package com.galsaza.model.newiheartradio;

/**
 * Answer of a successful account creation (the raw JSON body).
 */
public class NIHRSignUpItem {
    public String body = "";
}
