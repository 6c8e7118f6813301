/*
 * Key and value pair with an optional label; value is typed Object, and the fields are
 * package-private, so only this package can read them.
 */
package com.galsaza.model.alarm;

public class AlarmParam {
	String key = "";
	String label;
	Object value = "";

	public AlarmParam(String key, Object value) {
		this.key = key;
		this.value = value;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
}
