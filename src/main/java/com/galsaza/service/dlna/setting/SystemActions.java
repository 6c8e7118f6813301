/*
 * Builds RenderingControl invocations for volume, channel and device info, always on instance 0,
 * and leaves the asynchronous result to the caller's ServiceCallback.
 */
package com.galsaza.service.dlna.setting;

import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.dlna.DlnaInvoker;

import org.teleal.cling.model.meta.Device;

/**
 * RenderingControl actions (see com.galsaza.service.dlna package-info).
 */
public class SystemActions {
    private static final String S = DlnaInvoker.RENDERING_CONTROL;

    /** Volume 0-100. */
    public static void setVolume(long volume, Device device, ServiceCallback cb) {
        // The channel is fixed to "Master". The volume is not range-checked here, so a value
        // outside 0-100 goes to the speaker unchanged.
        DlnaInvoker.invoke(device, S, "SetVolume", cb, "InstanceID", 0, "Channel", "Master", "DesiredVolume", volume);
    }

    /** Channel: 0 both, 1 left, 2 right. */
    public static void setChannel(int channel, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "SetChannel", cb, "InstanceID", 0, "Channel", channel);
    }

    /** MultiType, SlaveMask, Status (JSON), SlaveList (JSON). */
    public static void getDeviceInfo(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "GetControlDeviceInfo", cb, "InstanceID", 0);
    }
}
