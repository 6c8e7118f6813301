/*
 * Forwards messages to DebugLog at verbose level under one of two fixed tags, but only while the
 * static enabled flag is true.
 */
package com.ixbenix.util;

import com.galsaza.action.log.core.DebugLog;

public class LogUtil {
    static boolean enabled = true;

    public static void logGeneral(String log) {
        if (enabled) {
            DebugLog.logVerbose("mlog", log);
        }
    }

    public static void logEasyLink(String log) {
        if (enabled) {
            DebugLog.logVerbose("deasylink", log);
        }
    }
}
