/*
 * Message kind tag; observers compare its name, set after construction.
 */
package com.galsaza.model.mcu_obervable;

public class MCUMessageType {
	public String name = "";
	
	public MCUMessageType()
	{
	}
}
