/*
 * Serializable record of a Deezer user's login and session data, namely name, password, access
 * token, times, list URL and secret, all starting empty, plus a msg string and three string
 * constants.
 */
package com.galsaza.model.deezer;

import java.io.Serializable;

public class DeezerUserInfoItem implements Serializable {

    public String msg = "";

    public String user_name = "";

    public String user_password = "";

    public String access_token = "";

    public String time = "";

    public String fw_cur_time = "";

    public String offset_time = "";

    public String list_url = "";

    public String deezer_secret = "";

    public static final String Not_Login = "not login";

    public static final String Action_Timeout = "action timeout";

    public static final String LOGIN = "Auto_Define";

    /**
     * Builds a single-line text with every field except msg, labelled DeezerGetUserInfoItem rather
     * than with this class's own name.
     */
    @Override
    public String toString() {
        return "DeezerGetUserInfoItem{" +
                "user_name='" + user_name + '\'' +
                ", user_password='" + user_password + '\'' +
                ", access_token='" + access_token + '\'' +
                ", time='" + time + '\'' +
                ", fw_cur_time='" + fw_cur_time + '\'' +
                ", offset_time='" + offset_time + '\'' +
                ", list_url='" + list_url + '\'' +
                ", deezer_secret='" + deezer_secret + '\'' +
                '}';
    }
}
