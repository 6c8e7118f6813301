/*
 * Binds the app to the Cling Android UPnP service and starts device discovery once the binding is
 * up. On connection it publishes the service on WAApplication, attaches the registry listener
 * given to setRegistryListener and sends a search. On disconnection it detaches that listener and
 * drops the service. setRegistryListener has to come before bindUpnpService. searchDevices does
 * nothing until the service is connected, and unbindUpnpService releases only a binding that
 * succeeded.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpSearchManager {
	Application application;

	private AndroidUpnpService upnpService;

	private boolean connected = false;

	/**
	 * True only when bindService accepted the request; it keeps unbindUpnpService from unbinding
	 * twice.
	 */
	private boolean bound = false;

	public UpnpSearchManager(Application app) {
		application = app;
	}

	private RegistryListener registryListener;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = (AndroidUpnpService) service;
			WAApplication.instance.upnpService = upnpService;
			// The listener is read when the connection arrives, so one set after this point is not
			// added.
			upnpService.getRegistry().addListener(registryListener);

			// start a device search
			upnpService.getControlPoint().search();

			connected = true;
			DebugLog.logDebug("UPNP-SEARCH",
					"initUpnpSearch On Service Creating  UPNPSearch服务连接成功 ...");
		}

		public void onServiceDisconnected(ComponentName className) {
			if (upnpService != null && registryListener != null) {
				upnpService.getRegistry().removeListener(registryListener);
			}
			upnpService = null;
			// After a disconnect, connected is false; unbindUpnpService still releases the binding.
			connected = false;
			DebugLog.logDebug("UPNP-SEARCH",
					"initUpnpSearch On Service Disconnected UPNPSearch服务断开连接了...");

		}
	};

	public boolean bindUpnpService() {
		int timeout = ((WAApplication) application).getTimeoutSeconds();
		AndroidUpnpServiceImpl.setMaxAgeSeconds(timeout);
		bound = application.bindService(new Intent(application,
				AndroidUpnpServiceImpl.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		return bound;
	}

	public void searchDevices() {
		// Null until onServiceConnected runs, so a search requested earlier is dropped; the
		// connect handler sends its own search.
		if (upnpService != null) {
			upnpService.getControlPoint().search();
		}
	}

	@Deprecated
	public ControlPoint getControlPoint() {
		if (upnpService != null) {
			return upnpService.getControlPoint();
		}

		return null;
	}

	@Deprecated
	public Registry getRegistry() {
		if (upnpService != null) {
			return upnpService.getRegistry();
		}

		return null;
	}

	public void unbindUpnpService() {
		if (bound && serviceConnection != null) {
			application.unbindService(serviceConnection);
			bound = false;
			connected = false;
		}
		DebugLog.logDebug("UPNP-SEARCH", "停止发送UpnpSearch搜索请求.");
	}

	public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	public void setRegistryListener(RegistryListener listener) {
		registryListener = listener;
	}

}
