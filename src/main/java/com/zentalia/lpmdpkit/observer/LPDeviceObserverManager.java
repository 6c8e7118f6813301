package com.zentalia.lpmdpkit.observer;

import java.util.Observable;

/**
 * Passes media-info changes of the current speaker to the observers (the music kit's pages).
 */
public class LPDeviceObserverManager extends Observable {
    private static final LPDeviceObserverManager INSTANCE = new LPDeviceObserverManager();

    public static LPDeviceObserverManager getInstance() {
        return INSTANCE;
    }

    public void notifyMediaInfoObserver(LPNotification notification) {
        setChanged();
        notifyObservers(notification);
    }
}
