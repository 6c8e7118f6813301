/*
 * Broadcasts play-all and pause-all events to Observable observers from one instance created in a
 * nested holder class. Each notify method marks the state changed, then sends a new
 * PlaybackMessage holding the matching shared text.
 */
package com.galsaza.model.playback;

import java.util.Observable;

public class PlaybackNotifier extends Observable {

    private PlaybackNotifier() {}

    public static PlaybackNotifier getInstance() {

        return SingletonHolder.instance;
    }

    private static class SingletonHolder {

        static PlaybackNotifier instance = new PlaybackNotifier();

    }

    /**
     * Without setChanged first, notifyObservers would skip every observer.
     */
    public void notifyPlayAll()
    {
        setChanged();
        notifyObservers(new PlaybackMessage(PlaybackMessage.playAllText));
    }

    public void notifyPauseAll()
    {
        setChanged();
        notifyObservers(new PlaybackMessage(PlaybackMessage.pauseAllText));
    }

}
