/*
 * Pairs a name with an int value, plus an index that starts at zero and is changed through
 * setIndex or the public field.
 */
package com.galsaza.model;

public class NamedValue {

	public String name;

	public int value;
	
	public int index = 0;

	public NamedValue(String name, int value) {

		this.name = name;
		this.value = value;
	}
	
	public void setIndex(int idx) {
		index = idx;
	}

}
