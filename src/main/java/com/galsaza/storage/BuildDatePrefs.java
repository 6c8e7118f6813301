package com.galsaza.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class BuildDatePrefs {
	public static String getBuildDate(Context context,String devName){
		SharedPreferences pf = context.getSharedPreferences("pf_builddate",Context.MODE_PRIVATE);
		String buildDate = pf.getString(buildPrefKey(devName), "");
		return buildDate;
	}
	
	private static String buildPrefKey(String devName){
		String key = devName.trim()+"BuildDate";
		return key;
	}
}
