// Stand-in for the pull-to-refresh library (Chris Banes' PullToRefreshListView, renamed): a ListView that refreshes when pulled.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PTRListView extends PullToRefreshAdapterViewBase<ListView> {

	public PTRListView(Context context) {
		super(context);
	}

	public PTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// the library's refresh header: one non-selectable row at position 0
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}
}
