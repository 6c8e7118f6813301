/*
 * Shows the Wi-Fi connection failure screen with an optional error text and offers cancel or an
 * alternate way to set up, with the retry button hidden. setErrorMessage has to be called before
 * the view is created, because initViews reads errorMessage only at that time. Clicks go through
 * onButtonClick, which either asks the hosting LinkDeviceAddActivity for a step or closes it.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.action.SetupTimer;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

public class SpeakerWifiFailedFragment extends BaseLinkFragment {
	private String errorMessage;
	private Button retryButton = null;
	private Button cancelButton = null;
	private Button alternateButton = null;
	public void setErrorMessage(String message) {
		errorMessage = message;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root view is inflated once and reused, and initViews runs again on it each time,
		// resetting the texts and hiding retry again.
		if(rootView==null)
			rootView = inflater.inflate(R.layout.frag_easy_speaker_wificonnect_failed, null);
		
		initViews();
		bindListeners();
		onSetupDone();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();
		
		retryButton = (Button)rootView.findViewById(R.id.vbtn1);
		cancelButton = (Button)rootView.findViewById(R.id.vbtn2);
		alternateButton = (Button) rootView.findViewById(R.id.btn_alternate);
		alternateButton.setText(resources.getString(R.string.Alternate_Way_to_Setup));
		alternateButton.setVisibility(View.VISIBLE);
		
		// With no message set, the layout's own text in vtxt1 stays as it is.
		if (errorMessage!=null)
			((TextView)rootView.findViewById(R.id.vtxt1)).setText(errorMessage);
		
		
		
		retryButton.setText(resources.getString(R.string.Try_Again));		
		cancelButton.setText(resources.getString(R.string.Cancel));
		
		retryButton.setVisibility(View.GONE);	

	}
	
	public void bindListeners() {
		retryButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		alternateButton.setOnClickListener(clickListener);
	}

	public void onSetupDone() {
	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onButtonClick(arg0);
		}
	};
	
	private void onButtonClick(View arg0) {
		// Every branch needs the activity, so clicks are ignored once the fragment is detached.
		if (getActivity() == null)
			return;
		
		if(arg0== retryButton)
		{
			// timeRemain holds the time since SetupTimer started, cut to whole seconds. If it is
			// positive and at most 180,000 ms, the wait screen is shown, otherwise the WPS-press
			// step: for example, 90,500 ms becomes 90,000 and leads to the wait step, while
			// 200,000 leads to WPS.
			long timeRemain = (System.currentTimeMillis() - SetupTimer.SetupTimerHolder.getInstance().getStartTime()) / 1000 * 1000;
			if (timeRemain>0 && timeRemain<=180000)
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SPEAKER_WAIT_AMOMENT);
			else
				((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SPEAKER_PRESS_WPS);
		}else if(arg0== alternateButton)
		{
			((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SPEAKER_WIFI_SETTINGS);
		}
		
		else if(arg0== cancelButton)
		{
			getActivity().finish();
		}
	}
}
