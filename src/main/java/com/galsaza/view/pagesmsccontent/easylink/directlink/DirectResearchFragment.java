/*
 * Shows the "almost done" screen with four spinning circles while a background thread polls
 * DeviceManager every 2.5 s for the device held in WAApplication.secondaryDevice. onCreateView
 * inflates the view once, and bindViews sets the texts and starts the poll. When the polled entry
 * reports netstat 2, the thread stores the refreshed item and posts both the device selection and
 * the success step to the hosting LinkDeviceAddActivity. If more than 60 s pass without that, it
 * posts the failed step instead. onPause and onResume stop and restart the animations, and
 * onDestroyView stops the poll.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.views.view.CircleImageView;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import config.ThemeColors;

public class DirectResearchFragment extends DirectLinkFragment {
	private ImageView ivIcon;
	private TextView tvLabel0, txtLabel1, txtConnecting;
	private View rootView = null;
	private CircleImageView circleImage1, circleImage2, circleImage3, circleImage4;
	private Activity activity;
	/**
	 * Read from the application object when the fragment is constructed, so WAApplication.instance
	 * must already be set by then.
	 */
	private Resources resources = WAApplication.instance.getResources();

	/**
	 * Bound to the main looper, so runnables posted from WifiStatusThread change views and steps
	 * on the UI thread; handleMessage adds nothing, and only post is used.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Null whenever no poll is running; startWifiStatusThread checks it and onDestroyView clears
	 * it.
	 */
	WifiStatusThread wifiThread = null;
	/**
	 * Copied from WAApplication.secondaryDevice in startStatusCheck; the thread uses its uuid to
	 * look up the current DeviceManager entry on each poll.
	 */
	DeviceItem device = null;

	public DirectResearchFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is kept across view recreation, so bindViews rebinds the same
		// views each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_research, null);
		}
		
		activity = getActivity();
		bindViews();
		initListeners();
		setupCircleViews();
		return rootView;
	}
	
	/* 
	 * find the views, set their texts and start checking the device status
	 */
	public void bindViews() {
		this.txtConnecting = (TextView) rootView.findViewById(R.id.txt_connecting);
		this.txtLabel1 = (TextView) rootView.findViewById(R.id.txt_label1);

		this.tvLabel0 = (TextView) rootView.findViewById(R.id.tv_label0);
		this.ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);

		circleImage1 = (CircleImageView) rootView.findViewById(R.id.vimg1);
		circleImage2 = (CircleImageView) rootView.findViewById(R.id.vimg2);
		circleImage3= (CircleImageView) rootView.findViewById(R.id.vimg3);
		circleImage4 = (CircleImageView) rootView.findViewById(R.id.vimg4);
		
		if (tvLabel0 != null)
			tvLabel0.setText(LanguageUtil.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));

		setNextKeepsSpace(rootView, false);
		setPrevKeepsSpace(rootView, false);

		this.setTitle(rootView, LanguageUtil.getString("adddevice_almost_done").toUpperCase());
		txtConnecting.setText(LanguageUtil.getString("adddevice_Connecting___"));

		// ApScanItem keeps ssid as hex, so it is converted before it replaces the YYYY
		// placeholder; without a current device the label keeps its layout text.
		ApScanItem cur = LinkDeviceAddActivity.currentDevice;
		if (cur != null) {
			String ssid = BytesUtils.hexToText(cur.ssid);
			String str1 = LanguageUtil.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_").replace("YYYY", ssid);
			txtLabel1.setText(str1);
		}
		
		// Runs on every onCreateView, and the null check in startWifiStatusThread keeps a second
		// poll from starting while one is running.
		startStatusCheck();
	}
	
	/*
	 * set default properties of the 4 circles
	 */
	public void setupCircleViews() {
		configureCircles();
	}

	/* 
	 * Set the style of the 4 circles, start them and set the themed icon
	 */
	private void configureCircles() {
		// All four rings get a gray zero-width border; step angles 1, 6, 12 and 0 and alternating
		// reversal flags set them apart.
		circleImage1.setBorderColor(Color.GRAY);
		circleImage1.setBorderWidth(0);
		circleImage1.setStepAngle(1);
		circleImage1.setRoatateReversal(true);

		circleImage2.setBorderColor(Color.GRAY);  
		circleImage2.setBorderWidth(0);
		circleImage2.setStepAngle(6);
		circleImage2.setRoatateReversal(false);

		circleImage3.setBorderColor(Color.GRAY);  
		circleImage3.setBorderWidth(0);
		circleImage3.setStepAngle(12);
		circleImage3.setRoatateReversal(true);

		circleImage4.setBorderColor(Color.GRAY);  
		circleImage4.setBorderWidth(0);
		circleImage4.setStepAngle(0);
		circleImage4.setRoatateReversal(false);
		
		// Started here and again in onResume, which runs after onCreateView.
		startCircleAnimations();
		applyTheme(rootView);
		Drawable img = LanguageUtil.tintDrawable(LanguageUtil.getDrawable(WAApplication.instance, 0, "setup_004"), ThemeColors.iconTint);
		ivIcon.setImageDrawable(img);
	}
	
	// start circle animations on resume
	public void onResume() {
		super.onResume();
		startCircleAnimations();
	};
	
	private void startStatusCheck() {
		this.device = WAApplication.instance.secondaryDevice;
		// Without a secondary device no poll runs, so the screen only animates and never moves to
		// another step.
		if (this.device == null)
			return;
		else {
			startWifiStatusThread();
		}
	}
	
	/**
	 * At most one polling thread at a time. onDestroyView stops it and clears wifiThread, so a
	 * recreated view starts a new one.
	 */
	private void startWifiStatusThread() {
		if (wifiThread == null) {
			wifiThread = new WifiStatusThread();
			wifiThread.start();
		}
	}

	// stop circle animations on pause
	@Override
	public void onPause(){
		super.onPause();
		stopCircleAnimations();
	}

	@Override
	public void onDestroyView() {
		DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch onDestroyView");
		if (wifiThread != null) {
			// The flag is only read after each 2.5 s sleep and poll, so the thread may finish one
			// more poll after this; every runnable it posts rechecks getActivity first.
			wifiThread.setRunning(false);
			wifiThread = null;
		}
		super.onDestroyView();
	}
	
	
	private void notifyConnectSuccess() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Leaves the step unchanged when the fragment is detached or hosted by a different
				// activity.
				if(getActivity() instanceof LinkDeviceAddActivity)
					;
				else
					return;
				LinkDeviceAddActivity.isSearching = true;
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
			}

		});
	}

	public void initListeners() {

	}
	
	/**
	 * Polls every 2.5 s until running is cleared, the device reports netstat 2, or the 60 s limit
	 * passes.
	 */
	class WifiStatusThread extends Thread{
		private volatile boolean running = true;
		
		public void setRunning(boolean val) {
			this.running = val;
		}
		
		public void run() {
			// Stays -1 until the first poll, so the limit counts from the first poll and not from
			// thread start. Example: polls then fall 2500 ms apart, 60000 ms is not more than
			// 60000, so the timeout fires on the 25th poll after the first, at 62500 ms.
			long startTime = -1;
			while (running) {
				try {
					// An interrupt is printed and the loop goes on; clearing running is the only
					// way to stop it early.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (startTime > 0 && (System.currentTimeMillis() - startTime) > (2 * 30000)) {
					// if the activity has been destroyed, stop thread
					if (getActivity() == null)
						return;
					
					DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch  WifiStatusThread---    timeout 60s");
					DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch  WifiStatusThread--- finished");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() instanceof LinkDeviceAddActivity)
								((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECT_CONNECT_FAILED);
						}
					});
					return;
				} else {
					// curSSID only feeds the log line below.
					String curSSID = WAApplication.stripQuotes(NetworkUtils.getConnectionInfo().getSSID());
					if (startTime < 0)
						startTime = System.currentTimeMillis();

					long ellapsed = System.currentTimeMillis() - startTime;
					DebugLog.logVerbose("DIRECT-LINK"," FragDirectResearch  WifiStatusThread--- connected to wifi: " + curSSID + "  pass " + ellapsed + "ms");
					DeviceItem item = DeviceManager.getInstance().getDeviceItem(device.uuid);

					if (item != null) {
						int netstat = item.devStatus.netstat;
						DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch  WifiStatusThread--- netstat: " + netstat);
						// Only netstat 2 ends the poll with success; any other value keeps
						// polling.
						if (netstat == 2) {
							DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch  WifiStatusThread--- device online success: " + item.ssidName + " netstat: " + netstat + "   ip:" + item.IP);
							
							// The refreshed item replaces the stored one, so later steps read its
							// current status and IP.
							WAApplication.instance.secondaryDevice = item;
							final DeviceItem found = item;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (getActivity() instanceof LinkDeviceAddActivity)
										((LinkDeviceAddActivity) getActivity()).setSelectedDevice(found);
								}
							});
							// Clearing running and continuing ends the loop at the while check;
							// the selection runnable was posted first, so the handler runs
							// setSelectedDevice before the success step.
							running = false;
							notifyConnectSuccess();
							continue;
						} else {
							DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch  WifiStatusThread--- device online success: " + item.ssidName + " has not connected to internet");
							continue;
						}
					} else
						DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch  WifiStatusThread--- device not online, go on...");
				}
			}
			// Reached only when running is cleared; the timeout and detach exits return before
			// this.
			DebugLog.logVerbose("DIRECT-LINK", " FragDirectResearch  WifiStatusThread--- finished");
		}
		
	}
	
	
	
	/*
	 * Start circle animations
	 */
	private void startCircleAnimations() {
		// The null checks let start and stop run before bindViews has found the circles.
		if (circleImage1 != null)
			circleImage1.roatateStart();
		if (circleImage2 != null)
			circleImage2.roatateStart();
		if (circleImage3 != null)
			circleImage3.roatateStart();
		if (circleImage4 != null)
			circleImage4.roatateStart();
	}

	/*
	 * Stop circle animations
	 */

	private void stopCircleAnimations() {
		if (circleImage1 != null)
			circleImage1.roatateCancel();
		if (circleImage2 != null)
			circleImage2.roatateCancel();
		if (circleImage3 != null)
			circleImage3.roatateCancel();
		if (circleImage4 != null)
			circleImage4.roatateCancel();
	}
}
