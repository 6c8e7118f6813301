package com.galsaza.model.newiheartradio;

/**
 * Answer of the anonymous first-launch registration (the raw JSON body).
 */
public class IHeartRadioSignupResult {
    public String body = "";
}
