// Stand-in for Cling 1.0 UDAServiceId (obfuscated "t"): a service id in the "upnp-org" namespace.
package org.teleal.cling.model.types;

import org.jupnp.model.types.UDAServiceId;

public class t extends o {

	public t(String id) {
		super(UDAServiceId.DEFAULT_NAMESPACE, id);
	}
}
