// Stand-in for the baoyz SwipeMenuListView library's BaseSwipListAdapter (renamed package): an adapter saying which rows may swipe.
package com.galsaza.view.pagesdevcenter.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	public boolean isSwipeEnabled(int position) {
		return true;
	}
}
