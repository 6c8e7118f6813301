/*
 * Holds the tokens, expiry, session and user of a TIDAL login. Field names follow the token
 * answer's JSON keys, so with Gson's default field-name mapping a renamed field stays unfilled.
 * ApiUrls reads the user id and country code of the stored instance to build the subscription URL.
 */
package com.zentalia.lpmstidal.bean;

/**
 * The TIDAL login the speaker holds (OAuth token answer).
 */
public class TidalUserInfo {
    private String access_token;
    private String refresh_token;
    /**
     * Kept as given by the answer; nothing here turns it into an absolute time.
     */
    private long expires_in;
    private String sessionId;
    private User user;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public User getUser() {
        return user;
    }

    /**
     * Has only getters, so its fields are filled only by JSON parsing; without a user, ApiUrls
     * falls back to user 0 and country US.
     */
    public static class User {
        private long userId;
        private String countryCode;

        public long getUserId() {
            return userId;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }
}
