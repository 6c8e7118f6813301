// Stand-in for the daimajia swipe library's SwipeItemMangerImpl (renamed): keeps which row of an adapter is open, one at a time, across view reuse.
package com.views.view.swipelayout;

import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

public abstract class SwipeHelper implements SwipeAdapterHost {

	public static final int INVALID_POSITION = -1;

	protected int openPosition = INVALID_POSITION;
	protected final Set<SwipeLayout> swipeLayouts = new HashSet<SwipeLayout>();
	protected final BaseAdapter baseAdapter;

	public SwipeHelper(BaseAdapter adapter) {
		if (!(adapter instanceof SwipeAdapterContract))
			throw new IllegalArgumentException("adapter must implement SwipeAdapterContract");
		baseAdapter = adapter;
	}

	public int getSwipeLayoutId(int position) {
		return ((SwipeAdapterContract) baseAdapter).getSwipeLayoutId(position);
	}

	public boolean isOpen(int position) {
		return openPosition == position;
	}

	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout s : swipeLayouts)
			if (s != layout)
				s.close();
	}

	public void closeAllItems() {
		openPosition = INVALID_POSITION;
		for (SwipeLayout s : swipeLayouts)
			s.close();
	}

	/** Puts a (re)bound row into the open state its position had. */
	class LayoutListener implements SwipeLayout.OnLayout {
		private int position;

		LayoutListener(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void onLayout(SwipeLayout v) {
			if (isOpen(position))
				v.open(false);
			else
				v.close(false);
		}
	}

	/** Records the open row; opening one closes the others. */
	class SwipeStateListener extends SwipeListener {
		private int position;

		SwipeStateListener(int position) {
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onStartOpen(SwipeLayout layout) {
			closeAllExcept(layout);
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			openPosition = position;
		}

		@Override
		public void onClose(SwipeLayout layout) {
			if (openPosition == position)
				openPosition = INVALID_POSITION;
		}
	}

	/** Kept on a row's SwipeLayout so a reused row can be given its new position. */
	class ViewHolderTag {
		int position;
		final SwipeStateListener stateListener;
		final LayoutListener layoutListener;

		ViewHolderTag(int position, SwipeStateListener stateListener, LayoutListener layoutListener) {
			this.position = position;
			this.stateListener = stateListener;
			this.layoutListener = layoutListener;
		}
	}
}
