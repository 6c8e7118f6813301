// Stand-in for Cling 1.0 RegistryListener (obfuscated member names): told of remote devices found, updated and removed.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

	/** remoteDeviceDiscoveryStarted: an announced device whose description is being read. */
	void a(Registry registry, RemoteDevice device);

	/** remoteDeviceDiscoveryFailed: its description could not be read. */
	void a(Registry registry, RemoteDevice device, Exception ex);

	/** remoteDeviceAdded */
	void b(Registry registry, RemoteDevice device);

	/** remoteDeviceRemoved: byebye, expiry or removal through the registry. */
	void c(Registry registry, RemoteDevice device);

	/** remoteDeviceUpdated: a known device announced itself again or was refreshed. */
	void d(Registry registry, RemoteDevice device);

	/** localDeviceRemoved */
	void a(Registry registry, LocalDevice device);
}
