/*
 * Polls every IP held as a key in ipLogs for status, debug info and slave list through
 * DeviceDiagnostics, and logs each pass. The map values are not read here.
 */
package com.galsaza.service;

import com.galsaza.action.DeviceDiagnostics;
import com.galsaza.action.log.core.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceDebugLogManager {

	private static DeviceDebugLogManager instance = new DeviceDebugLogManager();

	public static DeviceDebugLogManager getInstance() {
		return instance;
	}

	/**
	 * Static and concurrent, so entries may change while runDebugLogTask iterates, without a
	 * ConcurrentModificationException.
	 */
	public static ConcurrentHashMap<String, String> ipLogs = new ConcurrentHashMap<String, String>();

	public static void runDebugLogTask() {
		 DebugLog.logVerbose("JAM-UI","DeviceDebugLogManager doTask");
		for (Map.Entry<String, String> entry : ipLogs.entrySet()) {

			 DebugLog.logVerbose("MUZO-UI",
			 "DeviceDebugLogManager doTask IP: " + entry.getKey());
			// The three requests go out one after another for each key, each with a null second
			// argument.
			DeviceDiagnostics.getStatus(entry.getKey(), null);

			DeviceDiagnostics.getDebugInfo(entry.getKey(), null);
			DeviceDiagnostics.getSlaveList(entry.getKey(), null);
		}

	}
}
