/*
 * Lists the albums of one Ximalaya category under three tabs that share a single paged feed.
 * loadPage asks XimalayaApi for 10 albums per page: getHotAlbums with the item id when
 * itemInfo.bAll is set, otherwise getHotAlbumsByTag with id and title. The shared callback appends
 * every result to hotItems. After each non-empty page, recentItems and classicItems are rebuilt as
 * sorted copies of all of hotItems, so the three lists hold the same albums in different orders.
 * currentTab picks which list the AlbumItemAdapter and the cover loader read, and tapping an album
 * opens its tracks in XmlyAnchorDetailFragment. The loading flag allows one request at a time,
 * while page and hasMore drive load-more.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.ximalaya.AlbumItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchMainFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 喜马拉雅 分类专辑列表
 */

public class XmlyGenreAlbumFragment extends MusicContentBaseFragment {
    Handler handler = new Handler();
    /**
     * Alias of the base listView, set in initView; the adapter and the scroll listener are
     * attached through it.
     */
    private PullableListView albumListView = null;
    AlbumItemAdapter adapter;
    private LinearLayout tabhostLayout;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private XmlyItemInfo itemInfo = null;
    private boolean loading = false;

    private RadioGroup tabGroup = null;
    /**
     * These three buttons map to tabs 0, 1 and 2 in onCheckedChanged, labelled hot, recent update
     * and classic.
     */
    private RadioButton songButton = null;
    private RadioButton albumButton = null;
    private RadioButton songListButton = null;

    /**
     * Index of the visible tab: 0 shows hotItems, 1 recentItems and 2 classicItems; it starts on
     * 0.
     */
    private int currentTab = 0;

    /**
     * Every album received so far, in arrival order across pages; the other two lists are rebuilt
     * from it and are never filled directly from the API.
     */
    private List<XmlyAlbumItemInfo> hotItems = new ArrayList<XmlyAlbumItemInfo>();
    private List<XmlyAlbumItemInfo> recentItems = new ArrayList<XmlyAlbumItemInfo>();
    private List<XmlyAlbumItemInfo> classicItems = new ArrayList<XmlyAlbumItemInfo>();

    /**
     * Set from whether the last page had any albums, so a short but non-empty page still leaves it
     * true.
     */
    private boolean hasMore = false;
    /**
     * One-based page sent to the API; load-more advances it, and a failed request steps it back
     * when it is above 1.
     */
    private int page = 1;

    /**
     * Must be set before the view is built, because initView and loadPage read itemInfo
     * without a null check.
     */
    public void setItemInfo(XmlyItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes this fragment as an observer of both notifiers once the base onCreate has run,
        // so their notifications no longer reach it.
        MenuSlideManager.getInstance().deleteObserver(this);
        AlbumInfoNotifier.getInstance().deleteObserver(this);

    }

    ImageLoader imageLoader = null;

    private void releaseImageLoads() {
        if (imageLoader != null)
            imageLoader.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContent(true);
        // Requests page 1 once the activity is created; its albums fill all three lists.
        loadPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending cover loads are dropped when the fragment leaves the foreground.
        releaseImageLoads();
    }

    @Override
    public void initView() {
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        tabhostLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        tabhostLayout.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        tabGroup = (RadioGroup) contentView.findViewById(R.id.vradio_group);
        songButton = (RadioButton) contentView.findViewById(R.id.radio_song);
        albumButton = (RadioButton) contentView.findViewById(R.id.radio_album);
        songListButton = (RadioButton) contentView.findViewById(R.id.radio_songlist);

        songButton.setText(WAApplication.instance.getResources().getString(R.string.HOT));
        albumButton.setText(WAApplication.instance.getResources().getString(R.string.RECENT_UPDATE));
        songListButton.setText(WAApplication.instance.getResources().getString(R.string.CLASSIC));

        titleView.setText(itemInfo.title.toUpperCase());

        setEmptyText(contentView, WAApplication.instance.getResources().getString(R.string.Nothing));

        imageLoader = new ImageLoader(getActivity());
        initViews(contentView);
        // The shared ImageLoader goes to the adapter, and the scroll listener uses the same field
        // to load covers.
        albumListView = listView;
        adapter = createAdapter();
        adapter.setImageLoader(imageLoader);
        albumListView.setAdapter(adapter);

        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {
        // Uses moreButton, backButton and albumListView, which initView assigns, so it must
        // run after that.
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
                // Pull-to-refresh fetches nothing and only closes the refresh header.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for the next page only when the last page had albums and no request is
                // running; otherwise the footer is closed at once. For example, after page 2
                // returns 10 albums, page becomes 3 and loadPage runs.
                if (hasMore && !loading) {
                    page++;
                    loadPage();
                } else {
                    onLoadMoreComplete();
                }
            }
        });

        albumListView.setOnScrollListener(new VisibleItemScrollListener() {

            @Override
            public void onScrollStateChange(AbsListView paramAbsListView, int paramInt) {
                adapter.setScrolling(paramInt != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                // Queued cover loads are dropped once the list stops.
                if (paramInt == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    releaseImageLoads();
                }
            }

            @Override
            public void onItemVisible(AbsListView paramAbsListView, int paramInt) {
                ImageView img;
                try {
                    // The cover URL is taken from the current tab's list at the visible row's
                    // index, and an empty URL is passed for a tab outside 0 to 2. Any exception,
                    // such as an index past the end, is swallowed.
                    img = findImageViewByTag(paramAbsListView, paramInt, R.id.vicon);
                    if (img != null) {
                        if (imageLoader != null) {
                            String url = "";
                            if (currentTab == 0) {
                                url = hotItems.get(paramInt).cover_url;
                            } else if (currentTab == 1) {
                                url = recentItems.get(paramInt).cover_url;
                            } else if (currentTab == 2) {
                                url = classicItems.get(paramInt).cover_url;
                            }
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
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs drops pending cover loads and clears the scrolling flag before
                // the new list is shown.
                releaseImageLoads();
                adapter.setScrolling(false);
                if (checkedId == songButton.getId()) {
                    currentTab = 0;
                    // A tab with albums is shown from memory, while an empty one calls loadPage
                    // for the current page. All three lists come from hotItems, so they are empty
                    // only together, and the fetched albums then fill every tab.
                    if (hotItems != null && hotItems.size() > 0) {
                        showTabItems(currentTab, hotItems);
                    } else {
                        loadPage();
                    }
                } else if (checkedId == albumButton.getId()) {
                    currentTab = 1;
                    if (recentItems != null && recentItems.size() > 0) {
                        showTabItems(currentTab, recentItems);
                    } else {
                        loadPage();
                    }
                } else if (checkedId == songListButton.getId()) {
                    currentTab = 2;
                    if (classicItems != null && classicItems.size() > 0) {
                        showTabItems(currentTab, classicItems);
                    } else {
                        loadPage();
                    }
                }
            }
        });

    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    private AlbumItemAdapter createAdapter() {
        AlbumItemAdapter albumAdapter = new AlbumItemAdapter(getActivity());
        albumAdapter.setOnItemClickListener(new AlbumItemAdapter.OnAlbumItemClickListener() {

            @Override
            public void onItemClick(int index, List<XmlyAlbumItemInfo> items) {
                // Opens the tapped album's tracks; the album is set on the new fragment before it
                // is added, as XmlyAnchorDetailFragment requires.
                XmlyAlbumItemInfo albumItem = items.get(index);
                XmlyAnchorDetailFragment frag = new XmlyAnchorDetailFragment();
                frag.setAlbumItem(albumItem);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        return albumAdapter;
    }

    private AlbumItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the empty view when the list is null or empty and hides it otherwise, then gives the
     * adapter the tab index and the list. With no adapter, only the empty view is shown.
     */
    private void showTabItems(int position, List<XmlyAlbumItemInfo> list) {
        AlbumItemAdapter adapter = getAdapter();
        if (adapter == null) {
            setEmptyVisible(true);
            return;
        }
        if (list == null || list != null && list.size() <= 0) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        adapter.setPosition(position);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only one request runs at a time, and both callbacks clear loading. bAll chooses between
     * getHotAlbums by id and getHotAlbumsByTag by id and title, each asked for 10 albums of the
     * current page.
     */
    private void loadPage() {
        if (loading == true)
            return;
        loading = true;
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        if (itemInfo.bAll) {
            XimalayaApi.getHotAlbums(itemInfo.id, page, 10, callback);
        } else {
            XimalayaApi.getHotAlbumsByTag(itemInfo.id, itemInfo.title, page, 10, callback);
        }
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
            loading = false;
            onLoadMoreComplete();
            // Steps back the page that load-more advanced, so it is asked for again next time. For
            // example, a failed page 3 sets page to 2, and the next load-more requests 3 again;
            // page never drops below 1.
            if (page > 1) {
                page--;
            }
            // The finally block dismisses the loading dialog even on the early return when there
            // is no adapter. The current tab's unchanged list is shown again, along with the
            // content area when that list is empty.
            try {
                AlbumItemAdapter adapter = getAdapter();
                if (adapter == null)
                    return;
                List<XmlyAlbumItemInfo> list = null;
                if (currentTab == 0) {
                    list = hotItems;
                } else if (currentTab == 1) {
                    list = recentItems;
                } else if (currentTab == 2) {
                    list = classicItems;
                }
                if (list == null || list != null && list.size() <= 0) {
                    showContent(true);
                }
                if (adapter != null) {
                    adapter.setPosition(currentTab);
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            } finally {
                dismissLoadingDelayed();
            }
        }
    };

    private void onAlbumsLoaded(List<XmlyAlbumItemInfo> list) {
        // hasMore depends only on whether this page had albums, not on whether it was full: a page
        // of 4 out of 10 still sets it true, and only an empty or null page sets it false.
        if (list == null || list != null && list.size() == 0) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        // Only a non-empty page touches the lists. Both sorted tabs are rebuilt from the whole of
        // hotItems, not just the new page, so their order spans every page fetched.
        if (list != null && list.size() > 0) {
            hotItems.addAll(list);
            fillRecentItems(hotItems);
            fillClassicItems(hotItems);
        }
        AlbumItemAdapter adapter = getAdapter();
        List<XmlyAlbumItemInfo> currentItems = null;
        if (currentTab == 0) {
            currentItems = hotItems;
        } else if (currentTab == 1) {
            currentItems = recentItems;
        } else if (currentTab == 2) {
            currentItems = classicItems;
        }
        // The empty view is shown when the current tab has nothing; this method does not hide it
        // when items exist.
        if (currentItems == null || currentItems != null && currentItems.size() <= 0) {
            setEmptyVisible(true);
        }
        if (adapter == null)
            return;
        adapter.setPosition(currentTab);
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    // 按时间从新到旧排序
    private void fillRecentItems(List<XmlyAlbumItemInfo> list) {
        // Sorts a copy, so hotItems keeps arrival order. The comparator puts the larger timer
        // first: for timers a less than b, compare(a, b) returns 1, placing b before a.
        // Collections.sort is stable, so equal timers keep their fetch order.
        List<XmlyAlbumItemInfo> sort = new ArrayList<XmlyAlbumItemInfo>();
        sort.addAll(list);
        Collections.sort(sort, new Comparator<XmlyAlbumItemInfo>() {

            @Override
            public int compare(XmlyAlbumItemInfo lhs, XmlyAlbumItemInfo rhs) {
                if (rhs.timer.compareTo(lhs.timer) < 0) {
                    return -1;
                } else if (rhs.timer.compareTo(lhs.timer) == 0) {
                    return 0;
                } else if (rhs.timer.compareTo(lhs.timer) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        if (recentItems == null) {
            recentItems = new ArrayList<XmlyAlbumItemInfo>();
        }
        // Cleared and refilled in place, so the field keeps the same list object.
        recentItems.clear();
        recentItems.addAll(sort);
    }

    // 按播放次数从多到少排序
    private void fillClassicItems(List<XmlyAlbumItemInfo> list) {
        // Sorts a copy by play_count, largest first, leaving hotItems untouched. The sort is
        // stable, so counts 5, 9, 5 in fetch order become 9 followed by the two 5s in their
        // original order.
        List<XmlyAlbumItemInfo> sort = new ArrayList<XmlyAlbumItemInfo>();
        sort.addAll(list);
        Collections.sort(sort, new Comparator<XmlyAlbumItemInfo>() {

            @Override
            public int compare(XmlyAlbumItemInfo lhs, XmlyAlbumItemInfo rhs) {
                if (rhs.play_count < lhs.play_count) {
                    return -1;
                } else if (rhs.play_count == lhs.play_count) {
                    return 0;
                } else if (rhs.play_count > lhs.play_count) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        if (classicItems == null) {
            classicItems = new ArrayList<XmlyAlbumItemInfo>();
        }
        classicItems.clear();
        classicItems.addAll(sort);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_menu_xmly_genre_album;
    }

    @Override
    public boolean isActive() {
        return false;
    }

}
