/*
 * Describes one speaker device found on the network: its address, names, router, firmware version
 * and mask/slave state, plus a DeviceProperty status block and a DeviceInfoExt playback block.
 * withJsonConvert builds an item from a device JSON entry and marks it as a slave. cloneVal makes
 * a shallow copy of the main identity fields. Both nested objects are shared by reference in the
 * copy, so changing devStatus or devInfoExt on the copy also changes the original.
 */
package com.galsaza.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 设备项信息
 */
public class DeviceItem implements Serializable{
	// 设备唯一标识码
	public String uuid;
	// IP地址
	public String IP;
	public String ssidName;
	public String pendMask = "mask";
	public String pendSlave = "unkown";
	public int expired = 0;
	public String Version = "0.0";
	public DeviceProperty devStatus = new DeviceProperty();
	public DeviceInfoExt devInfoExt = new DeviceInfoExt();
	public String Router = "";
	public String RouterAlias = "";
	public boolean hasGroup = false;
	public int needremoved=0;
	public boolean needLoading=false;//设备需要loading框
	public int mandatory=0;
	
	/**
	 * 设备名称
	 */
	public String Name;
	
	public long lastUpdateTime = 0;

	public long lastFirmUpdateTime = 0;
	/**
	 * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
	 */
	static public long UPDATE_TIME_INTERVAL = 1000 * 60 * 60 * 2; 
	
	public String project;
	
	public boolean bPopUpLanguageSetting = true;
	
	public int treble = 0;
	
	public int bass = 0;
	
	@Override
	public String toString() {
		return "DeviceItem [uuid=" + uuid + ", ssidName=" + ssidName + ", Name="
				+ Name + ", Router=" + Router + ", RouterAlias="
				+ RouterAlias + ", IP=" + IP + ", pendMask=" + pendMask
				+ ", pendSlave=" + pendSlave + ", devStatus=" + devStatus
				+ ", expired=" + expired + ", Version=" + Version
				+ "]";
	}
	
	/**
	 * Fields not copied here, such as lastUpdateTime, project, treble, bass and needLoading, keep
	 * their defaults in the copy.
	 */
	public DeviceItem cloneVal()
	{
		DeviceItem tmp = new DeviceItem();
		tmp.devStatus = devStatus;
		tmp.expired = expired;
		tmp.IP = IP;
		tmp.Name = Name;
		tmp.pendMask = pendMask;
		tmp.Router = Router;
		tmp.RouterAlias = RouterAlias;
		tmp.ssidName = ssidName;
		tmp.uuid = uuid;
		tmp.Version = Version;
		tmp.hasGroup = hasGroup;
		tmp.pendSlave = pendSlave;
		tmp.devInfoExt = devInfoExt;
		return tmp;
	}
	
	public static DeviceItem withJsonConvert(JSONObject json)
	{
		DeviceItem item = new DeviceItem();
		try {
			if(json.has("ip")) {
				item.IP = json.getString("ip");
			}
			String mask = "";
			if(json.has("mask")) {
				mask = json.getString("mask");
			}
			// Only the exact string "0" gives unmask; a missing key leaves mask empty, which gives
			// mask.
			if(mask.equals("0")) {
				item.pendMask = "unmask";
			} else {
				item.pendMask = "mask";
			}
			
			item.pendSlave = "slave";
			
			int volume = 0;
			if(json.has("volume")) {
				volume = json.getInt("volume");
			}
			
			String mute = "";
			if(json.has("mute")) {
				mute = json.getString("mute");
			}
			
			int channel = 0;
			if(json.has("channel")) {
				channel = json.getInt("channel");
			}
			
			if(json.has("version")) {
				item.Version = json.getString("version");
			}
			
			if(json.has("uuid")) {
				item.uuid = json.getString("uuid");
			}
			
			if(json.has("name")) {
				item.Name = json.getString("name");
			}
			
			if(json.has("ssid")) {
				item.ssidName = json.getString("ssid");
			}
			
			// Runs after uuid is read so that the extension block gets the parsed id; any
			// exception earlier skips these calls and returns the partly filled item.
			item.devInfoExt.setDeviceUUID(item.uuid);
			item.devInfoExt.setDlnaCurrentVolume(volume);
			item.devInfoExt.setDlnaDesireMute(mute);
			item.devInfoExt.setDlnaChannel(channel);
		} catch (Exception e) {
			
		}

		return item;
	}
	
}
