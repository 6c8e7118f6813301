package com.galsaza.model.newiheartradio;

/**
 * The speaker's answer to GetUserInfo("iHeartRadio"): msg is "Auto_Define" when an account is
 * logged in (then name, profileId, sessionId and customRadio, "1" when explicit custom radio is
 * allowed, are set), otherwise "not login" or "action timeout".
 */
public class NIHeartRadioGetUserInfoItem extends IHeartRadioAccount {
    public String msg = "";
    public String profileId = "";
    public String sessionId = "";
    public String customRadio = "0";
}
