package com.galsaza.action.iheart.api;

/**
 * SearchUrl templates of iHeartRadio stations, sent to the speaker in the play queue (the speaker
 * resolves and streams them). They sit on the service's base URL, IHeartRadioApi.BASE_URL.
 */
public class IHeartRadioUrls {
    /** Set while the user logs out from the settings page. */
    public static boolean loggingOut = false;
    /** Set when the next "account logged out" notice is to be skipped (the app logged out itself). */
    public static boolean skipLogoutDialog = false;

    /** A live station; one %s: the station id. */
    public static String getLiveStationUrlFormat() {
        return IHeartRadioApi.BASE_URL + "/api/v2/stations/live/%s";
    }

    /** A custom (artist) radio; one %s: the artist id. */
    public static String getCustomStationUrlFormat() {
        return IHeartRadioApi.BASE_URL + "/api/v2/stations/artist/%s";
    }

    /** A radio seeded by a track; one %s: the track id. */
    public static String trackUrlFormat() {
        return IHeartRadioApi.BASE_URL + "/api/v2/stations/track/%s";
    }

    /** A featured (mood) station; one %s: the featured station id. */
    public static String getFeaturedStationUrl() {
        return IHeartRadioApi.BASE_URL + "/api/v2/stations/featured/%s";
    }

    /** A podcast; two %s: the show id and the episode id ("" for the whole show). */
    public static String getPodcastUrlFormat() {
        return IHeartRadioApi.BASE_URL + "/api/v2/stations/talk/%s/%s";
    }
}
