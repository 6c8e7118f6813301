package com.galsaza.action.command;

import com.galsaza.model.DeviceInfoParam;

/**
 * Full URLs of the speaker commands used to collect its logs. Speakers whose security is
 * "https" or "https/2.0" are reached over https.
 */
public class DeviceCommands {

	private static String base(DeviceInfoParam dev) {
		String security = dev.security == null ? "" : dev.security;
		return (security.startsWith("https") ? "https://" : "http://") + dev.IP;
	}

	public static String getSysLogCommand(DeviceInfoParam dev) {
		return base(dev) + "/httpapi.asp?command=getsyslog";
	}

	public static String getSlaveSysLogCommand(DeviceInfoParam dev, String slaveIp) {
		return base(dev) + "/httpapi.asp?command=getsyslog:ip:" + slaveIp;
	}

	public static String getSysLogFileCommand(DeviceInfoParam dev) {
		return base(dev) + "/data/sys.log";
	}
}
