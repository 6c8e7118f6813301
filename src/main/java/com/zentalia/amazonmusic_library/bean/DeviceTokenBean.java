package com.zentalia.amazonmusic_library.bean;

/**
 * Prime login held by the speaker; token and refresh_token are AES-encrypted with the device key.
 */
public class DeviceTokenBean {
    private String username;
    private String token;
    private String refresh_token;
    private int expires_in;

    public String getUsername() { return username; }
    public String getToken() { return token; }
    public String getRefresh_token() { return refresh_token; }
    public int getExpires_in() { return expires_in; }
}
