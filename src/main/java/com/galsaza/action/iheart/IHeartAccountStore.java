package com.galsaza.action.iheart;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.IHeartRadioAccount;
import com.galsaza.model.newiheartradio.IHeartRadioCredentials;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The iHeartRadio account of each speaker (by uuid): the user info the speaker reports and the
 * credentials last used to sign in from this app.
 */
public class IHeartAccountStore {
    private static final IHeartAccountStore INSTANCE = new IHeartAccountStore();

    private final Map<String, NIHeartRadioGetUserInfoItem> userInfos = new HashMap<String, NIHeartRadioGetUserInfoItem>();
    private final Map<String, IHeartRadioCredentials> credentials = new HashMap<String, IHeartRadioCredentials>();

    public static IHeartAccountStore getInstance() {
        return INSTANCE;
    }

    private static String currentUuid() {
        return WAApplication.instance.currentDevice == null ? "" : WAApplication.instance.currentDevice.uuid;
    }

    /** User info of the current speaker; null when none is known. */
    public synchronized NIHeartRadioGetUserInfoItem getUserInfo() {
        return getUserInfo(currentUuid());
    }

    public synchronized NIHeartRadioGetUserInfoItem getUserInfo(String uuid) {
        return userInfos.get(uuid);
    }

    public NIHeartRadioGetUserInfoItem getCurrentUserInfo() {
        return getUserInfo();
    }

    public NIHeartRadioGetUserInfoItem getAccountInfo(String uuid) {
        return getUserInfo(uuid);
    }

    /** The account of the current speaker (an empty one when none is known). */
    public IHeartRadioAccount getAccount() {
        NIHeartRadioGetUserInfoItem info = getUserInfo();
        return info == null ? new IHeartRadioAccount() : info;
    }

    public synchronized void saveUserInfo(NIHeartRadioGetUserInfoItem item, String uuid) {
        if (uuid == null)
            return;
        if (item == null)
            userInfos.remove(uuid);
        else
            userInfos.put(uuid, item);
    }

    /** Keeps user info or sign-in credentials, whichever the account is. */
    public synchronized void saveAccount(IHeartRadioAccount account, String uuid) {
        if (account instanceof NIHeartRadioGetUserInfoItem)
            saveUserInfo((NIHeartRadioGetUserInfoItem) account, uuid);
        else if (account instanceof IHeartRadioCredentials && uuid != null)
            credentials.put(uuid, (IHeartRadioCredentials) account);
    }

    /** The credentials last used on the speaker; null when none. */
    public synchronized IHeartRadioAccount loadAccount(String uuid) {
        return credentials.get(uuid);
    }

    /** Replaces the current speaker's credentials (an empty one forgets them). */
    public synchronized void clearAccount(IHeartRadioCredentials account) {
        credentials.put(currentUuid(), account);
    }
}
