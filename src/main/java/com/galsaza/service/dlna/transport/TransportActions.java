/*
 * Issues AVTransport commands and status queries on instance 0 of a speaker. Each method returns
 * at once and reports only through the callback, and nothing here orders the completions of two
 * calls made back to back.
 */
package com.galsaza.service.dlna.transport;

import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.dlna.DlnaInvoker;

import org.teleal.cling.model.meta.Device;

/**
 * AVTransport actions (see com.galsaza.service.dlna package-info).
 */
public class TransportActions {
    private static final String S = DlnaInvoker.AV_TRANSPORT;

    public static void play(Device device, ServiceCallback cb) {
        // Speed "1" asks for playback at normal speed.
        DlnaInvoker.invoke(device, S, "Play", cb, "InstanceID", 0, "Speed", "1");
    }

    public static void pause(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "Pause", cb, "InstanceID", 0);
    }

    public static void stop(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "Stop", cb, "InstanceID", 0);
    }

    public static void next(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "Next", cb, "InstanceID", 0);
    }

    public static void previous(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "Previous", cb, "InstanceID", 0);
    }

    /** relTime is "HH:MM:SS". */
    public static void seek(String relTime, Device device, ServiceCallback cb) {
        // Target is sent without parsing, so the caller must format it; a position of 95 seconds
        // is written "00:01:35".
        DlnaInvoker.invoke(device, S, "Seek", cb, "InstanceID", 0, "Unit", "REL_TIME", "Target", relTime);
    }

    public static void getStatus(Device device, ServiceCallback cb) {
        // GetPlayStatus is a vendor action that returns transport state, position, volume, loop
        // mode and slave list in one answer.
        DlnaInvoker.invoke(device, S, "GetPlayStatus", cb, "InstanceID", 0);
    }

    public static void getTrackInfo(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "GetMediaInfo", cb, "InstanceID", 0);
    }
}
