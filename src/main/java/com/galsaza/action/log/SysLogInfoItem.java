package com.galsaza.action.log;

import com.galsaza.model.DeviceItem;

/**
 * One syslog request: the master speaker (it answers for its slaves too), the slave asked about,
 * whether the log is the master's own, and what came back.
 */
public class SysLogInfoItem {
	public DeviceItem masterDevItem;
	public DeviceItem slaveDevItem;
	public boolean isMaster = true;
	public String content = "";
}
