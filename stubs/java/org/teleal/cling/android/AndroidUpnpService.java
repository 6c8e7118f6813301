// Stand-in for Cling 1.0 AndroidUpnpService (obfuscated member names): what the bound UPnP service hands to the app.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

	/** getRegistry() */
	Registry b();

	/** getControlPoint() */
	ControlPoint c();
}
