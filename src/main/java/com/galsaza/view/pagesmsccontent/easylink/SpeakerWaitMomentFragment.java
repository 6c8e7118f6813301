/*
 * Shows a waiting screen with four spinning rings and a countdown of what is left of a
 * three-minute window that starts at SetupTimer's start time. initViews finds the views, starts
 * the rings and (re)starts a WaitCountDownTimer. Each tick goes through updateCountdown, which
 * posts the text change to the base class's handler. When the count reaches zero, the skip action
 * runs by itself and moves to the WPS-press step, while back returns to the boot step. Every exit,
 * including onDestroyView, goes through stopRings, which also cancels the timer.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.views.view.CircleImageView;
import com.galsaza.action.SetupTimer;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;

public class SpeakerWaitMomentFragment extends BaseLinkFragment {

	private CircleImageView ringImage1 = null;
	private CircleImageView ringImage2 = null;
	private CircleImageView ringImage3 = null;
	private CircleImageView ringImage4 = null;
	private TextView countdownText = null;
	private Button backButton = null;
	private Button skipButton = null;
	private WaitCountDownTimer countDownTimer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Unlike the sibling fragments, this one inflates a new view on every call, so the fields
		// set in initViews always refer to the current view.
		rootView = inflater.inflate(R.layout.frag_easy_speaker_wait_moment, null);
		
		initViews();
		bindListeners();
		onSetupDone();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		// Rings and countdown are set up again in onCreateView, so they end with the view.
		stopRings();
		super.onDestroyView();
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();
		
		countdownText = (TextView)rootView.findViewById(R.id.vtxt1);
		backButton = (Button)rootView.findViewById(R.id.vbtn_prev);
		skipButton = (Button)rootView.findViewById(R.id.vbtn_next);
		
		ringImage1 = (CircleImageView)rootView.findViewById(R.id.vimg1);
		ringImage2 = (CircleImageView)rootView.findViewById(R.id.vimg2);
		ringImage3 = (CircleImageView)rootView.findViewById(R.id.vimg3);
		ringImage4 = (CircleImageView)rootView.findViewById(R.id.vimg4);
		
		backButton.setText(resources.getString(R.string.Back));
		skipButton.setText(resources.getString(R.string.Skip));
		
		initRings();
		startCountDown();
	}
	
	private void startCountDown() {
		// Cancels any earlier timer so that two timers never update the same text or both trigger
		// the skip.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		
		// what is left of three minutes since the setup timer started
		long timeRemain = 1000 * 60 * 3;
		// Elapsed time is cut to whole seconds before it is subtracted: 65,400 ms elapsed becomes
		// 65,000, leaving 180,000 − 65,000 = 115,000 ms. After more than three minutes the result
		// is zero or negative, and CountDownTimer then calls onFinish at once, which skips ahead.
		timeRemain -= (System.currentTimeMillis() - SetupTimer.SetupTimerHolder.getInstance().getStartTime()) / 1000 * 1000;
		
		countDownTimer = new WaitCountDownTimer(timeRemain, 1000);
		countDownTimer.start();
	}
	
	/**
	 * The rings are given step angles 1, 6, 12 and 0, with alternating directions for the first
	 * three, so they turn at different rates.
	 */
	private void initRings() {
		ringImage1.setBorderColor(Color.GRAY);
		ringImage1.setBorderWidth(0);
		ringImage1.setStepAngle(1);
		ringImage1.setRoatateReversal(true);
		
		ringImage2.setBorderColor(Color.GRAY);
		ringImage2.setBorderWidth(0);
		ringImage2.setStepAngle(6);
		ringImage2.setRoatateReversal(false);
		
		ringImage3.setBorderColor(Color.GRAY);
		ringImage3.setBorderWidth(0);
		ringImage3.setStepAngle(12);
		ringImage3.setRoatateReversal(true);
		
		ringImage4.setBorderColor(Color.GRAY);
		ringImage4.setBorderWidth(0);
		ringImage4.setStepAngle(0);
		ringImage4.setRoatateReversal(false);
		
		startRings();
	}

	
	private void startRings() {
		if (ringImage1 != null)
			ringImage1.roatateStart();
		if (ringImage2 != null)
			ringImage2.roatateStart();
		if (ringImage3 != null)
			ringImage3.roatateStart();
		if (ringImage4 != null)
			ringImage4.roatateStart();
	}
	
	/**
	 * The null checks let this run from onDestroyView or a click even if initViews never assigned
	 * the rings.
	 */
	private void stopRings() {
		if (ringImage1 != null)
			ringImage1.roatateCancel();
		if (ringImage2 != null)
			ringImage2.roatateCancel();
		if (ringImage3 != null)
			ringImage3.roatateCancel();
		if (ringImage4 != null)
			ringImage4.roatateCancel();
		
		// Cancelling here also stops a later onFinish from calling onButtonClick(skipButton) after
		// the user has already left the screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		skipButton.setOnClickListener(clickListener);
	}

	public void onSetupDone() {
		
	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onButtonClick(arg0);
		}
	};

	/**
	 * stopRings runs first for both buttons and for the automatic skip, so the countdown cannot
	 * start a second navigation.
	 */
	private void onButtonClick(View arg0) {
		stopRings();
		
		if (arg0 == backButton) {
			((LinkDeviceAddActivity) getActivity()).showStepOptionalBack(STEPLINK.LINK_SPEAKER_BOOT, false);
		} else if (arg0 == skipButton) {
			((LinkDeviceAddActivity) getActivity()).showStep(STEPLINK.LINK_SPEAKER_PRESS_WPS);
		}
	}
	
	/**
	 * Ticks once a second; onTick turns the remaining milliseconds into whole seconds, so 115,000
	 * becomes 115 and shows as "01:55".
	 */
	class WaitCountDownTimer extends CountDownTimer {
		
		public WaitCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Passing 0 is what makes updateCountdown clear the text and press skip.
			updateCountdown(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			updateCountdown((int) (millisUntilFinished / 1000));
		}
	}
	
	private void updateCountdown(final int seconds) {
		// handler comes from the base class; if it is null, updates are dropped, and so is the
		// automatic skip.
		if (handler == null)
			return;
		
		final String timeText = formatTime(seconds);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A value of zero or less clears the text and acts as if skip had been pressed.
				if (seconds <= 0) {
					countdownText.setText("");
					onButtonClick(skipButton);
				} else {
					countdownText.setText(timeText);
				}
			}
		});
	}
	
	/**
	 * Hours appear only when non-zero, and each part is padded to two digits: 115 gives 0 h, 1
	 * min, 55 s, shown as "01:55", and 3,725 gives "01:02:05".
	 */
	private String formatTime(long seconds) {
		long hours = seconds / 3600;
		long remain = seconds % 3600;
		long minutes = remain / 60;
		seconds = remain % 60;
		
		if (hours <= 0) {
			return (minutes < 10 ? "0" : "") + minutes +
					":" + (seconds < 10 ? "0" : "") + seconds;
		} else {
			return (hours < 10 ? "0" : "") + hours +
					":" + (minutes < 10 ? "0" : "") + minutes +
					":" + (seconds < 10 ? "0" : "") + seconds ;
		}
	}

}
