/*
 * Android service that, every 5 seconds, probes each known device for reachability and refreshes
 * the matching UPnP registry entry. onCreate builds a five-thread pool and a timer. The timer task
 * reads the device list from DeviceManager and queues one PingTask per device. onDestroy stops the
 * timer before interrupting the pool. Tasks read WAApplication state and the shared serviceManager
 * from pool threads.
 */
package com.galsaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.teleal.cling.model.meta.RemoteDevice;

public class PingService  extends Service {

	private Timer pingTimer = null;

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Used only as a Runnable handed to the pool; it is never started as its own thread.
	 */
	private class PingTask extends Thread {

		private String ip;
		private String uuid;

		public PingTask(String ip, String uuid) {
			this.ip = ip;
			this.uuid = uuid;
		}

		@Override
		public void run() {
			// While the app is in the background, the device's registration is refreshed without
			// pinging.
			if (!((WAApplication) getApplication()).isAppInForeground()) {
				refreshDevice();
				return;
			}

			// A reachable device has its registration refreshed; its uuid is cached only when
			// networkReady or deviceTimedOut is set. An unreachable one is left alone.
			if (isReachable(ip)) {
				if (WAApplication.networkReady
						|| WAApplication.deviceTimedOut) {
					WAApplication.stringCache.put(uuid, uuid);
				}

				refreshDevice();
			}
		}

		// Restarts the max-age of the remote device with this uuid in the UPnP registry (update)
		private void refreshDevice() {

			if (WAApplication.instance.serviceManager != null) {

				Iterator<RemoteDevice> it = WAApplication.instance.serviceManager
						.getUpnpService().getRegistry().getRemoteDevices().iterator();
				// A failure on one device is swallowed so the loop moves on to the next. The loop
				// stops at the first UDN match.
				while (it.hasNext()) {
					try {
						RemoteDevice remoteDevice = it.next();
						if (remoteDevice.getIdentity().getUdn()
								.toString().equals(uuid)) {
							WAApplication.instance.serviceManager.getUpnpService().getRegistry()
									.update(remoteDevice.getIdentity());
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private ExecutorService executor;

	@Override
	public void onCreate() {
		super.onCreate();		
		this.executor = Executors.newFixedThreadPool(5);
		startPingTimer();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPingTimer();
		executor.shutdownNow();
	}

	private void startPingTimer() {
		pingTimer = new Timer();
		// Runs first at once and then every 5000 ms, on the timer's own thread.
		pingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				
				 List<DeviceItem> mlist = DeviceManager.getInstance().getDeviceList();
				// A round is skipped while tasks from earlier rounds still wait in the queue, so
				// slow probes, each able to block up to 3 seconds, do not pile up. With more than
				// five devices, the queue fills and some rounds are skipped.
				if (!mlist.isEmpty() && ((ThreadPoolExecutor) PingService.this.executor).getQueue().isEmpty()) {
					for (int i = 0; i < mlist.size(); i++) {
						DeviceItem device = mlist.get(i);
						PingTask pingTask = new PingTask(device.IP, device.uuid);
						PingService.this.executor.execute(pingTask);
					}
				}

			}

		}, 0, 5000);
	}

	private void stopPingTimer() {
		if (pingTimer != null) {
			pingTimer.cancel();
		}
	}

	/**
	 * Resolves the host and probes it with a 3000 ms timeout. An IOException from resolving or
	 * probing counts as unreachable.
	 */
	public static boolean isReachable(String host) {
		boolean test = false;
		try {
			InetAddress address = InetAddress.getByName(host);
			test = address.isReachable(3000);
					
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		 DebugLog.logVerbose("MUZO-UI", host + " isReachable: " + test);
		return test;
	}
}
