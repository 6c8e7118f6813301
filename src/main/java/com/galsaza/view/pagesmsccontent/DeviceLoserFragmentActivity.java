/*
 * Base activity that turns three broadcast actions into overridable hooks and drives device volume
 * from a popup. onCreate builds the VolumeProgressPopup and registers deviceEventReceiver, which
 * maps each action to onDeviceLost, onWifiDisconnected or onWifiConnected; onDestroy unregisters
 * it. The popup's up and down callbacks go to adjustVolume, which sends the level to the current
 * device and, depending on group mode and master or slave role, to its group. handleVolumeKey,
 * called from MusicContentPagersActivity.onKeyDown, sets the popup's current and target levels
 * before handing it the key.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.views.view.progress.VolumeProgressPopup;
import com.galsaza.action.MultiroomApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.SlaveDeviceManager;

import java.util.List;

public class DeviceLoserFragmentActivity extends IndicatorFragmentActivity {

	/**
	 * Empty hooks run by deviceEventReceiver, one per action; subclasses override the ones they
	 * need.
	 */
	protected void onDeviceLost() {
	}

	protected void onWifiDisconnected() {
	}

	protected void onWifiConnected() {
	}
	
	/**
	 * The strings compared here must match the ones added to the filter in onCreate character for
	 * character, or the matching hook is never reached.
	 */
	BroadcastReceiver deviceEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals("device losed")) {
				onDeviceLost();
			} else if (action.equals("wifi disconnected")) {
				onWifiDisconnected();
			} else if (action.equals("wifi  connected")) {
				onWifiConnected();
			}
		}
	};

	@Override
	protected int getDefaultTabIndex(List<TabInfo> tabList) {
		return 0;
	}

	private boolean receiverRegistered = false;
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVolumeController();
		
		if(!receiverRegistered){
			IntentFilter deviceEventFilter = new IntentFilter();
			deviceEventFilter.addAction("device losed");
			deviceEventFilter.addAction("wifi disconnected");
			deviceEventFilter.addAction("wifi  connected");
			registerReceiver(deviceEventReceiver, deviceEventFilter);
			receiverRegistered = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(receiverRegistered){
			unregisterReceiver(deviceEventReceiver);
			receiverRegistered = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	protected VolumeProgressPopup volumeProgress;

	/**
	 * Volume up calls adjustVolume(v, false) and volume down calls adjustVolume(v, true), so the
	 * second argument means the level is going down; both callbacks report the change as handled.
	 */
	private void initVolumeController() {
		volumeProgress = new VolumeProgressPopup(this);
		volumeProgress.setContentLayout(R.layout.volume_controller, R.id.volumeView);
		volumeProgress.getIconView().setImageResource(R.drawable.icon_ling);
		volumeProgress.setOnVolumeChangeListener(new VolumeProgressPopup.OnVolumeChangeListener() {
			
			@Override
			public boolean onVolumeUp(float v, int id) {
				adjustVolume(v, false);
				return true;
			}

			@Override
			public boolean onVolumeDown(float v, int id) {
				adjustVolume(v, true);
				return true;
			}
		});
	}
	
	/**
	 * In group mode a master gets v itself while each slave moves a fixed 7 from its last known
	 * level, and a slave gets v directly or through its master. Outside group mode a master pushes
	 * the same v to every slave, and any other device is set only when useMultiroomApi is off.
	 * Each write stamps mVolumeDelayedTimer and stores the level locally.
	 */
	private void adjustVolume(float v, boolean b) {
		if (MenuSlideManager.getInstance().getMenuBarState().isGroupMode()) {
			DeviceItem masterdev = WAApplication.instance.currentDevice;
    		if (masterdev == null) {
				return;
			}
	
	    	final String presetUUID = masterdev.uuid;
	        if(masterdev.pendSlave.equals("master")){
	        	DeviceController dc = ServiceManager.getInstance().getController(presetUUID);
	        	// Without the master's controller nothing is sent, not even to the slaves.
	        	if(dc == null){
	        		return;
	        	}
	    		// Update Master volume
	    		dc.setVolume((int) v);
	    		masterdev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
	    		masterdev.devInfoExt.setDlnaCurrentVolumeByLocal((int) v);
		    	
	    		// Update Slave volume
		    	List<DeviceItem> listSlave = SlaveDeviceManager.getInstance().getDevicesByRouter(presetUUID);
		    	// Slave step example: stored 95 going up gives 102, clamped to 100; stored 3 going
		    	// down gives -4, clamped to 0.
		    	for (int i = 0; i < listSlave.size(); i++) {
					DeviceItem slaveDev = listSlave.get(i);
					if(slaveDev == null)
						continue;
					
					int nVolume = slaveDev.devInfoExt.getDlnaCurrentVolume();
					if (true == b) {
						nVolume -= 7;
						if (nVolume < 0)
							nVolume = 0;
					} else {
						nVolume += 7;
						if (nVolume > 100)
							nVolume = 100;
					}
					final int nVol = nVolume;
					
					// The master relays the level through MultiroomApi, or, when that is off, each
					// slave's own controller is used and slaves without one are skipped.
					if(WAApplication.instance.useMultiroomApi){
	        			slaveDev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
	        			MultiroomApi.setSlaveVolume(masterdev, slaveDev, nVol);
	            		slaveDev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
	            		slaveDev.devInfoExt.setDlnaCurrentVolumeByLocal(nVol);
			    	}else{
			    		dc = ServiceManager.getInstance().getController(slaveDev.uuid);
			    		if(dc != null){
			    			slaveDev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
			    			dc.setVolume(nVol);
				    		slaveDev.devInfoExt.setDlnaCurrentVolumeByLocal(nVol);
					    	slaveDev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
			    		}
			    	}
		    	}
	        } else if(masterdev.pendSlave.equals("slave")){
	        	if(WAApplication.instance.useMultiroomApi){
	        		// The master is found through this slave's Router field; if DeviceManager does
	        		// not know it, no volume is sent.
	        		DeviceItem masDev = DeviceManager.getInstance().getDeviceItem(masterdev.Router);
		        	DebugLog.logWarn("slaveVolume", "masterDev="+masDev);
	        		if (masDev != null) {
	            		MultiroomApi.setSlaveVolume(masDev, masterdev, (int) v);
	        		}
	        	}else{
	        		DeviceController dc = ServiceManager.getInstance().getController(presetUUID);
	            	if(dc != null){
			    		dc.setVolume((int) v);
			    		masterdev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
			    		masterdev.devInfoExt.setDlnaCurrentVolumeByLocal((int) v);
				    	masterdev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
	            	}
	        	}

	        	DeviceItem findItem = SlaveDeviceManager.getInstance().getDeviceItem(masterdev.uuid);
				if (findItem != null) {
					findItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
					findItem.devInfoExt.setDlnaCurrentVolumeByLocal((int) v);
				}
	        }
		} else {
			DeviceItem device = WAApplication.instance.currentDevice;
			if (device != null) {
	        	DeviceController dc = WAApplication.instance.getDeviceController();
					if(device.pendSlave.equals("master")){
						List<DeviceItem> listSlave = SlaveDeviceManager.getInstance().getDevicesByRouter(device.uuid);
						// Every slave gets the same absolute level v through MultiroomApi whatever
						// useMultiroomApi says, and its level is stored with setDlnaCurrentVolume.
						for (DeviceItem slave : listSlave) {
							int Volume = (int) v;
							MultiroomApi.setSlaveVolume(device, slave, Volume);
							slave.devInfoExt.setDlnaCurrentVolume(Volume);
							slave.devInfoExt.mVolumeDelayedTimer.updateStartTime();
						}
			    		if(dc != null){
			        		dc.setVolume((int) v);
			    		}
			        	device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
		        		device.devInfoExt.setDlnaCurrentVolumeByLocal((int) v);
					} else if(!WAApplication.instance.useMultiroomApi){
			    		if(dc != null){
			        		dc.setVolume((int) v);
			    		}
			        	device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
		        		device.devInfoExt.setDlnaCurrentVolumeByLocal((int) v);
					}	
			}
		}
	}
	
    /**
     * Returns false when there is no current device or no popup; otherwise every key, not only
     * volume keys, goes to the popup's onKeyDown. The popup's current level is the master's, and
     * for volume keys the target is the group's average moved by an averaged step.
     */
    protected boolean handleVolumeKey(int keyCode, KeyEvent event) {    
    	DeviceItem masterdev = WAApplication.instance.currentDevice;
    	if (masterdev == null) {
			return false;
		}

    	int nMaster = masterdev.devInfoExt.getDlnaCurrentVolume();
    	int nSlave = 0;
    	int total = 0;
    	int nCount = 1;
    	
    	List<DeviceItem> listSlave = SlaveDeviceManager.getInstance().getDevicesByRouter(masterdev.uuid);
    	// With no slave list the popup starts at and targets the master's own level.
    	if(listSlave == null){
    		if (volumeProgress != null) {
        		volumeProgress.setCurrentVolume(nMaster);
        		volumeProgress.setTargetVolume(nMaster);
    			return volumeProgress.onKeyDown(keyCode, event);
    		}
    		return false;
    	}
    	
    	// total sums the levels of the master and the counted slaves, nCount counts them, and
    	// nSlave gains 7 for each of them not already at the limit in the key's direction.
    	total += nMaster;
    	
    	int count = listSlave.size();
    	
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		if(nMaster < 100){
    			nSlave += 7;
    		}
    	}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
    		if(nMaster > 0){
    			nSlave += 7;
    		}
    	}
    	
    	for(int i=0; i < count; i++) {
    		DeviceItem item = listSlave.get(i);
    		if (item == null)
    			continue;
    		// Only slaves whose Router is this master's uuid are counted; the scan stops at the
    		// first entry marked master.
    		if (item.pendSlave.equals("slave") && item.Router.equals(masterdev.uuid)) {
    			int v = item.devInfoExt.getDlnaCurrentVolume();
    			total += v;
    			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    				if(v < 100){
    	    			nSlave += 7;
    	    		}
    	    	}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
    	    		if(v > 0){
    	    			nSlave += 7;
    	    		}
    	    	}
    	    	
    			nCount ++;
    		} else if (item.pendSlave.equals("master")) {
    			break;
    		}
    	}
    	
    	if (volumeProgress != null) {
    		// Example: master 50 and one slave at 100, volume up: total 150, nCount 2, nSlave 7
    		// because the slave is already at 100; the average is 75 and the target is 75 + 7/2 =
    		// 78 in integer arithmetic.
    		total /= nCount;
    		
    		volumeProgress.setCurrentVolume(nMaster);
    		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    			volumeProgress.setTargetVolume(total + nSlave / nCount);
    		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
    			volumeProgress.setTargetVolume(total - nSlave / nCount);
    		}
    		return volumeProgress.onKeyDown(keyCode, event);
    	}
		return false;
    }
}
