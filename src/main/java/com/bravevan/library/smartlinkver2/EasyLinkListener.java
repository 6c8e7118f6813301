/*
 * Callbacks for the outcomes of the link controller's search: timeout, send failure and stop.
 */
package com.bravevan.library.smartlinkver2;

public interface EasyLinkListener {

    void onTimeout();
    void onSendFailure(Exception e);
    void onStop();
}
