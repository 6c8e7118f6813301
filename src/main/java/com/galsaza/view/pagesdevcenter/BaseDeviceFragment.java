/*
 * Base fragment that adds itself as an observer of DeviceModelHub in onCreate and removes itself
 * in onDestroy. Subclasses receive hub notifications through update between those two points. The
 * default update does nothing. rootView, resources and handler are shared with subclasses.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.model.message.DeviceModelHub;

import java.util.Observable;
import java.util.Observer;

public class BaseDeviceFragment extends Fragment implements Observer {
	public  View rootView = null;
	public Resources resources = null;
	public Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceModelHub.getInstance().addObserver(this);
	}

	@Override
    public void update(Observable observable, Object data) {
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		DeviceModelHub.getInstance().deleteObserver(this);		
	}
	
	public int dpToPx(int dp) {
	    // Scales by the screen density and truncates: at a density of 2.0, 90 dp gives 180 px.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
}
