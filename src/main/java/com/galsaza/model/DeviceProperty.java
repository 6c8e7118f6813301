/*
 * Holds a device's status as reported in its status JSON. withJsonConvert parses it field by
 * field, with defaults for missing keys, and reads several capability fields through
 * MenuBarFeatureUtils.parseHexId. setInternet records the internet state. For the current device
 * in WAApplication it may refetch the device settings to refresh capability, streams, plm_support
 * and internet, and then notifies MenuSlideManager so that the menus update. Internet state starts
 * at -1 until a value is set or parsed.
 */
package com.galsaza.model;

import com.galsaza.app.WAApplication;
import com.galsaza.model.menubar.MenuBarFeatureUtils;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.DeviceController;
import com.galsaza.utils.BytesUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备属性信息
 */
public class DeviceProperty implements Serializable{
	public String ssid = "";
	public String hardware = "";
	public String firmware = "";
	public String uuid = "";
	public String eth2 = "";
	public String apcli0 = "";
	public String essid = "";
	public String project = "";
	public String mcu_ver="";
	public int expired = 0;
	/**
	 * Values handled here are -1 (starting value), 0 and 1; isInternetAccessed treats only 1 as
	 * accessed.
	 */
	private int internet=-1;
	public String upnp_version= "";
	public String upnp_uuid= "";
	public String mac= "";
	public String security = "";
	public int netstat = 0;
	public String language = "";
	public String build = "";
	public String release = "";
	public String WifiChannel = "0";
	public String psk="";
	public String securemode="0";
	
	public String VersionUpdate="0";
	public String NewVer="0.0.0";
	
	public String mcu_ver_new="";
	public String DeviceName="";
	public String iheartradio_new="";
	public String tidal_version = "";
	/**
	 * streams, plm_support and capability start at -100 until parsed; withJsonConvert sets 0 when
	 * their key is missing.
	 */
	public int streams=-100;
	public int plm_support=-100;
	public int capability=-100;
	public int external=0;
	public int preset_key=0;
	public int languages=0;
	
	public Integer uart_pass_port=0;
	public Integer communication_port=0;
	public boolean iscommunication=false;
	public String rssi="";
	/**
	 * Private and only changed by setCancelClick; withJsonConvert resets it to false at the end of
	 * parsing.
	 */
	private boolean cancelClick=false;
	public boolean isCancelClick() {
		return cancelClick;
	}

	public void setCancelClick(boolean cancelClick) {
		this.cancelClick = cancelClick;
	}

	public String alexa_ver="";
	public int group=0;
	public String groupName="";
	public String priv_prj = "";
	public String new_tunein_preset_and_alarm = "";
	

	@Override
	public String toString() {
		return "DeviceProperty [ssid=" + ssid + ", hardware=" + hardware
				+ ", firmware=" + firmware + ", uuid=" + uuid + ", eth2=" + eth2
				+ ", apcli0=" + apcli0 + ", essid=" + essid + ", netstat="
				+ netstat + ", language=" + language + ", build=" + build +
				",release=" + release+ "]";
	}
	
	/**
	 * A refetch runs when there is a current device and either this call moves internet from 0 to
	 * 1 or the current device's streams equals 14. The 0-to-1 check compares this object's own old
	 * and new values, even when this object is not the current device's status. Separately,
	 * listeners are notified at once if this object's uuid matches the current device and the
	 * value changed.
	 */
	public synchronized void setInternet(int internet) {
		int oInternet = this.internet;
		this.internet = internet;
		
		DeviceItem devs =   WAApplication.instance.currentDevice;
		
		boolean isInternet = false;
		if(devs != null && oInternet ==0 && internet == 1)
		{
			isInternet = true;
		}
		
		if(devs != null && devs.devStatus.streams == 14)
		{
			isInternet = true;
		}
		
		if(devs != null && isInternet)
		{
    		DeviceController controller = WAApplication.instance.getCurrentDeviceController();
    		if(controller != null)
    		{
    	    	// The callback overwrites only four fields of the current device's status from the
    	    	// fetched Status entry and leaves the other fields as they were; a failure is
    	    	// ignored.
    	    	controller.getDeviceSettings(new ServiceCallback() {
    				@Override
    				public void onSuccess(Map jsonObj) {
    					if(jsonObj.containsKey("Status"))
    					{
    						DeviceProperty tmp = DeviceProperty.withJsonConvert(jsonObj.get("Status").toString());
    						devs.devStatus.capability = tmp.capability;
    						devs.devStatus.streams = tmp.streams;
    						devs.devStatus.plm_support = tmp.plm_support;
    						// Writes the private field directly instead of calling setInternet, so
    						// this update cannot start another refetch.
    						devs.devStatus.internet = tmp.internet;
    			
    						MenuSlideManager.getInstance().notifyMenuSupport();
    						MenuSlideManager.getInstance().notifyInternetChanged();
    					}

    				}
    				@Override
    				public void onFailure(Throwable error) {
    				}
    	    	});
    		}

		}
		
		// uuid here is this object's field, so the notification fires only when this status
		// belongs to the current device.
		if(devs != null && uuid != null && devs.uuid.equals(uuid) ) 
		{
			if(this.internet != oInternet)
			{
				MenuSlideManager.getInstance().notifyInternetChanged();
			}

		}
		
		
	}
	
	public int getInternet() {
		return internet;
	}
	
	/**
	 * Parses the JSON text into a new object. On malformed text or a value of the wrong type, the
	 * stack trace is printed and the object is returned with the fields set so far, while the rest
	 * keep their field defaults.
	 */
	public static DeviceProperty withJsonConvert(String json)
	{
		DeviceProperty p = new DeviceProperty();
		try {
			JSONObject deviceJsonObj = new JSONObject(json);
			if(deviceJsonObj.has("ssid")){
				p.ssid = deviceJsonObj.getString("ssid");
			}
			else
			{
				p.ssid = "";
			}
			if(deviceJsonObj.has("hardware")){
				p.hardware = deviceJsonObj.getString("hardware");
			}
			else
			{
				p.hardware = "";
			}
			if(deviceJsonObj.has("priv_prj")){
				p.priv_prj = deviceJsonObj.getString("priv_prj");
			}
			else
			{
				p.priv_prj = "";
			}
			
			if(deviceJsonObj.has("firmware")){
				p.firmware = deviceJsonObj.getString("firmware");
			}
			else
			{
				p.firmware = "";
			}
			if(deviceJsonObj.has("uuid")){
				p.uuid = deviceJsonObj.getString("uuid");
			}
			else
			{
				p.uuid ="";
			}
			if(deviceJsonObj.has("eth2")){
				p.eth2 = deviceJsonObj.getString("eth2");
			}
			else
			{
				p.eth2 = "";
			}			
			if(deviceJsonObj.has("project")){
				p.project = deviceJsonObj.getString("project");
			}
			else
			{
				p.project = "";
			}		
			if(deviceJsonObj.has("mcu_ver")){
				p.mcu_ver = deviceJsonObj.getString("mcu_ver");
			}
			else
			{
				p.mcu_ver = "";
			}		
			
			if(deviceJsonObj.has("apcli0")){
				p.apcli0 = deviceJsonObj.getString("apcli0");
			}
			else{
				p.apcli0 = "";
			}

			if(deviceJsonObj.has("essid")){
				// essid arrives encoded and is turned into text by BytesUtils.hexToText.
				p.essid = BytesUtils.hexToText(deviceJsonObj.getString("essid"));
			}
			else{
				p.essid = "";
			}
			if(deviceJsonObj.has("expired")){
				p.expired = deviceJsonObj.getInt("expired");
			}
			else{
				p.expired = 0;
			}
			if(deviceJsonObj.has("internet")){
				p.internet = deviceJsonObj.getInt("internet");
			}
			else{
				p.internet = 0;
			}
			if(deviceJsonObj.has("netstat")){
				p.netstat = deviceJsonObj.getInt("netstat");
			}
			else{
				p.netstat = 0;
			}
			// security, build, WifiChannel, RSSI, group and GroupName have no else branch, so a
			// missing key keeps the field default.
			if(deviceJsonObj.has("security")){
				p.security = deviceJsonObj.getString("security");
			}
			if(deviceJsonObj.has("language")){
				p.language = deviceJsonObj.getString("language");
			}
			else{
				p.language = "";
			}

			if(deviceJsonObj.has("languages")){
				// languages, streams, external, plm_support and capability are read as strings,
				// converted by MenuBarFeatureUtils.parseHexId and narrowed to int.
				p.languages =  (int) MenuBarFeatureUtils.parseHexId(deviceJsonObj.getString("languages"));
			}
			else{
				p.languages = 0;
			}

			if(deviceJsonObj.has("iheartradio_new")){
				p.iheartradio_new = deviceJsonObj.getString("iheartradio_new");
			}else{
				p.iheartradio_new= "";
			}
			
			if(deviceJsonObj.has("tidal_version")){
				p.tidal_version = deviceJsonObj.getString("tidal_version");
			}else{
				p.tidal_version= "";
			}
			
			if(deviceJsonObj.has("new_tunein_preset_and_alarm")){
				p.new_tunein_preset_and_alarm = deviceJsonObj.getString("new_tunein_preset_and_alarm");
			}else{
				p.new_tunein_preset_and_alarm= "";
			}
			
			if(deviceJsonObj.has("Release")){
				p.release = deviceJsonObj.getString("Release");
			}
			else{
				p.release = "";
			}
			
			if(deviceJsonObj.has("build")){
				p.build = deviceJsonObj.getString("build");
			}
			if(deviceJsonObj.has("WifiChannel")){
				p.WifiChannel = deviceJsonObj.getString("WifiChannel");
			}
			if(deviceJsonObj.has("RSSI")){
				p.rssi = deviceJsonObj.getString("RSSI");
			}
			if(deviceJsonObj.has("securemode")){
				p.securemode = deviceJsonObj.getString("securemode");
			}
			else
			{
				p.securemode = "";
			}
			// psk is read only when securemode is not "0"; a missing securemode becomes an empty
			// string, so psk is still read in that case.
			if(p.securemode.equals("0"))
			{
				p.psk = "";
			}
			else
			{
				if(deviceJsonObj.has("psk")){
					p.psk = deviceJsonObj.getString("psk");
				}
				else
				{
					p.psk = "";
				}
			}
			if(deviceJsonObj.has("VersionUpdate")){
				p.VersionUpdate = deviceJsonObj.getString("VersionUpdate");
			}else
			{
				p.VersionUpdate = "";
			}
			// NewVer takes new_version first, and NewVer overrides it when both keys exist; with
			// neither key it ends empty.
			if(deviceJsonObj.has("new_version")){
				p.NewVer = deviceJsonObj.getString("new_version");
				
			}else{
				p.NewVer = "";
			}
			if(deviceJsonObj.has("NewVer")){
				p.NewVer = deviceJsonObj.getString("NewVer");
			}else if(!deviceJsonObj.has("new_version"))
			{
				p.NewVer = "";
			}
			if(deviceJsonObj.has("mcu_ver_new")){
				p.mcu_ver_new = deviceJsonObj.getString("mcu_ver_new");
			}else{
				p.mcu_ver_new = "";
			}
			if(deviceJsonObj.has("streams")){
				p.streams = (int) MenuBarFeatureUtils.parseHexId(deviceJsonObj.getString("streams"));
			}else{
				p.streams = 0;
			}
			if(deviceJsonObj.has("external")){
				p.external = (int) MenuBarFeatureUtils.parseHexId(deviceJsonObj.getString("external"));
			}else{
				p.external = 0;
			}
			if(deviceJsonObj.has("preset_key")){
				p.preset_key = deviceJsonObj.getInt("preset_key");
				if(p.preset_key==0){
					p.preset_key = 6;
				}
			}else{
				p.preset_key = 6;
			}
			// the parsed preset count is overridden with a fixed value
			p.preset_key = 4;
			// Whatever was parsed above, preset_key ends as 4 + 1 = 5.
			p.preset_key +=1;
			
			if(deviceJsonObj.has("upnp_version")){
				p.upnp_version = deviceJsonObj.getString("upnp_version");
			}else{
				p.upnp_version = "0";
			}
			if(deviceJsonObj.has("plm_support")){
				p.plm_support =   (int) MenuBarFeatureUtils.parseHexId(deviceJsonObj.getString("plm_support"));
			}else{
				p.plm_support = 0;
			}
			if(deviceJsonObj.has("uart_pass_port")){
				// A non-numeric port string throws NumberFormatException, which the JSONException
				// handler below does not catch.
				p.uart_pass_port = Integer.parseInt(deviceJsonObj.getString("uart_pass_port"));
			}else{
				p.uart_pass_port= 0;
			}
			if(deviceJsonObj.has("communication_port")){
				p.communication_port = Integer.parseInt(deviceJsonObj.getString("communication_port"));
				// iscommunication records only whether the communication_port key was present.
				p.iscommunication = true;
			}else{
				p.communication_port= 0;
				p.iscommunication = false;
			}
			if(deviceJsonObj.has("capability")){
				p.capability = (int) MenuBarFeatureUtils.parseHexId(deviceJsonObj.getString("capability"));
			}else{
				p.capability = 0;
			}
			if(deviceJsonObj.has("DeviceName")){
				p.DeviceName = deviceJsonObj.getString("DeviceName");
			}else{
				p.DeviceName = "";
			}
			if(deviceJsonObj.has("group")){
				p.group = deviceJsonObj.getInt("group");
			}
			if(deviceJsonObj.has("GroupName")){
				p.groupName = deviceJsonObj.getString("GroupName");
			}
			if(deviceJsonObj.has("alexa_ver")){
				p.alexa_ver = deviceJsonObj.getString("alexa_ver");
			}else{
				p.alexa_ver = "";
			}
			
			if(deviceJsonObj.has("upnp_uuid")){
				p.upnp_uuid = deviceJsonObj.getString("upnp_uuid");
			}else{
				p.upnp_uuid = "";
			}
			if(deviceJsonObj.has("MAC")){
				p.mac = deviceJsonObj.getString("MAC");
			}else{
				p.mac = "";
			}
			p.cancelClick=false;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return p;
	}
	
	//Need update or not
	public boolean hasNewVersion(){
		// Only the string "1" counts; the default "0" and an empty string from parsing give false.
		if(VersionUpdate.equals("1")) {
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * The match ignores case, so "Backup" and "xBACKUPx" both count; a null build gives false.
	 */
	public boolean isBuildBackup() {
		if(build == null)
			return false;
		
		String temp = build.toLowerCase();
		if(temp.contains("backup"))
			return true;
		return false;
	}

	/**
	 * Sets the value directly, without the refetch and notifications that setInternet performs.
	 */
	public void setInternetAccessed(int i) {
		internet = i;
	}
	
	/**
	 * Only 1 means accessed; -1, 0 and any other value give false.
	 */
	public boolean isInternetAccessed() {
		
		if(internet == -1)
		{
			return false;
		}
		else if (internet == 0)
		{
			return false;
		}
		else if(internet == 1)
		{
			return true;
		}
		return false;
	}
	
	
}
