package com.galsaza.utils;

import android.os.Environment;

import com.galsaza.action.log.LogPaths;

import java.io.File;

import config.AppConfig;

/**
 * Creates the app's folders on external storage (logs, crash reports, firmware) at start.
 */
public class StartupUtils {
	public static void prepare() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return;
		for (String dir : new String[] { LogPaths.rootLogPath, LogPaths.syslogDir, LogPaths.crashDir, AppConfig.firmwareDir })
			new File(dir).mkdirs();
	}
}
