/*
 * Process-wide publisher that turns device, group and playback events into messages for registered
 * observers. Each notify method builds a RightFragMessageData whose action string names the event.
 * It wraps that in a MessageMenuRightFragObject with an attached message, which is an empty
 * string, a MessageDataItem or a DeviceItem. It then marks the observable changed and calls
 * notifyObservers, so observers run synchronously on the posting thread. Apart from the status
 * value and the attached message, the action string is the only thing that tells these events
 * apart.
 */
package com.galsaza.model.rightfrag_obervable;

import com.galsaza.model.DeviceItem;

import java.util.Observable;

public class RightFragObservable extends Observable {
	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static RightFragObservable instance;

	/**
	 * Private, so the only instance is the one getInstance hands out.
	 */
	private RightFragObservable() {
	}

	public static RightFragObservable getInstance() {
		if (instance == null) {
			instance = new RightFragObservable();
		}
		return instance;
	}

	public void notifySlaveRemoved() {
		// setChanged must come before notifyObservers, because java.util.Observable skips every
		// observer while the changed flag is clear. notifyObservers clears the flag again, so each
		// method has to set it anew.
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Slave_Removed";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage("");
		this.notifyObservers(mo);
	}

	public void notifyDeviceAdded() {

		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Device_Added";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage("");
		this.notifyObservers(mo);

	}

	/**
	 * Publishes caller-built data as is. The caller chooses the action and may set enabled or
	 * deviceStatus, which the fixed notify methods leave at their defaults of true and 0.
	 */
	public void postMessageData(RightFragMessageData mrfd) {
		this.setChanged();

		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage("");
		this.notifyObservers(mo);

	}

	public void notifyDeviceRemoved() {

		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Device_Removed";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage("");
		this.notifyObservers(mo);
	}

	/**
	 * The only fixed event that fills deviceStatus. Its action string, as written, has two
	 * underscores before Update.
	 */
	public void notifyDeviceStatusUpdated(int status) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Device__Update_Status";
		
		mrfd.deviceStatus = status;
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage("");
		this.notifyObservers(mo);
	}

	public void notifyTopMiniBarUpdate() {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		// This action, like the play status and firmware ones, uses spaced words rather than an
		// underscored name.
		mrfd.action = "Update Top mini Bar";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage("");
		this.notifyObservers(mo);
	}

	/**
	 * From here on, each event attaches the caller's MessageDataItem instead of an empty string,
	 * so the message carries the affected device's UUID.
	 */
	public void notifyDragUIAll(MessageDataItem item) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Update_DragUI_All";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(item);
		this.notifyObservers(mo);
	}

	public void notifyDragUIGroupVolume(MessageDataItem item) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Update_DragUI_Group_Volume";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(item);
		this.notifyObservers(mo);
	}
	
	public void notifyPlayStatusUpdated(MessageDataItem item) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Update play status";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(item);
		this.notifyObservers(mo);
	}
	

	public void notifyDragUIAlbumCover(MessageDataItem item) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Update_DragUI_AlbumCover";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(item);
		this.notifyObservers(mo);
	}

	public void notifyDragUISlaveRemoved(MessageDataItem item) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Update_DragUI_Slave_Removed";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(item);
		this.notifyObservers(mo);
	}

	public void notifyDragUISlaveAdded(MessageDataItem item) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Update_DragUI_Slave_Add";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(item);
		this.notifyObservers(mo);
	}
	/**
	 * These two attach a DeviceItem rather than a MessageDataItem, so the attached message's type
	 * depends on the action.
	 */
	public void notifyFirmwareUpdate(DeviceItem device) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Update Firmware";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(device);
		this.notifyObservers(mo);
	}

	public void notifyGroupOrDeviceNameUpdated(DeviceItem device) {
		this.setChanged();
		RightFragMessageData mrfd = new RightFragMessageData();
		mrfd.action = "Action_Update_GroupName_Or_DeviceName";
		MessageMenuRightFragObject mo = new MessageMenuRightFragObject(mrfd);
		mo.setMessage(device);
		this.notifyObservers(mo);
	}

}
