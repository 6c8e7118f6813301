package com.galsaza.action;

/**
 * When the current speaker setup started (setup screens time out from it), and the address the
 * speaker got on the home network.
 */
public class SetupTimer {
	private static final SetupTimer INSTANCE = new SetupTimer();
	private volatile long startTime = 0;

	public static SetupTimer getInstance() {
		return INSTANCE;
	}

	public void setTime(long time) {
		startTime = time;
	}

	public long getStartTime() {
		return startTime;
	}

	public static class SetupTimerHolder {
		public static SetupTimer getInstance() {
			return INSTANCE;
		}
	}

	public static class DeviceIpSaver {
		public static volatile String ip = "";

		public static void saveIp(String deviceIp) {
			ip = deviceIp == null ? "" : deviceIp;
		}
	}
}
