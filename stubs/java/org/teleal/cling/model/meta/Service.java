// Stand-in for Cling 1.0 RemoteService (org.teleal.cling.model.meta.Service): a device service with its URLs and actions.
package org.teleal.cling.model.meta;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.ServiceType;

public class Service {

	private final ServiceType serviceType;
	private final ServiceId serviceId;
	private final URL controlURL;
	private final URL eventSubURL;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
	Device device;

	public Service(ServiceType serviceType, ServiceId serviceId, URL controlURL, URL eventSubURL, Collection<Action> actions) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		this.controlURL = controlURL;
		this.eventSubURL = eventSubURL;
		// A null actions collection throws NullPointerException here. Cling's Service accepts null
		// and leaves the service with no actions.
		for (Action action : actions) {
			action.service = this;
			this.actions.put(action.getName(), action);
		}
	}

	/** Null when the SCPD has no such action. */
	public Action getAction(String name) {
		return actions.get(name);
	}

	public Collection<Action> getActions() {
		return actions.values();
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}

	public URL getControlURL() {
		return controlURL;
	}

	public URL getEventSubURL() {
		return eventSubURL;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public String toString() {
		return "(Service) " + serviceId + " of " + device;
	}
}
