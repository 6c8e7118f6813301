package com.zentalia.lpmstidal.bean;

/**
 * The speaker's answer when no TIDAL account is logged in: what the OAuth page needs.
 */
public class TidalLoginInfo {
    private String msg;
    private String clientId;
    private String redirectURI;

    public String getMsg() {
        return msg;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectURI;
    }
}
