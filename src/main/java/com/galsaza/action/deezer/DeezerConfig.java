package com.galsaza.action.deezer;

import android.content.res.Resources;

public class DeezerConfig {
    /** Grid spacing of the Deezer pages: 20 design pixels. */
    public static int px20Width = dp(10);
    public static int px20Height = dp(10);
    /** Set while a logout started on the main page runs, so no "logged out" notice follows. */
    public static boolean logoutFromMainPage = false;
    /** Browse list url the speaker handed over; relative entry addresses are taken on its host. */
    public static String listUrl = "";

    private static int dp(int value) {
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
