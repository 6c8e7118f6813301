/*
 * Adds a source type, wifi by default, to DeviceItem.
 */
package com.galsaza.model;

/**
 * WFUP的设备项信息
 */
public class DeviceWFUPItem extends DeviceItem {
	/**
	 * 设备来源类型，默认为 wifi
	 */
	public String deviceType = "wifi";
	
	public DeviceWFUPItem() {
		super();
	}

	/**
	 * devStatus and devInfoExt are shared with aDev, not copied; hasGroup and the other unlisted
	 * fields keep their defaults.
	 */
	public DeviceWFUPItem(String type, DeviceItem aDev) {
		this.deviceType = type;
		this.IP = aDev.IP;
		this.Name = aDev.Name;
		this.pendMask = aDev.pendMask;
		this.pendSlave = aDev.pendSlave;
		this.Version = aDev.Version;
		this.devStatus = aDev.devStatus;
		this.devInfoExt = aDev.devInfoExt;
		this.uuid = aDev.uuid;
		this.ssidName = aDev.ssidName;
		this.Router = aDev.Router;
		this.RouterAlias = aDev.RouterAlias;
	}
}
