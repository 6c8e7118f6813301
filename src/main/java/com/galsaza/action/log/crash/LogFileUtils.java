package com.galsaza.action.log.crash;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File helpers of the log folders.
 */
public class LogFileUtils {
	/** Deletes what the folder holds, keeping the folder. */
	public static void clearDir(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files)
				CrashFileUtils.deleteFile(f);
		}
	}

	/** File name without its extension: "crash-2020-01-02.log" gives "crash-2020-01-02". */
	public static String extractName(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot > 0 ? filename.substring(0, dot) : filename;
	}

	/** Files of dir accepted by filter; empty when dir does not exist. */
	public static File[] listFiles(String dir, FilenameFilter filter) {
		File[] files = new File(dir).listFiles(filter);
		return files == null ? new File[0] : files;
	}
}
