/*
 * Pairs an MCUMessageType with an untyped payload; MCUObservable sends one per notification, with
 * an McuEvent as the payload.
 */
package com.galsaza.model.mcu_obervable;

import java.io.Serializable;

public class MCUMsgObject implements Serializable {
	MCUMessageType type = null;
	Object message = null;
	
	public MCUMsgObject(MCUMessageType type, Object obj)
	{
		this.type = type;
		this.message = obj;
	}
	
	public MCUMessageType getType() {
		return this.type;
	}
	
	public Object getMessage() {
		return this.message;
	}
}
