package org.teleal.cling.android;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

/**
 * The app's EasyLink notifier (kept under this package by the maker's build, not part of Cling):
 * setup screens observe it for the speaker coming online. notifyDeviceOnLine(map) publishes
 * DEVICE_ON_LINE with the speaker's {IP, UUID}.
 */
public class DeviceOnLineNotifier extends Observable {
    private static final DeviceOnLineNotifier INSTANCE = new DeviceOnLineNotifier();

    public static DeviceOnLineNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyDeviceOnLine(Map data) {
        setChanged();
        notifyObservers(new NotifyMessage(NotifyType.DEVICE_ON_LINE, data));
    }

    /** One notification: its type and its data. */
    public static class NotifyMessage {
        private final NotifyType type;
        private final Map data;

        public NotifyMessage(NotifyType type, Map data) {
            this.type = type;
            this.data = data;
        }

        public NotifyType getType() {
            return type;
        }

        @SuppressWarnings("unchecked")
        public Map<String, String> getData() {
            return data;
        }
    }
}
