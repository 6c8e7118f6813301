// Stand-in for Cling 1.0 AndroidUpnpServiceImpl (vendor build): the Android service that runs the UPnP control point the app binds.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	/**
	 * Network interface for SSDP and GENA (setting; runs and tests here use loopback "lo"). Also
	 * read from the system property "upnp.interface".
	 */
	public static String networkInterfaceName = System.getProperty("upnp.interface", "lo");

	private static int maxAgeSeconds;

	/** Vendor addition, not in Cling (named here by what it sets): seconds a device stays registered without a new announcement or refresh. */
	public static void setMaxAgeSeconds(int seconds) {
		maxAgeSeconds = seconds;
	}

	protected UpnpServiceImpl upnpService;
	protected final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = new UpnpServiceImpl(networkInterfaceName, maxAgeSeconds);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (upnpService != null)
			upnpService.shutdown();
		super.onDestroy();
	}

	protected class LocalBinder extends Binder implements AndroidUpnpService {

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}
}
