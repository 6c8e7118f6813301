/*
 * Holds one shared debug configuration, created lazily by getmInstance under the class lock.
 */
package com.libdebug;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug logger's configuration: whether it logs, where its files go and which tags it writes.
 */
public class DebugInfoItem {
    private static DebugInfoItem mInstance;

    private boolean bDebug;
    private String rootLogPath;
    /**
     * Never null, because setmTags replaces null with an empty list, so DebugLogger can call
     * contains without a check. The getter returns this same list, so adding to it changes which
     * tags are buffered.
     */
    private List<String> mTags = new ArrayList<String>();

    public static synchronized DebugInfoItem getmInstance() {
        if (mInstance == null)
            mInstance = new DebugInfoItem();
        return mInstance;
    }

    public boolean isbDebug() {
        return bDebug;
    }

    public void setbDebug(boolean bDebug) {
        this.bDebug = bDebug;
    }

    public String getRootLogPath() {
        return rootLogPath;
    }

    public void setRootLogPath(String rootLogPath) {
        this.rootLogPath = rootLogPath;
    }

    public List<String> getmTags() {
        return mTags;
    }

    public void setmTags(List<String> tags) {
        this.mTags = tags == null ? new ArrayList<String>() : tags;
    }
}
