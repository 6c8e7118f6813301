/*
 * Wraps a vertical RecyclerView in a FrameLayout and registers a scroll listener built with this
 * view. The view itself only stores flags and forwards loadMore to its listener. It never sets
 * loadMore or hasMore itself; the caller updates them through the setters.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that asks its listener for the next page when scrolled to the end (see
 * RecyclerViewOnScroll). The owner reports the end of a load with setPullLoadMoreCompleted and
 * whether more pages exist with setHasMore.
 */
public class PullLoadMoreRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;
    private PullLoadMoreListener listener;
    private boolean pushRefreshEnable = true;
    private boolean refresh = false;
    private boolean hasMore = false;
    /**
     * True while a page request is in flight; only setIsLoadMore and setPullLoadMoreCompleted
     * change it, so it stays set until the owner reports that the load has ended.
     */
    private boolean loadMore = false;

    public interface PullLoadMoreListener {
        void onLoadMore();
    }

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // LinearLayoutManager defaults to vertical orientation, so rows scroll from top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setIsLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Does nothing without a listener and leaves every flag unchanged; marking a load as in flight
     * is up to the caller through setIsLoadMore.
     */
    public void loadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void setPullLoadMoreCompleted() {
        loadMore = false;
        refresh = false;
    }
}
