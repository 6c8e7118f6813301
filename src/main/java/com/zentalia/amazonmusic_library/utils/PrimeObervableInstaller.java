package com.zentalia.amazonmusic_library.utils;

import java.util.Observable;

/**
 * Passes the speaker's Prime status texts ("PRIMEMUSIC..." events) on to the pages that watch
 * them.
 */
public class PrimeObervableInstaller extends Observable {
    private static final PrimeObervableInstaller instance = new PrimeObervableInstaller();

    public static PrimeObervableInstaller me() {
        return instance;
    }

    public void notifyPrimeStatus(String status) {
        setChanged();
        notifyObservers(status);
    }
}
