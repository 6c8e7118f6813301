package com.galsaza.model.deezer;

/** Answer of a login on the speaker: the account, or error and message when refused. */
public class DeezerLoginUserInfoItem extends DeezerUserInfoItem {
    public String error = "";
    public String message = "";
}
