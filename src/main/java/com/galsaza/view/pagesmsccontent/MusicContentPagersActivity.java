/*
 * Main tabbed screen: it fills the inherited tab list with four tabs (devices, sources, player,
 * intercom), watches RightFragObservable for firmware update messages and reacts to the device and
 * wifi hooks of its base class. The latest instance is kept in the static instance field, and the
 * static paused flag follows onPause and onResume. Creation shows the first-run notice and may
 * start a rating prompt timer; each resume may rescan devices after a timeout and rechecks
 * location permission. Keys go first to the player fragment, then to the volume popup, and back
 * needs two presses to exit.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.ActivityTracker;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.utils.feedback.RatingPrompt;
import com.galsaza.view.dialog.AlexaNoticeDialog;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MusicContentPagersActivity  extends DeviceLoserFragmentActivity implements Observer{
	
	final String leftMenuTag = "left menu";
	final String rightMenuTag = "right menu";
	final String rightDrawerTag = "right drawer";
	final String slidingUpTag = "sliding up";
	final String rightMenuSettingTag = "right menu setting";

	LeftMenuFragment sourceFragment = null;
	BottomPlayerFragment bottomPlayerFragment = null;
	SpeakerGroupFragment deviceFragment = null;
	IntercomFragment intercomFragment = null;
	
	/**
	 * Set in onCreate; the firmware dialog in update is built with it as its context.
	 */
	public static MusicContentPagersActivity instance = null;
	public static boolean paused = false;
	public static boolean foreground = false;
	
	/**
	 * Shared with FeedbackActivity; while true, update drops new firmware update messages.
	 */
	public static boolean firmwareDialogShowing = false;
	
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setPagerBackground();

		ActivityTracker.getInstance().addActivity(this);
		
		// Removed in onDestroy so the observable no longer calls update on this activity.
		RightFragObservable.getInstance().addObserver(this);
		
		if(AppFirstTimeSessions.getAppRunFirstStatus()){
			showFirstRunDialog();
		}
		
		startRatingPromptTimer();
	}
	
	Timer ratingPromptTimer;
	
	//确保用户可见时弹窗
	 private void startRatingPromptTimer() {
		// Runs only when the stored open count is exactly 15 or 30. The timer ticks at once and
		// then every 30 s; ticks return until 180 s have passed, and after that the first tick
		// that finds the app in foreground posts the prompt and cancels the timer. Example: app in
		// background from 170 s to 225 s, so ticks at 180 and 210 wait and the tick at 240 shows
		// the prompt.
		int count = RatingPrompt.getOpenCount(this);		
		if (count != 15 && count != 30) {
			return;
		}
		
		if (ratingPromptTimer == null) {
			final long startTime = System.currentTimeMillis();	
			ratingPromptTimer = new Timer();
			ratingPromptTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (System.currentTimeMillis() - startTime < 180 * 1000) {
						return;
					}
					
					if (WAApplication.instance.isAppInForeground()) {						
						// The TimerTask runs on the timer's own thread, so the prompt is shown
						// through runOnUiThread.
						MusicContentPagersActivity.this.runOnUiThread(new Runnable() {
							public void run() {								
								RatingPrompt.showRatingPrompt(MusicContentPagersActivity.this);
							}
						});
					} else {
						return;
					}
					
					// Cancelled after the prompt is posted or when the activity is destroyed. ratingPromptTimer is not reset to
					// null, so this instance never starts a second timer.
					ratingPromptTimer.cancel();
				}
			}, 0, 30 * 1000);
		}
		
	}
	
	private void showFirstRunDialog(){
		// Only the confirm callback saves the first-run status as false, so while
		// getAppRunFirstStatus still reports true the notice is shown again on each creation.
		AlexaNoticeDialog dialog = new AlexaNoticeDialog(MusicContentPagersActivity.this);
		
		dialog.setListener(new AlexaNoticeDialog.AlexaNoticeListener() {
			
			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();
			    AppFirstTimeSessions.saveAppRunFirstStatus(false);
			}
		});
		
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		((WAApplication)getApplication()).acquireMulticastLock();
		
		if (WAApplication.deviceTimedOut) {
			refreshDevices();
		}

		// Posted rather than called so the permission check runs after onResume has returned.
		handler.postDelayed(new Runnable() {
			public void run() {
				checkLocationPermission();
			}
		}, 1);
	}

	/**
	 * Without fine location it shows the default permission dialog unless one is already showing,
	 * so repeated resumes do not stack dialogs; once granted, any open dialog is dismissed, for
	 * example on returning after a grant.
	 */
	private void checkLocationPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (PermissionUtils.isPermissionDialogShowing(this)) {
				return;
			}

			DebugLog.logVerbose("JAM-UI", "locationPermission ++++");
			PermissionUtils.showPermissionDialogDefault(this);
		} else { 
			DebugLog.logVerbose("JAM-UI", "MusicContntPagerActivity locationPermission ----");
			PermissionUtils.dismissPermissionDialog();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		RightFragObservable.getInstance().deleteObserver(this); 
		if (ratingPromptTimer != null) {
			ratingPromptTimer.cancel();
		}
	}
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}
	
	
	@Override
	protected int getDefaultTabIndex(List<TabInfo> tabList) {
		// Fragments are created once only to supply their classes; the order of the adds fixes the
		// tab indices that selectTabById and the currentTab checks in the wifi hooks rely on: 0
		// devices, 1 sources, 2 player, 3 intercom. Index 0 is returned and also written as the
		// menu bar mode.
		if (bottomPlayerFragment == null) {
			bottomPlayerFragment = new BottomPlayerFragment();
		}		
		
		if (sourceFragment == null) {
			sourceFragment = new LeftMenuFragment();
		}	
		if (deviceFragment == null) {
			deviceFragment = new SpeakerGroupFragment();
		}
		if (intercomFragment == null) {
			intercomFragment = new IntercomFragment();
		}
        tabList.add(new TabInfo(0, "", R.drawable.select_btn_tab_dev, deviceFragment.getClass()));
		tabList.add(new TabInfo(1, "", R.drawable.select_btn_tab_source, sourceFragment.getClass()));
		tabList.add(new TabInfo(2, "", R.drawable.select_btn_tab_playctrl, bottomPlayerFragment.getClass()));
        tabList.add(new TabInfo(3, "", R.drawable.select_btn_tab_intercom, intercomFragment.getClass()));
		
		int defaultIndex = 0;
		MenuSlideManager.getInstance().getMenuBarState().setMode(defaultIndex);		
		return defaultIndex;
	}
	
	
	public void setPagerBackground() {
		
		viewPager.setBackgroundResource(R.color.content_bg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The player fragment gets the first chance at every key, then handleVolumeKey passes it
		// to the volume popup, so back reaches the exit logic only if neither consumes it.
		if (bottomPlayerFragment != null && bottomPlayerFragment.isAdded()) {
			if (bottomPlayerFragment.onBackKeyPressed(keyCode, event)) {
				return true;
			}
		}

		if (handleVolumeKey(keyCode, event)) {
			return true;
		}
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long curTime = System.currentTimeMillis();
			// Example: a press at 10000 stores the time and shows the toast; a press at 11500
			// (1500 ms later) shuts down, while one at 12500 (2500 ms later) would only restart
			// the window.
			if (curTime - lastBackPressTime <= 2000) {
				lastBackPressTime = 0;
				WAApplication.instance.shutdown();
				WAApplication.instance.exitApp();
			} else {
				lastBackPressTime = curTime;
				WAApplication.instance.showToast(this, true, getString(R.string.Exit_application));
			}
			return true;
		default:
			break;
		}
		// Other keys return false without going to super.onKeyDown.
		return false;
	}
	
	long lastBackPressTime = 0;
	
	public void selectSourceTab(boolean hasMenuEntry) {
		// Tab 1 is the sources tab; its grid is rebuilt with item clicks enabled.
		selectTabById(1);
		if(sourceFragment != null){
			LeftMenuFragment.itemClickEnabled = true;
			sourceFragment.setupMenuGrid();
		}
	}
	
	/**
	 * Shows the indicator and switches to tab 0, the devices tab; notifyMenuSupport also enables
	 * item clicks and notifies MenuSlideManager.
	 */
	public void selectMenuTab(boolean notifyMenuSupport) {		
		setIndicatorVisible(true);
		getTitleIndicator().mMenuSelectedCount = 1;
		if (notifyMenuSupport) {
			LeftMenuFragment.itemClickEnabled = true;
			MenuSlideManager.getInstance().notifyMenuSupport();
		}
		selectTabById(0);
	}
	
	public void updatePlayControl(boolean isSlidDown){
		if(bottomPlayerFragment != null)
			bottomPlayerFragment.onSlidingStateChanged(this, isSlidDown);
	}

	public void refreshSlidingFragment() { 
		if(bottomPlayerFragment != null)
			bottomPlayerFragment.refreshSlidingFragment(this);
	}

	@Override
	public void setIndicatorVisible(boolean visible){
		super.setIndicatorVisible(visible);
	}

	/**
	 * Turns swiping between the tabs on or off; the tab bar still switches pages.
	 */
	public void setPagerScrollable(boolean scrollable) {
		if (viewPager == null)
			return;
		// A listener that returns true consumes every touch, so the pager never sees a swipe; null
		// restores normal touch handling.
		viewPager.setOnTouchListener(scrollable ? null : new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Turns taps on the tabs of the tab bar on or off.
	 */
	public void setMenuEnabled(boolean enabled) {
		TitleIndicator indicator = getTitleIndicator();
		if (indicator == null)
			return;
		for (int i = 0; i < indicator.getTabCount(); i++)
			indicator.getChildAt(i).setEnabled(enabled);
	}
	
	@Override
	protected void onDeviceLost() {
		super.onDeviceLost();

		DeviceItem dItem = WAApplication.instance.currentDevice;
		if (dItem == null) {
			selectMenuTab(false);
			return;
		}		
		
		
		if((DeviceManager.getInstance().getDeviceItem(dItem.uuid) != null)){
			return;
		}
		
		if(DeviceManager.getInstance().getDeviceCount() > 0){
			return;
		}
		
		selectMenuTab(true);
	}

	@Override
	protected void onWifiConnected() {
		super.onWifiConnected();
		// The hint is refreshed only while the devices tab is showing and its page is a
		// SpeakerGroupFragment.
		if (currentTab == 0 && deviceFragment != null) {
			if(pagerAdapter.getItem(currentTab) instanceof SpeakerGroupFragment){
				((SpeakerGroupFragment)pagerAdapter.getItem(currentTab)).refreshNoSpeakerHint();
			}
		}
	}

	@Override
	protected void onWifiDisconnected() {
		super.onWifiDisconnected();
		if (currentTab == 0 && deviceFragment != null) {
			if(pagerAdapter.getItem(currentTab) instanceof SpeakerGroupFragment){
				((SpeakerGroupFragment)pagerAdapter.getItem(currentTab)).onWifiDisconnected();
			}
		}
	}

	/**
	 * Starts a device search, then after 500 ms clears needLoading on every cached device, empties
	 * stringCache and resets networkReady and deviceTimedOut before notifying observers.
	 * clearLoadingFlags must run before the clear because it walks the cache's keys.
	 */
	private void refreshDevices() {
		WAApplication.networkReady = true;
		WAApplication app = (WAApplication) getApplication();
		if (app.serviceManager != null) {
			app.serviceManager.searchDevices();
		}
		
		handler.postDelayed(new Runnable() {
			public void run() {
				clearLoadingFlags();
				WAApplication.networkReady = false;
				WAApplication.stringCache.clear();
				WAApplication.deviceTimedOut = false;

				RightFragObservable.getInstance().notifyDeviceAdded();
			}
		}, 500);
	}
	
	private void clearLoadingFlags(){
		for (String uuid : WAApplication.stringCache.keySet()) {
			DeviceItem device = DeviceManager.getInstance().getDeviceItem(uuid);
			if(device != null){
				device.needLoading = false;
			}
		}
	}
	
	/**
	 * Shows a loading indicator, then after 3000 ms refreshes the player controls as slid down and
	 * hides the indicator.
	 */
	public void refreshPlayControlDelayed() {
		if (handler == null)
			return;

		WAApplication.instance.showLoading(this, true, WAApplication.instance.getResources().getString(R.string.Please_wait));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (MusicContentPagersActivity.this != null) {
					updatePlayControl(true);
					WAApplication.instance.showLoading(MusicContentPagersActivity.this, false, null);
				}
			}
		}, 3000);
	}
	
	public synchronized void clearBackStack(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Calls popBackStackImmediate until getBackStackEntryCount reports zero or less, or the
		// manager is null. Exceptions are printed and the call returns.
		while(true){
			try {
				if(fragmentManager != null)
					fragmentManager.popBackStackImmediate();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(fragmentManager == null || fragmentManager.getBackStackEntryCount() <= 0)
				break;
			
		}
		
		while(fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0){
			try {
				if(fragmentManager != null)
					fragmentManager.popBackStack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showTuneInResultDelayed() {
		// Each call starts its own one-shot timer that fires after 8000 ms and cancels itself; the
		// toast reports Success when the current device's album source type contains "TuneIn",
		// Failed otherwise, and nothing when the device, its devInfoExt or its albumInfo is null.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				DeviceItem dev = WAApplication.instance.currentDevice;
				if (dev == null) {
					return;
				}
				if (dev.devInfoExt == null) {
					return;
				}
				if (dev.devInfoExt.albumInfo == null) {
					return;
				}

				if (dev.devInfoExt.albumInfo.getSourceType().contains("TuneIn")) {
					WAApplication.instance.showToast(MusicContentPagersActivity.this, true,
							WAApplication.instance.getString(R.string.Success));
				} else {
					WAApplication.instance.showToast(MusicContentPagersActivity.this, true,
							WAApplication.instance.getString(R.string.Failed));
				}
			}
		}, 8000);
	}

	@Override
	public void update(Observable observable, final Object data) {
        // Only MessageMenuRightFragObject messages whose action is "Update Firmware", compared
        // case-insensitively, are handled; anything else is ignored.
        if (data == null) {
            return;
        }

        if (data instanceof MessageMenuRightFragObject) {
            final MessageMenuRightFragObject menuObject = (MessageMenuRightFragObject) data;
            if (menuObject.getType().action.equalsIgnoreCase("Update Firmware")) {
                if (com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateFlags.isUpgrading) {
                    return;
                }
                if (firmwareDialogShowing) {
                    return;
                }
                // Set before posting so that a second message arriving before the dialog is built
                // is dropped.
                firmwareDialogShowing = true;

                if (handler == null) {
                    firmwareDialogShowing = false;
                    return;
                }

                // java.util.Observable notifies on the caller's thread, so the dialog is built on
                // the main thread through the handler.
                handler.post(new Runnable() {
                    public void run() {
                        DeviceItem item = (DeviceItem) menuObject.getMessage();

                        final LinkOkDialog dlg = new LinkOkDialog(MusicContentPagersActivity.instance);
                        dlg.setButtonTexts(MusicContentPagersActivity.this.getString(R.string.Cancel),MusicContentPagersActivity.this.getString(R.string.update));

                        // A mandatory update hides Cancel, leaving only the update button.
                        if (item.mandatory == 1) {
                            dlg.setCancelVisible(false);
                        }
                        dlg.setTitleText(item.Name);
                        dlg.centerTitle();
                        dlg.setAliasText(MusicContentPagersActivity.this.getString(R.string.A_new_firmware_version_is));

                        dlg.setListener(new LinkOkDialog.LinkOkListener() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                dlg.dismiss();
                                // The device is stored in secondaryDevice before the update
                                // starts, and keepMulticastLock is set before
                                // DeviceUpgradeActivity opens with FLAG_ACTIVITY_CLEAR_TOP.
                                WAApplication.instance.secondaryDevice = (DeviceItem) menuObject.getMessage();
                                com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater.startUpdate(WAApplication.instance.secondaryDevice);

                                WAApplication.keepMulticastLock = true;
                                Intent intent = new Intent(MusicContentPagersActivity.instance, DeviceUpgradeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                MusicContentPagersActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dlg.dismiss();
                            }
                        });

                        dlg.show();
                    }
                });
            }
        }
    }
}
