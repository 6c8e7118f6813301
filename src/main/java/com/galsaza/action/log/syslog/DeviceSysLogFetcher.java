/*
 * Fetches system logs over HTTP by addressing a device's master: each method copies the master IP
 * and security setting into a fresh DeviceInfoParam, asks DeviceCommands for the request, and
 * picks a client matching that security setting. The fetch methods store only the response code,
 * as text, in the caller's result_data, while the download methods save the response bytes into
 * LogPaths.syslogDir through writeFileOrThrow. The asynchronous variants report through
 * DeviceSysLogCallback; the synchronous ones block the calling thread and report nothing.
 */
package com.galsaza.action.log.syslog;

import com.galsaza.action.command.DeviceCommands;
import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.HttpClient2;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceSysLogFetcher {
    /**
     * synchronized holds the class lock only while the request is queued; the callback runs later
     * without it.
     */
    public static synchronized void fetchMasterSysLog(final DeviceInfoParam dev, final DeviceSysLogCallback callback) {
        if (dev == null) {
            if (callback != null) callback.onError(new Throwable("device is null"));
            return;
        }

        // Only IP and security are copied, so the command targets the master even when dev
        // describes another device.
        DeviceInfoParam masterDev = new DeviceInfoParam();
        masterDev.IP = dev.masterDevIP;
        masterDev.security = dev.security;
        HttpClient2 client = HttpClient2.getClientBySecurity(dev.security);
        String cmd = DeviceCommands.getSysLogCommand(masterDev);

        DebugLog.logVerbose("FEEDBACK", "get master SysLog: " + cmd);
        client.enqueue(cmd, new EmptyCallback() {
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
                    // With no callback the response is dropped entirely.
                    if (callback != null) {
                        // Stores the HTTP response code as text, not the log body, then hands the
                        // same dev object back.
                        dev.result_data = "" +resItem.code;
                        callback.onDeviceSysLog(dev);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown by the caller's onDeviceSysLog are also routed to onError.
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

    /**
     * Blocks the calling thread until getSync returns; result_data stays unchanged when no
     * response item comes back.
     */
    public static void fetchSlaveSysLog(DeviceInfoParam dev) {
        if (dev == null) {
            return;
        }

        DeviceInfoParam masterDev = new DeviceInfoParam();
        masterDev.IP = dev.masterDevIP;
        masterDev.security = dev.security;
        HttpClient2 client = HttpClient2.getClientBySecurity(dev.security);
        // The command still goes to the master, with slaveDevIP passed as a separate argument.
        String cmd = DeviceCommands.getSlaveSysLogCommand(masterDev, dev.slaveDevIP);

        DebugLog.logVerbose("FEEDBACK","getslave SysLog: " + cmd);
        OkHttpResponseItem resItem = client.getSync(cmd);

        if (resItem != null) {
            dev.result_data = "" +resItem.code;
        }
    }

    public static void downloadSysLog(String filename, DeviceInfoParam dev) {
        DeviceInfoParam masterDev = new DeviceInfoParam();
        masterDev.IP = dev.masterDevIP;
        masterDev.security = dev.security;
        String cmd = DeviceCommands.getSysLogFileCommand(masterDev);
        HttpClient2 client = HttpClient2.getClientBySecurity(masterDev.security);

        DebugLog.logVerbose("FEEDBACK", "getSysLog: " + cmd);
        OkHttpResponseItem resItem = client.getSync(cmd);
        // Writes only when a response with bytes arrives; write errors are printed and ignored by
        // writeFile.
        if (resItem != null && resItem.bytes != null){
            writeFile(filename, resItem.bytes);
        }
    }

    public static synchronized void downloadSysLogAsync(final String filename, final DeviceInfoParam dev, final DeviceSysLogCallback callback) {

        DeviceInfoParam masterDev = new DeviceInfoParam();
        masterDev.IP = dev.masterDevIP;
        masterDev.security = dev.security;
        String cmd = DeviceCommands.getSysLogFileCommand(masterDev);
        HttpClient2 client = HttpClient2.getClientBySecurity(dev.security);
        DebugLog.logVerbose("FEEDBACK", "getSysLog: " + cmd);
        client.enqueue(cmd, new EmptyCallback() {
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
                        // The file is written only when a callback is present. Null bytes make the
                        // write throw NullPointerException after an empty file has been created,
                        // and that reaches onError.
                        writeFileOrThrow(filename, resItem.bytes);

                        // Unlike the fetch methods, this stores the response body.
                        dev.result_data = resItem.body;
                        callback.onDeviceSysLog(dev);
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
            writeFileOrThrow(filename, data);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Package-private so SysLogFetcher can reuse it. Creates the directory and file when missing,
     * then replaces the whole content; the stream is closed in finally even when write throws.
     */
    static void writeFileOrThrow(String filename, byte[] data) throws IOException {
        String filePath = LogPaths.syslogDir;
        File fp = new File(filePath);
        if (!fp.exists()) {
            fp.mkdirs();
        }

        File fpFile = new File(filePath + File.separator + filename);
        if (!fpFile.exists()) {
            fpFile.createNewFile();
        }

        FileOutputStream os = new FileOutputStream(fpFile);
        try {
            os.write(data);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * Callbacks receive the same DeviceInfoParam instance that was passed in, with result_data
     * already set.
     */
    public interface DeviceSysLogCallback {
        void onDeviceSysLog(DeviceInfoParam deviceItem);

        void onError(Throwable error);
    }
}
