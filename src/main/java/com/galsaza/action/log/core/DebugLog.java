/*
 * Wraps DebugLogger in static calls. init fills the shared DebugInfoItem with the debug switch,
 * the log root path and the tag list, then starts DebugLogger with the application context. start,
 * stop, flush and the five level methods pass their arguments straight to DebugLogger.
 */
package com.galsaza.action.log.core;

import android.content.Context;

import com.libdebug.DebugInfoItem;
import com.libdebug.DebugLogger;
import com.galsaza.action.log.LogPaths;
import com.galsaza.app.WAApplication;

import config.AppLogTagUtil;

public class DebugLog {
    /**
     * Null until init runs and null again after stop.
     */
    static DebugInfoItem debugInfoItem;

    public static void init() {
        //配置sdk所需信息
        debugInfoItem = DebugInfoItem.getmInstance();

        //sdk打印日志的开关
        debugInfoItem.setbDebug(true);

        //sdk打印日志的路径
        debugInfoItem.setRootLogPath(LogPaths.rootLogPath);

        //sdk打印日志的Tags
        debugInfoItem.setmTags(AppLogTagUtil.getTagsList());

        // The context comes from WAApplication.instance, not from a caller, so that instance must
        // already be set when init is called.
        DebugLogger.init(WAApplication.instance.getApplicationContext(), debugInfoItem);
    }

    public static void start(Context context) {
        DebugLogger.start(context);
    }

    public static void stop(Context context) {
        DebugLogger.stop(context);
        if (debugInfoItem != null)
            debugInfoItem = null;
    }

    public static void flush() {
        DebugLogger.flush();
    }

    public static void logVerbose(String tag, String msg) {
        DebugLogger.logVerbose(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        DebugLogger.logDebug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        DebugLogger.logInfo(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        DebugLogger.logWarn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        DebugLogger.logError(tag, msg);
    }
}
