package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.File;

/**
 * State shared by the firmware screens: whether an upgrade is under way (no second upgrade
 * prompt meanwhile), and folder cleanup of bad downloads.
 */
public class FirmwareUpdateFlags {
	public static volatile boolean isUpgrading = false;

	/** Deletes the folder and everything in it. */
	public static void deleteFolder(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isDirectory())
					deleteFolder(f);
				else
					f.delete();
			}
		}
		dir.delete();
	}
}
