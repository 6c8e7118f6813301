/*
 * Tracks speakers found by UPnP discovery and keeps the app's device lists in step with them.
 * Discovery callbacks feed handleDeviceAdded. It files media servers as favorites. For each
 * renderer it builds a DeviceItem, records it in DeviceManager.deviceMap and in fetching, and
 * starts a DeviceInfoFetchThread. That thread asks the device for its info and sorts it as master
 * or slave. It then registers the device with a controller through updateDevice, or files it with
 * SlaveDeviceManager. Removals flow through handleDeviceRemoved and removeDevice, which clear the
 * selection, controllers, lists and registry entry, then notify observers.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.Intent;

import com.galsaza.action.DeviceApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.rightfrag_obervable.RightFragMessageData;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.FirmwareChecker;
import com.galsaza.utils.mcu.MCUDispatchRegistry;
import com.galsaza.utils.mcu.jam.NIOUartClient;
import com.galsaza.view.pagesmsccontent.SpeakerGroupFragment;

import config.AppConfig;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class DeviceRegistryListener extends org.teleal.cling.registry.DefaultRegistryListener {

	/**
	 * Held for the whole of removeDevice, so two removals cannot change the device lists at the
	 * same time. It is separate from syncLock and from the monitor that handleDeviceAdded takes.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Serializes the discovery-failed and device-added callbacks; the two removal callbacks below
	 * do not take it.
	 */
	private Object syncLock = new Object();

	// uuid -> the item whose device info is being fetched; removal ends its retries.
	private Map<String, DeviceItem> fetching = new ConcurrentHashMap<String, DeviceItem>();

	Application application;
	public DeviceRegistryListener(Application app) {
		application = app;
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
		super.remoteDeviceDiscoveryStarted(registry, device);
	}

	// a failed remote device is treated as removed
	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device,
			Exception exception) {
		super.remoteDeviceDiscoveryFailed(registry, device, exception);
		synchronized (syncLock) {
			handleDeviceRemoved(device);
		}
	}

	// remote device added
	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		super.remoteDeviceAdded(registry, device);
		synchronized (syncLock) {
			handleDeviceAdded(device, true);
			DebugLog.logVerbose("JAM-UI", "remoteDeviceAdded " + device.getIdentity());
		}
	}

	// remote device removed
	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		super.remoteDeviceRemoved(registry, device);
		// Runs without syncLock; removeDevice takes its own lock around the list changes.
		handleDeviceRemoved(device);
		DebugLog.logVerbose("JAM-UI", "remoteDeviceRemoved");
	}

	// local device removed
	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		super.localDeviceRemoved(registry, device);
		handleDeviceRemoved(device);
		DebugLog.logVerbose("JAM-UI", "localDeviceRemoved");
	}

	synchronized public void handleDeviceAdded(Device device, boolean checkSlave) {
		if (device == null) {
			return;
		}

		// Matched by substring on the UPnP device type, so a type text containing MediaRenderer
		// takes the renderer branch. indexOf > 0 needs the word to start past the first character,
		// which holds for urn-style type strings.
		String envInfo = device.getType().toString();
		if (envInfo.indexOf("MediaServer") > 0) {
			// is MDS
			DeviceListManager.getInstance().addOrUpdateFavorite(device);
		} else if (envInfo.indexOf("MediaRenderer") > 0) {
			// is MDR
			DeviceListManager.getInstance().addOrUpdateDevice(device);

			// IP and uuid stay null if any step below throws, and the guard after the try then
			// drops the device.
			String IP = null;
			String uuid = null;
			try {
				DeviceIdentity di = device.getIdentity();
				uuid = di.getUdn().toString();
				IP = di.toString();
				// Takes the text from one character past the word Descriptor and parses it as a
				// URL, keeping only its host.
				IP = IP.substring(IP.indexOf("Descriptor")
						+ "Descriptor".length() + 1);
				IP = new URL(IP).getHost();
				DebugLog.logVerbose("UPNP-SEARCH", "DeviceAdded : " + IP
						+ ", DevUUID: " + uuid);
			} catch (Exception ex) {
				ex.printStackTrace();
				DebugLog.logVerbose("UPNP-SEARCH",
						"DeviceAdded Exception : " + ex.getMessage());
			}

			if (uuid == null || IP == null) {
				return;
			}

			DeviceItem deviceItem = new DeviceItem();
			deviceItem.IP = IP;
			deviceItem.uuid = uuid;

			// When a speaker group join is waiting for this uuid, its arrival marks the slave as
			// ready.
			if (SpeakerGroupFragment.joinPending
					&& deviceItem.uuid
							.equals(SpeakerGroupFragment.pendingSlaveUuid)) {
				SpeakerGroupFragment.slaveReady = true;
			}

			// Both maps get the new item before the fetch starts. Replacing the fetching entry for
			// a uuid ends any older retry loop for it, because that loop compares its own item
			// with the stored one; refreshDevice relies on this.
			DeviceManager.deviceMap.put(uuid, deviceItem);
			fetching.put(uuid, deviceItem);

			new DeviceInfoFetchThread(device, deviceItem).start();
		} else {// other devices: look for media servers among embedded devices
			// Only direct embedded devices are scanned, one level deep, and only media servers
			// among them are kept.
			Device[] devices = device.getEmbeddedDevices();
			for (int i = 0; i < devices.length; i++) {
				Device subDevice = devices[i];
				String subInfo = subDevice.getType().toString();
				if (subInfo.indexOf("MediaServer") > 0) {
					// is MDS device
					DeviceListManager.getInstance().addOrUpdateFavorite(
							subDevice);
				}
			}
		}
	}

	/**
	 * Drops the uuid from fetching first, so a pending fetch retry for it stops, then removes the
	 * renderer entries; a media server is also taken off the favorites.
	 */
	public void handleDeviceRemoved(Device device) {
		DebugLog.logInfo("upnpsearchNum1", "设备移除:" + device.getIdentity().getUdn());
		if (device == null) {
			return;
		}
		String uuid = device.getIdentity().getUdn().toString();
		DebugLog.logVerbose("MUZO-UI", "UpnpBrowseRigsterListener-deviceRemove-devuuid(Device)："+uuid);
		fetching.remove(uuid);
		removeDevice(uuid);
		String info = device.getType().toString();
		if (info.indexOf("MediaServer") > 0) {
			DeviceListManager.getInstance().removeFavorite(device);
			DebugLog.logDebug("upnpsearch",
					"MDS 掉线 device: info-->" + info + " ; " + device.getDetails().getFriendlyName());
			return;
		}
	}

	/**
	 * When DeviceManager has no item for the uuid, it only broadcasts device losed and returns.
	 * Otherwise it clears the selection and unregisters the Cling device. It then removes the
	 * controller, list entry and item before notifying the right fragment and the intercom menu.
	 */
	public void removeDevice(String uuid) {
		DebugLog.logInfo("upnpsearchNum1", "设备移除:" + uuid);
		lock.lock();
		DeviceItem findedDevice = DeviceManager.getInstance().getDeviceItem(
				uuid);
		if (findedDevice == null) {
			WAApplication.instance.sendBroadcast(new Intent(
					"device losed"));
			lock.unlock();
			return;
		}
		DebugLog.logVerbose("MUZO-UI", "UpnpBrowseRigsterListener-deviceRemove-devuuid："+uuid);
		boolean isCurrent = false;
		if (WAApplication.instance.currentDevice != null) {
			if (WAApplication.instance.currentDevice.uuid.equals(uuid)) {
				isCurrent = true;
			}
		}

		// With no current device the broadcast is sent as well, so removing any device while
		// nothing is selected still resets selectedDeviceUuid to empty.
		if (isCurrent || WAApplication.instance.currentDevice == null) {
			WAApplication.instance.currentDevice = null;
			WAApplication.instance.selectedDeviceUuid = "";
			WAApplication.instance.sendBroadcast(new Intent(
					"device losed"));
		}

		// try to remove upnp device
		Device device = DeviceListManager.getInstance().findDevice(uuid);
		DebugLog.logInfo("upnpsearch", "upnpdevice remove:" + device);
		// Needs both the Cling device still listed and a serviceManager, whose registry
		// unregisterFromRegistry uses.
		if (device != null && WAApplication.instance.serviceManager != null) {
			String tmpuuid = device.getIdentity().getUdn().toString();
			DebugLog.logInfo("upnpsearch", "upnpdevice remove: " + tmpuuid);
			DebugLog.logInfo("slaveConfig",
					" isChecking ...remove from upnplist #1 ,uuid==> " + tmpuuid);
			unregisterFromRegistry(device);
		}
		ServiceManager.getInstance().removeController(uuid);
		DeviceListManager.getInstance().removeDevice(uuid);
		DebugLog.logInfo("slaveConfig", " isChecking ...remove from upnplist #2"
				+ findedDevice.ssidName + ",uuid==> "
				+ findedDevice.uuid);
		DeviceManager.getInstance().removeDeviceItem(uuid);
		RightFragObservable.getInstance().notifyDeviceRemoved();
		MenuSlideManager.getInstance().notifyIntercom();
		lock.unlock();
	}

	/**
	 * Reads a known renderer's device info again, so a speaker that joined or left a group is
	 * sorted anew (master, slave, router).
	 */
	public void refreshDevice(String uuid) {
		Device device = DeviceListManager.getInstance().findDevice(uuid);
		if (device != null) {
			handleDeviceAdded(device, true);
		}
	}

	/**
	 * Cling's Registry has separate removeDevice overloads for local and remote devices, so the
	 * cast selects one. Other Device kinds are left alone, and exceptions are only printed.
	 */
	private void unregisterFromRegistry(Device device) {
		Registry registry = WAApplication.instance.serviceManager.getRegistry();
		if (registry != null) {
			try {
				if (device instanceof LocalDevice) {
					DebugLog.logVerbose("UPNP-SEARCH", "Remove LocalDevice"
							+ ((LocalDevice) device).getIdentity().getUdn().toString());
					registry.removeDevice((LocalDevice) device);
				} else if (device instanceof RemoteDevice) {
					DebugLog.logVerbose(
							"UPNP-SEARCH",
							"Remove RemoteDevice: "
									+ ((RemoteDevice) device)
											.getIdentity().getUdn().toString());
					registry.removeDevice((RemoteDevice) device);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stores the item in DeviceManager, adding or updating it. It then replaces any controller for
	 * the uuid with a new DeviceController built from this item, so the controller always starts
	 * from the latest info.
	 */
	public void updateDevice(DeviceItem devItem) {
		if (devItem == null) {
			return;
		}

		devItem.devInfoExt.setDeviceUUID(devItem.uuid);
		DeviceItem findedDevice = DeviceManager.getInstance().getDeviceItem(
				devItem.uuid);
		if (findedDevice == null) {
			DeviceManager.getInstance().putDeviceItem(devItem.uuid, devItem);
		} else {
			DeviceManager.getInstance().updateDeviceItem(devItem);
		}
		DebugLog.logVerbose("JAM-UI", "---updateDlna devItem.uuid：" + devItem.uuid);
		// update controller
		DeviceController deviceController = ServiceManager.getInstance().getController(devItem.uuid);
		if (deviceController != null) {
			ServiceManager.getInstance().removeController(devItem.uuid);
			deviceController = null;
		}

		if (deviceController == null) {
			deviceController = new DeviceController(devItem);
		}
		ServiceManager.getInstance().putController(devItem.uuid,
				deviceController);

		// The new controller subscribes, reads status and track info once, then keeps polling.
		deviceController.refreshSubscriptions();
		deviceController.refreshStatus((ServiceCallback) null);
		deviceController.refreshTrackInfo();
		deviceController.startPolling();

		// nio
		if (devItem.devStatus != null && devItem.devStatus.uart_pass_port != null && devItem.devStatus.uart_pass_port > 0) {
			NIOUartClient uartClient = new NIOUartClient(devItem.uuid,devItem.IP, devItem.devStatus.uart_pass_port);			
			uartClient.startConnectThread();
			deviceController.setUartClient(uartClient);
		}
	}

	/**
	 * Slaves are kept only in SlaveDeviceManager, keyed by their own uuid, not in DeviceManager.
	 */
	public void saveDeviceItem(DeviceItem devItem) {
		devItem.devInfoExt.setDeviceUUID(devItem.uuid);
		SlaveDeviceManager.getInstance().addDeviceItem(devItem.uuid, devItem);
	}

	/**
	 * Scans DeviceManager's list and stops at the first match. An entry with the same uuid loses
	 * its item and controller, so the caller's later null check sees the uuid as absent and adds
	 * it again. An entry with a different uuid but the same status uuid goes through the full
	 * removeDevice path instead.
	 */
	private void removeStaleItem(DeviceItem devItem) {
		List<DeviceItem> deviceList = DeviceManager.getInstance()
				.getDeviceList();
		if (deviceList != null && !deviceList.isEmpty()) {
			int index = 0;
			for (index = 0; index < deviceList.size(); index++) {
				if (devItem.uuid.equals(deviceList.get(index).uuid)) {
					DeviceManager.getInstance().removeDeviceItem(devItem.uuid);
					ServiceManager.getInstance().removeController(devItem.uuid);
					break;
				} else if (devItem.devStatus.uuid
						.equals(deviceList.get(index).devStatus.uuid)) {
					removeDevice(deviceList.get(index).uuid);
					break;
				}
			}
		}
	}

	/**
	 * Runs the device-info request off the discovery callback thread. It holds the Device to query
	 * and the DeviceItem that collects the results.
	 */
	private class DeviceInfoFetchThread extends Thread {

		Device device;
		DeviceItem deviceItem;

		public DeviceInfoFetchThread(Device device, DeviceItem deviceItem) {
			this.device = device;
			this.deviceItem = deviceItem;
		}

		@Override
		public void run() {
			super.run();
			fetchDeviceInfo();
		}

		private void fetchDeviceInfo() {
			DebugLog.logDebug("UPNP-SEARCH", "GetControlDeviceInfo    "
					+ deviceItem.IP + ", 请求中...");
			DeviceController.fetchDeviceInfo(device, new ServiceCallback() {

				@Override
				public void onSuccess(Map data) {
					boolean notifyAdded = false;
					DebugLog.logDebug("UPNP-SEARCH",
							"GetControlDeviceInfo Success");
					// Replies without MultiType are logged and dropped; once MultiType exists,
					// SlaveMask is read as well.
					if (data != null && data.containsKey("MultiType")) {
						String multiType = data.get("MultiType").toString();
						String slaveMask = data.get("SlaveMask").toString();

						// pendSlave is only a label. Online, a master whose IP differs from
						// AppConfig.deviceApIp is labelled slave, yet the branch below still
						// treats multiType 1 as master. Any MultiType other than 0 or 1 ends
						// processing here.
						if (multiType.equals("1")) {
							// master
							if (WAApplication.instance.offline) {
								deviceItem.pendSlave = "master";
							} else {
								if (deviceItem.IP.equals(AppConfig.deviceApIp)) {
									deviceItem.pendSlave = "master";
								} else {
									deviceItem.pendSlave = "slave";
								}
							}
						} else if (multiType.equals("0")) {
							// slave
							deviceItem.pendSlave = "slave";
						} else {
							DebugLog.logDebug("UPNP-SEARCH",
									"multiType not 0 || 1");
							return;
						}

						if (data.containsKey("Status")) {
							String statusStr = data.get("Status").toString();
							DeviceProperty status = DeviceProperty
									.withJsonConvert(statusStr);
							DebugLog.logDebug("UPNP-SEARCH", "Device status: "
									+ statusStr);
							// A status whose project has no known prefix makes the device count as
							// removed, and nothing more is done with it.
							if (!DeviceProjectChecker.getInstance()
									.hasKnownPrefix(status.project)) {
								handleDeviceRemoved(device);
								return;
							}

							deviceItem.devStatus = status;
							// SlaveMask 1 maps to mask, any other value to unmask.
							deviceItem.pendMask = slaveMask.equals("1") ? "mask"
									: "unmask";

							deviceItem.ssidName = status.ssid;
							deviceItem.Name = status.DeviceName;
							deviceItem.project = status.project;
							deviceItem.devInfoExt.upnp_version = Integer
									.parseInt(status.upnp_version);

							DeviceApi.redirectUpdateServer(deviceItem.IP);
						}

						FirmwareChecker.checkFirmware(deviceItem);
						// A master is taken off the slave list and stale list entries are cleared.
						// It is registered through updateDevice only when DeviceManager has no
						// item for it, and only that case posts the added notice.
						if (multiType.equals("1")) {
							SlaveDeviceManager.getInstance().removeDeviceItem(
										deviceItem.uuid);
							removeStaleItem(deviceItem);
							DebugLog.logInfo("upnpsearch", "updateSlave  主设备上线#1==>"
									+ deviceItem.ssidName + ","+ deviceItem.Name);
							if (DeviceManager.getInstance().getDeviceItem(deviceItem.uuid) == null) {
								notifyAdded = true;
								updateDevice(deviceItem);
							}

							// get its slave list
							if (data.containsKey("SlaveList")) {
								try {
									String strSlaveList = data.get("SlaveList").toString();
									// Expects an object like {slaves: 2, slave_list: [...]}. Each
									// listed slave is stored with Router set to the master's uuid
									// and the master's Name as RouterAlias. A parse error stops
									// the loop, and slaves already saved are kept.
									JSONObject sliceList = new JSONObject(strSlaveList);
									int slaves = sliceList.getInt("slaves");
									if (slaves > 0) {
										JSONArray slaveArray = sliceList.getJSONArray("slave_list");
										for (int i = 0; i < slaveArray.length(); i++) {
											JSONObject slaveObj = slaveArray.getJSONObject(i);
											DeviceItem slaveItem = DeviceItem.withJsonConvert(slaveObj);
											slaveItem.Router = deviceItem.uuid;
											slaveItem.RouterAlias = deviceItem.Name;
											saveDeviceItem(slaveItem);
											// Online, the master's own entry gets itself as
											// Router. Offline, a slave that is also in
											// DeviceManager's list is taken out of it.
											if (!WAApplication.instance.offline) {
												DeviceItem masterEntity = DeviceManager
														.getInstance()
														.getDeviceItem(
																deviceItem.uuid);
												if (masterEntity != null) {
													masterEntity.Router = deviceItem.uuid;
													masterEntity.RouterAlias = deviceItem.Name;
												}
											} else {
												if (DeviceManager.getInstance().getDeviceItem(slaveItem.uuid) != null) {
													DeviceManager.getInstance().removeDeviceItem(slaveItem.uuid);
												}
											}
											DebugLog.logInfo("upnpsearch",
													"updateSlave in slave list ==>"
															+ deviceItem.ssidName
															+ " , "
															+ slaveItem.ssidName);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (multiType.equals("0")) {
							DebugLog.logInfo("upnpsearch",
									"updateSlave  子设备上线#2==>"
											+ deviceItem.ssidName + ","
											+ deviceItem.Name);
							
							
							// Online, a slave takes the first DeviceManager entry as its router
							// when that list is not empty; in every case it is registered through
							// updateDevice.
							if (WAApplication.instance.offline) {
								// offline 
								updateDevice(deviceItem);
							} else {
								List<DeviceItem> masterList = DeviceManager.getInstance().getDeviceList();
								if (masterList.size() > 0) {
									DeviceItem masterEntity = masterList.get(0);
									deviceItem.Router = masterEntity.uuid;
									deviceItem.RouterAlias = masterEntity.Name;
									updateDevice(deviceItem);
								} else {
									updateDevice(deviceItem);
								}
							}
							
						}

						// When the status reports communication, a heartbeat thread is started on
						// its communication port.
						if (deviceItem.devStatus.iscommunication) {
							MCUDispatchRegistry.startNioHeartThread(deviceItem.uuid, deviceItem.IP, deviceItem.devStatus.communication_port);
						}
						// Only a newly registered master gets here. It clears the loading flag and
						// removes the uuid from pendingUuids before posting Action_Device_Added.
						if (notifyAdded) {
							DebugLog.logVerbose("JAM-UI","UpnpBrowseRigistryListener notifyDevice_Added uuid = " + deviceItem.Name);
							DeviceManager.loading = false;
							DeviceManager.pendingUuids.remove(deviceItem.uuid);
							RightFragMessageData msgData = new RightFragMessageData();
							msgData.action = "Action_Device_Added";
							msgData.enabled = false;
							RightFragObservable.getInstance().postMessageData(
									msgData);
							MenuSlideManager.getInstance().notifyIntercom();
						}
					} else {
						DebugLog.logDebug("UPNP-SEARCH",
								"data == null || !data.containsKey(MultiType");
					}
				}

				@Override
				public void onFailure(Throwable error) {
					if (error != null) {
						DebugLog.logVerbose("UPNP-SEARCH", "GetControlDeviceInfo: "
								+ deviceItem.IP + " 请求设备状态失败.");
					}

					try {
						// The wait happens on the thread that delivered the failure; an interrupt
						// is only printed, and the check below still runs.
						Thread.sleep(2000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// On failure the whole request is retried after 2 seconds, with no limit on
					// attempts, until the device is removed or fetched anew.
					if (fetching.get(deviceItem.uuid) != deviceItem) {
						return;
					}
					fetchDeviceInfo();
				}
			});
		}
	}
}
