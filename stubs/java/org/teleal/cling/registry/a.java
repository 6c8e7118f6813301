// Stand-in for Cling 1.0 DefaultRegistryListener (obfuscated "registry.a"): a RegistryListener that ignores every callback.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class a implements RegistryListener {

	public void a(Registry registry, RemoteDevice device) {
	}

	public void a(Registry registry, RemoteDevice device, Exception ex) {
	}

	public void b(Registry registry, RemoteDevice device) {
	}

	public void c(Registry registry, RemoteDevice device) {
	}

	public void d(Registry registry, RemoteDevice device) {
	}

	public void a(Registry registry, LocalDevice device) {
	}
}
