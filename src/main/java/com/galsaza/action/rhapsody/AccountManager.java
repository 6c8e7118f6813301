package com.galsaza.action.rhapsody;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

/**
 * The service accounts the speakers reported, kept in preferences by speaker uuid and service.
 * A missing record reads as an empty one, never null.
 */
public class AccountManager {

	private static AccountManager instance = null;
	private final Gson gson = new Gson();

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return WAApplication.instance.getSharedPreferences("service_accounts", Context.MODE_PRIVATE);
	}

	public RhapsodyGetUserInfoItem getUserInfo(String member, String service) {
		String json = prefs().getString(member + service, null);
		RhapsodyGetUserInfoItem item = null;
		if (json != null) {
			try {
				item = gson.fromJson(json, RhapsodyGetUserInfoItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item != null ? item : new RhapsodyGetUserInfoItem();
	}

	/** The Napster account of a speaker. */
	public RhapsodyGetUserInfoItem getUserInfo(String member) {
		return getUserInfo(member, RhapsodyApi.serviceName);
	}

	public void saveUserInfo(RhapsodyGetUserInfoItem item, String member, String service) {
		prefs().edit().putString(member + service, gson.toJson(item)).apply();
	}

	/** The name and password typed in on the current speaker's login page. */
	public void saveAccount(String userName, String password, String service) {
		if (WAApplication.instance.currentDevice == null) {
			return;
		}
		String member = WAApplication.instance.currentDevice.uuid;
		RhapsodyGetUserInfoItem item = getUserInfo(member, service);
		item.username = userName;
		item.passwd = password;
		saveUserInfo(item, member, service);
	}
}
