/*
 * Sends three diagnostic GET requests to a device's httpapi.asp endpoint, each naming one command,
 * and writes the outcome to the verbose debug log under tag "d". Every call returns at once;
 * HttpClient2.getAsync delivers the response later to an EmptyCallback subclass. On success the
 * response body is logged, and a null result is rerouted into the same callback's onFailure so it
 * is logged as a failure with message "err". Nothing is handed back to the caller.
 */
package com.galsaza.action;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.http.HttpClient2;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

public class DeviceDiagnostics {
    private static final String logTag = "d";

    public interface Callback {

    }


    public static void getSlaveList(final String ip, Callback callback) {
        HttpClient2.getAsync(
                "http://" + ip + "/httpapi.asp?command=multiroom:getSlaveList",
                new EmptyCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        // Base handling runs before the checks below, whether or not the result
                        // turns out usable.
                        super.onSuccess(result);
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        // A non-null result of any other type would throw ClassCastException here.
                        OkHttpResponseItem content = (OkHttpResponseItem) result;
                        if (content == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        DebugLog.logVerbose(logTag, ip + " getSlaveList onSuccess-content: " + content.body);
                    }

                    @Override
                    public void onFailure(final Exception ex) {
                        super.onFailure(ex);
                        // ex.getMessage() may be null, which string concatenation prints as
                        // 'null'.
                        DebugLog.logVerbose(logTag, ip + " getSlaveList " + "onFailure: " + ex.getMessage());
                    }
                }
        );

    }

    /**
     * Same flow as getSlaveList, for the getStatusEx command; its success log puts the body
     * straight after 'onSuccess' with no separator.
     */
    public static void getStatus(final String ip, Callback callback) {
        HttpClient2.getAsync(
                "http://" + ip + "/httpapi.asp?command=getStatusEx",
                new EmptyCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        // Calling onFailure directly means the failure log line also covers empty
                        // results, not only transport errors.
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem content = (OkHttpResponseItem) result;
                        if (content == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        DebugLog.logVerbose(logTag, ip + " getStatusEx onSuccess" + content.body);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        super.onFailure(ex);
                        DebugLog.logVerbose(logTag, ip + " getStatusEx " + "onFailure: " + ex.getMessage());
                    }

                }
        );
    }

    /**
     * Same flow again, for the getDebugInfo command.
     */
    public static void getDebugInfo(final String ip, Callback callback) {
        HttpClient2.getAsync(
                "http://" + ip + "/httpapi.asp?command=getDebugInfo",
                new EmptyCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem content = (OkHttpResponseItem) result;
                        if (content == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        DebugLog.logVerbose(logTag, ip + " getDebugInfo onSuccess-content: " + content.body);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        super.onFailure(ex);
                        DebugLog.logVerbose(logTag, ip + " getDebugInfo " + "onFailure" + ex.getMessage());
                    }
                }
        );
    }


}
