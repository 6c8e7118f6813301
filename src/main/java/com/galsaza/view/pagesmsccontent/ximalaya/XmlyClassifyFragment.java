/*
 * Shows one Ximalaya category in two tabs: a genre tab with the category's tags, headed by a
 * synthetic "All" entry, and an anchor tab with popular anchors fetched 50 per page.
 * onActivityCreated seeds the songs list and starts the tag request. The radio group switches
 * currentTab and either redraws the cached list or fetches it. Both requests share the loading
 * flag, so only one runs at a time. Their callbacks append results to songs or albums and push
 * them to the single adapter only while their own tab is current. Taps open a genre album page or
 * an anchor detail page, depending on the tab.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.ximalaya.XimalayaApi;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.ximalaya.XmlyItemListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.view.pagesmsccontent.BaseRefreshFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.detail.XmlyGenreAlbumFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.pagesearch.XmlySearchMainFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.anchor.XmlyAnchorDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class XmlyClassifyFragment extends MusicContentBaseFragment {

    private TextView titleView = null;

    private Button backButton = null;
    private Button moreButton = null;

    /**
     * One adapter serves both tabs; setMode picks the tab's row mode and setItems swaps in that
     * tab's list.
     */
    XmlyItemListAdapter adapter;
    XmlyItemInfo itemInfo = null;

    /**
     * Set by loadCategoryTags and loadHotAnchors and cleared in each of their callbacks; while it
     * is true, any further load request returns at once.
     */
    private boolean loading = false;

    private LinearLayout tabLayout;
    private RadioGroup radioGroup = null;
    private RadioButton songRadio = null;
    private RadioButton albumRadio = null;

    // 0: genre tab, 1: zhubo tab
    private int currentTab = 0;
    /**
     * Genre tab data; its first element is the "All" entry added in onActivityCreated, and tag
     * results are appended after it.
     */
    private List<XmlyItemInfo> songs = new ArrayList<>();
    /**
     * Anchor tab data, accumulated page by page in addAlbums.
     */
    private List<XmlyItemInfo> albums = new ArrayList<>();

    /**
     * True when the last anchor page held at least one item; onLoadMore only advances page while
     * it is true.
     */
    private boolean hasMore = false;
    private int startPage = 1;
    /**
     * Anchor page number sent to getHotZhubos; it starts at 1 and only ever grows.
     */
    private int page =1;

    Handler handler = new Handler();
    ImageLoader imageLoader = null;

    /**
     * Entry that stands for the whole category: it carries the category id and has bAll set.
     */
    private XmlyItemInfo allItem = new XmlyItemInfo();

    /**
     * Must be called before the fragment is attached. onActivityCreated and initView read
     * itemInfo without a null check.
     */
    public void setItemInfo(XmlyItemInfo info){
        itemInfo = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregisters this fragment from both notifiers right after base setup, so it gets none of
        // their updates.
        MenuSlideManager.getInstance().deleteObserver(this);
        AlbumInfoNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContent(true);
        // allItem is already created at its declaration; this guard only matters if it was
        // cleared.
        if (allItem==null) allItem = new XmlyItemInfo();
        allItem.id = itemInfo.id;
        allItem.title = WAApplication.instance.getResources().getString(R.string.All);
        allItem.bAll = true;
        // Added before any request, so the genre tab shows "All" first even when the tag request
        // returns nothing.
        songs.add(allItem);
        loadCategoryTags();
    }

    @Override
    public void onPause() {
        super.onPause();
        // releaseImageLoads only stops the image loader. No state is reset here.
        releaseImageLoads();
    }

    @Override
    public void initView() {

        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        tabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        moreButton.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) contentView.findViewById(R.id.vradio_group);
        songRadio = (RadioButton) contentView.findViewById(R.id.radio_song);
        albumRadio = (RadioButton) contentView.findViewById(R.id.radio_album);
        songRadio.setText(WAApplication.instance.getResources().getString(R.string.GENRE).toUpperCase());
        albumRadio.setText(WAApplication.instance.getResources().getString(R.string.ZhuBo).toUpperCase());

        titleView.setText(itemInfo.title.toUpperCase());
        setEmptyText(contentView, WAApplication.instance.getResources().getString(R.string.Nothing));
        setEmptyVisible(false);

        imageLoader = new ImageLoader(getActivity());

        initViews(contentView);
        adapter = createAdapter();
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);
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
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh fetches nothing; it only ends the animation and resets image
                // loading.
                pullToRefreshLayout.refreshCompleted();
                releaseImageLoads();
                adapter.setScrolling(false);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Only the anchor tab is paged; on the genre tab the footer is just closed,
                // because tags come in a single request.
                if (1 == currentTab) {
                    // Example: page 1 returns 50 anchors, so hasMore is true and page becomes 2;
                    // after an empty page, page stays put and is requested again.
                    if(hasMore){
                        page++;
                    }
                    loadHotAnchors();
                } else if (currentTab == 0) {
                    onLoadMoreComplete();
                }
            }
        });

        listView.setOnScrollListener(new VisibleItemScrollListener() {
            @Override
            public void onScrollStateChange(AbsListView view, int scrollState) {
                // The adapter's scrolling flag governs image loading during a fling; once the list
                // settles, pending loads are released.
                adapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
                if (scrollState == SCROLL_STATE_IDLE)
                    releaseImageLoads();

            }

            @Override
            public void onItemVisible(AbsListView view, int position) {
                // Any exception, such as a position past the end of the current tab's list, is
                // swallowed, and the row keeps the image it has.
                try {
                    ImageView imageView = BaseRefreshFragment.findImageViewByTag(view, position,R.id.vicon);
                    if (imageView != null && imageLoader != null) {
                        String imageUrl = "";
                        // The cover comes from the current tab's list, so position must index that
                        // list.
                        if (currentTab == 1) {
                            imageUrl = albums.get(position).cover_url;
                        } else if (currentTab == 0) {
                            imageUrl = songs.get(position).cover_url;
                        }
                        imageLoader.displayImage(imageUrl, imageView, adapter.getPlaceholderResId(), null);}
                } catch (Exception e) {

                }
            }

            @Override
            public void onVisibleRangeChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                releaseImageLoads();
                adapter.setScrolling(false);
                // Switching tabs reuses cached data and only requests when that tab's list is
                // empty; songs holds "All" from onActivityCreated, so the genre tab normally just
                // redraws.
                if (checkedId == songRadio.getId()) {
                    currentTab = 0;
                    if (songs!=null&&songs.size()>0){
                        showList(currentTab, songs);
                    }else {
                        loadCategoryTags();
                    }
                } else if (checkedId == albumRadio.getId()) {
                    currentTab = 1;
                    if (albums!=null&&albums.size()>0){
                        showList(currentTab, albums);
                    }else{
                        loadHotAnchors();
                    }
                }
            }
        });

    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.frag_menu_xmly_classify;
    }

    private void releaseImageLoads() {
        // Does nothing until initView has created the loader.
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    private void loadCategoryTags() {
        // A call made while another load is in flight is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        releaseImageLoads();
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        // The result is handled in songsCallback.
        XimalayaApi.getCategoryTags(itemInfo.id,songsCallback);
    }

    /**
     * Handles anchor pages requested by loadHotAnchors.
     */
    XimalayaApi.ItemCallback albumsCallback = new XimalayaApi.ItemCallback() {
        @Override
        public void onSuccess(List<XmlyItemInfo> items) {
            loading = false;
            onLoadMoreComplete();
            // addAlbums appends the page, sets hasMore and redraws only if the anchor tab is
            // current.
            addAlbums(items);
            dismissLoadingDelayed();
        }

        @Override
        public void onFailure(Throwable e) {
            loading = false;
            // The next pull repeats the page that failed.
            hasMore = false;
            onLoadMoreComplete();
            try {
                XmlyItemListAdapter listAdapter = getAdapter();
                if (listAdapter == null)
                    return;
                // The content view is forced only when no anchors have been loaded yet; earlier
                // pages stay listed.
                if (albums == null || (albums != null && albums.size() <= 0)) {
                    showContent(true);
                }
                if (listAdapter != null && currentTab == 1) {
                    listAdapter.setMode(1);
                    listAdapter.setItems(albums);
                    listAdapter.notifyDataSetChanged();
                }
            } finally {
                dismissLoadingDelayed();
            }

        }
    };

    /**
     * Handles the category's tag list requested by loadCategoryTags.
     */
    XimalayaApi.ItemCallback songsCallback = new XimalayaApi.ItemCallback() {
        @Override
        public void onSuccess(List<XmlyItemInfo> items) {
            loading = false;
            onLoadMoreComplete();
            try {
                XmlyItemListAdapter listAdapter = getAdapter();
                // Since songs already holds "All", the second half is false after
                // onActivityCreated, so the empty view appears here only when there is no adapter.
                if (listAdapter == null ||(items == null || items.size() <= 0)&&(songs == null || songs != null && songs.size() <= 0)) {
                    setEmptyVisible(true);
                }else{
                    setEmptyVisible(false);
                    // Results are appended after the existing entries, not swapped in.
                    if(items!=null)
                        songs.addAll(items);
                    // If the anchor tab is current, the tags wait in songs until the user switches
                    // back and showList draws them.
                    if (listAdapter != null && currentTab == 0) {
                        listAdapter.setMode(0);
                        listAdapter.setItems(songs);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } finally {
                // If the user switched to the anchor tab while tags loaded, that tab's request was
                // dropped by the loading flag, so it is started here; otherwise the dialog closes.
                if (currentTab == 1 && albums.size() <= 0)
                    loadHotAnchors();
                else
                    dismissLoadingDelayed();
            }

        }

        @Override
        public void onFailure(Throwable e) {
            e.printStackTrace();
            loading = false;
            onLoadMoreComplete();
            try {
                XmlyItemListAdapter listAdapter = getAdapter();
                if (listAdapter == null)
                    return;
                if (songs == null || (songs != null && songs.size() <= 0)) {
                    showContent(true);
                }
                if (listAdapter != null && currentTab == 0) {
                    listAdapter.setMode(0);
                    listAdapter.setItems(songs);
                    listAdapter.notifyDataSetChanged();
                }
            } finally {
                if (currentTab == 1 && albums.size() <= 0)
                    loadHotAnchors();
                else
                    dismissLoadingDelayed();
            }

        }
    };

    private void loadHotAnchors(){
        // Hides the empty view before the loading check, so it is hidden even when the request is
        // dropped.
        setEmptyVisible(false);
        if (loading) {
            return;
        }
        loading = true;
        releaseImageLoads();
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        // Asks for page `page` of this category's anchors, 50 per page.
        XimalayaApi.getHotZhubos(itemInfo.id,page,50,albumsCallback);
    }

    /**
     * Redraws a cached list; the empty view follows whether listData has items.
     */
    private void showList(int mode, List<XmlyItemInfo> listData) {
        XmlyItemListAdapter listAdapter = getAdapter();
        if (listAdapter == null) {
            setEmptyVisible(true);
            return;
        }
        if(listData!=null&&listData.size()>0){
            setEmptyVisible(false);
        }else{
            setEmptyVisible(true);
        }
        listAdapter.setMode(mode);
        listAdapter.setItems(listData);
        listAdapter.notifyDataSetChanged();
    }

    private void addAlbums(List<XmlyItemInfo> items) {
        // hasMore is true for any non-empty page, even one shorter than 50, so paging stops only
        // after a request returns no items.
        if (items != null && items != null && items.size() != 0)
            hasMore = true;
        else
            hasMore = false;
        if (items != null && items.size() > 0) {
            albums.addAll(items);
        }
        // The data is stored even while the genre tab is showing and is drawn when the user
        // switches tabs.
        if (currentTab != 1)
            return;

        XmlyItemListAdapter listAdapter = getAdapter();
        List<XmlyItemInfo> listData = albums;
        if (listData == null || (listData != null && listData.size() <= 0)) {
            setEmptyVisible(true);
        }
        if (listAdapter == null)
            return;
        listAdapter.setMode(1);
        listAdapter.setItems(listData);
        listAdapter.notifyDataSetChanged();
    }

    private XmlyItemListAdapter createAdapter() {

        XmlyItemListAdapter adapter = new XmlyItemListAdapter(getActivity());
        adapter.setOnItemClickListener(new XmlyItemListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position,
                                       List<XmlyItemInfo> items) {
                XmlyItemListAdapter local = getAdapter();
                if (local == null)
                    return;

                // items is the list last given to the adapter, songs or albums, matching the tab.
                XmlyItemInfo item = items.get(position);
                if (currentTab == 0) {
                    // The tapped tag's id is overwritten with the category id before it is handed
                    // on, so the album page gets the category id with the tag's other fields.
                    item.id = itemInfo.id;
                    XmlyGenreAlbumFragment f =new XmlyGenreAlbumFragment();
                    f.setItemInfo(item);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
                }else if(currentTab == 1){
                    XmlyAnchorDetailFragment f =new XmlyAnchorDetailFragment();
                    f.setItemInfo(item);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
                }
            }
        });
        return adapter;
    }

    private XmlyItemListAdapter getAdapter() {
        return adapter;
    }

}
