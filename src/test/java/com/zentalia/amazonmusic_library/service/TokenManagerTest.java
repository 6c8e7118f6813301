package com.zentalia.amazonmusic_library.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A token is refreshed five minutes before it expires, but not sooner than a minute on. */
public class TokenManagerTest {

    @Test
    public void refreshIsDueShortlyBeforeExpiry() {
        assertEquals(3300 * 1000L, TokenManager.refreshDelayMillis(3600));
        assertEquals(60 * 1000L, TokenManager.refreshDelayMillis(120));
    }
}
