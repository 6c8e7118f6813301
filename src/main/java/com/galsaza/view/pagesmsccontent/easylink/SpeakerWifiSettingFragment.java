/*
 * Guides the user through joining the speaker from the phone's Wi-Fi settings and then waits for
 * the speaker to appear. onResume checks whether Wi-Fi is connected and sends message 0 or 1 to
 * resultHandler. The handler relabels the button as Next or Settings and, when connected, stores
 * the first known device and the current SSID in shared static fields. The button then either
 * opens the system Wi-Fi settings or starts ConnectPollThread, which polls DeviceManager every two
 * seconds for a device on the stored SSID until it finds one or gives up. wifiConnected is written
 * on resume and read on click, so the button's action follows the last resume.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

import java.util.List;

public class SpeakerWifiSettingFragment extends BaseLinkFragment {
	private Button backButton;
	private View rootView10 = null;
	private TextView titleText = null;
	private TextView detailText = null;
	private TextView noteText = null;
	private Button settingsButton = null;
	
	private boolean wifiConnected = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses its own rootView10 field instead of the base rootView; it is inflated once and
		// reused.
		if(rootView10==null)
			rootView10 = inflater.inflate(R.layout.frag_easy_speaker_wifi_setting, null);
		initViews();
		bindListeners();
		onSetupDone();
		return rootView10;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Checked again on each resume, so coming back from the system Wi-Fi settings updates the
		// button label and the stored SSID.
		if(NetworkUtils.isWifiConnected())
		{
			wifiConnected = true;
			resultHandler.sendEmptyMessage(0);
		}else{
			wifiConnected = false;
			resultHandler.sendEmptyMessage(1);
		}
	}

	public void initViews() {
		resources =  WAApplication.instance.getResources();
		
		titleText = (TextView)rootView10.findViewById(R.id.vtxt1);
		detailText = (TextView)rootView10.findViewById(R.id.vtxt2);
		noteText = (TextView)rootView10.findViewById(R.id.vtxt3);
		settingsButton = (Button)rootView10.findViewById(R.id.vbtn1);
		
		titleText.setText(resources.getString(R.string.Alternate_Way_to_Setup).toUpperCase());
		detailText.setText(resources.getString(R.string.Go_to_your_phones_WiFi));
		noteText.setText(resources.getString(R.string.Come_back_to_this_App));
		settingsButton.setText(resources.getString(R.string.Settings));
		
		backButton = (Button) rootView10.findViewById(R.id.btn_back);
		// Only for pageType 5 is the back button made visible and the detail text replaced; its
		// click listener is attached in every case.
		if (LinkConstants.pageType == 5) {
			backButton.setVisibility(View.VISIBLE);
			detailText.setText(resources.getString(R.string.jam_note_alternate_notice));
		}
	}

	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		settingsButton.setOnClickListener(clickListener);
	}

	public void onSetupDone() {

	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(arg0==settingsButton)
			{
				if(wifiConnected)
				{
					startConnectWait();
				}else{
					// Opens the system Wi-Fi settings; onResume checks the connection again when
					// the user returns.
					Intent it = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(it);
				}
			} else if(arg0 == backButton) {
				
				if (getActivity() == null)
					return;
				
				// Pops two entries off the activity's fragment back stack.
				getActivity().getSupportFragmentManager().popBackStack();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	};
	
	
	private void startConnectWait()
	{
		// The loading indicator stays up until the poll thread finds a match or runs out of time.
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
		ConnectPollThread thread = new ConnectPollThread();
		thread.start();
	}
	
	/**
	 * Created with no explicit looper, so messages are handled on the thread that built the
	 * fragment.
	 */
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what ==0)
			{
				settingsButton.setText(resources.getString(R.string.Next));
				// Only the first device in the list is taken; an empty list leaves secondaryDevice
				// as it was.
				List<DeviceItem> devs = DeviceManager.getInstance().getDeviceList();
				if(!devs.isEmpty())
				{
					WAApplication.instance.secondaryDevice = devs.get(0);
				}
				// Both static fields get the SSID without quotes, and ConnectPollThread compares
				// device SSIDs against linkSsid.
				LinkDeviceAddActivity.linkPassword = LinkDeviceAddActivity.linkSsid = 
						WAApplication.stripQuotes(NetworkUtils.getWifiInfo().getSSID());
			}else
			{
				settingsButton.setText(resources.getString(R.string.Settings));
			}
		}
	};
	
	// polls the device list until the speaker on the current SSID shows up or the time runs out
	class ConnectPollThread extends Thread{

		/**
		 * Set on a match or on timeout so the loop ends.
		 */
		boolean finished = false;
		/**
		 * The 15 s budget is reduced by 2 s after each sleep, leaving 13, 11, 9, 7, 5, 3 and 1 s.
		 * That gives seven polls; the eighth sleep drives it to −1 s and the thread gives up after
		 * about 16 s.
		 */
		int remainDuration = 1000 * 15;
		int interval = 1000 * 2;
		
		@Override
		public void run() {
			super.run();
			while (!finished) {
				try {
					// An interrupt is only logged and the loop carries on, so interrupting the
					// thread does not end it early.
					Thread.sleep(interval);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
				
				remainDuration -= interval;
				if (remainDuration > 0) {
					List<DeviceItem> devList = DeviceManager.getInstance().getDeviceList();
					for (DeviceItem item : devList) {
						// Each device SSID has its quotes stripped before it is compared, to match
						// the form stored in linkSsid by resultHandler.
						if (WAApplication.stripQuotes(item.ssidName).equals(LinkDeviceAddActivity.linkSsid)) {
							WAApplication.instance.secondaryDevice = item;
							finished = true;
							
							// If the fragment is detached, the match is still recorded in
							// secondaryDevice but no step change is posted.
							if (getActivity()==null)
								break;
							
							// Posted to resultHandler so the loading indicator is closed and the
							// step is shown on the handler's thread.
							resultHandler.post(new Runnable() {
								@Override
								public void run() {
									WAApplication.instance.showLoading(getActivity(), false, null);
									((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SPEAKER_WIRELESS);
								}
							});
							break;
						}
					}
					
					if (finished)
						break;
				} else {
					// Out of time: the loading indicator is closed and a Connect_fail toast is
					// shown, with the current step left unchanged.
					finished = true;
					
					WAApplication.instance.showLoading(getActivity(), false, null);

					WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.Connect_fail));
					break;
				}
			}
		}
	}
}
