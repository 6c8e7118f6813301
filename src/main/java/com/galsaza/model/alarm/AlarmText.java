/*
 * Wraps one public text string that starts empty and is set directly by callers.
 */
package com.galsaza.model.alarm;

public class AlarmText {

	public AlarmText()
	{
	}
	
	public String text = "";
}
