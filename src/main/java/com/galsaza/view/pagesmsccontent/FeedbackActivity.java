/*
 * Shows a FeedbackFragment in its frame and, while any such screen is open, holds
 * MusicContentPagersActivity.firmwareDialogShowing true so that its update method skips the
 * firmware prompt. onCreate sets the flag, increments the static openCount and adds the fragment;
 * onDestroy decrements the count and schedules the flag to be cleared. onFeedbackStart and
 * onFeedbackEnd run back to back at the end of onCreate and are empty hooks.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.speakersetting.FeedbackFragment;

import java.lang.ref.WeakReference;

public class FeedbackActivity  extends FragmentActivity{
	
	Handler handler = new Handler();
	
	/**
	 * Static so it counts open instances across activities; the delayed runnable posted in
	 * onDestroy reads it.
	 */
	private static int openCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feed_back);
		MusicContentPagersActivity.firmwareDialogShowing = true;
		openCount++;
		showFeedbackFragment();
		onFeedbackStart();
		onFeedbackEnd();
	}
	
	public void showFeedbackFragment(){
		
		FeedbackFragment feedbackFragment = new FeedbackFragment();
		feedbackFragment.setCloseOnFinish(true);
		WeakReference<Fragment> weakReference = new WeakReference<>(feedbackFragment);
		Fragment fragment = weakReference.get();
		FragmentHelper.addFragment(FeedbackActivity.this, R.id.vedit_device_frame, fragment, false);
		
		System.gc();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key returns false without reaching super.onKeyDown, so the default back
		// handling there is not run.
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// The flag is cleared 5 s after destroy unless another feedback screen is open by then,
		// so the firmware prompt stays suppressed for that window too.
		openCount--;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (openCount == 0) {
					MusicContentPagersActivity.firmwareDialogShowing = false;
				}
			}
		}, 5000);
	}

	public void onFeedbackStart() {

	}

	public void onFeedbackEnd() {
		
	}
}
