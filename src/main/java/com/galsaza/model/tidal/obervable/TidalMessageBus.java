/*
 * Broadcasts items to the observers of one shared Observable: post hands the item to the main
 * looper, while postNow notifies at once on the calling thread.
 */
package com.galsaza.model.tidal.obervable;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * App-wide bus for MessageItems: post delivers on the main thread, postNow on the caller's.
 */
public class TidalMessageBus extends Observable {

	private static TidalMessageBus instance = null;
	private Handler handler = null;
	private final Object postLock = new Object();

	public static synchronized TidalMessageBus getInstance() {
		if (instance == null) {
			instance = new TidalMessageBus();
		}
		return instance;
	}

	public void post(final Object item) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				postNow(item);
			}
		});
	}

	public void postNow(Object item) {
		// setChanged has to come right before notifyObservers, or observers get nothing; the lock
		// keeps the two steps together across threads.
		synchronized (postLock) {
			setChanged();
			notifyObservers(item);
		}
	}
}
