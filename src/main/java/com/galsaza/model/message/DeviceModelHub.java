package com.galsaza.model.message;

import java.util.Observable;

/**
 * Announces changes of a device's model (its presets and queues) to the device-centre pages.
 * Each notice is an Envelope whose category name says what changed, e.g. "type_set_keymapping"
 * once a preset slot's content was removed. Observers run on the posting thread.
 */
public class DeviceModelHub extends Observable {
	private static DeviceModelHub instance = null;

	public static synchronized DeviceModelHub getInstance() {
		if (instance == null) {
			instance = new DeviceModelHub();
		}
		return instance;
	}

	public void post(String categoryName, Object payload) {
		Category category = new Category();
		category.name = categoryName;
		setChanged();
		notifyObservers(new Envelope(category, payload));
	}
}
