// Stand-in for Cling 1.0 Device (org.teleal.cling.model.meta.Device): type, details, services and embedded devices.
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.ServiceType;

public abstract class Device {

	protected final DeviceIdentity identity;
	protected final DeviceType type;
	protected final DeviceDetails details;
	protected final Service[] services;
	protected final Device[] embeddedDevices;
	protected Device parentDevice;

	protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services, Device[] embeddedDevices) {
		this.identity = identity;
		this.type = type;
		this.details = details;
		// Null arrays become empty arrays here. Cling keeps null for a null or empty array, so its
		// getServices and getEmbeddedDevices can return null.
		this.services = services == null ? new Service[0] : services;
		this.embeddedDevices = embeddedDevices == null ? new Device[0] : embeddedDevices;
		for (Service s : this.services)
			s.device = this;
		for (Device d : this.embeddedDevices)
			d.parentDevice = this;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	/** toString() gives e.g. "urn:schemas-upnp-org:device:MediaRenderer:1". */
	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	/** Never null. */
	public Device[] getEmbeddedDevices() {
		return embeddedDevices;
	}

	public Service[] getServices() {
		return services;
	}

	public Device getRoot() {
		return parentDevice == null ? this : parentDevice.getRoot();
	}

	/** This device and all embedded devices, depth first. */
	public List<Device> findDevices() {
		List<Device> all = new ArrayList<Device>();
		all.add(this);
		for (Device d : embeddedDevices)
			all.addAll(d.findDevices());
		return all;
	}

	/** This device first, then embedded devices. */
	public Service findService(ServiceId serviceId) {
		for (Device d : findDevices())
			for (Service s : d.services)
				if (s.getServiceId().equals(serviceId))
					return s;
		return null;
	}

	/** The first service implementing at least that version. */
	public Service findService(ServiceType serviceType) {
		for (Device d : findDevices())
			for (Service s : d.services)
				if (s.getServiceType().implementsVersion(serviceType))
					return s;
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Device && identity.equals(((Device) o).identity);
	}

	@Override
	public int hashCode() {
		return identity.hashCode();
	}

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") Identity: " + identity + ", Root: " + (parentDevice == null);
	}
}
