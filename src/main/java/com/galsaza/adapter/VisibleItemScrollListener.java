package com.galsaza.adapter;

import android.widget.AbsListView;

public abstract class VisibleItemScrollListener implements AbsListView.OnScrollListener
{
    /**
     * Start of the range still to report. It moves forward as items are reported.
     */
    private int firstVisibleItem = 0;
    /**
     * Holds the exclusive end index, not a count. For example, first 5 and count 3 store 8, and an
     * idle stop reports 5, 6 and 7.
     */
    private int visibleItemCount = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Subclass callback runs first, then visible items are reported once scrolling stops.
        onScrollStateChange(view, scrollState);
        loadVisibleItems(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = firstVisibleItem + visibleItemCount;

        onVisibleRangeChanged(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }


    private void loadVisibleItems(AbsListView view, int scrollState)
    {//表示停止滚动
        // Only an idle state reports items. Touch scrolling and fling report nothing.
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState)
        {
            // advances the stored start, so each item is reported only once until the next scroll
            while (firstVisibleItem < visibleItemCount)
            {
                onItemVisible(view, firstVisibleItem);
                firstVisibleItem++;
            }
        }
    }

    /**
     * 监听滚动状态改变事件
     * @param view AbsListView
     * @param scrollState SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL or SCROLL_STATE_FLING
     * @see AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)
     */
    public abstract void onScrollStateChange(AbsListView view, int scrollState);

    /**
     * 当前可见列表范围改变事件
     * @param view AbsListView
     * @param firstVisibleItem 可见列表的第一个下标
     * @param visibleCount 可见列表的行数
     * @param totalCount 列表一共的行数
     * @see AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)
     */
    public abstract void onVisibleRangeChanged(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount);

    /**
     * 当前可见的某一项事件
     * @param view AbsListView
     * @param index 可见列表当中位于的下标
     */
    public abstract void onItemVisible(AbsListView view, int index);

}
