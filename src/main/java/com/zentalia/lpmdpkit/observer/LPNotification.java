package com.zentalia.lpmdpkit.observer;

/**
 * A media-info change of the current speaker, sent to the music kit's pages.
 */
public class LPNotification {
    private final LPNotificationType type;

    private LPNotification(LPNotificationType type) {
        this.type = type;
    }

    public LPNotificationType getType() {
        return type;
    }

    public static class NotifiyBuilder {
        private LPNotificationType type;

        public NotifiyBuilder setType(LPNotificationType type) {
            this.type = type;
            return this;
        }

        public LPNotification build() {
            return new LPNotification(type);
        }
    }
}
