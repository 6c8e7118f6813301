// Stand-in for Cling 1.0 RemoteDevice: a device read from a description fetched over HTTP.
package org.teleal.cling.model.meta;

import org.jupnp.model.types.DeviceType;

public class RemoteDevice extends Device {

	public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services, RemoteDevice[] embeddedDevices) {
		super(identity, type, details, services, embeddedDevices);
	}

	@Override
	public RemoteDeviceIdentity getIdentity() {
		return (RemoteDeviceIdentity) identity;
	}
}
