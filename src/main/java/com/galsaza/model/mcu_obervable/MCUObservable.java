/*
 * Lazily created singleton Observable that forwards MCU events to observers. Each notify method
 * wraps the McuEvent in an MCUMsgObject with a new MCUMessageType named "object_orientation" or
 * "object_eq". Observers must therefore tell the kinds apart by that name, not by type identity.
 */
package com.galsaza.model.mcu_obervable;

import com.galsaza.utils.mcu.mcu_model.McuEvent;

import java.util.Observable;

public class MCUObservable  extends Observable {
    public static MCUObservable instance;
	
	private MCUObservable(){}
	
    public static MCUObservable getInstance() {
    	if(instance==null)
    	{
    		instance = new MCUObservable();
        }
    	return instance;
    }
    
    public void notifyOrientation(McuEvent event) {
        // Observable skips notification unless marked changed.
        setChanged();
        MCUMessageType type = new MCUMessageType();
        type.name = "object_orientation";
        notifyObservers(new MCUMsgObject(type, event)) ;
        
    }
    
    public void notifyEq(McuEvent event) {
        setChanged();
        MCUMessageType type = new MCUMessageType();
        type.name = "object_eq";
        notifyObservers(new MCUMsgObject(type, event)) ;
        
    }
    
}
