/*
 * Adds a device uuid to DeviceInfoExt; each setter branch leaves the field equal to its argument,
 * keeping the old instance when the strings are equal.
 */
package com.galsaza.model.menubar;

import com.galsaza.model.DeviceInfoExt;

public class MenuBarDeviceStatus extends DeviceInfoExt {
	private String deviceuuid;

	public String getDeviceuuid() {
		return deviceuuid;
	}

	public void setDeviceuuid(String deviceuuid) {
		String lastUuid = this.deviceuuid;
		if(deviceuuid==null)
		{
			this.deviceuuid  = deviceuuid;
			return;
		}
		
		if(lastUuid==null)
		{
			this.deviceuuid  = deviceuuid;
			return;
		}
		
    	if(!lastUuid.equals(deviceuuid))
    	{
    		this.deviceuuid = deviceuuid;
    	}
	}
	
}
