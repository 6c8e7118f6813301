package com.galsaza.utils.FirmwareUpdateWithApp;

/**
 * A running firmware transfer that can be stopped.
 */
public interface DownloadController {
	void stop();
}
