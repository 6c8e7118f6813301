/*
 * Keeps two Android ArrayAdapters of UPnP Device objects, one for discovered devices and one for
 * favorites, in a single shared instance, along with the current selection. init must run before
 * the other methods, since until then both adapters are null. Every adapter change holds the
 * ReentrantLock, and the add, update and remove-favorite methods also synchronize on the instance.
 * Changes to favorites also notify MenuSlideManager, and devices are looked up or removed by
 * comparing their UDN strings.
 */
package com.galsaza.model;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.galsaza.model.menuslide.MenuSlideManager;

import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;

/**
 * This class maintains a list of UPNP-devices.
 */
public class DeviceListManager {

	private static DeviceListManager instance = new DeviceListManager();

	/** Lock to prevent synchronization shortfalls. */
	ReentrantLock lock = new ReentrantLock();

	/** The adapter for the UPnP devices list. */
	private ArrayAdapter<Device> deviceAdapter;

	/** The adapter for the favorites list. */
	private ArrayAdapter<Device> favoriteAdapter;

	public int selectedIndex = -1;

	public int mode = 0;

	public int viewType = 1;

	/**
	 * The udn of the currently selected device (this is the unique identifier
	 * of the device).
	 */
	public String selectedUdn;

	/** The currently active device. */
	public Device selectedDevice;

	private DeviceListManager() {

	}

	public static DeviceListManager getInstance() {

		return instance;
	}

	public void init(Application application) {

		lock.lock();

		try {
			deviceAdapter = new ArrayAdapter<Device>(application, android.R.layout.simple_list_item_1);
			favoriteAdapter = new ArrayAdapter<Device>(application, android.R.layout.simple_list_item_1);
			selectedDevice = null;
			selectedUdn = null;
		} finally {
			lock.unlock();
		}
	}

	public synchronized void addOrUpdateDevice(Device device) {

		lock.lock();

		try {
			// getPosition finds an equal device; when one is present it is removed and reinserted
			// at the same index, so the new Device object replaces the old one without changing
			// its place in the list.
			int pos = deviceAdapter.getPosition(device);

			if (pos >= 0) {
				deviceAdapter.remove(device);
				deviceAdapter.insert(device, pos);
			} else {
				deviceAdapter.add(device);
			}

			deviceAdapter.notifyDataSetChanged();

		} finally {
			lock.unlock();
		}
	}

	public synchronized void addOrUpdateFavorite(Device device) {

		lock.lock();

		try {
			int pos = favoriteAdapter.getPosition(device);

			if (pos >= 0) {
				favoriteAdapter.remove(device);
				favoriteAdapter.insert(device, pos);
			} else {
				favoriteAdapter.add(device);
			}

			MenuSlideManager.getInstance().notifyMdsChanged();
			favoriteAdapter.notifyDataSetChanged();

		} finally {
			lock.unlock();
		}
	}

	public synchronized void removeFavorite(Device device) {

		lock.lock();

		try {
			// A device that is not among the favorites leaves the adapter unchanged, but
			// MenuSlideManager and the adapter are still notified.
			if (favoriteAdapter.getPosition(device) >= 0) {
				favoriteAdapter.remove(device);
			}

			MenuSlideManager.getInstance().notifyMdsChanged();
			favoriteAdapter.notifyDataSetChanged();
		} finally {
			lock.unlock();
		}
	}

	public void clearFavorites() {

		lock.lock();

		try {
			favoriteAdapter.clear();
		} finally {
			lock.unlock();
		}
	}

	public void clearDevices() {

		lock.lock();

		try {
			deviceAdapter.clear();
		} finally {
			lock.unlock();
		}
	}

	public Device findDevice(String udn) {

		lock.lock();

		try {
			// Linear scan comparing each device's UDN string with udn; returns the first match, or
			// null when nothing matches, including when udn is null.
			for (int pos = 0; pos < deviceAdapter.getCount(); pos++) {
				Device device = deviceAdapter.getItem(pos);
				String id = device.getIdentity().getUdn().toString();

				if (id != null && id.equals(udn)) {
					return device;
				}

			}
		} finally {
			lock.unlock();
		}

		return null;
	}

	public Device removeDevice(String udn) {

		lock.lock();

		Device ret = null;

		try {
			// Finds the first device whose UDN equals udn and removes it only after the loop, so
			// the adapter does not change during the scan; returns the removed device or null.
			for (int pos = 0; pos < deviceAdapter.getCount(); pos++) {
				Device device = deviceAdapter.getItem(pos);
				String id = device.getIdentity().getUdn().toString();

				if (id != null && id.equals(udn)) {
					ret = device;
					break;
				}
			}

			if (ret != null) {
				deviceAdapter.remove(ret);
			}

		} finally {
			lock.unlock();
		}

		return ret;
	}
}
