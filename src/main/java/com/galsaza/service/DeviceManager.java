package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registry of the main speakers (masters and online slaves) by uuid, in insertion order. Same
 * shape as SlaveDeviceManager.
 */
public class DeviceManager {
	private static DeviceManager INSTANCE = new DeviceManager();

	/**
	 * Every renderer seen by discovery, by uuid, including those whose device info is still being
	 * fetched. Entries are kept after removal, so a device's last IP stays known.
	 */
	public static Map<String, DeviceItem> deviceMap = new ConcurrentHashMap<String, DeviceItem>();
	/** uuid -> IP of the devices held in this registry. */
	public static Map<String, String> deviceIpMap = new ConcurrentHashMap<String, String>();
	/** Set while the device list waits for devices; cleared when one is added. */
	public static boolean loading = false;
	/** uuids the device list is waiting for. */
	public static Set<String> pendingUuids = ConcurrentHashMap.newKeySet();

	private LinkedHashMap<String, DeviceItem> deviceItems = new LinkedHashMap<String, DeviceItem>();
	private ReentrantLock lock = new ReentrantLock();

	private DeviceManager() {
	}

	public static DeviceManager getInstance() {
		return INSTANCE;
	}

	public void lockDevices() {
		lock.lock();
	}

	public void unlockDevices() {
		lock.unlock();
	}

	public void putDeviceItem(String uuid, DeviceItem item) {
		lock.lock();
		try {
			deviceItems.put(uuid, item);
			if (item.IP != null) {
				deviceIpMap.put(uuid, item.IP);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the item held for item.uuid; an unknown uuid is added.
	 */
	public void updateDeviceItem(DeviceItem item) {
		if (item == null || item.uuid == null) {
			return;
		}
		putDeviceItem(item.uuid, item);
	}

	public void removeDeviceItem(String uuid) {
		lock.lock();
		try {
			deviceItems.remove(uuid);
			deviceIpMap.remove(uuid);
		} finally {
			lock.unlock();
		}
	}

	public DeviceItem getDeviceItem(String uuid) {
		if (uuid == null) {
			return null;
		}
		lock.lock();
		try {
			return deviceItems.get(uuid);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A copy, so callers may iterate it while devices come and go.
	 */
	public List<DeviceItem> getDeviceList() {
		lock.lock();
		try {
			return new ArrayList<DeviceItem>(deviceItems.values());
		} finally {
			lock.unlock();
		}
	}

	public int getDeviceCount() {
		lock.lock();
		try {
			return deviceItems.size();
		} finally {
			lock.unlock();
		}
	}

	public void clear() {
		lock.lock();
		try {
			deviceItems.clear();
			deviceIpMap.clear();
		} finally {
			lock.unlock();
		}
	}
}
