/*
 * Serializable bundle of label, content and hint strings, an int type, an int indexChanged, a
 * localVer flag and the cling AlarmInfo in mCurrAlarm, created anew for each item.
 */
package com.galsaza.model.alarm;

import java.io.Serializable;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class SpeakerInfoItem implements Serializable {
	public String mLabel = "";

	public boolean localVer = false;

	public String mContent = "";

	public String mhintContent = "";

	public int type = 0;
	
	public int indexChanged = 0;
	
	public AlarmInfo mCurrAlarm = new AlarmInfo();
	

	public SpeakerInfoItem() {
		
	}
	


}
