// Stand-in for Cling 1.0 STAllHeader (org.teleal.cling.model.message.header.STAllHeader): search target "ssdp:all".
package org.teleal.cling.model.message.header;

public class STAllHeader extends UpnpHeader {

	@Override
	public String getString() {
		return "ssdp:all";
	}
}
