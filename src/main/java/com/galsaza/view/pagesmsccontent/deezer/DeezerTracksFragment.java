/*
 * Lists the tracks of a Deezer entry with paging, playback, an options menu and restoring of the
 * scroll position. Setters configure the fragment before onCreateView builds the view once through
 * initView and bindListeners. onResume fetches entry.url when the list is empty and restores the
 * scroll spot saved in onPause. Pull-up loads page.next.href, and TrackLoadCallback passes each
 * result to showResults, retrying up to three times. A tap queues the track's page, a long press
 * opens the options menu, and removeFromFavorites requests the entry's remove action, optionally
 * dropping the item from the list.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.adapter.deezer.TracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DeezerTracksFragment 流程:
 * 1.onItemClick:检查entry.stream，如果存在，则播放，否则显示Track is not available！
 */

public class DeezerTracksFragment extends DeezerBaseFragment {

    /**
     * The view is inflated only while contentView is null, so a returning fragment reuses its view
     * and loaded items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Inflate the layout for this fragment
	if (contentView == null) {
	    contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

	    initView();
	    bindListeners();
	    onViewsReady();
	}
	return contentView;
    }

    // 显示实体
    private DeezerEntry entry = null;
    // 列表适配器
    private TracksAdapter adapter = null;
    private String pageUrlFormat = "";
    /**
     * This flag must be set before the view is built. Only when it is true do initView and
     * bindListeners touch the header; otherwise the buttons stay null.
     */
    private boolean showHeader = false;

    String titleText = "";
    // 列表为空时显示的文字
    String currentUrl = "";
    /**
     * When true, a successful unfavorite also removes the entry from this list.
     */
    public boolean removeOnUnfavorite = false;

    // headerView
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    if (view == backButton) {
		FragmentHelper.popBackStack(getActivity());
	    } else if (view == moreButton) {
		DeezerMoreFragment next = new DeezerMoreFragment();
		replaceFragment(getActivity(), R.id.vfrag, next, true);
	    }
	}
    };

    /**
     * A null argument is ignored, and an entry whose url matches the current one is not applied
     * again, which keeps the pages already loaded.
     */
    public void setEntry(DeezerEntry entity) {
	if (entity == null)
	    return;

	if (entry != null && entry.url.equals(entity.url))
	    return;

	entry = entity;
	// String.format later fills the page, e.g. page 3 gives url + "?p=3". A "%" in the url is
	// doubled so that format keeps it.
	pageUrlFormat = entry.url.replace("%", "%%") + "?p=%s";
    }

    public void setTitle(String str) {
	if (str != null)
	    titleText = str;
    }

    /**
     * showResults shows this string in the empty view when a load returns nothing; page loads use
     * requestUrl instead.
     */
    public void setCurrentUrl(String url) {
	if (url != null)
	    currentUrl = url;
    }

    public void setShowHeader(boolean flag) {
	showHeader = flag;
    }

    public void setRemoveOnUnfavorite(boolean remove) {
	removeOnUnfavorite = remove;
    }

    @Override
    public void initView() {
	if (showHeader) {
	    contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
	    titleView = (TextView) contentView.findViewById(R.id.vtitle);
	    titleView.setText(titleText);

	    backButton = (Button) contentView.findViewById(R.id.vback);
	    moreButton = (Button) contentView.findViewById(R.id.vmore);
	    moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
	    moreButton.setVisibility(View.VISIBLE);
	}

	ptrListView = (PTRListView) contentView.findViewById(R.id.vlist);

	adapter = new TracksAdapter(this);
	ptrListView.setAdapter(adapter);
	// Items already present are shown at once, and onResume then skips its fetch because the
	// adapter is not empty.
	if (entry != null && entry.page != null && entry.page.items != null && entry.page.items.size() > 0) {
	    adapter.setItems(entry.page.items);
	}
    }

    /**
     * These hold the first visible list position and that row's pixel top, saved in onPause and
     * restored in onResume.
     */
    int savedPosition = 0;
    int savedOffset = 0;

    @Override
    public void bindListeners() {
	ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a next-page link there is nothing to load, so the pull indicator is just closed.
		if (entry == null || entry.page == null || entry.page.next == null || StringUtils.isEmpty(entry.page.next.href)) {
		    stopRefresh();
		    return;
		}

		if (retryCallback == null)
		    retryCallback = new TrackLoadCallback();

		// The url is stored so TrackLoadCallback can retry this same page.
		requestUrl = entry.page.next.href;
		DeezerEntryService.loadEntry(requestUrl, true, retryCallback);
	    }

	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	    }
	});

	if (showHeader) {
	    if (backButton != null)
		backButton.setOnClickListener(clickListener);
	    if (moreButton != null)
		moreButton.setOnClickListener(clickListener);
	}

	adapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {
	    @Override
	    public void onItemClick(int position, List<DeezerEntry> itemList) {
		DeezerEntry item = itemList.get(position);
		if (item == null)
		    return;
		// An entry without a stream cannot be queued, so only a toast is shown.
		if (item.stream == null) {
		    WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.this_track_is_not_available));
		    return;
		}

		int pageSize = 20;
		if (entry != null && entry.page != null && entry.page.paging != null && entry.page.paging.limit > 0)
		    pageSize = entry.page.paging.limit;

		// With a paging limit of 10, position 23 gives pageIndex 23/10+1 = 3 and offset 3.
		int pageIndex = position / pageSize + 1;
		int offset = position % pageSize;

		org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
		sourceItem.name = entry.title;
		sourceItem.source = "Deezer";
		sourceItem.searchUrl = String.format(pageUrlFormat, pageIndex);
		// The loaded count is rounded up to whole pages: 23 items with pageSize 10 give 2 + 1 = 3.
		// This count is stored in sourceItem.pageSize.
		int pageCount = adapter.getCount() / pageSize + (adapter.getCount() % pageSize == 0 ? 0 : 1);
		sourceItem.pageIndex = pageIndex;
		sourceItem.pageSize = pageCount;

		// The queue receives pageSize empty AlbumInfo objects, while sourceItem describes the
		// page; offset selects where playback starts.
		List<AlbumInfo> tlist = new ArrayList<AlbumInfo>();
		for (int i = 0; i < pageSize; i++) {
		    AlbumInfo albumInfo = new AlbumInfo();
		    tlist.add(albumInfo);
		}

		PlaylistQueueController.playAlbumList(sourceItem, tlist, offset);
		showPageLoading(true);
	    }
	});

	adapter.setItemLongClickListener(new BaseListAdapter.ItemLongClickListener<DeezerEntry>() {
	    @Override
	    public void onItemLongClick(int position, List<DeezerEntry> itemList) {

		// The entry becomes the menu's only album at index 0. Items 6 and 7 are shown before
		// updateMenuForEntries adjusts the menu from the entry's actions.
		if (itemList == null || itemList.get(position) == null)
		    return;
		DeezerEntry item = itemList.get(position);
		DeezerAlbumInfo albumInfo = DeezerAlbumInfo.convert(item);
		List<AlbumInfo> tlist = Arrays.asList(new AlbumInfo[] { albumInfo });
		setAlbums(tlist, 0);
		setItemsVisible(true, 6, 7);
		updateMenuForEntries(item.actions);

		fetchEntryInfo(itemList, position);

		// Without a stream, menu item 5 is shown but disabled, and updateMenuState is not run.
		if (item.stream == null) {
		    setItemsVisible(true, new int[]{5});
		    setItemEnabled(5, false);
		} else {
		    updateMenuState();
		}
		showOptionsAt(contentView);

	    }
	});
    }

    private void stopRefresh() {
	handler.post(new Runnable() {
	    @Override
	    public void run() {
		ptrListView.onRefreshComplete();
	    }
	});
    }

    @Override
    public void onViewsReady() {
	contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// Pull-up loading works only when loadMoreEnabled is set; otherwise pulling is turned off
	// entirely.
	ptrListView.setMode(loadMoreEnabled ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
	ptrListView.setJustScrolling(false);
    }

    String requestUrl = "";
    TrackLoadCallback retryCallback = null;

    @Override
    public void onResume() {
	super.onResume();
	DebugLog.logVerbose("Deezer", "onResume....");
	if (entry == null)
	    return;
	if (adapter.getItems() == null || adapter.getItems().size() == 0) {
	    if (retryCallback == null)
		retryCallback = new TrackLoadCallback();
	    showLoadingMessage(resources.getString(R.string.loading), true, 15000);
	    requestUrl = entry.url;
	    // A null immediate result returns early and leaves loading shown. An empty one leaves the
	    // list and empty view as they are (silent) but still hides loading.
	    DeezerEntry result = DeezerEntryService.loadEntry(requestUrl, false, retryCallback);
	    showResults(result, false, true);
	}

	// Both values are 0 on the first resume, which restores the top of the list.
	ptrListView.getRefreshableView().setSelectionFromTop(savedPosition, savedOffset);
    }

    @Override
    public void onPause() {

	super.onPause();

	// If row 12 is first visible and scrolled 30 pixels above the top, savedPosition becomes 12
	// and savedOffset -30, so onResume returns to the same spot.
	savedPosition = ptrListView.getRefreshableView().getFirstVisiblePosition();
	View v = (View) ptrListView.getRefreshableView().getChildAt(0);
	savedOffset = (v == null) ? 0 : v.getTop();
    }

    /**
     * Apart from a null result, every call ends by hiding the loading indicator, whether silent or
     * not.
     */
    private void showResults(DeezerEntry result, boolean isLoadMore, boolean silent) {
	if (result == null) {
	    if (!silent)
		WAApplication.instance.showLoading(getActivity(), false, null);
	    return;
	}

	entry = result;
	boolean hasItems = (result != null) && (result.page != null) && (result.page.items != null) && (result.page.items.size() > 0);

	if (isLoadMore) {
	    if (!hasItems)
		WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.No_more));
	    else {
		// The new page is appended in place to the adapter's list; if the adapter has no list, the
		// page is dropped.
		List<DeezerEntry> items = adapter.getItems();
		if (items != null) {
		    items.addAll(result.page.items);
		    adapter.setItems(items);
		}
	    }

	} else {
	    if (!hasItems) {
		if (!silent) {
		    adapter.setItems((List<DeezerEntry>) null);
		    showEmptyView(contentView, true, currentUrl);
		}
	    } else {
		adapter.setItems(result.page.items);
		showEmptyView(contentView, false, null);
	    }
	}
	WAApplication.instance.showLoading(getActivity(), false, null);
    }

    @Override
    protected void removeFromFavorites() {
	// This acts on the album at the options popup's current position, and only when that album
	// wraps a DeezerEntry with actions.
	if (!isActive())
	    return;
	AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
	if (albumInfo == null || !(albumInfo instanceof DeezerAlbumInfo))
	    return;
	DeezerAlbumInfo hold = (DeezerAlbumInfo) albumInfo;
	if (hold.deezerEntry == null || hold.deezerEntry.actions == null || hold.deezerEntry.actions.size() == 0)
	    return;

	// Only the first action whose id contains "favorite.remove" is requested, and the popup is
	// dismissed whether or not one was found.
	for (int i = 0; i < hold.deezerEntry.actions.size(); i++) {
	    DeezerEntry actionEntry = hold.deezerEntry.actions.get(i);
	    if (actionEntry.id.contains("favorite.remove")) {
		DeezerEntryService.refreshEntry(actionEntry.url, new RemoveFavoriteCallback(hold.deezerEntry, actionEntry.url));
		break;
	    }
	}

	if (optionsPopup != null && optionsPopup.isShowing())
	    optionsPopup.dismiss();
    }

    /**
     * The unfavorited entry and the action url are kept so the same request can be retried.
     */
    class RemoveFavoriteCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
	private int failureCount = 0;
	private DeezerEntry favoriteEntry = null;
	private String entryUrl;

	public RemoveFavoriteCallback(DeezerEntry entry, String entryUrl) {
	    favoriteEntry = entry;
	    this.entryUrl = entryUrl;
	}

	@Override
	public void onSuccess(DeezerEntry item) {
	    if (item == null)
		return;
	    failureCount = 0;

	    WAApplication.instance.showToast(getActivity(), true, item.message);
	    // The loop walks backwards so removing an index does not shift items not yet checked, and
	    // every item with the same id is removed.
	    if (removeOnUnfavorite && favoriteEntry != null) {
		List<DeezerEntry> itemList = adapter.getItems();
		if (itemList == null || itemList.size() == 0)
		    return;

		for (int i = itemList.size() - 1; i >= 0; i--) {
		    DeezerEntry itemEntry = itemList.get(i);
		    if (itemEntry == null)
			continue;
		    if (itemEntry.id.equals(favoriteEntry.id))
			itemList.remove(i);
		}
		adapter.setItems(itemList);
		// The entry's own url is then refreshed with no callback, so nothing here handles that
		// result.
		DeezerEntryService.refreshEntry(entry.url, null);

	    }
	}

	@Override
	public void onError(Throwable error) {
	    failureCount++;
	    // There are up to three retries, and only when the action url is non-empty. After that the
	    // count is never reset, so each further error on this instance goes straight to
	    // checkDeezerUser.
	    if (failureCount <= 3) {
		if (!StringUtils.isEmpty(entryUrl) && favoriteEntry != null)
		    DeezerEntryService.refreshEntry(entryUrl, this);
	    } else {
		DebugLog.logVerbose("Deezer", "FragDeezerTracks1 RemoveFromFavorite失败超过3次");
		checkDeezerUser(null);
	    }
	}

    }

    /**
     * One instance serves the first load and every pull-up, and failureCount is reset on success
     * and after giving up.
     */
    class TrackLoadCallback implements DeezerEntryService.LoadCallback<DeezerEntry> {

	private int failureCount = 0;

	@Override
	public void onSuccess(DeezerEntry item, boolean loadMore) {
	    if (item == null)
		return;
	    failureCount = 0;
	    stopRefresh();
	    showResults(item, loadMore, false);
	}

	@Override
	public void onError(Throwable error, boolean loadMore) {
	    failureCount++;
	    // Errors one to three request requestUrl again with the same load-more flag. The fourth
	    // stops the refresh, hides loading and calls checkDeezerUser.
	    if (failureCount <= 3) {
		DeezerEntryService.loadEntry(requestUrl, loadMore, this);
	    } else {
		failureCount = 0;
		ptrListView.onRefreshComplete();
		WAApplication.instance.showLoading(getActivity(), false, null);
		DebugLog.logVerbose("Deezer", "FragDeezerTracks获取trackEntry失败超过3次");
		checkDeezerUser(null);
	    }
	}
    }
}
