// Stand-in for Cling 1.0 LocalDevice: a device hosted by this app (the registry holds none here).
package org.teleal.cling.model.meta;

import org.jupnp.model.types.DeviceType;

public class LocalDevice extends Device {

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services) {
		super(identity, type, details, services, null);
	}
}
