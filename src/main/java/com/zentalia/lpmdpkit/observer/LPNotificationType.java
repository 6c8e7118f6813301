package com.zentalia.lpmdpkit.observer;

/**
 * What changed on the current speaker.
 */
public enum LPNotificationType {
    TRACK_SOURCE_CHANGED,
    CURRENT_QUEUE_CHANGED,
    TRANSPORT_STATE_CHANGED
}
