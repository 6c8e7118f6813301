// Stand-in for Cling 1.0 UpnpHeader (org.teleal.cling.model.message.header.UpnpHeader): the search target of an M-SEARCH.
package org.teleal.cling.model.message.header;

public abstract class UpnpHeader {

	/** The ST value sent in an M-SEARCH. */
	public abstract String getString();
}
