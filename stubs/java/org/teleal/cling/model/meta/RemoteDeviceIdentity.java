// Stand-in for Cling 1.0 RemoteDeviceIdentity: UDN, description URL and max-age of a device found on the network.
package org.teleal.cling.model.meta;

import java.net.URL;

import org.jupnp.model.types.UDN;

public class RemoteDeviceIdentity extends DeviceIdentity {

	private final URL descriptorURL;
	private final int maxAgeSeconds;

	public RemoteDeviceIdentity(UDN udn, URL descriptorURL, int maxAgeSeconds) {
		super(udn);
		this.descriptorURL = descriptorURL;
		this.maxAgeSeconds = maxAgeSeconds;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}

	public int getMaxAgeSeconds() {
		return maxAgeSeconds;
	}

	/** Callers cut the host out of the text after "Descriptor". */
	@Override
	public String toString() {
		return "(RemoteDeviceIdentity) UDN: " + udn + ", Descriptor: " + descriptorURL;
	}
}
