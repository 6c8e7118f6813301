/*
 * Holds menu-bar state shared through MenuSlideManager: an int value that carries a source-type
 * code, a tab mode, and two flags. An explicit setValue marks one update as pending. The next
 * setValueIfNotPending consumes that mark instead of writing, so the value MenuSlideManager sets
 * on a device change survives one later conditional update.
 */
package com.galsaza.model.menubar;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class MenuBarController {
    ReentrantLock lock = new ReentrantLock();
    private int value;
    private int lastValue = -1;
    /**
     * Stays -1 until setMode is called, so isGroupMode starts out false.
     */
    private int mode = -1;
    /**
     * Only ever 0 or 1: setValue raises it, and setValueIfNotPending lowers it while discarding
     * its own argument.
     */
    private AtomicInteger pending = new AtomicInteger(0);
    private boolean stateFlag = false;
    private boolean lockedFlag = false;

    public MenuBarController() {
        // Starts at -1, the same code parseSourceType returns for a null or unknown source.
        value = defaultValue();
    }

    public int defaultValue() {
        return -1;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getValue() {
        return value;
    }

    public synchronized void setValue(int value) {
        // Repeated setValue calls leave pending at 1, so still only one later conditional update
        // is skipped.
        pending.set(1);
        this.value = value;
    }

    // Skips one update right after an explicit setValue
    public synchronized void setValueIfNotPending(int value) {
       if (pending.get()==1) {
           pending.set(0);
       } else {
           this.value = value;
       }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The mode is the main screen's tab: tab 0 shows the speakers and their groups. */
    public boolean isGroupMode() {
        return mode == 0;
    }

    public void setStateFlag(boolean stateFlag) {
        this.stateFlag = stateFlag;
    }

    public void setLockedFlag(boolean lockedFlag) {
        boolean isLock = false;
        try {
            // Waits at most 100 ms; on timeout or interrupt the flag is left unchanged and the
            // method returns.
            isLock = lock.tryLock(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!isLock)
            return;
        try {
            this.lockedFlag = lockedFlag;
        } finally {
            if (isLock) {
                lock.unlock();
            }
        }
    }
}
