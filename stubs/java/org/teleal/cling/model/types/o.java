// Stand-in for Cling 1.0 ServiceId (org.teleal.cling.model.types.ServiceId, obfuscated "o"); built on org.jupnp's ServiceId.
package org.teleal.cling.model.types;

import org.jupnp.model.types.ServiceId;

public class o extends ServiceId {

	public o(String namespace, String id) {
		super(namespace, id);
	}

	/** valueOf("urn:ixbenix-com:serviceId:PlayQueue") */
	public static o a(String s) {
		ServiceId id = ServiceId.valueOf(s);
		return new o(id.getNamespace(), id.getId());
	}
}
