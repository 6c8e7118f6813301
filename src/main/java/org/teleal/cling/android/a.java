package org.teleal.cling.android;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Map;
import java.util.Observable;

/**
 * The app's EasyLink notifier (kept under this package and short name by the maker's build, not
 * part of Cling): setup screens observe it for the speaker coming online.
 * a() is the instance, a(map) publishes DEVICE_ON_LINE with the speaker's {IP, UUID}.
 */
public class a extends Observable {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void a(Map data) {
        setChanged();
        notifyObservers(new b(NotifyType.DEVICE_ON_LINE, data));
    }

    /** One notification: a() its type, b() its data. */
    public static class b {
        private final NotifyType type;
        private final Map data;

        public b(NotifyType type, Map data) {
            this.type = type;
            this.data = data;
        }

        public NotifyType a() {
            return type;
        }

        @SuppressWarnings("unchecked")
        public Map<String, String> b() {
            return data;
        }
    }
}
