// Stand-in for the daimajia swipe library's SwipeAdapterInterface (renamed, in com.views.view.swipelayout): which view of a row is its SwipeLayout.
package com.views.view.swipelayout;

public interface SwipeAdapterContract {

	int getSwipeLayoutId(int position);
}
