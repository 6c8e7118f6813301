/*
 * Activity that only hosts a PresetListFragment in its vframelayout container.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class DeviceContentActivity extends FragmentActivity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dev_content);

    	FragmentHelper.addFragment(this, R.id.vframelayout, 
    		new PresetListFragment(), false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, which skips the activity's default key handling, so
		// Back does not close it here.
		return false;
	}

}
