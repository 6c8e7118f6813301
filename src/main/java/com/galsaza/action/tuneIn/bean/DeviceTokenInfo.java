package com.galsaza.action.tuneIn.bean;

/**
 * The TuneIn login a speaker holds, as the speaker reports it (Gson bean).
 */
public class DeviceTokenInfo {
    private String token;
    private String refresh_token;
    private int expires_in;

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }
}
