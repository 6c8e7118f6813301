package com.zentalia.amazonmusic_library.utils;

import java.util.Locale;

public class HttpHeaderUtil {

    /**
     * Accept-Language value for the phone's language, e.g. "de-DE,de;q=0.9" (just "de" without a
     * country).
     */
    public static String makeAcceptLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (locale.getCountry().isEmpty()) {
            return language;
        }
        return language + "-" + locale.getCountry() + "," + language + ";q=0.9";
    }
}
