package com.galsaza.model.newiheartradio;

/**
 * What the speaker answers to an iHeartRadio sign-in (token), with the email and password the user
 * typed.
 */
public class IHeartRadioCredentials extends IHeartRadioAccount {
    public String email = "";
    public String password = "";
    public String token = "";
}
