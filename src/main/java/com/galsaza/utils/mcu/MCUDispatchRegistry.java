/*
 * Tracks per-device connection helpers in static maps and shares one thread pool with the dispatch
 * threads, which hand each outgoing command to it. Stopping a dispatch thread removes it from its
 * map under a key built from device id, address and port, then closes it. Starting a heartbeat
 * client for a device first shuts down and drops any client already held for that id.
 */
package com.galsaza.utils.mcu;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.utils.mcu.jam.MCUJamDispatchThread;
import com.galsaza.utils.mcu.jam.NIOHeartClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCUDispatchRegistry {
	
	private static Map<String, MCUJamDispatchThread> dispatchJamThreads = Collections.synchronizedMap(new HashMap<String, MCUJamDispatchThread>());
	private static ConcurrentHashMap<String, NIOHeartClient> heartBeatMap = new ConcurrentHashMap<String, NIOHeartClient>();
	private static Map<String, MCUDispatchThread> dispatchThreads = Collections.synchronizedMap(new HashMap<String, MCUDispatchThread>(3));
	/**
	 * A cached pool makes a thread when none is idle and reuses idle ones, so sends for many
	 * devices run at once with no fixed limit.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	public static ExecutorService getExecutor() {
		return executor;
	}

	public static void stopDispatchThread(String deviceId, String ipAddress, int port) {
		stopDispatchThreadById(makeThreadKey(deviceId, ipAddress, port));
	}

	/**
	 * Synchronized on the class, so removing and closing are one step across callers.
	 */
	private synchronized static void stopDispatchThreadById(String key) {
		if (key != null) {
			MCUDispatchThread thread = MCUDispatchRegistry.dispatchThreads.remove(key);
			if (thread != null) {
				thread.close();
			}
		}
	}

	/**
	 * Returns null when any part is missing or the port is not positive, which makes
	 * stopDispatchThreadById do nothing. Otherwise the key is the decimal form of the int sum of
	 * the three hash codes, with overflow wrapping; a port of 80 adds 80.
	 */
	private static String makeThreadKey(String deviceId, String ipAddress, int port) {
		if (deviceId == null || ipAddress == null || port <= 0) {
			return null;
		}
		return String.valueOf(deviceId.hashCode() + ipAddress.hashCode() + Integer.valueOf(port).hashCode());
	}

	public static void removeNioHeartThread(String deviceId) {
		NIOHeartClient tempClient = heartBeatMap.get(deviceId);
		DebugLog.logVerbose("MUZO-UI", ("removeNioHeartThread: " + deviceId + " tempClient: " + tempClient));
		if (tempClient != null) {
			tempClient.shutdown();
		}
		heartBeatMap.remove(deviceId);
	}

	public static void startNioHeartThread(String deviceId, String ipAddress, int port) {
		DebugLog.logVerbose("MUZO-UI", "newNIOHeartThead " + deviceId + " ip: " + ipAddress);
		// Shuts down and drops any client already held for the id, so a repeated start does not
		// leave an untracked client running.
		removeNioHeartThread(deviceId);
		NIOHeartClient client = new NIOHeartClient(deviceId, ipAddress, port);
		client.startConnectThread();
		heartBeatMap.put(deviceId, client);
	}

}
