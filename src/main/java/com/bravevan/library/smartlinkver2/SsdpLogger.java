/*
 * Gated logger: while enabled, which it is initially, messages go to DebugLog under the SSDPSearch
 * tag.
 */
package com.bravevan.library.smartlinkver2;

import com.galsaza.action.log.core.DebugLog;

public class SsdpLogger  {

    static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        SsdpLogger.enabled = enabled;
    }

    public static void log(String msg) {
        if (!enabled) return;

        DebugLog.logWarn("SSDPSearch",msg);
    }


}
