// Stand-in for the pull-to-refresh library (Chris Banes' PullToRefreshAdapterViewBase, renamed package): pull-to-refresh around a list or grid.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	public void setEmptyView(View emptyView) {
		refreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T v = refreshableView;
		if (v.getAdapter() == null || v.getAdapter().isEmpty() || v.getChildCount() == 0)
			return true;
		return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T v = refreshableView;
		if (v.getAdapter() == null || v.getAdapter().isEmpty() || v.getChildCount() == 0)
			return true;
		int last = v.getAdapter().getCount() - 1;
		return v.getLastVisiblePosition() >= last
				&& v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
	}
}
