/*
 * Fetches system logs like DeviceSysLogFetcher but for SysLogInfoItem, building request URLs
 * itself from the master device IP and calling HttpClient2's static methods instead of a client
 * chosen by security setting. Fetch methods put the response code as text into item.content;
 * download methods request /data/sys.log from the master and save it through
 * DeviceSysLogFetcher.writeFileOrThrow into LogPaths.syslogDir. Asynchronous results come back
 * through SysLogCallback.
 */
package com.galsaza.action.log.syslog;

import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.SysLogInfoItem;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.log.crash.LogFileUtils;
import com.galsaza.http.HttpClient2;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.IOException;

public class SysLogFetcher {
    /**
     * clearOld empties the syslog directory only after a non-null response arrives and only when a
     * callback is given.
     */
    public static synchronized void fetchMasterSysLog(final boolean clearOld, final SysLogInfoItem item, final SysLogCallback callback) {
        if (item == null) {
            if (callback != null) callback.onError(new Throwable("device is null"));
            return;
        }

        String cmd = "http://" + item.masterDevItem.IP + "/httpapi.asp?command=getsyslog";

        DebugLog.logVerbose("FEEDBACK","getmaster SysLog: " + cmd);
        HttpClient2.getAsync(cmd, new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);

                if (response == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                OkHttpResponseItem resItem = (OkHttpResponseItem) response;

                if (resItem == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                try {
                    if (callback != null) {
                        if (clearOld) {
                            // An exception while clearing skips onSysLog and reaches onError
                            // through onFailure.
                            LogFileUtils.clearDir(LogPaths.syslogDir);
                        }
                        // Only the response code is stored, as text.
                        item.content = "" +resItem.code;
                        callback.onSysLog(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) callback.onError(e);
            }
        });

    }

    public static void fetchSlaveSysLog(SysLogInfoItem item) {
        if (item == null) {
            return;
        }

        // Returns quietly when item or its master is null; nothing is reported.
        if (item.masterDevItem == null) {
            return;
        }

        // The slave is selected by appending ":ip:" and its IP to the getsyslog command sent to
        // the master.
        String cmd = "http://" + item.masterDevItem.IP + "/httpapi.asp?command=getsyslog:ip:" + item.slaveDevItem.IP;

        DebugLog.logVerbose("FEEDBACK","getslave SysLog: " + cmd);
        // Blocks until the request completes.
        OkHttpResponseItem resItem = HttpClient2.getSync(cmd);

        if (resItem != null) {
            item.content = "" +resItem.code;
        }
    }

    public static void downloadSysLog(String filename, SysLogInfoItem item) {
        String cmd = "http://" + item.masterDevItem.IP + "/data/sys.log";

        DebugLog.logVerbose("FEEDBACK", "getSysLog: " + cmd);
        OkHttpResponseItem resItem = HttpClient2.getSync(cmd);

        // Writes whatever bytes the response holds; IOExceptions are printed and ignored by
        // writeFile.
        if (resItem != null) {
            writeFile(filename, resItem.bytes);
        }
    }

    public static synchronized void downloadSysLogAsync(final String filename, final SysLogInfoItem item, final SysLogCallback callback) {
        String cmd = "http://" + item.masterDevItem.IP + "/data/sys.log";
        DebugLog.logVerbose("FEEDBACK", "getSysLog: " + cmd);
        HttpClient2.getAsync(cmd, new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);

                if (response == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                OkHttpResponseItem resItem = (OkHttpResponseItem) response;

                if (resItem == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                try {
                    if (callback != null) {
                        // Shares DeviceSysLogFetcher's writer, so both classes save into the same
                        // directory and a repeated filename replaces the earlier file.
                        DeviceSysLogFetcher.writeFileOrThrow(filename, resItem.bytes);

                        // content receives the body text only after the bytes were saved.
                        item.content = resItem.body;
                        callback.onSysLog(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) callback.onError(e);
            }
        });
    }

    private static void writeFile(String filename, byte[] data) {
        try {
            DeviceSysLogFetcher.writeFileOrThrow(filename, data);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onSysLog gets the same item that was passed in, already updated.
     */
    public interface SysLogCallback {
        void onSysLog(SysLogInfoItem item);

        void onError(Throwable error);
    }
}
