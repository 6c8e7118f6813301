/*
 * Checks that TidalUrlBuilder builds API and image URLs from its static baseUrl and imageBaseUrl
 * and the session held by TidalSessionManager. Setup points both bases at a local server and saves
 * a session id that contains a space; teardown restores the public bases and an empty user.
 */
package com.galsaza.action.tidal;

import static org.junit.Assert.assertEquals;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** TIDAL URLs on the configured base, with the speaker's session and the country. */
public class TidalUrlBuilderTest {

    @Before
    public void pointAtStandIn() {
        TidalUrlBuilder.baseUrl = "http://127.0.0.1:8089/v1/";
        TidalUrlBuilder.imageBaseUrl = "http://127.0.0.1:8089/images/";
        TiDalGetUserInfoItem user = new TiDalGetUserInfoItem();
        // The space shows the session id is form-encoded, so it appears as "s+1".
        user.sessionId = "s 1";
        TidalSessionManager.getInstance().saveUserInfo(user);
    }

    @After
    public void restore() {
        TidalUrlBuilder.baseUrl = "https://api.tidal.com/v1/";
        TidalUrlBuilder.imageBaseUrl = "https://resources.tidal.com/images/";
        TidalSessionManager.getInstance().saveUserInfo(new TiDalGetUserInfoItem());
    }

    @Test
    public void menuAndSectionUrlsCarrySessionCountryAndPaging() {
        assertEquals("http://127.0.0.1:8089/v1/featured?sessionId=s+1&countryCode=US", TidalUrlBuilder.featuredUrl());
        assertEquals("http://127.0.0.1:8089/v1/genres/pop/albums?offset=50&limit=50&sessionId=s+1&countryCode=US",
                TidalUrlBuilder.sectionUrl("genres", "pop", "albums", 50, 50));
    }

    @Test
    public void artistTracksSectionIsTheTopTracks() {
        // An artist's tracks section maps to the toptracks path, and offset and limit come before
        // session and country.
        assertEquals("http://127.0.0.1:8089/v1/artists/7/toptracks?offset=0&limit=50&sessionId=s+1&countryCode=US",
                TidalUrlBuilder.sectionUrl("artists", "7", "tracks", 0, 50));
    }

    @Test
    public void imageIdBecomesAPathWithTheSize() {
        // Dashes in the image id become path separators, with the size as the file name; an empty
        // id gives "".
        assertEquals("http://127.0.0.1:8089/images/ab/cd/160x160.jpg", TidalUrlBuilder.imageUrl("ab-cd", "160x160"));
        assertEquals("", TidalUrlBuilder.imageUrl("", "160x160"));
    }
}
