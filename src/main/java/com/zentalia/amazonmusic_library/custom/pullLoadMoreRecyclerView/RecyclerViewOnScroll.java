/*
 * Scroll listener that starts load-more on a PullLoadMoreRecyclerView when the list comes to rest
 * at its last item. onScrolled records the last visible adapter position using whichever supported
 * layout manager is attached. onScrollStateChanged then compares that position with the item count
 * once scrolling is idle. It calls loadMore only when the owner allows push loading, has more
 * data, and is neither refreshing nor already loading.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 监听RecyclerView 滚动状态 进行 上拉加载
 *
 */
public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    //当前RecyclerView类型
    protected LayoutManagerType layoutManagerType;
    //最后一个可见的item的位置
    private int lastVisibleItemPosition;
    /**
     * Holds the state passed to onScrollStateChanged; 0 is RecyclerView.SCROLL_STATE_IDLE, the
     * only state that can trigger loading.
     */
    private int currentScrollState = 0;
    //lastPositions的数据
    private int[] lastPositions;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView mPullLoadMoreRecyclerView) {
        this.mPullLoadMoreRecyclerView = mPullLoadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //判断是哪种类型的RecyclerView
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                // This throws from inside the scroll callback, so any other LayoutManager crashes
                // on the first scroll rather than when the listener is attached.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LinearLayout:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GridLayout:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The array is allocated once with one slot per span and reused on every scroll.
                // It assumes the span count does not change afterwards.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // A staggered grid reports one last position per span, and the furthest one
                // counts. For example, spans reporting [17, 19] give 19.
                lastVisibleItemPosition = findMax(lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        super.onScrollStateChanged(recyclerView, newState);
        currentScrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // getChildCount counts the child views currently attached, not adapter items; it is 0 for
        // an empty list, which blocks loading.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        //当前RecyclerView的所有子项的个数
        if (visibleItemCount > 0 && currentScrollState == 0) {
            // lastVisibleItemPosition comes from the most recent onScrolled call. With 20 items,
            // position 19 satisfies 19 >= 19 and the load checks run, while position 18 does not.
            if (lastVisibleItemPosition >= totalItemCount - 1) {
                //滑动到底部的时候 同时可以下拉刷新 同时不是刷新状态 同时有上拉加载更多数据的显示 同时不是正在加载更多
                if (mPullLoadMoreRecyclerView.getPushRefreshEnable() && !mPullLoadMoreRecyclerView.isRefresh() && mPullLoadMoreRecyclerView.isHasMore() && !mPullLoadMoreRecyclerView.isLoadMore()) {
                    // The flag is set before loadMore, so further idle events during the request
                    // fail the isLoadMore check and do not start a second load.
                    mPullLoadMoreRecyclerView.setIsLoadMore(true);
                    //加载更多
                    mPullLoadMoreRecyclerView.loadMore();
                }
            }
        }
        Log.d("SSSSFFF", newState + " newState");
    }



    /**
     * to find the maximum value in the array
     */
    private int findMax(int[] lastPositions) {
        // This assumes a non-empty array, which holds because the array is sized by the span
        // count.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public enum LayoutManagerType {
        LinearLayout,
        StaggeredGridLayout,
        GridLayout
    }
}
