// Stand-in for Cling 1.0 DeviceIdentity (org.teleal.cling.model.meta.DeviceIdentity): a device's UDN.
package org.teleal.cling.model.meta;

import org.jupnp.model.types.UDN;

public class DeviceIdentity {

	protected final UDN udn;

	public DeviceIdentity(UDN udn) {
		this.udn = udn;
	}

	/** toString() gives "uuid:...". */
	public UDN getUdn() {
		return udn;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceIdentity && udn.equals(((DeviceIdentity) o).udn);
	}

	@Override
	public int hashCode() {
		return udn.hashCode();
	}

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") UDN: " + udn;
	}
}
