package com.zentalia.amazonmusic_library.utils;

/**
 * Cloud addresses of the library. Static so that runs and tests can point them at a stand-in;
 * BASE_URL is also moved by RetrofitServiceManager when the service redirects to a regional host.
 */
public class ApiConfig {
    public static String BASE_URL = "https://music-api.amazon.com/";
    public static String TOKEN_URL = "https://api.amazon.com/auth/o2/token/";
    public static String PROFILE_URL = "https://api.amazon.com/user/";
    public static String AUTH_URL = "https://www.amazon.com/ap/oa";
}
