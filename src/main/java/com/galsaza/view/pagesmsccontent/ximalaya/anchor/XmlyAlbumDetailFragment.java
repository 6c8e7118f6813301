/*
 * Shows the tracks of one Ximalaya album as a paged list and plays them when tapped.
 * onActivityCreated starts loadTracks, which asks XimalayaApi.getAlbumTracks for 50 items of the
 * current page. albumCallback clears the loading flag, and on success appendAlbums converts the
 * items to AlbumInfo, adds them to the shared albums list and hands that list to the adapter. A
 * pull-up advances page while hasMore is set and requests again. Cover images load only for rows
 * reported visible, and the image loader is released when scrolling stops, on pause and before
 * each request.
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
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.ximalaya.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya.XmlyAlbumInfo;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchMainFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class XmlyAlbumDetailFragment extends MusicContentBaseFragment {
    /**
     * Built with the fragment, so a Runnable posted from update runs on the looper of the thread
     * that created this fragment, not on the thread that sent the notification.
     */
    Handler uiHandler = new Handler();

    /**
     * True while a request is in flight. loadTracks returns early while it is set, so page
     * requests never overlap.
     */
    private boolean loading = false;

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private XmlyAlbumItemInfo itemInfo = null;

    /**
     * Holds every converted track from all loaded pages, in page order. The adapter shows this
     * list, and onItemVisible indexes it by row position, so both rely on the same order.
     */
    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    /**
     * Set after each successful page to whether that page gave any playable track. Example: page 1
     * gives 50 playable tracks, so hasMore becomes true and the next pull requests page 2. If page
     * 2 gives none, hasMore becomes false and later pulls ask for page 2 again.
     */
    private boolean hasMore = false;
    /**
     * Starts at 1 and is only raised in onLoadMore.
     */
    private int page = 1;

    /**
     * Must be called before the view is built: initView reads itemInfo.title, requests read
     * itemInfo.id, and playback labels its source with itemInfo.title.
     */
    public void setItemInfo(XmlyAlbumItemInfo _item) {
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
        // The first page is requested as soon as the activity exists, so itemInfo must already be
        // set by this point.
        loadTracks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the image loader so that cover loading stops while the fragment is paused.
        releaseImageLoads();
    }

    @Override
    public void initView() {
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        // Dereferences itemInfo and its title, so either one being null throws here.
        titleView.setText(itemInfo.title.toUpperCase());
        setEmptyText(contentView, WAApplication.instance.getResources().getString(R.string.Nothing));
        initViews(contentView);
        // The scroll and refresh handlers in bindListeners call adapter without a null check, so
        // they rely on this assignment having happened first.
        adapter = createAdapter();
        imageLoader = new ImageLoader(context);
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);
        // The empty message stays hidden until appendAlbums finds the list still empty after a
        // page arrives.
        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {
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
                    // The page number advances only if the previous page produced tracks.
                    // Otherwise the same page number is requested again, which retries an empty or
                    // failed page.
                    if (hasMore) {
                        page++;
                    }
                    loadTracks();
                }

                @Override
                public void onRefresh(PullToRefreshLayout refreshLayout) {
                    // Pull-down does not fetch again: the indicator ends at once, image loads are
                    // released and the adapter's scrolling flag is cleared.
                    refreshLayout.refreshCompleted();
                    releaseImageLoads();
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
                // Tells the adapter whether the list is moving, and releases the loader once the
                // list comes to rest.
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
                            // Row position indexes albums directly. Any exception here, including
                            // an index past the end, is swallowed, so this scroll callback never
                            // throws.
                            AlbumInfo album = albums.get(position);
                            String coverUrl = album.albumArtURI;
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

    private void releaseImageLoads() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    private void loadTracks() {
        if (loading) {
            return;
        }
        loading = true;
        releaseImageLoads();
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        // Requests 50 tracks of the current page for this album, and the reply arrives in
        // albumCallback.
        XimalayaApi.getAlbumTracks(itemInfo.id, page /* page */, 50, albumCallback);
    }

    XimalayaApi.AlbumCallback albumCallback = new XimalayaApi.AlbumCallback() {

        @Override
        public void onSuccess(List<XmlyAlbumItemInfo> pageItems) {
            // The loading flag is cleared before the list is updated, and onLoadMoreComplete ends
            // the pull indicator last.
            loading = false;
            dismissLoadingDelayed();
            appendAlbums(pageItems);
            onLoadMoreComplete();
        }

        @Override
        public void onFailure(Throwable e) {
            e.printStackTrace();
            loading = false;
            // The next pull repeats the page that failed.
            hasMore = false;
            dismissLoadingDelayed();

            try {
                // A null adapter returns early, but the finally block still ends the load-more
                // indicator.
                AlbumListAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }

                // With nothing loaded yet, the content area is shown. The adapter is then reset to
                // the existing list, which a failure leaves unchanged.
                if (albums == null || (albums != null && albums.size() <= 0)) {
                    showContent(true);
                }
                adapter.setAlbums(albums);
                adapter.notifyDataSetChanged();
            }finally {
                onLoadMoreComplete();
            }
        }
    };

    /**
     * Converts one page, dropping items without a play URL, and appends the rest to albums.
     * hasMore follows the converted count, not the raw one. For example, a page of 50 items where
     * 3 lack a play URL adds 47 and sets hasMore true, while a page where every item lacks one
     * adds none and sets it false.
     */
    private void appendAlbums(List<XmlyAlbumItemInfo> pageItems) {
        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
        if (pageItems != null) {
            for (int i = 0; i < pageItems.size(); i++) {
                AlbumInfo album = convertToAlbumInfo(pageItems.get(i));
                if (album != null) {
                    items.add(album);
                }
            }
        }
        if (items.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (items.size() > 0) {
            albums.addAll(items);
        }
        AlbumListAdapter adapter = getAdapter();
        // The empty message is shown only when no track has been loaded across all pages, and
        // nothing in this method hides it again.
        if (albums == null || (albums != null && albums.size() <= 0)) {
            setEmptyVisible(true);
        }

        if (adapter == null) {
            return;
        }

        adapter.setAlbums(albums);
        adapter.notifyDataSetChanged();
    }

    // Items without a play URL are skipped (null is returned).
    private AlbumInfo convertToAlbumInfo(XmlyAlbumItemInfo item) {
        AlbumInfo album = null;
        if (item.play_url != null) {
            // Created as XmlyAlbumInfo, so the casts below for create_at and plays_count always
            // succeed. The item's creator fills creator, artist and album, and both ids are fixed
            // at 0.
            album = new XmlyAlbumInfo();
            album.song_id = item.id;
            album.title = item.title;
            album.creator = item.creator;
            album.artist = item.creator;
            album.Singer_ID = 0L;
            album.album = item.creator;
            album.album_id = 0L;
            album.sourceType = "Ximalaya";
            album.pick_count = 0;
            album.albumArtURI = item.cover_url;
            album.playUri = item.play_url;
            ((XmlyAlbumInfo) album).create_at = item.timer;
            ((XmlyAlbumInfo) album).plays_count = item.play_count;
        }
        return album;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    private AlbumListAdapter createAdapter() {
        AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
        adapter.setOnItemClickListener(new AlbumListAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(int position, List<AlbumInfo> albums) {
                AlbumListAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }

                // Labels the play source with this album's title and the Ximalaya source name,
                // with an empty search URL.
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = itemInfo.title;
                sourceItem.source = "Ximalaya";
                sourceItem.searchUrl = "";
                sourceItem.disabled = false;
                // Plays the adapter's full list starting at the tapped position, taking the list
                // from the adapter rather than the one passed to the callback.
                PlaylistQueueController.playAlbumList(sourceItem, adapter.getAlbums(), position);
                refreshPlayControlDelayed();
            }
        });

        adapter.setOnMoreClickListener(new AlbumListAdapter.OnAlbumMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> albums) {
                // Hands the tapped row and its list to the base class's options menu, then sets
                // options 4 on and 6 and 7 off before showing the menu at the list.
                XmlyAlbumDetailFragment.this.setAlbums(albums, position);
                refreshFavoriteVisibility();
                setOption4Visible(true);
                updateAppendEnabled();
                setOption7Visible(false);
                setOption6Visible(false);
                showOptionsAt(listView);
            }
        });
        return adapter;
    }

    AlbumListAdapter adapter = null;

    private AlbumListAdapter getAdapter() {
        return adapter;
    }

    private void refreshAdapter() {
        AlbumListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only a fragment-hide menu message triggers a redraw. It is posted through uiHandler, so
        // the adapter is notified on that handler's thread.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_menu_xmly_anchor_detail;
    }
}
