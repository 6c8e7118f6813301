/*
 * Shows the tracks of one Ximalaya album in a pull-to-refresh list, where the user can play them
 * or open an options menu for them. Once the activity exists, loadTracks asks XimalayaApi for page
 * `page` in blocks of 50. The shared callback turns each returned item that has a play URL into an
 * XmlyAlbumInfo, appends it to albums, and hands that whole list to the AlbumDetailAdapter. The
 * loading flag keeps one request in flight at a time, while page and hasMore decide which page the
 * next load-more asks for. One ImageLoader is shared with the adapter and fills covers as rows
 * become visible; its queued work is released on refresh, on idle scroll, on each load and in
 * onPause.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.ximalaya.AlbumDetailAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya.XmlyAlbumInfo;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.dialog.ChooseSetsPopup;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchMainFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class XmlyAnchorDetailFragment extends MusicContentBaseFragment {

    /**
     * Created with the looper of the thread that constructs the fragment; update posts through it
     * so the adapter refresh runs on that thread rather than on the notifying one.
     */
    Handler handler = new Handler();
    /**
     * True from the moment a request is sent until either callback runs; loadTracks returns early
     * while it is set, so requests never overlap.
     */
    private boolean loading = false;
    private Button chooseButton = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private XmlyAlbumItemInfo albumItem = null;
    ImageLoader imageLoader = null;

    AlbumDetailAdapter adapter;
    /**
     * Every converted track fetched so far, in page order; each successful page appends to it, and
     * both callbacks hand the adapter this same list.
     */
    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    /**
     * Counts raw items, not converted tracks. Only a page with no items at all sets it false.
     */
    private boolean hasMore = false;
    /**
     * One-based page number sent to getAlbumTracks; load-more advances it and a failed load may
     * step it back.
     */
    private int page = 1;

    /**
     * Must be set before the view is built, because initView, loading and item clicks read
     * albumItem without a null check.
     */
    public void setAlbumItem(XmlyAlbumItemInfo albumItem) {
        this.albumItem = albumItem;
    }

    public void releaseImageLoads() {
        if (imageLoader != null)
            imageLoader.release();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContent(true);
        // Requests the first page as soon as the activity is created, after the content area is
        // shown.
        loadTracks();
    }

    @Override
    public void onPause() {
        super.onPause();
        AlbumDetailAdapter adapter = getAdapter();
        if (adapter == null)
            return;
        // This is the same ImageLoader that initView handed to the adapter.
        adapter.getImageLoader().release();
    }

    @Override
    public void initView() {
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        titleView.setText(albumItem.title.toUpperCase());

        setEmptyText(contentView, WAApplication.instance.getResources().getString(R.string.Nothing));

        imageLoader = new ImageLoader(getActivity());
        initViews(contentView);
        adapter = createAdapter();
        // The adapter gets this same loader, which is why onPause can release it through
        // adapter.getImageLoader().
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);

        setEmptyVisible(false);
        // chooseButton is looked up last; bindListeners attaches its listener and relies on this
        // having run.
        chooseButton = (Button) contentView.findViewById(R.id.dlg_xmly_choose_setsup_btn);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XmlySearchMainFragment fragMainSearch = new XmlySearchMainFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragMainSearch, true);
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
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh reloads nothing: it drops pending cover loads, closes the
                // refresh header at once and clears the adapter's scrolling flag.
                releaseImageLoads();
                pullToRefreshLayout.refreshCompleted();
                adapter.setScrolling(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page only advances when the last page had items and no request is running;
                // otherwise loadTracks runs with the same page, and returns at once if a request
                // is still in flight.
                if (hasMore && !loading) {
                    page++;
                }
                loadTracks();
            }
        });

        listView.setOnScrollListener(new VisibleItemScrollListener() {

            @Override
            public void onScrollStateChange(AbsListView paramAbsListView, int paramInt) {
                // The adapter is told the list is scrolling for any state other than idle, such as
                // touch scroll or fling.
                adapter.setScrolling(paramInt != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                if (paramInt == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    releaseImageLoads();
                }
            }

            @Override
            public void onItemVisible(AbsListView paramAbsListView, int paramInt) {
                ImageView img;
                // Fetches the cover for the row that became visible, using the track at the same
                // index in albums; any exception, such as an index past the end of albums, is
                // swallowed and no cover is requested.
                try {
                    img = findImageViewByTag(paramAbsListView, paramInt, R.id.vicon);
                    if (img != null) {
                        if (imageLoader != null) {
                            String url = "";
                            url = albums.get(paramInt).getAlbumArtURI();
                            imageLoader.displayImage(url, img, adapter.getPlaceholderResId(), null);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onVisibleRangeChanged(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {

            }

        });
        chooseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ChooseSetsPopup(getActivity()).showAsDropDown(v, 0, 10);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_menu_xmly_anchor_detail;
    }

    private void loadTracks() {
        // With no device controller the empty view is shown and no request is made, even when
        // tracks are already listed.
        if (WAApplication.instance.getDeviceController() == null) {
            setEmptyVisible(true);
            return;
        }
        setEmptyVisible(false);

        // Checked after the empty view is hidden, so a repeated call while loading still hides it
        // before returning.
        if (loading == true)
            return;
        loading = true;
        releaseImageLoads();
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        // Pages hold 50 tracks; the answer arrives through the shared callback field.
        XimalayaApi.getAlbumTracks(albumItem.id, page, 50, callback);
    }

    XimalayaApi.AlbumCallback callback = new XimalayaApi.AlbumCallback() {

        @Override
        public void onSuccess(List<XmlyAlbumItemInfo> list) {
            loading = false;
            onLoadMoreComplete();
            onAlbumsLoaded(list);
            dismissLoadingDelayed();
        }

        @Override
        public void onFailure(Throwable error) {
            error.printStackTrace();
            loading = false;
            // Steps back the page that load-more advanced, so it is asked for again. For example,
            // after page 1 returned items, a failed page 2 sets page back to 1 and the next
            // load-more requests 2 again. On a failed first load hasMore is still false, so page
            // stays 1.
            if (hasMore) {
                page--;
            }
            onLoadMoreComplete();
            // The finally block dismisses the loading dialog even on the early return when there
            // is no adapter.
            try {
                AlbumDetailAdapter adapter = getAdapter();
                if (adapter == null)
                    return;
                // With nothing loaded yet the content area is shown; the adapter is then given the
                // unchanged albums list.
                if (albums == null || albums != null && albums.size() <= 0) {
                    showContent(true);
                }
                adapter.setAlbums(albums);
                adapter.notifyDataSetChanged();
            } finally {
                dismissLoadingDelayed();
            }
        }
    };

    /**
     * Converts one page, updates hasMore and refreshes the adapter. For example, a page of 50
     * items where 3 lack a play URL appends 47 tracks and sets hasMore true, while an empty or
     * null page appends nothing and sets hasMore false.
     */
    private void onAlbumsLoaded(List<XmlyAlbumItemInfo> list) {
        List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AlbumInfo info = toAlbumInfo(list.get(i));
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        if (list == null || list.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        if (infos.size() > 0) {
            albums.addAll(infos);
        }
        AlbumDetailAdapter adapter = getAdapter();
        List<AlbumInfo> currentItems = null;
        currentItems = albums;
        // The empty view is shown only when no track has been collected across all pages; the next
        // loadTracks hides it again.
        if (currentItems == null || currentItems != null && currentItems.size() <= 0) {
            setEmptyVisible(true);
        }
        if (adapter == null)
            return;
        adapter.setAlbums(currentItems);
        adapter.notifyDataSetChanged();
    }

    // 只转换有播放地址的条目
    private AlbumInfo toAlbumInfo(XmlyAlbumItemInfo item) {
        // Returns null for an item without a play URL, and onAlbumsLoaded skips it. The creator
        // fills creator, artist and album, the numeric ids and pick count are 0, and the source
        // type is fixed.
        AlbumInfo info = null;
        if (item.play_url != null) {
            info = new XmlyAlbumInfo();
            info.song_id = item.id;
            info.title = item.title;

            info.creator = item.creator;
            info.artist = item.creator;
            info.Singer_ID = 0;
            info.album = item.creator;
            info.album_id = 0;
            info.sourceType = "Ximalaya";
            info.pick_count = 0;
            info.albumArtURI = item.cover_url;
            info.playUri = item.play_url;
            ((XmlyAlbumInfo) info).create_at = item.timer;
            ((XmlyAlbumInfo) info).plays_count = item.play_count;
        }
        return info;
    }

    private AlbumDetailAdapter createAdapter() {
        AlbumDetailAdapter albumAdapter = new AlbumDetailAdapter(getActivity());
        albumAdapter.setOnItemClickListener(new AlbumDetailAdapter.OnDetailClickListener() {

            @Override
            public void onItemClick(int index, List<AlbumInfo> items) {
                AlbumDetailAdapter adapter = getAdapter();
                if (adapter == null)
                    return;
                // Sets the fields as they stand: name gets the album title, source the "Ximalaya"
                // source name.
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = albumItem.title;
                sourceItem.source = "Ximalaya";
                sourceItem.searchUrl = "";
                sourceItem.disabled = false;
                // Plays the adapter's current list rather than the items argument, starting at the
                // clicked index, then schedules a play-control refresh.
                PlaylistQueueController.playAlbumList(sourceItem, adapter.getAlbums(), index);
                refreshPlayControlDelayed();
            }
        });
        albumAdapter.setOnMoreClickListener(new AlbumDetailAdapter.OnDetailMoreClickListener() {

            @Override
            public void onMoreClick(int position, List<AlbumInfo> items) {
                // Hands the tapped list and position to the base options menu, shows option 4,
                // hides options 6 and 7, then shows the menu anchored on the list.
                setAlbums(items, position);
                refreshFavoriteVisibility();
                setOption4Visible(true);
                updateAppendEnabled();
                setOption7Visible(false);
                setOption6Visible(false);
                showOptionsAt(listView);
            }
        });
        return albumAdapter;
    }

    private AlbumDetailAdapter getAdapter() {
        return adapter;
    }

    private void refreshAdapter() {
        AlbumDetailAdapter adapter = getAdapter();
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object object) {
        super.update(observable, object);
        // Only a TYPE_FRAGMENT_HIDE menu message causes a redraw; posting through handler runs
        // notifyDataSetChanged on the handler's thread.
        if (object instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) object;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }
        }
    }

}
