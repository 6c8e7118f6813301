package com.galsaza.service.delayvolume;

/**
 * Hold-off after a local change: values reported by the speaker are ignored while the user is
 * still changing something (refreshing) and for delayMs after the last local change, so the
 * control does not jump back to a stale value.
 */
public class DelayedTimer {
    private final long delayMs;
    private volatile long startTime = 0;
    private volatile boolean refreshing = false;

    public DelayedTimer(int delayMs) {
        this.delayMs = delayMs;
    }

    /** True when remote values may be applied again. */
    public boolean isValidate() {
        return !refreshing && System.currentTimeMillis() - startTime >= delayMs;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Marks a local change in progress (true) or finished (false). */
    public void setRefreshTime(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** A local change happened now. */
    public void updateStartTime() {
        startTime = System.currentTimeMillis();
    }

    /** Restarts the hold-off and ends any local change. */
    public void resetDelayedTimer() {
        refreshing = false;
        startTime = System.currentTimeMillis();
    }
}
