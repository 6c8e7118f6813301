package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.model.DeviceItem;

/**
 * Marks the speaker whose upgrade the user has confirmed; the upgrade screen then runs it.
 */
public class FirmwareUpdater {
	public static volatile DeviceItem upgradeDevice;

	public static void startUpdate(DeviceItem device) {
		upgradeDevice = device;
		FirmwareUpdateFlags.isUpgrading = true;
	}
}
