/*
 * Runs the device-search screen: spinning circles, a hint whose dots cycle every 500 ms, and
 * buttons to add a device, open wifi settings or close the flow. A broadcast receiver registered
 * on the host activity in onCreate follows wifi changes until onDestroy. A SearchMonitorThread
 * started in onResume and stopped in onPause polls every second. While the phone is off wifi, it
 * counts DeviceManager's devices and posts the count through dotHandler to updateSearchResult on
 * the main thread. That method then shows the add-device prompt, closes the activity or resets the
 * screen. Both the dot cycle and the result runnables share dotHandler, so clearing it in
 * onDestroyView stops both.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.views.view.CircleImageView;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import config.ThemeColors;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class representing UI fragment, providing the view and methods to communicate
 * with the user, for the discovery of wifi devices
 *
 */
public class DirectSearchDevicesFragment extends DirectLinkFragment {
	// top-level holder view
	private View rootView = null;

	// views for various messages and buttons, etc
	private TextView noInternetText = null, searchHintText = null, statusText = null, searchResultText;
	private Button addDeviceButton = null, settingsButton, confirmButton;

	// threads
	private SearchMonitorThread searchThread;

	// strings and hints
	private String searchHintMessage = null;
	/**
	 * The dot index wraps within 0 to maxDotCount-1, giving one to six dots.
	 */
	private static int maxDotCount = 6;
	private TextView wifiHintText;
	
	private ImageView iconView = null;

	// circle views
	private CircleImageView circleImage1, circleImage2, circleImage3,
			circleImage4;

	// handler class for adding dots to the progress message
	
	private Handler dotHandler = new Handler() {
		// Built with the no-argument Handler constructor, so it runs on the looper of the thread
		// that creates the fragment; message codes 0 to 5 put one to six dots after
		// searchHintMessage.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				searchHintText.setText(searchHintMessage + " .");
				break;
			case 1:
				searchHintText.setText(searchHintMessage + " ..");
				break;
			case 2:
				searchHintText.setText(searchHintMessage + " ...");
				break;
			case 3:
				searchHintText.setText(searchHintMessage + " ....");
				break;

			case 4:
				searchHintText.setText(searchHintMessage + " .....");
				break;
			case 5:
				searchHintText.setText(searchHintMessage + " ......");
				break;
			}

			// Example: code 5 shows six dots, next becomes 6, which reaches maxDotCount and wraps
			// to 0.
			int next = (msg.what + 1);
			if (next >= maxDotCount) {
				next = 0;
			}

			// Reschedules itself with no end condition; only removeCallbacksAndMessages in
			// onDestroyView stops the cycle.
			sendEmptyMessageDelayed(next, 500);
		}
	};

	public DirectSearchDevicesFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered on the host activity here and unregistered in onDestroy, so wifi broadcasts
		// still reach the fragment while it is paused.
		registerWifiReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused when the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_search_device,
					null);
		}
		
		bindViews();
		initListeners();
		setupCircleViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// start search thread
		if (this.searchThread == null) {
			// searchThread is null after onPause, so each resume starts a fresh thread whose
			// counters begin at 0.
			searchThread = new SearchMonitorThread();
			searchThread.start();
		}

		// Both branches hide the add button and status text; on wifi, the settings button and hint
		// are shown again after updateWifiState has hidden the settings button.
		if (NetworkUtils.isWifiConnected()) {
			updateWifiState(false);
			settingsButton.setVisibility(View.VISIBLE);
			setHintVisibility(View.VISIBLE);			
		} else {
			updateWifiState(false);
		}
		startCircleAnimations();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopCircleAnimations();

		// stopThread only sets the flag, so a poll already under way may still post a result; that
		// runnable then sees searchThread null and skips the per-thread checks.
		if (searchThread != null) {
			searchThread.stopThread();
			searchThread = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopCircleAnimations();
		// This also drops result runnables posted through dotHandler that have not run yet.
		if (dotHandler != null) {
			dotHandler.removeCallbacksAndMessages(null);
		}
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWifiReceiver();
    }

	public void bindViews() {
		// Connection warnings
		noInternetText = (TextView) rootView.findViewById(R.id.txt_hint_dev_no_internet);

		searchHintText = (TextView) rootView.findViewById(R.id.txt_search_hint); // search message
		statusText = (TextView) rootView.findViewById(R.id.txt_hint_dev_status); // connection info
		statusText.setVisibility(View.VISIBLE);
		addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);
		searchResultText = (TextView) rootView.findViewById(R.id.txt_search_results); //devices found

		// wifi settings
		settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		wifiHintText  = (TextView) rootView.findViewById(R.id.tv_varo_wifi_hint);


		// circle image views
		circleImage1 = (CircleImageView) rootView.findViewById(R.id.vimg1);
		circleImage2 = (CircleImageView) rootView.findViewById(R.id.vimg2);
		circleImage3 = (CircleImageView) rootView.findViewById(R.id.vimg3);
		circleImage4 = (CircleImageView) rootView.findViewById(R.id.vimg4);

		// set up strings for display
		searchHintMessage = LanguageUtil.getString("adddevice_Searching_for_M_ZO_Wireless_Hi_Fi_System");
		settingsButton.setText(LanguageUtil.getString("adddevice_Settings"));
		addDeviceButton.setText(LanguageUtil.getString("adddevice_Add_Device"));
		
		// Stays "" when there is no connection info; stripQuotes removes the quotes that getSSID
		// can wrap around the name.
		String ssid = "";
		WifiInfo info = NetworkUtils.getConnectionInfo();
		if(info != null)
			ssid = info.getSSID();
		String ssidName = "";
		if(ssid != null)
			ssidName = WAApplication.stripQuotes(ssid);
		// The two strings are joined with a period, and String.format fills the placeholder of the
		// second one with ssidName.
		String phoneSsidMessage = String.format(LanguageUtil.getString("adddevice_Please_make_sure_your_device_is_powered_up")+"."+LanguageUtil.getString("adddevice_Your_phone_is_connected_to_____please_make_sure_your_device_is_connected_to_the_same_netwo"), ssidName);		
		statusText.setText(phoneSsidMessage);
		
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		if(confirmButton != null)
			confirmButton.setText(LanguageUtil.getString("adddevice_Confirm"));

		// add in the "give us feedback" hint
		if (ssid != null) {
			if (wifiHintText != null) {
				StringBuilder problemText = (new StringBuilder().append(LanguageUtil.getString("adddevice_Experiencing_any_problems__")));
				String white = "";
				// Non-CJK locales get a space between the problem sentence and the feedback link.
				if (!NetworkUtils.isCjkLocale()) {
					white = " ";
				}

				String hintHtml = String.format("%s%s", problemText + white, "<font color=#10E3BC>"
							+ LanguageUtil.getString("adddevice_Give_us_your_feedback___") + "</font>");
				
				// Html.fromHtml renders the font tag, but the text is read back below as a plain
				// string, so the final link color comes from updateDrawState.
				wifiHintText.setText(Html.fromHtml(hintHtml));

				// The clickable span runs from the start of the feedback phrase to the end of the
				// text.
				int start = wifiHintText.getText().toString()
						.indexOf(LanguageUtil.getString("adddevice_Give_us_your_feedback___"));

				SpannableString ss = new SpannableString(
						wifiHintText.getText().toString());
				ss.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(ThemeColors.linkColor);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						openWifiHelp();
					}
				}, start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wifiHintText.setText(ss);
				// A transparent highlight hides the press highlight, and LinkMovementMethod is
				// what lets the ClickableSpan receive taps.
				wifiHintText.setHighlightColor(Color.TRANSPARENT);
				wifiHintText.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		// Starts the dot cycle at one dot; each later bind queues another code-0 message.
		dotHandler.sendEmptyMessage(0);
	}

	public void initListeners() {
		bindNavigationButtons(rootView);

		addDeviceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopCircleAnimations();

				DeviceItem cached = WAApplication.instance.secondaryDevice;

				// a selected device that is not online yet goes to network
				// selection, otherwise show the device list
				if (NetworkUtils.isConnectedToDeviceAp() && cached != null
						&& cached.devStatus.netstat != 2) {
						((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECT_CHOOSE_NETWORK);
				} else {
					((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECT_DEVICE_LIST);
				}
			}
		});
		
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the system wifi settings screen.
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		
		if(confirmButton != null)
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
	}

	// set default property values for the circle views
	public void setupCircleViews() {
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
		refreshTextColors();
	}
	
	/**
	 * Counts every device DeviceManager holds, with no filtering.
	 */
	private int countDevices() {
		return DeviceManager.getInstance().getDeviceList().size();
	}

	/* called from the search thread while the phone is not on wifi */
	private void updateSearchResult(final int count, final boolean done) {

		// update text views
		dotHandler.post(new Runnable() {
			@Override
			public void run() {

				if (count > 0) {
					String plural = LanguageUtil.getString("adddevice_Found____devices");
					// A count of exactly 1 picks the singular string, and String.format inserts
					// the count.
					String resultString = (count == 1) ? LanguageUtil.getString("adddevice_Found____device") : plural;
					searchResultText.setText(String.format(resultString, count));
					searchResultText.setVisibility(View.VISIBLE);

					// Checked when the runnable runs; a null thread means the fragment has paused,
					// so only the result text is updated.
					if(searchThread != null)
					{
						addDeviceButton.setVisibility(View.INVISIBLE);
						statusText.setVisibility(View.INVISIBLE);
						setHintVisibility(View.INVISIBLE);

						// connect to internet notice
						if (!selectFirstDevice()) {
							DebugLog.logVerbose("DIRECT-LINK","FragDirectSearchDevices  "+ "phone connected to speaker and speaker is not connected to internet.");
							if (addDeviceButton != null)
								addDeviceButton.setVisibility(View.VISIBLE);
							if (noInternetText != null) {
								String hintInfo = LanguageUtil.getString("adddevice_The_device_is_not_connected_to_the_Wi_Fi_network_yet__Click__Add_Device__to_connect_it_to_network_");
								noInternetText.setText(hintInfo);
								noInternetText.setVisibility(View.VISIBLE);
							}
						} else {
							// connected to network, no need to add device
							if (noInternetText != null) {
								noInternetText.setText("");
								noInternetText.setVisibility(View.INVISIBLE);
								
								// close once the device has been seen online a few times
								if(searchThread.isConnectCheckDue())
								{
									if(getActivity() != null)
										getActivity().finish();
								}

							}
						}
					}

					// if search has been stopped and devices discovered, close activity
					if (done) {
						if(getActivity() != null)
							getActivity().finish();
					}
				} else {
					if (searchThread != null) {
						// after several empty results, reset screen
						if (searchThread.isSearchLimitReached()) {
							// update text view 
							searchResultText.setText("");
							searchResultText.setVisibility(View.INVISIBLE);
							
							// Shows the add button, status text and hint again.
							updateWifiState(true);
							if (noInternetText != null) {
								noInternetText.setText("");
								noInternetText.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						// no devices found, reset screen
						searchResultText.setText("");
						searchResultText.setVisibility(View.INVISIBLE);
					}
					
					// update wifi state to on
					if (done) {
						// A final report with no devices also restores the add button, status text
						// and hint.
						updateWifiState(true);
					}
				}
			}});
	}

	// show or hide the add button, status text and hint; the settings button is always hidden
	private void updateWifiState(boolean connected)
	{
		// Does nothing until bindViews has bound these views.
		if (addDeviceButton == null || statusText == null
				|| settingsButton == null)
			return;
		
		if (connected) {
			addDeviceButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			setHintVisibility(View.VISIBLE);
		} else {
			addDeviceButton.setVisibility(View.INVISIBLE);
			statusText.setVisibility(View.INVISIBLE);
			setHintVisibility(View.GONE);
		}
		settingsButton.setVisibility(View.INVISIBLE);
	}
	private void setHintVisibility(int visibility) {
		if(wifiHintText != null)
			wifiHintText.setVisibility(visibility);
	}

	/**
	 * Keeps registerWifiReceiver from registering the same receiver twice.
	 */
	private boolean receiverRegistered=  false;
	
	private void registerWifiReceiver(){
		if(!receiverRegistered){
			IntentFilter intentFilter = new IntentFilter();
			// Custom action strings; the first one contains two spaces and is compared exactly in
			// onReceive, so both must stay identical.
			intentFilter.addAction("wifi  connected");
			intentFilter.addAction("wifi disconnected");
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Needs an attached activity, which is why it is called from onCreate.
			getActivity().registerReceiver(wifiReceiver, intentFilter);
			
			receiverRegistered = true;
		}
	}
	
	private void unregisterWifiReceiver(){
		if(receiverRegistered)
			getActivity().unregisterReceiver(wifiReceiver);
	}
	
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a Handler, so it runs on the main thread and can touch views
			// directly.
			String action = intent.getAction();
			
			if(action.equals("wifi  connected")) {
				updateWifiState(true);
						
			} else if(action.equals("wifi disconnected")) {
				updateWifiState(false);
				
				if(settingsButton != null)
				{
					settingsButton.setVisibility(View.VISIBLE);
					setHintVisibility(View.VISIBLE);
				}
			}
				
			//Check if the WIFI is being turned off. If so, show the no-wifi step.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// A missing extra reads as 0, which is WIFI_STATE_DISABLING, so only an explicit
				// DISABLED state switches to the no-wifi step.
				if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED) {
					stopCircleAnimations();
					getActivity().getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
					((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_DIRECT_NO_WIFI);

				}	
			}
		}	
	};
	
	/** 
	 * Update the color of header text and other TextViews
	 */
	public void refreshTextColors(){
		// Returns before the first inflation; after that, applyTheme recolors the view and the two
		// texts below take theme colors.
		if(rootView == null) return;
		applyTheme(rootView);
		
		if (searchHintText != null)
			searchHintText.setTextColor(ThemeColors.linkColor);

		if (searchResultText != null)
			searchResultText.setTextColor(ThemeColors.resultColor);
	}


	/** 
	 * Start the circle view animations 
	 */
	private void startCircleAnimations() {
		if(circleImage1!=null)
			circleImage1.roatateStart();
		if(circleImage2!=null)
			circleImage2.roatateStart();
		if(circleImage3!=null)
			circleImage3.roatateStart();
		if(circleImage4!=null)
			circleImage4.roatateStart();
	}
	
	/** 
	 * Stop the circle view animations 
	 */
	private void stopCircleAnimations() {
		if(circleImage1!=null)
			circleImage1.roatateCancel();
		if(circleImage2!=null)
			circleImage2.roatateCancel();
		if(circleImage3!=null)
			circleImage3.roatateCancel();
		if(circleImage4!=null)
			circleImage4.roatateCancel();
	}
	
	/**
	 * Nested class. Thread polling the wifi state and reporting the number of found devices.
	 */
	class SearchMonitorThread extends Thread {
		// status of wifi
		private volatile boolean running = true;
		/**
		 * The last time the phone was seen on wifi; the no-wifi gap is measured from this.
		 */
		private long lastWifiTime = 0;
		
		// timing 
		private long timeoutMillis = Long.MAX_VALUE;
		private long currentTime = 0;
		/**
		 * Bumped only by the result runnables on the main thread; each call to isConnectCheckDue
		 * or isSearchLimitReached adds 1.
		 */
		private AtomicInteger connectCheckCounter = new AtomicInteger(0);
		private AtomicInteger searchCounter = new AtomicInteger(0);
		
		public void stopThread() {
			running = false;
		}
		
		public boolean isConnectCheckDue() {
			// getAndAdd returns the value from before the increment.
			int val = connectCheckCounter.getAndAdd(1);
			
			if(val >= 2)
				return true;
			return false;
		}
		
		public boolean isSearchLimitReached() {
			int val = searchCounter.getAndAdd(1);
			
			if(val >= 5)
				return true;
			return false;
		}

		@Override
		public void run() {
			super.run();
			
			searchLoop();
		}

		private void searchLoop() {
			// Set at the start, so if the phone is never on wifi its gap is measured from loop
			// start.
			lastWifiTime = System.currentTimeMillis();
			
			do {
				// wait 1 second								
				try {
					sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// phone is on wifi: remember the time
				if (NetworkUtils.isWifiConnected()) {
					lastWifiTime = System.currentTimeMillis();
				}

				// no wifi, so report the found devices and check again in 1 second
				else {
					currentTime = System.currentTimeMillis();

					// wifi gone for longer than the timeout: report the final result and stop
					if((currentTime - lastWifiTime) >= timeoutMillis) {
						int count = countDevices();
						updateSearchResult(count, true);
						running = false;
						return;
					}

					// update search screen with discovered devices
					int count = countDevices();
					updateSearchResult(count, false);
					// In a do-while, continue jumps straight to the running check.
					continue;
				}

				
			} while (running);
		}
	}
}
