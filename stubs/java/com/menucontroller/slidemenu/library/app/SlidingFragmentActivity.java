// Stand-in for the SlidingMenu library (renamed package; app.SlidingFragmentActivity): a FragmentActivity whose content sits in a SlidingMenu.
package com.menucontroller.slidemenu.library.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.menucontroller.slidemenu.library.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		slidingMenu.setContent(view);
		if (slidingMenu.getParent() == null)
			super.setContentView(slidingMenu);
	}

	/** The (left) menu shown when the content slides aside. */
	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}
}
