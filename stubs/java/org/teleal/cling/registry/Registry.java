// Stand-in for Cling 1.0 Registry (org.teleal.cling.registry.Registry): the remote devices found on the network, their expiry, and the listeners told of changes.
package org.teleal.cling.registry;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDN;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.transport.Descriptors;

public class Registry {

	private static final Logger log = Logger.getLogger(Registry.class.getName());

	private final UpnpServiceImpl upnpService;
	private final Map<UDN, RemoteDevice> devices = new LinkedHashMap<UDN, RemoteDevice>();
	private final Map<UDN, Long> expiry = new HashMap<UDN, Long>();
	private final Set<String> discovering = new HashSet<String>();
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
	/** One thread, so listeners hear of a device's changes in order. */
	private final ExecutorService notifier = Executors.newSingleThreadExecutor(UpnpServiceImpl.daemonThreads("cling-registry"));

	public Registry(UpnpServiceImpl upnpService) {
		this.upnpService = upnpService;
	}

	public void addListener(RegistryListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	/** A snapshot of the root devices. */
	public synchronized Collection<RemoteDevice> getRemoteDevices() {
		return new ArrayList<RemoteDevice>(devices.values());
	}

	/** The root device that is or embeds the device with this UDN, or null. */
	public synchronized RemoteDevice getRemoteDevice(UDN udn) {
		for (RemoteDevice root : devices.values())
			for (Device d : root.findDevices())
				if (d.getIdentity().getUdn().equals(udn))
					return root;
		return null;
	}

	/** Restarts the device's max-age; false when it is not registered. */
	public boolean update(RemoteDeviceIdentity identity) {
		final RemoteDevice device;
		synchronized (this) {
			device = getRemoteDevice(identity.getUdn());
			if (device == null)
				return false;
			expiry.put(device.getIdentity().getUdn(), System.currentTimeMillis() + identity.getMaxAgeSeconds() * 1000L);
		}
		notifyListeners(new Notice() {
			public void tell(RegistryListener l) {
				l.remoteDeviceUpdated(Registry.this, device);
			}
		});
		return true;
	}

	/** This registry holds no local devices. */
	public boolean removeDevice(LocalDevice device) {
		// Always false in this stub, since it never holds local devices, while Cling's registry
		// removes a registered local device and returns true.
		return false;
	}

	public boolean removeDevice(RemoteDevice device) {
		final RemoteDevice removed;
		synchronized (this) {
			UDN udn = device.getRoot().getIdentity().getUdn();
			removed = devices.remove(udn);
			expiry.remove(udn);
		}
		if (removed == null)
			return false;
		upnpService.getControlPoint().deviceRemoved(removed);
		notifyListeners(new Notice() {
			public void tell(RegistryListener l) {
				l.remoteDeviceRemoved(Registry.this, removed);
			}
		});
		return true;
	}

	/** An alive NOTIFY or search response: refreshes a known device, otherwise reads its description. */
	public void received(UDN udn, final URL location, final int maxAgeSeconds) {
		RemoteDevice known = getRemoteDevice(udn);
		if (known != null) {
			if (known.getIdentity().getDescriptorURL().equals(location)) {
				update(new RemoteDeviceIdentity(known.getIdentity().getUdn(), location, maxAgeSeconds));
				return;
			}
			removeDevice(known);
		}
		synchronized (this) {
			if (!discovering.add(location.toString()))
				return;
		}
		final RemoteDevice announced = new RemoteDevice(new RemoteDeviceIdentity(udn, location, maxAgeSeconds),
				new DeviceType("schemas-upnp-org", DeviceType.UNKNOWN), null, null, null);
		upnpService.getExecutor().execute(new Runnable() {
			public void run() {
				discover(announced, location, maxAgeSeconds);
			}
		});
	}

	private void discover(final RemoteDevice announced, URL location, int maxAgeSeconds) {
		notifyListeners(new Notice() {
			public void tell(RegistryListener l) {
				l.remoteDeviceDiscoveryStarted(Registry.this, announced);
			}
		});
		try {
			final RemoteDevice device = Descriptors.read(location, maxAgeSeconds);
			synchronized (this) {
				devices.put(device.getIdentity().getUdn(), device);
				expiry.put(device.getIdentity().getUdn(), System.currentTimeMillis() + maxAgeSeconds * 1000L);
			}
			notifyListeners(new Notice() {
				public void tell(RegistryListener l) {
					l.remoteDeviceAdded(Registry.this, device);
				}
			});
		} catch (final Exception ex) {
			log.log(Level.INFO, "Could not read the description at " + location, ex);
			notifyListeners(new Notice() {
				public void tell(RegistryListener l) {
					l.remoteDeviceDiscoveryFailed(Registry.this, announced, ex);
				}
			});
		} finally {
			synchronized (this) {
				discovering.remove(location.toString());
			}
		}
	}

	/** A byebye NOTIFY. */
	public void byebye(UDN udn) {
		RemoteDevice known = getRemoteDevice(udn);
		if (known != null)
			removeDevice(known);
	}

	/** Removes devices whose max-age has run out; called every second. */
	public void maintain() {
		List<RemoteDevice> expired = new ArrayList<RemoteDevice>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Map.Entry<UDN, Long> e : expiry.entrySet())
				if (e.getValue() < now)
					expired.add(devices.get(e.getKey()));
		}
		for (RemoteDevice d : expired)
			removeDevice(d);
	}

	public void shutdown() {
		notifier.shutdownNow();
	}

	private interface Notice {
		void tell(RegistryListener l);
	}

	private void notifyListeners(final Notice notice) {
		if (notifier.isShutdown())
			return;
		notifier.execute(new Runnable() {
			public void run() {
				for (RegistryListener l : listeners) {
					try {
						notice.tell(l);
					} catch (Exception ex) {
						log.log(Level.WARNING, "Registry listener failed", ex);
					}
				}
			}
		});
	}
}
