package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/**
 * Settings home of one speaker, WAApplication.secondaryDevice (set by the device list before it
 * opens this). SpeakerInfoFragment is the first page; its menu, EQ, alarm, restore, firmware,
 * feedback and preset pages are stacked into R.id.vedit_device_frame with the back stack, so Back
 * steps out of them and leaves the activity from the first page.
 */
public class DeviceInfoHomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_info_home);
		// The pages read the speaker from secondaryDevice; without one there is nothing to show.
		if (WAApplication.instance.secondaryDevice == null) {
			finish();
			return;
		}
		// After a re-creation the fragment manager restores the pages itself.
		if (savedInstanceState == null) {
			FragmentHelper.addFragment(this, R.id.vedit_device_frame, new SpeakerInfoFragment(), false);
		}
	}
}
