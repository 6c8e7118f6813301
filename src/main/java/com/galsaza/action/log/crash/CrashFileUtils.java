package com.galsaza.action.log.crash;

import java.io.File;

/**
 * Deletes log files and folders.
 */
public class CrashFileUtils {
	/** Deletes a file, or a folder with everything in it; true when nothing is left. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists())
			return true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		return file.delete();
	}
}
