package com.zentalia.tuneIn.utils;

import java.util.Observable;

/**
 * Broadcasts TuneIn events (account changes, play state text) to the TuneIn screens.
 */
public class TuneInNotifier extends Observable {
	private static final TuneInNotifier INSTANCE = new TuneInNotifier();

	public static TuneInNotifier getInstance() {
		return INSTANCE;
	}

	public void post(String message) {
		setChanged();
		notifyObservers(message);
	}
}
