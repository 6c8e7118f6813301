/*
 * Scans media on a background thread using task.app's application context and a null root; on
 * completion it loads the media library and clears WAApplication.scanning.
 */
package com.galsaza.app;

import java.io.File;
import java.util.List;

import org.wireme.mediaserver.MediaLibrary;
import org.wireme.mediaserver.scan.MediaScanner;
import org.wireme.mediaserver.scan.ScanCallback;

class MediaScanThread extends Thread {
	final MediaScanTask task;

	MediaScanThread(MediaScanTask task) {
		this.task = task;
	}

	public void run() {
		File mediaRoot = null;

		MediaScanner.scan(task.app.getApplicationContext(), mediaRoot, new ScanCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinished(List<File> roots) {

				try {
					MediaLibrary.load(null);
				} catch (Exception ex) {
					WAApplication.scanning = false;
					ex.printStackTrace();
				}

				WAApplication.scanning = false;
			}
		});

		// Also cleared once scan returns, whether or not onFinished has run by then.
		WAApplication.scanning = false;
	}
}
