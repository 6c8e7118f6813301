package com.galsaza.view.pagesmsccontent.newiheartradio.util;

/**
 * Scrambles a password for the speaker's service logins: each char is mixed with a rolling key,
 * then written as two letters 'A'..'Z' (the same routine as the TIDAL login page's).
 */
public class StringEncoder {

    public static String encode(String plain, char key) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            char c = (char) (plain.charAt(i) ^ (key >> 8));
            key = (char) (22719 + (char) (52845 * (c + key)));
            out.append((char) (c / 26 + 'A'));
            out.append((char) (c % 26 + 'A'));
        }
        return out.toString();
    }
}
