/*
 * Shows the tracks of up to three sections as radio-button tabs, loading each tab in pages of 50
 * and appending a page on a pull from the list end. setItems must run before the view is built.
 * onActivityCreated then loads the first tab; a tab change either redisplays that tab's kept list
 * or loads its first page, and pull-to-refresh loads the next page of the selected tab. loadTracks
 * and tracksCallback share per-tab state: the accumulated list tracksPageN, loadedCountN as the
 * next request offset, and nextOffsetN taken from the last callback. pageLoading admits one
 * request at a time, and loadingTab lets the callback drop a page that arrives after the tab has
 * changed.
 */
package com.galsaza.view.pagesmsccontent.tidal.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 描述：Tidal Genres歌曲列表
 */
public class GenreTracksFragment extends TidalBaseFragment implements Observer
{
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler uiHandler = new Handler();
    /**
     * Kept as one shared instance so loadTracks can remove the previous timeout before posting a
     * new one. At most one 20-second spinner hide is therefore pending.
     */
    private final Runnable loadingFallback = new Runnable()
    {
        @Override
        public void run()
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private LinearLayout tabLayout;
    /**
     * Number of kept items, set by setItems. initView reads it to decide which tabs are visible
     * and which labels to set.
     */
    public int itemCount = 0;
    /**
     * Selected tab, 0 to 2. It picks which items entry, page list and counters loadTracks, the
     * refresh listener and tracksCallback use.
     */
    private int tabIndex = 0;

    private TidalTracksAdapter adapter = null;
    private com.galsaza.action.image.ImageLoader imageLoader = null;
    private String title = "";
    private String type = "";
    /** Menu the sections belong to ("genres", "featured", "rising", "discovery" ...). */
    protected String category = "genres";

    private List<TiDalMainBaseItem> items = null;
    private Resources resources = null;
    /**
     * Accumulated tracks for each tab. Each starts null, takes the first non-empty page's list
     * object itself, and later pages are appended to that list.
     */
    private List<TiDalTracksBaseItem> tracksPage0 = null;
    private List<TiDalTracksBaseItem> tracksPage1 = null;
    private List<TiDalTracksBaseItem> tracksPage2 = null;

    /**
     * True from loadTracks until tracksCallback, onError or the posted part of showNoMore clears
     * it. While it is true, loadTracks returns at once, so a pull or tab change during a request
     * starts nothing; tracksCallback then catches up on a tab switch.
     */
    private boolean pageLoading = false;
    /** Tab that was selected when the pending page request was sent. */
    private int loadingTab = 0;
    /**
     * nextOffsetN holds the offset reported by tab N's last non-empty page, and loadedCountN holds
     * the total number of tracks appended to it. loadedCountN is also the offset of that tab's
     * next request.
     */
    private int nextOffset0 = 0;
    private int loadedCount0 = 0;
    private int nextOffset1 = 0;
    private int loadedCount1 = 0;
    private int nextOffset2 = 0;
    private int loadedCount2 = 0;

    /**
     * Call this before the view is created, because initView reads items and itemCount.
     * Only items with hasTracks are kept, and only when type is "tracks"; any other type leaves an
     * empty list. A null or empty list leaves items and itemCount unchanged.
     */
    public void setItems(List<TiDalMainBaseItem> list, String title, String type)
    {
        this.title = title;
        this.type = type;
        if (list != null && list.size() > 0) {
            int count = list.size();
            items = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                TiDalMainBaseItem item = list.get(i);
                // type must be non-null whenever list is non-empty, because equals is called on it
                // for each item.
                if (type.equals("tracks")) {
                    if (item.hasTracks) {
                        items.add(item);
                    }
                }
            }

            this.itemCount = items.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_genres_listview_tracks, null);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }

        initView();
        bindListeners();

        onViewsReady();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only the first tab loads here, from offset loadedCount0. That offset is 0 on a first
        // creation, but a recreated view continues from the stored count. With no kept items, the
        // failure text is shown and nothing is requested.
        if (items != null && items.size() > 0) {
            TiDalMainBaseItem item = items.get(0);
            loadTracks(item.path, type, loadedCount0);
        }
        else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume restores pull-from-end mode and the loading text colour on the list.
        if (ptrListView != null) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ptrListView.getLoadingLayoutProxy().setLoadingTextColor(
                    resources.getColorStateList(R.color.gray_light));
            ptrListView.setJustScrolling(false);
        }
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        tabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        // The tab strip is shown only when there are at least two items.
        tabLayout.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) contentView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) contentView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) contentView.findViewById(R.id.radio_three);
        // A third tab appears only for three or more items. The loop below labels at most three
        // buttons, so items after the third get no tab.
        radioThree.setVisibility(itemCount > 2 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < itemCount; i++)
        {
            String str = items.get(i).name;
            if (i == 0)
                radioOne.setText(str);
            else if (i == 1)
                radioTwo.setText(str);
            else if (i == 2)
                radioThree.setText(str);
        }
        if (itemCount <= 1) {
            hideTabs();
        }

        ptrListView = (PTRListView) contentView.findViewById(R.id.vlist);
        // The Universal Image Loader singleton pauses loading while the list scrolls or flings.
        // The adapter itself draws with the app's own ImageLoader, created below.
        ptrListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrListView.getLoadingLayoutProxy().setLoadingTextColor(
                resources.getColorStateList(R.color.gray_light));
        ptrListView.getRefreshableView().setScrollingCacheEnabled(false);

        // UI
        titleView.setText(title);
        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setEmptyVisible(false);

        // Data
        imageLoader = new com.galsaza.action.image.ImageLoader(getActivity());
        adapter = new TidalTracksAdapter(getActivity(), -1);
        adapter.setShowIcons(true);
        adapter.setImageLoader(imageLoader);
        ptrListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull from the end asks for the selected tab's next page, using its loadedCount
                // as the offset. Example: after two full pages on tab 1, loadedCount1 is 100, so
                // the request starts at offset 100.
                if (tabIndex == 0) {
                    loadTracks(items.get(0).path, type, loadedCount0);
                }
                else if (tabIndex == 1) {
                    loadTracks( items.get(1).path, type, loadedCount1);
                }
                else if (tabIndex == 2) {
                    loadTracks(items.get(2).path, type, loadedCount2);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // A tab with kept tracks is redisplayed without a request. An empty tab requests
                // offset 0 instead of its loadedCount.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    // 切换Tab时加载不同数据
                    if (tracksPage0 != null && tracksPage0.size() > 0) {
                        showTracks(tracksPage0);
                    }
                    else {
                        loadTracks(items.get(0).path, type, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;
                    if (tracksPage1 != null && tracksPage1.size() > 0) {
                        showTracks(tracksPage1);
                    }
                    else {
                        loadTracks(items.get(1).path, type, 0);
                    }

                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 2;
                    if (tracksPage2 != null && tracksPage2.size() > 0) {
                        showTracks(tracksPage2);
                    }
                    else {
                        loadTracks(items.get(2).path, type, 0);
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new TidalTracksAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position, List<TiDalTracksBaseItem> items)
            {
                // The queue is built from the adapter's whole current list, not from the
                // listener's items argument. Tracks whose conversion returns null are left out.
                List<TiDalTracksBaseItem> tidalTracks = adapter.getItems();
                if (tidalTracks != null && tidalTracks.size() > 0) {
                    int count = tidalTracks.size();
                    List<AlbumInfo> queueTracks = new ArrayList<>();
                    for (int i = 0; i < count; ++i) {
                        TiDalTracksBaseItem track = tidalTracks.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(track);
                        if (info != null) {
                            queueTracks.add(info);
                        }
                    }

                    // The play source is built by TidalUrlBuilder from category, the selected
                    // tab's path, type, that tab's loadedCount and the page size 50.
                    String source = TidalUrlBuilder.buildUrl(category,
                            GenreTracksFragment.this.items.get(tabIndex).path, type,
                            tabIndex == 0 ? loadedCount0 : tabIndex == 1 ? loadedCount1 : loadedCount2, 50);
                    org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase data =
                            new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                    data.name = GenreTracksFragment.this.title;
                    data.source = "Tidal";
                    data.searchUrl = source;
                    data.disabled = false;
                    PlaylistQueueController.playAlbumList(data, queueTracks, position);

                    // Only a MusicContentPagersActivity host gets its indicator tab switched.
                    if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).selectIndicatorTab(2);
                    }
                    refreshPlayControlDelayed();
                }
            }
        });

        adapter.setOnMoreClickListener(new TidalTracksAdapter.OnMoreClickListener()
        {
            @Override
            public void onMoreClick(int position, List<TiDalTracksBaseItem> items)
            {
                // Here the listener's own list is converted. Together with the clicked position,
                // it feeds the options menu, which is shown anchored at the list.
                if (items != null && items.size() > 0) {
                    int count = items.size();
                    List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < count; ++i) {
                        TiDalTracksBaseItem item = items.get(i);
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (info != null) {
                            tracks.add(info);
                        }
                    }

                    setAlbums(tracks, position);
                    setOption0Visible(false);
                    refreshFavoriteVisibility();
                    setOption6Visible(true);
                    setOption7Visible(true);
                    showOptionsAt(ptrListView);
                }
            }
        });
    }

    @Override
    public void onViewsReady()
    {
        super.onViewsReady();
    }


    /**
     * Called by loadTracks before each request; a null loader, as before initView, is skipped.
     */
    private void releaseImageLoader()
    {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    private void hideTabs() {
        if (uiHandler == null) {
            return;
        }

        // Posted so the visibility change runs on uiHandler's looper.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.GONE);
            }
        });
    }

    private void loadTracks(String path, String type, int loadedCount)
    {
        if (pageLoading) {
            return;
        }

        releaseImageLoader();
        pageLoading = true;
        // Remembers the tab this request belongs to, so tracksCallback can tell whether the
        // selection changed before the page came back.
        loadingTab = tabIndex;

        WAApplication.instance.showLoading(getActivity(), true, resources
                .getString(R.string.Please_wait));

        uiHandler.removeCallbacks(loadingFallback);
        uiHandler.postDelayed(loadingFallback, 20000);
        setEmptyVisible(false);

        // End-of-list test: a tab is exhausted when its last reported offset equals its loaded
        // count and is non-zero. Example: a first page reported with offset 0 and 50 tracks leaves
        // 0 and 50, so the next pull requests offset 50. A first page reported with offset 50 and
        // 50 tracks leaves 50 and 50, so the next pull shows No more instead.
        if (tabIndex == 0) {
            if (nextOffset0 == loadedCount0 && nextOffset0 != 0) {
                showNoMore();
            }
            else {
                TidalDataLoader.loadSection(category, path, type,
                        "320x320", loadedCount,
                        50, tracksCallback);
            }
        }
        else if (tabIndex == 1){
            if (nextOffset1 == loadedCount1 && nextOffset1 !=0) {
                showNoMore();
            }
            else {
                TidalDataLoader.loadSection(category, path, type,
                        "320x320", loadedCount,
                        50, tracksCallback);
            }
        }
        else if (tabIndex == 2) {
            if (nextOffset2 == loadedCount2 && nextOffset2 !=0) {
                showNoMore();
            }
            else {
                TidalDataLoader.loadSection(category, path, type,
                        "320x320", loadedCount,
                        50, tracksCallback);
            }
        }
    }

    private void showNoMore() {
        // Clears every pending post on uiHandler, including the 20-second spinner timeout, before
        // the spinner is hidden here.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.No_more));
                // pageLoading is cleared only when this post runs, so requests stay blocked until
                // then.
                pageLoading = false;
                ptrListView.onRefreshComplete();
            }
        });
    }

    /**
     * Ends the pull-refresh and hands the list to the adapter inside one post. The success path
     * and the tab-switch path both stop the refresh indicator here.
     */
    private void showTracks(final List<TiDalTracksBaseItem> items)
    {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ptrListView.onRefreshComplete();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalSearchFragment fragment = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    /**
     * Results are filed under the tab selected when the callback runs; a page requested for another
     * tab is dropped and the selected tab is shown or loaded instead.
     */
    TidalDataLoader.TidalTracksCallback tracksCallback = new TidalDataLoader.TidalTracksCallback()
    {
        @Override
        public void onTracksLoaded(String category, int offset, List<TiDalTracksBaseItem> tracks)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The spinner and pageLoading are cleared before the tab check, so the reload started
            // below for a switched tab is not blocked by the guard in loadTracks.
            pageLoading = false;

            // A dropped page leaves that tab's counters untouched, so the same offset is requested
            // again the next time that tab loads.
            if (loadingTab != tabIndex) {
                List<TiDalTracksBaseItem> current = tabIndex == 0 ? tracksPage0
                        : tabIndex == 1 ? tracksPage1 : tracksPage2;
                if (current != null && current.size() > 0) {
                    showTracks(current);
                }
                else {
                    loadTracks(items.get(tabIndex).path, type, 0);
                }
                return;
            }

            // The three branches differ only in which tab's list and counters they update. A
            // non-empty page records the reported offset, adds its size to the loaded count and is
            // appended. An empty or null page changes no counter and shows the failure text only
            // if the tab has nothing yet.
            if (tabIndex == 0) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    nextOffset0 = offset;
                    loadedCount0 += tracks.size();
                    // The first page's list becomes tracksPage0 itself, so later pages are
                    // appended into the list object the loader returned.
                    if (tracksPage0 == null) {
                        tracksPage0 = tracks;
                    }
                    else {
                        tracksPage0.addAll(tracks);
                    }
                }
                else {
                    if (tracksPage0 != null && tracksPage0.size() > 0) {
                        setEmptyVisible(false);
                    }
                    else {
                        setEmptyVisible(true);
                    }
                }
                // Called for both outcomes, which also ends the pull-refresh.
                showTracks(tracksPage0);
            }
            else if (tabIndex == 1) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    nextOffset1 = offset;
                    loadedCount1 += tracks.size();
                    if (tracksPage1 == null) {
                        tracksPage1 = tracks;
                    }
                    else {
                        tracksPage1.addAll(tracks);
                    }
                }
                else {
                    if (tracksPage1 != null && tracksPage1.size() > 0) {
                        setEmptyVisible(false);
                    }
                    else {
                        setEmptyVisible(true);
                    }
                }

                showTracks(tracksPage1);
            }
            else if (tabIndex == 2) {
                if (tracks != null && tracks.size() > 0) {
                    setEmptyVisible(false);
                    nextOffset2 = offset;
                    loadedCount2 += tracks.size();
                    if (tracksPage2 == null) {
                        tracksPage2 = tracks;
                    }
                    else {
                        tracksPage2.addAll(tracks);
                    }
                }
                else {
                    if (tracksPage2 != null && tracksPage2.size() > 0) {
                        setEmptyVisible(false);
                    }
                    else {
                        setEmptyVisible(true);
                    }
                }
                showTracks(tracksPage2);
            }
        }

        @Override
        public void onError(Throwable error)
        {
            // pageLoading is cleared at once, while the view updates are posted to uiHandler.
            pageLoading = false;
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Ends the pull-refresh even on failure and keeps any tracks already shown.
                    // The failure text appears only when the adapter is empty.
                    ptrListView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        setEmptyVisible(false);
                    }
                    else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        // When a TYPE_FRAGMENT_HIDE message arrives, the adapter's current list is posted again
        // through showTracks, which also stops any pull-refresh in progress. Nothing is reloaded.
        if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (adapter == null) {
                return;
            }

            List<TiDalTracksBaseItem> items = adapter.getItems();
            if (items == null || items.size() <= 0) {
                return;
            }

            showTracks(items);
        }
    }
}
