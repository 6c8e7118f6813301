// Stand-in for Cling 1.0 ServiceId (org.teleal.cling.model.types.ServiceId); built on org.jupnp's ServiceId.
package org.teleal.cling.model.types;

public class ServiceId extends org.jupnp.model.types.ServiceId {

	public ServiceId(String namespace, String id) {
		super(namespace, id);
	}

	/** valueOf("urn:ixbenix-com:serviceId:PlayQueue") */
	public static ServiceId valueOf(String s) {
		org.jupnp.model.types.ServiceId id = org.jupnp.model.types.ServiceId.valueOf(s);
		return new ServiceId(id.getNamespace(), id.getId());
	}
}
