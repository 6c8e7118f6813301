package com.galsaza.app;

/**
 * A scan of the phone's music for the media server; MediaScanThread runs it for app.
 */
class MediaScanTask {
    final WAApplication app;

    MediaScanTask(WAApplication app) {
        this.app = app;
    }

}
