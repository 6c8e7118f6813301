package com.zentalia.lpmstidal.util;

import com.zentalia.lpmstidal.auth.TidalAccount;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * TIDAL URLs of the login and account calls. The bases are settings (runs and tests point them
 * at a stand-in).
 */
public class ApiUrls {

    public static String apiBaseUrl = "https://api.tidal.com/v1/";
    public static String authBaseUrl = "https://login.tidal.com/authorize";
    /** The redirect the speaker registered; the login page watches for it. */
    public static String redirectUri = "";

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String buildAuthUrl(String clientId, String redirect) {
        return authBaseUrl + "?response_type=code&client_id=" + encode(clientId)
                + "&redirect_uri=" + encode(redirect) + "&scope=r_usr+w_usr";
    }

    public static String getSessionsUrl() {
        return apiBaseUrl + "sessions";
    }

    /** The subscription of the stored user. */
    public static String getSubscriptionUrl() {
        TidalUserInfo info = TidalAccount.getUserInfo();
        long userId = info != null && info.getUser() != null ? info.getUser().getUserId() : 0;
        String country = info != null && info.getUser() != null ? info.getUser().getCountryCode() : null;
        return apiBaseUrl + "users/" + userId + "/subscription?countryCode=" + encode(country == null ? "US" : country);
    }
}
