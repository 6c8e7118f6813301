/*
 * Checks that AMLogin.buildAuthUrl puts the client id, scope, response type and redirect URI,
 * URL-encoded, on whatever ApiConfig.AUTH_URL holds.
 */
package com.zentalia.amazonmusic_library.view.account;

import static org.junit.Assert.assertEquals;

import com.zentalia.amazonmusic_library.utils.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in page is asked on the configured login host for an authorization code. */
@RunWith(RobolectricTestRunner.class)
public class AMLoginTest {

    @Test
    public void authorizationPageUsesTheLoginSetting() {
        // AUTH_URL is a shared static; the finally block puts it back even when the assertion
        // fails. Only a string is built here, and no request is made.
        String saved = ApiConfig.AUTH_URL;
        ApiConfig.AUTH_URL = "http://127.0.0.1:9/oa";
        try {
            // Spaces and colons in the scope, and ":" and "/" in redirect_uri, are percent-encoded
            // as %20, %3A and %2F.
            assertEquals("http://127.0.0.1:9/oa?client_id=AMAZON_MUSIC_CLIENT_ID_PLACEHOLDER"
                    + "&scope=profile%20amazon_music%3Aaccess&response_type=code"
                    + "&redirect_uri=amzn%3A%2F%2Famazonmusic%2Flogin", AMLogin.buildAuthUrl());
        } finally {
            ApiConfig.AUTH_URL = saved;
        }
    }
}
