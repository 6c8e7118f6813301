/*
 * Publishes album and alarm events to java.util.Observable observers through one lazily created
 * instance held in a nested holder class. Each notify method wraps its argument in an AlbumMessage
 * tagged with a MessageAlbumType and hands it to dispatch.
 */
package com.galsaza.model.albuminfo;

import java.util.Observable;

public class AlbumInfoNotifier extends Observable {

    private AlbumInfoNotifier() {}

    public static AlbumInfoNotifier getInstance() {

        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {

        public static final AlbumInfoNotifier instance = new AlbumInfoNotifier();

    }

    public void notifyCoverChanged(Object coverMsg) {

        dispatch(MessageAlbumType.TYPE_UPDATE_COVER, coverMsg);

    }

    public void notifyContextChanged(Object contextMsg) {

        dispatch(MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED, contextMsg);

    }

    public void notifyAlarmMainChanged(Object alarmChangeMsg) {

        dispatch(MessageAlbumType.TYPE_ALARM_MAIN_CHANGED, alarmChangeMsg);

    }

    /**
     * setChanged must come first, because Observable.notifyObservers skips every observer unless
     * the changed flag is set, and it clears the flag again after delivering.
     */
    private void dispatch(MessageAlbumType type, Object target) {

        setChanged();
        notifyObservers(new AlbumMessage(type, target));

    }

}
