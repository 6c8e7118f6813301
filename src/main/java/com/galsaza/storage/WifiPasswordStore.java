/*
 * Keeps one Wi-Fi password per SSID in the private 'wifipwd' preferences; saving again overwrites,
 * commit writes synchronously, and an unknown SSID returns null.
 */
package com.galsaza.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiPasswordStore {
	private SharedPreferences prefs;
	private Context context;

	public WifiPasswordStore(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("wifipwd", Context.MODE_PRIVATE);
	}
	
	public void savePassword(String ssid , String password){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ssid, password);
		editor.commit();
	}
	
	public String getPassword(String ssid){
		return prefs.getString(ssid, null);
	}
}
