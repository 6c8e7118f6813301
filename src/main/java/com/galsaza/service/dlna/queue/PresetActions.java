package com.galsaza.service.dlna.queue;

import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.dlna.DlnaInvoker;

import org.teleal.cling.model.meta.Device;

/**
 * Preset (key mapping) actions of the PlayQueue service (see com.galsaza.service.dlna package-info).
 */
public class PresetActions {
    private static final String S = DlnaInvoker.PLAY_QUEUE;

    /** Non-blank "Result" on success. */
    public static void selectPreset(Device device, int index, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "SetSpotifyPreset", cb, "KeyIndex", index);
    }

    /** KeyList XML under "QueueContext". */
    public static void getKeyMapping(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "GetKeyMapping", cb);
    }

    public static void setPresetList(String keyListXml, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "SetKeyMapping", cb, "QueueContext", keyListXml);
    }
}
