// Stand-in for Cling 1.0 UDAServiceId (org.teleal.cling.model.types.UDAServiceId): a service id in the "upnp-org" namespace.
package org.teleal.cling.model.types;

public class UDAServiceId extends ServiceId {

	public UDAServiceId(String id) {
		super(org.jupnp.model.types.UDAServiceId.DEFAULT_NAMESPACE, id);
	}
}
