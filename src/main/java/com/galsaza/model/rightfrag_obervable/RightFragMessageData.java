/*
 * Plain holder for an action string, an enabled flag and a device status.
 */
package com.galsaza.model.rightfrag_obervable;

public class RightFragMessageData {
	public String action = "";
	public boolean enabled = true;
	public int deviceStatus = 0;

}
