package com.galsaza.action.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.File;

/**
 * Decides when the app's own logs are uploaded in the background: at most once a day, and only
 * when there are log files.
 */
public class LogUploadManager {
	static final long INTERVAL_MS = 24L * 60 * 60 * 1000;
	private static final String PREFS = "log_upload";
	private static final String KEY_LAST = "last_upload";
	private static final LogUploadManager INSTANCE = new LogUploadManager();

	public static LogUploadManager getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs() {
		return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean shouldUpload() {
		String[] files = new File(LogPaths.rootLogPath).list();
		return files != null && files.length > 0
				&& System.currentTimeMillis() - prefs().getLong(KEY_LAST, 0) >= INTERVAL_MS;
	}

	public LogInfoItem getLogInfo() {
		LogInfoItem item = new LogInfoItem();
		item.issueType = "auto_upload";
		item.filePath = LogPaths.rootLogPath;
		return item;
	}

	public void onUploaded() {
		prefs().edit().putLong(KEY_LAST, System.currentTimeMillis()).apply();
	}
}
