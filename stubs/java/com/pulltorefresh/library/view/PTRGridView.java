// Stand-in for the pull-to-refresh library (Chris Banes' PullToRefreshGridView, renamed): a GridView that refreshes when pulled.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PTRGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PTRGridView(Context context) {
		super(context);
	}

	public PTRGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(android.R.id.list);
		return gv;
	}
}
