package com.galsaza.action.log;

import com.galsaza.action.log.api.LogApi;
import com.galsaza.utils.okhttp.EmptyCallback;

import java.io.IOException;

/**
 * Uploads a report without making the caller handle file errors: they go to onFailure.
 */
public class LogUploader {
	private static final LogUploader INSTANCE = new LogUploader();

	public static LogUploader getInstance() {
		return INSTANCE;
	}

	public void upload(LogInfoItem item) {
		upload(item, new EmptyCallback());
	}

	public void upload(LogInfoItem item, EmptyCallback callback) {
		try {
			LogApi.uploadLog(item, callback);
		} catch (IOException e) {
			callback.onFailure(e);
		}
	}
}
