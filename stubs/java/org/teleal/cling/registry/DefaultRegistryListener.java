// Stand-in for Cling 1.0 DefaultRegistryListener (org.teleal.cling.registry.DefaultRegistryListener): a RegistryListener that ignores every callback.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener implements RegistryListener {

	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	/**
	 * Empty in this stub, while Cling's DefaultRegistryListener passes this on to its deviceAdded
	 * hook.
	 */
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device) {
	}
}
