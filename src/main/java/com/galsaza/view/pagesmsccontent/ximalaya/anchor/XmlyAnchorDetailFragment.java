/*
 * Lists the albums published by one Ximalaya anchor, ten per page, and opens an album's track list
 * when one is tapped. onActivityCreated calls loadAlbums, which requests the current page from
 * XimalayaApi.getZhuboAlbums. albumCallback clears the loading flag, and on success appendAlbums
 * adds the items to albums and advances page. Each pull-up requests the next page. A tap creates
 * an XmlyAlbumDetailFragment carrying the tapped item. Cover images load only for rows reported
 * visible, and the loader is released when scrolling stops, on pause and before each request.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.anchor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.ximalaya.AnchorDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchMainFragment;

import java.util.ArrayList;
import java.util.List;

public class XmlyAnchorDetailFragment extends MusicContentBaseFragment {
    Handler uiHandler = new Handler();

    /**
     * True while a request is in flight. loadAlbums returns early while it is set, so only
     * one page request runs at a time.
     */
    private boolean loading = false;

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private XmlyItemInfo itemInfo = null;

    /**
     * Raw album items from every loaded page, in order. The adapter shows this list, and
     * onItemVisible indexes it by row position.
     */
    private List<XmlyAlbumItemInfo> albums = new ArrayList<XmlyAlbumItemInfo>();

    private boolean hasMore = false;
    /**
     * Next page to request, starting at 1. It grows only in appendAlbums after a non-empty page,
     * so an empty or failed page is requested again on the next pull.
     */
    private int page = 1;

    /**
     * Must be called before the view is built: initView reads itemInfo.title and every request
     * reads itemInfo.id.
     */
    public void setItemInfo(XmlyItemInfo _item) {
        itemInfo = _item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContent(true);
        // The first page is requested here, so setItemInfo must already have been called.
        loadAlbums();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseImageLoads();
    }

    @Override
    public void initView() {
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        titleView.setText(itemInfo.title.toUpperCase());
        setEmptyText(contentView, WAApplication.instance.getResources().getString(R.string.Nothing));
        imageLoader = new ImageLoader(getActivity());
        initViews(contentView);
        // The scroll and refresh handlers in bindListeners call adapter without a null check, so
        // this assignment has to come first.
        adapter = createAdapter();
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);
        // Keeps the empty message hidden until appendAlbums finds no albums after a reply.
        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {

        // Uses the buttons assigned in initView, so those must be non-null here.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XmlySearchMainFragment f = new XmlySearchMainFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout refreshLayout) {
                // Does no page arithmetic here, because appendAlbums has already moved page
                // forward after the last non-empty result.
                loadAlbums();
            }

            @Override
            public void onRefresh(PullToRefreshLayout refreshLayout) {
                // Pull-down does not reload: it releases image loads, ends the refresh indicator
                // at once and clears the adapter's scrolling flag.
                releaseImageLoads();
                refreshLayout.refreshCompleted();
                adapter.setScrolling(false);
            }
        });
        listView.setOnScrollListener(new VisibleItemScrollListener() {

            @Override
            public void onVisibleRangeChanged(AbsListView view, int firstVisibleItem, int numberVisibleItems,
                    int totalItems) {

            }

            @Override
            public void onScrollStateChange(AbsListView view, int scrollState) {
                // Marks the adapter as scrolling while the list moves, and releases the loader
                // when the list goes idle.
                adapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    releaseImageLoads();
                }
            }

            @Override
            public void onItemVisible(AbsListView view, int position) {
                try {
                    ImageView imgView = findImageViewByTag(view, position, R.id.vicon);
                    if (imgView != null) {
                        if (imageLoader != null) {
                            // Row position indexes albums directly. The catch below swallows any
                            // exception, such as a position past the end of the list.
                            XmlyAlbumItemInfo album = albums.get(position);
                            String coverUrl = album.cover_url;
                            imageLoader.displayImage(coverUrl, imgView, adapter.getPlaceholderResId(), null);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();

    }

    ImageLoader imageLoader = null;

    /**
     * Cancels queued image loads. It does nothing before initView has created the loader.
     */
    private void releaseImageLoads() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    private void loadAlbums() {
        if (loading) {
            return;
        }
        loading = true;
        releaseImageLoads();
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        // Requests 10 albums of the current page for this anchor, and the reply comes back in
        // albumCallback.
        XimalayaApi.getZhuboAlbums(itemInfo.id, page /* page */, 10, albumCallback);
    }

    XimalayaApi.AlbumCallback albumCallback = new XimalayaApi.AlbumCallback() {

        @Override
        public void onSuccess(List<XmlyAlbumItemInfo> pageItems) {
            loading = false;
            dismissLoadingDelayed();
            appendAlbums(pageItems);
            onLoadMoreComplete();
        }

        @Override
        public void onFailure(Throwable e) {
            // On failure page stays unchanged and the list is reset to what is already loaded. The
            // finally block ends the load-more indicator even when the adapter is null.
            loading = false;
            dismissLoadingDelayed();
            try {
                AnchorDetailAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }

                if (albums == null || (albums != null && albums.size() <= 0)) {
                    showContent(true);
                }
                adapter.setItems(albums);
                adapter.notifyDataSetChanged();
            } finally {
                onLoadMoreComplete();
            }
        }
    };

    /**
     * Trace: page 1 returns 10 items, so albums holds 10 and page becomes 2. If page 2 returns
     * none, page stays 2 and the next pull asks for it again. The empty message shows only when
     * nothing has been loaded at all.
     */
    private void appendAlbums(List<XmlyAlbumItemInfo> items) {
        if (items == null || items.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
            page++;
        }

        if (items != null && items.size() > 0) {
            albums.addAll(items);
        }
        AnchorDetailAdapter adapter = getAdapter();
        if (albums == null || (albums != null && albums.size() <= 0)) {
            setEmptyVisible(true);
        }

        if (adapter == null) {
            return;
        }

        adapter.setItems(albums);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    private AnchorDetailAdapter createAdapter() {
        AnchorDetailAdapter adapter = new AnchorDetailAdapter(getActivity());
        adapter.setOnItemClickListener(new AnchorDetailAdapter.OnAnchorClickListener() {

            @Override
            public void onAnchorClick(int position, List<XmlyAlbumItemInfo> albums) {
                AnchorDetailAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }

                // Takes the tapped item from the list the adapter passes in. It is given to the
                // new fragment before the fragment is added, because that fragment reads its item
                // when it builds its view and sends its first request.
                XmlyAlbumItemInfo album = albums.get(position);
                XmlyAlbumDetailFragment fragment = new XmlyAlbumDetailFragment();
                fragment.setItemInfo(album);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });

        return adapter;
    }

    AnchorDetailAdapter adapter = null;

    private AnchorDetailAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_menu_xmly_anchor_detail;
    }
}
