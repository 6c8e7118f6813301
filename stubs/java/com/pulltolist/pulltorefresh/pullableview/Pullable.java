// Stand-in for the "pulltolist" PullToRefreshLayout library (pullableview.Pullable): whether the content is at its top or bottom.
package com.pulltolist.pulltorefresh.pullableview;

public interface Pullable {

	boolean canPullDown();

	boolean canPullUp();
}
