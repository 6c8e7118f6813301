/*
 * Receives one FirmwareUpdater run's events; every method except onStart and onStatus marks the
 * end of the run.
 */
package com.galsaza.action.firmware;

public interface UpdateCallback {
    public void onStart();
    public void onStartFailed();

    public void onStatus(UpdateStatus status, String text);

    public void onPendingStatus(UpdateStatus status, String text);

    public void onTimeout();

    public void onUnknownStatus();

    public void onFinished();
}
