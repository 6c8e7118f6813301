// Stand-in for Cling 1.0 STAllHeader (obfuscated "header.f"): search target "ssdp:all".
package org.teleal.cling.model.message.header;

public class f extends UpnpHeader {

	@Override
	public String getString() {
		return "ssdp:all";
	}
}
