package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;

/**
 * Holds the TIDAL account the speaker reported and the last login typed in.
 */
public class TidalSessionManager {

	private static TidalSessionManager instance = null;

	private TiDalGetUserInfoItem userInfo = new TiDalGetUserInfoItem();
	private TiDalLoginBaseItem loginItem = null;

	public static synchronized TidalSessionManager getInstance() {
		if (instance == null) {
			instance = new TidalSessionManager();
		}
		return instance;
	}

	/** Never null: an empty item until the speaker reported an account. */
	public TiDalGetUserInfoItem getUserInfo() {
		return userInfo;
	}

	public void saveUserInfo(TiDalGetUserInfoItem info) {
		if (info != null) {
			userInfo = info;
		}
	}

	public void save(TiDalGetUserInfoItem info) {
		saveUserInfo(info);
	}

	public TiDalLoginBaseItem getLoginItem() {
		return loginItem;
	}

	public void save(TiDalLoginBaseItem item) {
		loginItem = item;
	}
}
