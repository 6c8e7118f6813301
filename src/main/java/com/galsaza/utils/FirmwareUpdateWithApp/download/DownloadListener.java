package com.galsaza.utils.FirmwareUpdateWithApp.download;

/**
 * Progress of a FileDownloader: bytes in the target file so far, then completion.
 */
public interface DownloadListener {
	void onProgress(int currentSize);

	void onComplete();
}
