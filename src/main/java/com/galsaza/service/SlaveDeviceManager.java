/*
 * Holds slave speakers in one shared map keyed by uuid, kept in insertion order, with one
 * reentrant lock around each read and write. lockDevices and unlockDevices let a caller hold that
 * same lock across several calls, and reentrancy keeps the inner calls from blocking.
 */
package com.galsaza.service;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SlaveDeviceManager {
	private static SlaveDeviceManager INSTANCE = new SlaveDeviceManager();
	private LinkedHashMap<String, DeviceItem> deviceItems = new LinkedHashMap<String, DeviceItem>();
	private ReentrantLock lock = new ReentrantLock();

	private SlaveDeviceManager() {
	}

	public static SlaveDeviceManager getInstance() {
		return INSTANCE;
	}

	public void lockDevices() {
		lock.lock();
	}

	public void unlockDevices() {
		lock.unlock();
	}

	public void addDeviceItem(String uuid, DeviceItem item) {
		lock.lock();
		try {
			DebugLog.logVerbose("MUZO-UI", "WASlaveListDeviceManager-.addDeviceItemByuuid-devuuid："+uuid);
			deviceItems.put(uuid, item);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Observers are told of a slave removal after the lock is released, even when the uuid was not
	 * stored.
	 */
	public void removeDeviceItem(String uuid) {
		lock.lock();
		try {
			if (deviceItems.containsKey(uuid)) {
				deviceItems.remove(uuid);
				DebugLog.logVerbose("UPNP-SEARCH", "remove slave into upnpDevices  , uuid-> " + uuid);
			}
		} finally {
			lock.unlock();
		}

		RightFragObservable.getInstance().notifySlaveRemoved();
	}

	public DeviceItem getDeviceItem(String uuid) {
		lock.lock();
		DeviceItem item = deviceItems.get(uuid);
		lock.unlock();
		return item;
	}

	/**
	 * Returns a new list in insertion order; the match needs a non-null Router on each stored
	 * item.
	 */
	public List<DeviceItem> getDevicesByRouter(String route) {
		List<DeviceItem> results = new ArrayList<DeviceItem>();
		lock.lock();
		for (DeviceItem deviceItem : deviceItems.values()) {
			if (deviceItem.Router.equals(route)) {
				results.add(deviceItem);
			}
		}
		lock.unlock();
		return results;
	}

	/**
	 * Because of insertion order, the earliest-added slave for the router wins; the result is null
	 * when none matches.
	 */
	public DeviceItem getFirstDeviceByRouter(String route) {
		DeviceItem result = null;
		lock.lock();
		DeviceItem[] items = deviceItems.values().toArray(new DeviceItem[0]);
		for (int index = 0; index < items.length; index++) {
			if (items[index].Router.equals(route)) {
				result = items[index];
				break;
			}
		}
		lock.unlock();
		return result;
	}

	public void clearDeviceItems() {
		lock.lock();
		try {
			deviceItems.clear();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the map's own values view, so later adds and removes show through it.
	 */
	public Collection<DeviceItem> getAllDeviceItems() {
		lock.lock();
		try {
			return deviceItems.values();
		} finally {
			lock.unlock();
		}
	}
}
