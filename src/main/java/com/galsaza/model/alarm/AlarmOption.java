/*
 * Holds a string value and an enabled flag, starting as an empty string and false.
 */
package com.galsaza.model.alarm;

public class AlarmOption {

	public String value = "";
	public boolean enabled = false;
	public AlarmOption() {

	}
}
