// Stand-in for the daimajia swipe library's SimpleSwipeListener (renamed): callbacks of a SwipeLayout opening and closing, all empty here.
package com.views.view.swipelayout;

public class SwipeListener {

	public void onStartOpen(SwipeLayout layout) {
	}

	public void onOpen(SwipeLayout layout) {
	}

	public void onStartClose(SwipeLayout layout) {
	}

	public void onClose(SwipeLayout layout) {
	}
}
