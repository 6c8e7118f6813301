package com.galsaza.utils;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;

/**
 * Reads the update flag of a newly found speaker: an available update is announced once,
 * unless the user already declined it.
 */
public class FirmwareChecker {
	public static void checkFirmware(DeviceItem item) {
		if (item == null)
			return;
		if ("1".equals(item.devStatus.VersionUpdate)) {
			item.devInfoExt.setVerUpdateFlag(1);
			if (!item.devStatus.isCancelClick())
				RightFragObservable.getInstance().notifyFirmwareUpdate(item);
		} else {
			item.devInfoExt.setVerUpdateFlag(0);
		}
	}
}
