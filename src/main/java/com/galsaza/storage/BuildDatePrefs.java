/*
 * Reads a device's build date from the private 'pf_builddate' preferences, keyed by the trimmed
 * name plus 'BuildDate', so ' Kitchen ' becomes 'KitchenBuildDate'; a missing entry gives ''.
 */
package com.galsaza.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class BuildDatePrefs {
	public static String getBuildDate(Context context,String devName){
		SharedPreferences pf = context.getSharedPreferences("pf_builddate",Context.MODE_PRIVATE);
		return pf.getString(buildPrefKey(devName), "");
	}
	
	private static String buildPrefKey(String devName){
		return devName.trim()+"BuildDate";
	}
}
