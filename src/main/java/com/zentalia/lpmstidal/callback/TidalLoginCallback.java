package com.zentalia.lpmstidal.callback;

import com.zentalia.lpmstidal.bean.TidalUserInfo;

/**
 * Outcome of asking the speaker for its TIDAL login: the account, or the OAuth page to log in.
 */
public interface TidalLoginCallback {
    void onUserInfo(TidalUserInfo info);

    void onAuthUrl(String authUrl);

    void onError(Exception e);
}
