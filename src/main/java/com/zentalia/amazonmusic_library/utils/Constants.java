package com.zentalia.amazonmusic_library.utils;

/**
 * Shared values of the library. The client credentials are not part of the source.
 */
public class Constants {
    public static final String AMAZON_MUSIC_CLIENT_ID = "AMAZON_MUSIC_CLIENT_ID_PLACEHOLDER";
    public static final String AMAZON_MUSIC_SECRET = "AMAZON_MUSIC_SECRET_PLACEHOLDER";
    public static final String REDIRECT_URI = "amzn://amazonmusic/login";
    public static final String SCOPE = "profile amazon_music:access";

    /** "?keywords=..." of the last successful search, appended to search play urls. */
    public static String KEYWORDS = "";
    /** Device the library pages work for, set by AMLogin and PrimeIndex. */
    public static String DEVICEUUID = "";
    /** Container view the library pages are placed in. */
    public static int framid = 0;
}
