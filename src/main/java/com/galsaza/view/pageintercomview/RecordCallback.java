package com.galsaza.view.pageintercomview;

/**
 * How a speaker answered the intercom request. Called on the sender's thread.
 */
public interface RecordCallback {
    void onFree(IntercomDevice device);

    void onBusy(IntercomDevice device);

    void onNoMemory(IntercomDevice device);
}
