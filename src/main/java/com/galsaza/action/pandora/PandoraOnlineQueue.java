/*
 * Asks the device controller for the device's whole play queue and passes the result to an
 * optional callback. When no controller exists, the callback gets an error at once. On success the
 * id argument is always an empty string. Any browse failure is reported as a new exception with a
 * fixed message, so the original cause is not passed on.
 */
package com.galsaza.action.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceController;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.PlayQueue;

public class PandoraOnlineQueue {

    public interface OnlineQueueCallback {
        void onQueue(String pandoraId, PlayQueue playlist);
        void onError(Throwable e);
    }

    public void fetchOnlineQueue(final OnlineQueueCallback callback) {
        DeviceController service = WAApplication.instance.getDeviceController();
        if (service == null) {
            if (callback != null) {
                callback.onError(new Exception("dlna service is null"));
            }
            return;
        } else {
            service.browseQueueTotal(new DeviceController.TotalQueueCallback() {
                @Override
                public void onBrowseResult(PlayQueue queue) {
                    if (callback != null) {
                        callback.onQueue("", queue);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(new Exception("getQueueOnlineExpired"));
                    }

                }
            });

        }
    }
}
