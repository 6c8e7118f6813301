package com.zentalia.lpmstidal.bean;

/**
 * Answer of the TIDAL sessions call.
 */
public class TidalSession {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
