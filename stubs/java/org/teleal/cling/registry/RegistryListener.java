// Stand-in for Cling 1.0 RegistryListener (org.teleal.cling.registry.RegistryListener): told of remote devices found, updated and removed.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

	/** An announced device whose description is being read. */
	void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

	/** Its description could not be read. */
	void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

	void remoteDeviceAdded(Registry registry, RemoteDevice device);

	/** Byebye, expiry or removal through the registry. */
	void remoteDeviceRemoved(Registry registry, RemoteDevice device);

	/** A known device announced itself again or was refreshed. */
	void remoteDeviceUpdated(Registry registry, RemoteDevice device);

	void localDeviceRemoved(Registry registry, LocalDevice device);
}
