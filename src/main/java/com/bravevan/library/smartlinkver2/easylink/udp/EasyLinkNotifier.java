package com.bravevan.library.smartlinkver2.easylink.udp;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

/**
 * Library-wide observable: the UDP listeners publish here, SmartLinkManager observes.
 */
public class EasyLinkNotifier extends Observable {
    private static final EasyLinkNotifier INSTANCE = new EasyLinkNotifier();

    public static EasyLinkNotifier getInstance() {
        return INSTANCE;
    }

    /** The speaker got the password (STOP_EZLINK on port 5789). */
    public void notifyStopEasyLink() {
        publish(new NotifyMessage(NotifyType.STOP_EASY_LINK, null));
    }

    /** The speaker answered on port 18983; data holds EASYLINK, IP, UUID and maybe MES. */
    public void notifyDeviceOnLine(Map<String, Object> data) {
        publish(new NotifyMessage(NotifyType.DEVICE_ON_LINE, data));
    }

    private void publish(NotifyMessage message) {
        setChanged();
        notifyObservers(message);
    }

    public static class NotifyMessage {
        private final NotifyType type;
        private final Object data;

        public NotifyMessage(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }

        public NotifyType getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }
}
