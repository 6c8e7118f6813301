/*
 * Base fragment for the link wizard's steps. Each instance registers with the DeviceOnLineNotifier
 * singleton in onCreate and removes itself in onDestroy, so update receives device-online
 * notifications only during that span. The host activity calls handleBack when the Back key is
 * pressed.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Observable;
import java.util.Observer;

public class BaseLinkFragment extends Fragment implements Observer {
	public View rootView = null;
	public Resources resources = null;
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		org.teleal.cling.android.DeviceOnLineNotifier.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		org.teleal.cling.android.DeviceOnLineNotifier.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Empty by default, yet the activity still consumes the Back key after calling it, so a
	 * subclass that doesn't override this makes Back do nothing on its step.
	 */
	protected void handleBack() {
	}

}
