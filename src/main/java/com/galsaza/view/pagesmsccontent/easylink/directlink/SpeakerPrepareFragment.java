/*
 * First step of the direct-link flow: shows a preparation picture and power-on instructions, with
 * Back and Next mapped to the activity's step switcher. The root view is cached, and if it still
 * hangs on an old parent it is removed from that parent before being returned, so the new
 * container can add it. Views and listeners are bound again on every onCreateView. One shared
 * listener serves both buttons and routes by comparing the clicked view with the stored button
 * references.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class SpeakerPrepareFragment extends DirectLinkFragment {

	private View rootView;
	private ImageView imageView;
	private TextView titleText, subtitleText;
	private Button prevButton ,nextButton;
	private Resources resources;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Detaching from the old parent is required because a view with a parent cannot be added
		// to another container.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.frag_direct_speaker_prepare, null);
		} else if (rootView.getParent() != null) {
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
		
		bindViews();
		setClickListeners();
		applyTheme();
		return rootView;
	}

	public void bindViews() {
		resources = WAApplication.instance.getResources(); 
		imageView = (ImageView)rootView.findViewById(R.id.vimg1);
		titleText = (TextView)rootView.findViewById(R.id.vtxt1);
		subtitleText = (TextView)rootView.findViewById(R.id.vtxt2);
		prevButton =(Button)rootView.findViewById(R.id.vbtn_prev);
		nextButton = (Button)rootView.findViewById(R.id.vbtn_next);
		
		// equipmentPreparedHint names a localized drawable from the base class. It is set as the
		// image view's background, not its source.
		Drawable drawable = LanguageUtil.getDrawable(WAApplication.instance, 0, equipmentPreparedHint);
		imageView.setBackgroundDrawable(drawable);		
		//for jam voice, display message 'Power on your speaker by pressing and holding the power button for 3 seconds'
		if (appName.equals("Jam Voice")){
			titleText.setText(resources.getString(R.string.Power_on_your_speaker_by_pressing_and_holding_the_power_button_for_3_seconds));
			subtitleText.setText("");
		}else{
			titleText.setText(resources.getString(R.string.Connect_the_speaker_to_the_power_adapter));
			subtitleText.setText(resources.getString(R.string.Plug_the_other_end_of_the_power_adapter_into_an_electrical_outlet));
		}

		prevButton.setText(resources.getString(R.string.Back));
		nextButton.setText(resources.getString(R.string.Next));
	}
	
	public void setClickListeners() {
		prevButton.setOnClickListener(navListener);
		nextButton.setOnClickListener(navListener);
	}

	/**
	 * Intentionally empty: this screen applies no theme colors.
	 */
	public void applyTheme() {

	}
	
	View.OnClickListener navListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onNavClick(v);
		}
	};
	
	private void onNavClick(View source) {
		// Clicks that arrive after the fragment has left its activity are ignored.
		if ( getActivity() == null ) {
			return;
		}
		// Routing uses object identity, so both button fields must be bound to the views that
		// carry this listener. The cast assumes the host is LinkDeviceAddActivity.
		if (source == prevButton ) {
		    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST);
		}
		else if (source == nextButton) {
		    ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
		}
	}

}
