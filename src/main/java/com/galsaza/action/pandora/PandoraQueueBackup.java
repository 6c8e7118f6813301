/*
 * Sends Pandora login details to the device as a small XML playlist, then polls the device until
 * its Pandora source shows a non-zero status, an error occurs, or about a minute passes.
 * backupQueue builds the XML and calls the controller's backUpQueue; on success it starts a
 * QueueWatcher thread. The watcher browses the Pandora source every two seconds and reports
 * through the caller's QueueCallback. listenTotalQueue is a separate one-shot browse that forwards
 * the source item straight to the caller.
 */
package com.galsaza.action.pandora;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceController;
import com.galsaza.service.callback.ServiceCallback;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraQueueBackup {
    /**
     * Used as the log tag for every DebugLog call here.
     */
    final String sourceName = "Pandora";

    public void backupQueue(String userName, String pwd, String proxyAddr, final QueueCallback callback) {
        DeviceController service = WAApplication.instance.getDeviceController();
        if (service == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }
        String xmlRequest = buildPlaylistXml(userName, pwd, proxyAddr);
        service.backUpQueue(xmlRequest, new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                DebugLog.logError(sourceName, "Backup queue onsuccess");
                new QueueWatcher(callback).start();
            }

            @Override
            public void onFailure(Throwable e) {
                DebugLog.logError(sourceName, "Backup queue failed");
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Builds a single line of XML in which only the proxy, user name and password vary. A null
     * value passes through escapeXml as null and is then concatenated as the text null.
     */
    private String buildPlaylistXml(String userName, String pwd, String proxyAddr) {
        StringBuilder sb = new StringBuilder();
        String begin = "<?xml version=\"1.0\"?><PlayList><ListName>Pandora</ListName><ListInfo>";
        sb.append(begin);
        sb.append("<TrackNumber>0</TrackNumber><SearchUrl>tuner.pandora.com</SearchUrl><Quality>0</Quality><UpdateTime>0</UpdateTime>");
        sb.append("<Http_proxy>" + escapeXml(proxyAddr) + "</Http_proxy>");
        sb.append("<Login_username>" + escapeXml(userName) + "</Login_username>");
        sb.append("<Login_password>" + escapeXml(pwd) + "</Login_password>");
        sb.append("</ListInfo></PlayList>");
        return sb.toString();
    }

    // escapes characters that would break the surrounding XML markup
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first, so the ampersands added by the later entity
        // replacements are not escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void listenTotalQueue(DeviceController.PandoraSourceCallback callback) {
        DeviceController service = WAApplication.instance.getDeviceController();
        if (service == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException(" dlna service provider is null"));
            }
            return;
        } else {
            service.browseQueueSource(callback);
        }
    }

    /**
     * On the paths guarded by the notified flag, only the first of success, timeout or browse
     * error reaches the callback. running is read only after each two-second sleep, so a stop
     * requested during a browse ends the loop at the next check.
     */
    private class QueueWatcher extends Thread {
        private boolean running = true;
        private long startTime = 0;
        private long timeoutMillis = 60 * 1000;
        private long now = 0;
        private final AtomicBoolean notified = new AtomicBoolean(false);

        QueueCallback callback;

        public QueueWatcher(QueueCallback callback) {
            this.callback = callback;
        }

        public void stopWatching() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            startTime = System.currentTimeMillis();
            while (true) {
                now = System.currentTimeMillis();
                // The timeout is measured from thread start. With a 60000 ms limit and 2000 ms
                // sleeps, at most about 30 polls run before the timeout failure is reported.
                if (now - startTime > timeoutMillis) {
                    stopWatching();
                    if (callback != null && notified.compareAndSet(false, true)) {
                        callback.onFailure(new Exception("time out"));
                    }
                    break;
                }
                checkQueue();
                try {
                    // An interrupt only prints the stack trace. The loop goes on until running is
                    // false or the timeout is reached.
                    sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!running) {
                    break;
                }
            }
        }

        private void checkQueue() {
            DeviceController service = WAApplication.instance.getDeviceController();
            if (service == null) {
                if (callback != null) {
                    callback.onFailure(new Exception("dlna service is null"));
                }
                stopWatching();
                return;
            } else {
                service.browseQueueSource(new DeviceController.PandoraSourceCallback() {
                    @Override
                    public void onBrowseResult(SourceItemPandora p) {
                        String status = p.markSearch;

                        // Success needs a non-empty status other than "0" after trimming. "0" or "
                        // " keeps polling, while "1" stops the watcher and reports the item.
                        if (!status.trim().equals("0") && status.trim().length() > 0) {
                            stopWatching();
                            DebugLog.logError(sourceName, "browse total queue isLoginOK ");
                            if (callback != null && notified.compareAndSet(false, true)) {
                                callback.onSuccess(p);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError(sourceName, "browse total queue onfailed ");
                        stopWatching();
                        if (callback != null && notified.compareAndSet(false, true)) {
                            callback.onFailure(new Exception("browseTotalExpired"));
                        }
                    }
                });
            }
        }
    }

    public interface QueueCallback {
        void onSuccess(Object result);

        void onFailure(Throwable e);
    }
}
