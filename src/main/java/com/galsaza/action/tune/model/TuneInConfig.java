package com.galsaza.action.tune.model;

/**
 * Where the TuneIn OPML directory is reached. The URLs are settings (not final) so that runs and
 * tests can point them at a stand-in on this machine.
 */
public class TuneInConfig {
    public static String HOST_URL = "http://opml.tunein.example";
    /** Root of the directory: the OPML page the TuneIn menu lists. */
    public static String BROWSE_URL = HOST_URL + "/Browse.ashx";
    /** Search: the keywords and "&partnerId=" + PARTNER_ID are appended. */
    public static String SEARCH_URL = HOST_URL + "/Search.ashx?query=";
    public static String PARTNER_ID = "YOUR_PARTNER_ID";
}
