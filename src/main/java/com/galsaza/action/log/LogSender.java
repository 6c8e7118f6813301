/*
 * A singleton that sends reports and collects speaker logs. send passes a report to LogUploader
 * and casts its result for the caller. getDeviceInfos builds one DeviceInfoParam per speaker from
 * DeviceManager and SlaveDeviceManager. downloadFirmwareLogs walks such a list on its own thread,
 * asking each speaker for its syslog and then downloading it into a file named after the speaker's
 * IP.
 */
package com.galsaza.action.log;

import com.galsaza.action.command.DeviceCommands;
import com.galsaza.action.log.syslog.DeviceSysLogFetcher;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.HttpClient2;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback sending: the report upload, and fetching every speaker's syslog into
 * LogPaths.syslogDir first (masters directly, slaves through their master).
 */
public class LogSender {

	public interface Callback {
		void onSuccess(OkHttpResponseItem result);

		void onFailure(Exception e);
	}

	private static final LogSender INSTANCE = new LogSender();

	public static LogSender getInstance() {
		return INSTANCE;
	}

	public void send(LogInfoItem item, final Callback callback) {
		LogUploader.getInstance().upload(item, new EmptyCallback() {
			@Override
			public void onSuccess(Object data) {
				// The cast relies on the uploader's success value being an OkHttpResponseItem.
				callback.onSuccess((OkHttpResponseItem) data);
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		});
	}

	/** The speakers whose logs go with a report: every master, then its slaves. */
	public static List<DeviceInfoParam> getDeviceInfos() {
		List<DeviceInfoParam> params = new ArrayList<DeviceInfoParam>();
		for (DeviceItem master : DeviceManager.getInstance().getDeviceList()) {
			// Each master's entry comes right before its slaves', so the list is grouped by
			// master.
			params.add(param(master, master, true));
			for (DeviceItem slave : SlaveDeviceManager.getInstance().getDevicesByRouter(master.uuid))
				params.add(param(master, slave, false));
		}
		return params;
	}

	private static DeviceInfoParam param(DeviceItem master, DeviceItem dev, boolean isMaster) {
		DeviceInfoParam p = new DeviceInfoParam();
		p.IP = dev.IP;
		p.uuid = dev.uuid;
		p.bMasterDev = isMaster;
		p.masterDevIP = master.IP;
		// Slave fields are empty for master entries, and security always comes from the master,
		// through which slave requests pass.
		p.slaveDevIP = isMaster ? "" : dev.IP;
		p.masterName = master.Name;
		p.slaveName = isMaster ? "" : dev.Name;
		p.security = master.devStatus.security;
		return p;
	}

	/** Fetches the logs one speaker after the other in the background; the callback is told at the end. */
	public void downloadFirmwareLogs(final List<DeviceInfoParam> params, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (DeviceInfoParam p : params) {
					if (p.bMasterDev)
						HttpClient2.getClientBySecurity(p.security).getSync(DeviceCommands.getSysLogCommand(p));
					else
						DeviceSysLogFetcher.fetchSlaveSysLog(p);
					DeviceSysLogFetcher.downloadSysLog(fileName(p), p);
				}
				// Always reached after the loop, on the syslog-download thread, with an empty
				// item, so single speakers' outcomes are not passed on.
				callback.onSuccess(new OkHttpResponseItem());
			}
		}, "syslog-download").start();
	}

	static String fileName(DeviceInfoParam p) {
		// The master's or the slave's IP is used with its dots turned into underscores, e.g.
		// a.b.c.d becomes a_b_c_d_sys.log.
		return (p.bMasterDev ? p.masterDevIP : p.slaveDevIP).replace('.', '_') + "_sys.log";
	}
}
