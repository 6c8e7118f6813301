// Stand-in for Cling 1.0 UDAServiceType (obfuscated "u"): "urn:schemas-upnp-org:service:<type>:1"; built on org.jupnp's UDAServiceType.
package org.teleal.cling.model.types;

import org.jupnp.model.types.UDAServiceType;

public class u extends UDAServiceType {

	public u(String type) {
		super(type);
	}
}
