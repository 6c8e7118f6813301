// Stand-in for Cling 1.0 UDAServiceType (org.teleal.cling.model.types.UDAServiceType): "urn:schemas-upnp-org:service:<type>:1"; built on org.jupnp's UDAServiceType.
package org.teleal.cling.model.types;

public class UDAServiceType extends org.jupnp.model.types.UDAServiceType {

	public UDAServiceType(String type) {
		super(type);
	}
}
