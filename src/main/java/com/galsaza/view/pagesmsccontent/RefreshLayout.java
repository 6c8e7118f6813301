/*
 * SwipeRefreshLayout starts a pull-to-refresh only when canChildScrollUp returns false, so the
 * override below decides when the gesture may refresh.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {

	private View view;

	public boolean isDrag = false;

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewGroup(View view) {
		this.view = view;
	}

	
	@Override
	public boolean canChildScrollUp() {

		// While isDrag is true the refresh is always blocked.
		if(isDrag){
			return true;
		}else if ((view != null) && (view instanceof AbsListView)) {
			// A list counts as scrolled when its first visible row is past 0 or its first child's
			// top lies above the top padding; an empty list returns false, so refresh is allowed.
			AbsListView absListView = (AbsListView) view;
				
			return (absListView.getChildCount() > 0
							&& (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop()));

		} else {
			return super.canChildScrollUp();
		}
	}

}
