package com.galsaza.model.newiheartradio;

import java.io.Serializable;

/**
 * An iHeartRadio account as kept for a speaker: the base of the sign-in credentials and of the
 * user info the speaker reports. name is the account's display name.
 */
public class IHeartRadioAccount implements Serializable {
    public String name = "";
}
