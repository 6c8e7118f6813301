package com.galsaza.action.log;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage for the app's logs, crash reports and speaker syslogs.
 */
public class LogPaths {
	public static final String rootLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "AppLog";
	/** Same folder as CrashHandler.getCrashDir, which cleans it. */
	public static final String crashDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "crash";
	public static final String syslogDir = rootLogPath + File.separator + "syslog";
}
