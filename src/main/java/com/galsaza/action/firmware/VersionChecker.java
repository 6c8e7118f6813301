/*
 * Drives a device firmware update through its HTTP command API in two polling phases and relays
 * each step to a VersionStateListener. start sends the start command and, on any successful reply,
 * creates a BurnStatusPoller. Every 500 ms that poller fetches a bare status code and maps it to
 * listener events. When code 32 arrives it calls onBurnComplete, which starts a PercentPoller that
 * reads a JSON progress value until it reaches 100 or four consecutive failures occur. Both
 * pollers continue by calling poll again from their HTTP callbacks. Both also check the shared
 * static stopped flag, which start clears, before and after each request.
 */
package com.galsaza.action.firmware;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.http.HttpClient2;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import org.json.JSONObject;

public class VersionChecker {

    private static void log(String str) {
        DebugLog.logWarn("VERSION_CHECKER", str);
    }

    /**
     * Uses the same start command as FirmwareUpdater; the reply body is ignored here.
     */
    private static void requestUpdateStart(String deviceIp, final EmptyCallback callback) {
        final String url = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", deviceIp);
        log("onUpdteStart  entry url==>" + url);
        HttpClient2.getAsync(url, callback);
    }

    /**
     * Unlike FirmwareUpdater's status request, this command replies with a plain code string, not
     * JSON.
     */
    private static void requestUpdateStatus(String deviceIp, final EmptyCallback callback) {
        final String url = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStatus", deviceIp);
        log("onUpdateStatusChecking  entry url==>" + url);
        HttpClient2.getAsync(url, callback);
    }

    /**
     * Replies with JSON carrying a progress key, which PercentPoller reads.
     */
    private static void requestBurnPercent(String deviceIp, final EmptyCallback callback) {
        final String url = String.format("http://%s/httpapi.asp?command=getMvRomBurnPrecent", deviceIp);
        log("onUpdatePercentChecking  entry url==>" + url);
        HttpClient2.getAsync(url, callback);
    }

    /**
     * start emits onStart and onStartFailed, BurnStatusPoller emits the step events and onError,
     * and PercentPoller emits onPercentStart, onProgress and onPercentFailed. Both pollers can
     * emit onCancelled.
     */
    public interface VersionStateListener {

        public void onProgress(int progress);
        public void onPreparing();
        public void onDownloading();
        public void onVerifying();
        public void onFinished();
        public void onError();
        public void onBurning();
        public void onBurnComplete();
        public void onStart();
        public void onStartFailed();
        public void onPercentStart();
        public void onPercentFailed();
        public  void onCancelled();
    }

    /**
     * Reports onStart first. Any successful HTTP reply, whatever its body, starts status polling,
     * and a request failure gives onStartFailed. Clearing stopped here lets a new run poll after
     * an earlier one was stopped.
     */
    public static void start(final String deviceIp,  final VersionStateListener listener) {
        stopped = false;

        if (listener != null) {
            listener.onStart();
        }

        requestUpdateStart(deviceIp, new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                BurnStatusPoller poller = new BurnStatusPoller(deviceIp, listener);
                poller.poll();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (listener != null) {
                    listener.onStartFailed();
                }
            }
        });
    }

    /**
     * Because it is static, one flag governs every poller for every device at once. It is volatile
     * so that a write is seen by callbacks running on other threads.
     */
    private static volatile boolean stopped = false;

    private static class PercentPoller {
        /**
         * -1 means no reading yet; lastProgress is the reading before the current one.
         */
        private int lastProgress = -1, currentProgress = -1;
        private VersionStateListener listener;
        private String deviceIp;
        private int failCount = 0;

        final EmptyCallback progressCallback = new EmptyCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);

                // Reset on every reply, before parsing, so only failures since the last reply are
                // counted.
                failCount = 0;

                // A stopped run returns without an event or another poll, so the chain ends
                // silently.
                if (stopped) {
                    return;
                }

                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem item = (OkHttpResponseItem) obj;
                if (item == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(item.body);
                    // A reply without a progress key raises no event but still polls again.
                    if (jsonObject.has("progress")) {
                        int progress = jsonObject.getInt("progress");
                        lastProgress = currentProgress;
                        currentProgress = progress;

                        // The first reading of 100 ends polling with onProgress(100). For example,
                        // readings 40, 75 and 100 give onProgress 40, 75 and 100, then polling
                        // stops.
                        if (lastProgress == 100 || currentProgress == 100) {
                            if (listener != null) {
                                listener.onProgress(100);
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                    poll();
                } catch (Exception e) {
                    e.printStackTrace();
                    // This catch also takes exceptions thrown by listener.onProgress or by poll,
                    // and counts them as failures.
                    failCount++;
                    if (failCount >= 4) {
                        log("onUpdatePercent failed...... ");
                        if (listener != null) {
                            listener.onPercentFailed();
                        }
                    } else {
                        poll();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // Four consecutive failures end polling with onPercentFailed; fewer failures retry
                // after the 500 ms sleep in poll.
                failCount++;
                if (failCount >= 4) {
                    if (listener != null) {
                        listener.onPercentFailed();
                    }
                } else {
                    poll();
                }
            }
        };

        /**
         * Fires onPercentStart as soon as the poller is constructed, before the first request is
         * sent.
         */
        public PercentPoller(String deviceIp, VersionStateListener listener) {
            this.deviceIp = deviceIp;
            this.listener = listener;

            if (listener != null) {
                listener.onPercentStart();
            }
        }

        /**
         * Blocks the calling thread for 500 ms before each request. If stopped is true once the
         * request has been handed off, onCancelled fires, and the stopped check in the callback
         * then ignores that request's reply.
         */
        public synchronized void poll() {
            if (stopped) {
                return;
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }

            requestBurnPercent(deviceIp, progressCallback);

            if (stopped) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        }
    }

    /**
     * Implements VersionStateListener only to forward each event to the wrapped listener;
     * onBurnComplete is the one override that adds behaviour.
     */
    static class BurnStatusPoller implements VersionStateListener {
        private String deviceIp;
        private VersionStateListener listener;
        /**
         * failCount counts consecutive request failures. waitCount counts replies of code 22 and
         * is reset only by codes 25, 40 and 32.
         */
        private int failCount = 0, waitCount = 0;

        final EmptyCallback statusCallback = new EmptyCallback() {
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
                // Codes are compared exactly, so a body with extra whitespace matches none of them
                // and simply triggers another poll.
                String status = item.body;

                if (stopped) {
                    return;
                }

                log("onUpdateStatus continue ==>" + status);

                failCount = 0;
                // Codes 10, 25 and 40 raise their event and keep polling. Codes 20, 31 and 32
                // raise theirs and end this poller. Code 22 keeps polling until its fourth count,
                // and unknown codes just poll again.
                if (status.equals("10")) {
                    onPreparing();
                } else if (status.equals("20")) {
                    onDownloading();
                    return;
                } else if (status.equals("25")) {
                    waitCount = 0;
                    onVerifying();
                } else if (status.equals("40")) {
                    waitCount = 0;
                    onFinished();
                } else if (status.equals("22")) {
                    // For example, codes 22, 22, 10, 22 leave waitCount at 3, since 10 doesn't
                    // reset it; one more 22 gives onError and stops polling.
                    waitCount++;
                    if (waitCount >= 4) {
                        onError();
                        return;
                    }
                } else if (status.equals("31")) {
                    onBurning();
                    return;
                } else if (status.equals("32")) {
                    waitCount = 0;
                    // progress is tracked by the percent poller from here on
                    onBurnComplete();
                    return;
                }
                poll();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // The fourth consecutive failure reports onError and stops polling; earlier
                // failures retry.
                failCount++;
                if (failCount >= 4) {
                    if (listener != null) {
                        listener.onError();
                    }
                } else {
                    poll();
                }
            }
        };

        public BurnStatusPoller(String deviceIp, VersionStateListener listener) {
            this.deviceIp = deviceIp;
            this.listener = listener;
        }

        /**
         * Performs the same sleep, send and cancel check as PercentPoller.poll, but onCancelled
         * goes through this poller's forwarding method.
         */
        public synchronized void poll() {

            if (stopped) {
                return;
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            requestUpdateStatus(deviceIp, statusCallback);

            if (stopped) {
                onCancelled();
            }
        }

        @Override
        public void onPreparing() {
            if (listener != null) {
                listener.onPreparing();
            }
        }

        @Override
        public void onDownloading() {

            if (listener != null) {
                listener.onDownloading();
            }
        }

        @Override
        public void onVerifying() {

            if (listener != null) {
                listener.onVerifying();
            }
        }

        @Override
        public void onFinished() {

            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        public void onError() {

            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onBurning() {

            if (listener != null) {
                listener.onBurning();
            }
        }

        /**
         * Starts the progress phase only when a listener is set; with none, polling ends after
         * code 32.
         */
        @Override
        public void onBurnComplete() {
            if (listener != null) {
                listener.onBurnComplete();
                PercentPoller poller = new PercentPoller(deviceIp, listener);
                poller.poll();
            }
        }

        @Override
        public void onProgress(int progress) {

            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onStart() {

            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onStartFailed() {

            if (listener != null) {
                listener.onStartFailed();
            }
        }

        @Override
        public void onPercentStart() {
            if (listener != null) {
                listener.onPercentStart();
            }
        }

        @Override
        public void onPercentFailed() {
            if (listener != null) {
                listener.onPercentFailed();
            }
        }

        @Override
        public void onCancelled() {
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

}
