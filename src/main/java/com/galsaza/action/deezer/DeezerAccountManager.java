package com.galsaza.action.deezer;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerUserInfoItem;

/**
 * The Deezer account the speaker reported (user info with the browse list url), and the last
 * login typed in, kept for the login page.
 */
public class DeezerAccountManager {
    private static final String PREFS = "deezer_account";
    private static DeezerAccountManager instance;
    private DeezerUserInfoItem userInfo = new DeezerUserInfoItem();

    public static synchronized DeezerAccountManager getInstance() {
        if (instance == null) {
            instance = new DeezerAccountManager();
        }
        return instance;
    }

    /** Never null: an empty item until the speaker reported an account. */
    public DeezerUserInfoItem getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DeezerUserInfoItem info) {
        if (info != null) {
            userInfo = info;
            DeezerConfig.listUrl = info.list_url;
        }
    }

    public void saveUserInfo(DeezerUserInfoItem info) {
        setUserInfo(info);
    }

    public void saveUser(String userName, String password) {
        prefs().edit().putString("user_name", userName).putString("user_password", password).apply();
    }

    public DeezerUserInfoItem getUser() {
        DeezerUserInfoItem item = new DeezerUserInfoItem();
        item.user_name = prefs().getString("user_name", "");
        item.user_password = prefs().getString("user_password", "");
        return item;
    }

    private SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
