/*
 * Starts a remote firmware update on a device through its HTTP command API, then polls the
 * download status and turns each JSON reply into UpdateCallback events. startUpdate sends the
 * start command and, on any non-null reply, hands off to a new UpdateStatusPoller. The poller's
 * poll sleeps 500 ms and sends one status request. That request's callback either raises a single
 * terminal event or calls poll again, so polling is a chain of asynchronous callbacks rather than
 * a loop. Each poller keeps the previous and current parsed status, its own start time for a
 * three-minute timeout, and a count of consecutive request failures.
 */
package com.galsaza.action.firmware;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.http.HttpClient2;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

public class FirmwareUpdater {
    public static boolean enabled = true;

    private static void log(String str) {
        DebugLog.logWarn("ZENTRO-UI", str);
    }

    private static volatile boolean stopped = false;

    private static void requestUpdateStart(String deviceIp, final EmptyCallback callback) {
        final String url = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", deviceIp);
        log("onUpdteStart  entry url==>" + url);
        HttpClient2.getAsync(url, callback);
    }

    private static void requestUpdateStatus(String deviceIp, final EmptyCallback callback) {
        final String url = String.format("http://%s/httpapi.asp?command=getMvRomDownloadStatus", deviceIp);
        log("onUpdateStatusChecking  entry url==>" + url);
        HttpClient2.getAsync(url, callback);
    }

    /**
     * Reports onStart before any request is sent. A failed or null start reply gives
     * onStartFailed, and anything else starts polling. A null callback is accepted because every
     * event is guarded.
     */
    public static void startUpdate(final String deviceIp, final UpdateCallback callback) {
        stopped = false;

        if (callback != null) {
            callback.onStart();
        }

        requestUpdateStart(deviceIp, new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);

                // A null reply is routed through onFailure, so it reports onStartFailed just like
                // a network error.
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem item = (OkHttpResponseItem) obj;
                if (item == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The body is only logged, never inspected, so any reply counts as an accepted
                // start.
                log("onUpdteStart sucess==>" + item.body);
                UpdateStatusPoller poller = new UpdateStatusPoller(deviceIp, callback);
                poller.poll();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                log("onUpdteStart failed");
                if (callback != null) {
                    callback.onStartFailed();
                }
            }
        });
    }

    /**
     * There is one poller per startUpdate call; its counters and statuses are changed only from
     * its own request callbacks.
     */
    private static class UpdateStatusPoller {
        private int errorCount = 0;
        /**
         * currentStatus holds the latest reply and lastStatus the one before it. Because the shift
         * happens after the finish check, that check sees the reply from two polls back.
         */
        UpdateStatus lastStatus, currentStatus;

        private long startTime = 0;
        private long lastCheckTime = 0;
        /**
         * 180000 ms, or three minutes, measured from startTime.
         */
        private long timeoutMillis = 3 * 60 * 1000;

        private UpdateCallback listener;
        private String deviceIp;

        public UpdateStatusPoller(String deviceIp, UpdateCallback listener) {
            this.deviceIp = deviceIp;
            this.listener = listener;
            startTime = System.currentTimeMillis();
        }

        /**
         * Sleeps 500 ms on the calling thread, which after the first call is the thread delivering
         * the previous reply, then sends one request. An interrupted sleep is ignored and the
         * request still goes out.
         */
        public synchronized void poll() {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            checkStatus();
        }

        private synchronized void checkStatus() {
            requestUpdateStatus(deviceIp, new EmptyCallback() {
                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    if (obj == null) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    OkHttpResponseItem item = (OkHttpResponseItem) obj;
                    if (item == null) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    String text = item.body;
                    log("onUpdteStart doGetUpdateStatus onSuccess" + text);

                    // Any reply resets the count, so only consecutive request failures reach the
                    // limit of six below.
                    errorCount = 0;
                    // parse returns null for a body that isn't a JSON object, and that ends
                    // polling with onUnknownStatus.
                    UpdateStatus status = UpdateStatus.parse(text);

                    if (status == null) {
                        if (listener != null) {
                            listener.onUnknownStatus();
                        }
                        return;
                    }
                    if (text != null && text.trim().toLowerCase().equals("unknown command")) {
                        if (listener != null) {
                            listener.onUnknownStatus();
                        }
                        return;
                    }

                    // all segments were downloaded and the device reports no pending segments any more
                    if (lastStatus != null && lastStatus.count > 0 && lastStatus.count == lastStatus.dcount && status.count == 0) {
                        if (listener != null) {
                            listener.onFinished();
                        }
                        return;
                    }

                    // The timeout is checked only while the device reports count 0. Such a reply
                    // 181 s after startTime gives onTimeout and stops polling, while replies with
                    // a nonzero count never time out.
                    if (status.count == 0) {
                        lastCheckTime = System.currentTimeMillis();
                        if (lastCheckTime - startTime >= timeoutMillis) {
                            startTime = System.currentTimeMillis();
                            if (listener != null) {
                                listener.onTimeout();
                            }
                            return;
                        }
                    }

                    lastStatus = currentStatus;
                    currentStatus = status;

                    // Codes 6, 2 and 5 each end polling with one event; any other code reports
                    // onStatus and polls again.
                    if (currentStatus.status == 6) {
                        if (listener != null) {
                            listener.onFinished();
                        }
                        return;
                    } else if (currentStatus.status == 2) {
                        if (listener != null) {
                            listener.onPendingStatus(status, text);
                        }
                        return;
                    } else if (currentStatus.status == 5) {
                        if (listener != null) {
                            listener.onPendingStatus(status, text);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onStatus(status, text);
                    }
                    poll();
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    log("onUpdteStart doGetUpdateStatus onFailure: " + e.getMessage());
                    // Six consecutive failures end polling with onPendingStatus(null, null), so
                    // listeners must accept nulls there. Fewer failures retry after the usual 500
                    // ms sleep.
                    errorCount++;
                    if (errorCount >= 6 && listener != null) {
                        listener.onPendingStatus(null, null);
                    } else {
                        poll();
                    }
                }
            });
        }
    }

}
