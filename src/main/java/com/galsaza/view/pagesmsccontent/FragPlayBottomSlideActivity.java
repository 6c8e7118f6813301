/*
 * Abstract base activity that configures the sliding menu supplied by SlidingFragmentActivity once
 * super.onCreate has run: the behind offset comes from the menu_margin dimension, secondary
 * offset, fade and shadow are zero, and the background uses the content_bg colour. slidingMenu
 * keeps that menu for subclasses.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.menucontroller.slidemenu.library.SlidingMenu;
import com.menucontroller.slidemenu.library.app.SlidingFragmentActivity;
import com.galsaza.jam.R;

public abstract class FragPlayBottomSlideActivity extends SlidingFragmentActivity {

	Handler handler = new Handler();
	protected SlidingMenu slidingMenu;
	boolean slideFlag = false;
	
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.menu_margin);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setMode(2);
		slidingMenu.setSecondaryMenuOffset(0);
		slidingMenu.setTouchModeBehind(0);
		// Zero fade degree and shadow width leave the content unfaded and without an edge shadow
		// while the menu slides.
		slidingMenu.setFadeDegree(0.0f);
		slidingMenu.setShadowWidth(0);
		slidingMenu.setBackgroundColor(getResources().getColor(R.color.content_bg));
	}
	
	final com.views.view.ScrollerView.ScrollerStateListener listener = new com.views.view.ScrollerView.ScrollerStateListener(){
	};
	
}
