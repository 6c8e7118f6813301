/*
 * Shows a paged list of Deezer search results and routes taps and long presses by the kind of
 * entry. setEntry and setTitle are called before the view exists. onCreateView then inflates once
 * and runs initView, bindListeners and onViewsReady, and onResume loads entry.url while the
 * adapter is still empty. Pulling up at the end loads entry.page.next.href, and
 * SearchResultCallback passes each result to showResults, which replaces or appends the adapter's
 * items and makes the result the new entry. Tapping a track hands a page-based queue description
 * to PlaylistQueueController, and long presses fill and open the options menu.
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
import com.galsaza.adapter.deezer.SearchResultAdapter;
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

public class DeezerSearchFragment extends DeezerBaseFragment {
    // 显示实体
    private DeezerEntry entry = null;
    // 列表适配器
    private SearchResultAdapter adapter = null;
    // 分页请求地址前缀
    private String entryUrl = "";

    String titleText = "";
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
     * currentUrl holds the last requested address so SearchResultCallback can retry it on error.
     * retryCallback is created lazily and shared by the first load and every pull-up, so its
     * failure count is shared too.
     */
    String currentUrl = "";
    SearchResultCallback retryCallback = null;

    /**
     * A null argument keeps the previous entry. The page prefix is the url plus "&p=", so page 3
     * later becomes url + "&p=3".
     */
    public void setEntry(DeezerEntry arg) {
	if (arg == null)
	    return;
	entry = arg;
	entryUrl = entry.url + "&p=";
    }

    public void setTitle(String str) {
	if (str != null)
	    titleText = str;
    }

    /**
     * Inflation happens only while contentView is null, so a returning fragment keeps its view and
     * the items already loaded.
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

    @Override
    public void initView() {
	contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
	titleView = (TextView) contentView.findViewById(R.id.vtitle);
	titleView.setText(titleText);

	backButton = (Button) contentView.findViewById(R.id.vback);
	moreButton = (Button) contentView.findViewById(R.id.vmore);

	moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
	moreButton.setVisibility(View.VISIBLE);

	ptrListView = (PTRListView) contentView.findViewById(R.id.vlist);

	// Seeding the adapter from an entry that already has items makes onResume skip its load, since
	// that load runs only on an empty adapter.
	adapter = new SearchResultAdapter(this);
	ptrListView.setAdapter(adapter);
	if (entry != null && entry.page != null && entry.page.items != null && entry.page.items.size() > 0) {
	    adapter.setItems(entry.page.items);
	}
    }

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
		    retryCallback = new SearchResultCallback();

		currentUrl = entry.page.next.href;
		// SearchResultCallback passes its loadMore value on to showResults, where true appends the
		// page instead of replacing the list.
		DeezerEntryService.loadEntry(currentUrl, true, retryCallback);
	    }

	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	    }

	});

	backButton.setOnClickListener(clickListener);
	moreButton.setOnClickListener(clickListener);

	adapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {
	    @Override
	    public void onItemClick(int position, List<DeezerEntry> itemList) {
		DeezerEntry item = itemList.get(position);
		if (item == null)
		    return;

		// Ids are matched case-insensitively by substring in this order, so an id containing both
		// "artist" and "track" opens the artist section.
		if (item.id.toLowerCase().contains("artist")) {
		    DeezerSectionFragment next = new DeezerSectionFragment();
		    next.setEntry(item);
		    replaceFragment(getActivity(), R.id.vfrag, next, true);
		} else if (item.id.toLowerCase().contains("track")) {
		    if (position < 0 || position >= itemList.size())
			return;
		    // The default is 20 items per page unless the current entry reports a positive paging
		    // limit.
		    int pageSize = 20;
		    if (entry != null && entry.page != null && entry.page.paging != null && entry.page.paging.limit > 0)
			pageSize = entry.page.paging.limit;

		    // With pageSize 20, position 45 gives pageIndex 45/20+1 = 3 and offset 45%20 = 5,
		    // which is the sixth item of the third page.
		    int pageIndex = position / pageSize + 1;
		    int offset = position % pageSize;

		    org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
		    sourceItem.name = entry.title;
		    sourceItem.source = "Deezer";
		    sourceItem.searchUrl = entryUrl + pageIndex;

		    // The loaded count is rounded up to whole pages: 45 items give 2 + 1 = 3, and 40 items
		    // give exactly 2. This page count is stored in sourceItem.pageSize.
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

		} else if (item.id.toLowerCase().contains("album")) {
		    DeezerAlbumDetailFragment next = new DeezerAlbumDetailFragment();
		    next.setEntry(item);
		    replaceFragment(getActivity(), R.id.vfrag, next, true);
		} else if (item.id.toLowerCase().contains("playlist")) {
		    DeezerAlbumDetailFragment next = new DeezerAlbumDetailFragment();
		    next.setEntry(item);
		    replaceFragment(getActivity(), R.id.vfrag, next, true);
		}
	    }
	});

	// Each kind wraps the entry as a single DeezerAlbumInfo at index 0, so the menu acts on that
	// one item. Tracks keep items 6 and 7 visible and call updateMenuState, while the other kinds
	// hide items 2 to 7.
	adapter.setItemLongClickListener(new BaseListAdapter.ItemLongClickListener<DeezerEntry>() {
	    @Override
	    public void onItemLongClick(int position, List<DeezerEntry> itemList) {
		DeezerEntry item = itemList.get(position);
		if (item == null)
		    return;

		if (item.id.toLowerCase().contains("artist")) {
		    item = itemList.get(position);
		    if (item == null)
			return;
		    DeezerAlbumInfo arg = DeezerAlbumInfo.convert(item);
		    List<AlbumInfo> tlist = Arrays.asList(new AlbumInfo[] { arg });
		    setAlbums(tlist, 0);
		    updateMenuForEntries(item.actions);

		    setItemsVisible(false, 2, 3, 4, 5, 6, 7);
		    fetchEntryInfo(itemList, position);
		    showOptionsAt(contentView);

		} else if (item.id.toLowerCase().contains("track")) {
		    item = itemList.get(position);
		    if (item == null)
			return;
		    DeezerAlbumInfo arg = DeezerAlbumInfo.convert(item);
		    List<AlbumInfo> tlist = Arrays.asList(new AlbumInfo[] { arg });
		    setAlbums(tlist, 0);
		    setItemsVisible(true, 6, 7);
		    updateMenuForEntries(item.actions);
		    fetchEntryInfo(itemList, position);
		    updateMenuState();
		    showOptionsAt(contentView);
		} else if (item.id.toLowerCase().contains("album")) {
		    item = itemList.get(position);
		    if (item == null)
			return;
		    DeezerAlbumInfo arg = DeezerAlbumInfo.convert(item);
		    List<AlbumInfo> tlist = Arrays.asList(new AlbumInfo[] { arg });
		    setAlbums(tlist, 0);
		    updateMenuForEntries(item.actions);

		    setItemsVisible(false, 2, 3, 4, 5, 6, 7);
		    showOptionsAt(contentView);
		} else if (item.id.toLowerCase().contains("playlist")) {
		    item = itemList.get(position);
		    if (item == null)
			return;
		    DeezerAlbumInfo arg = DeezerAlbumInfo.convert(item);
		    List<AlbumInfo> tlist = Arrays.asList(new AlbumInfo[] { arg });
		    setAlbums(tlist, 0);
		    updateMenuForEntries(item.actions);

		    setItemsVisible(false, 2, 3, 4, 5, 6, 7);
		    fetchEntryInfo(itemList, position);
		    showOptionsAt(contentView);
		}
	    }
	});
    }

    /**
     * The completion is posted through handler instead of being called inline from the callback.
     */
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
	ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	ptrListView.setJustScrolling(false);
    }

    @Override
    public void onResume() {
	super.onResume();
	DebugLog.logVerbose("Deezer", "onResume....");
	if (entry == null)
	    return;
	// Loading runs only when nothing is listed, so a list that is already filled is not fetched
	// again.
	if (adapter.getItems() == null || adapter.getItems().size() == 0) {
	    if (retryCallback == null)
		retryCallback = new SearchResultCallback();
	    showLoadingMessage(resources.getString(R.string.loading), true, 15000);
	    currentUrl = entry.url;
	    // The returned entry is shown at once. silent is true, so a null or empty return neither
	    // hides the loading message nor shows the empty view, and the callback deals with that.
	    DeezerEntry result = DeezerEntryService.loadEntry(currentUrl, false, retryCallback);
	    showResults(result, false, true);
	}
    }

    private void showResults(DeezerEntry result, boolean isLoadMore, boolean silent) {
	if (result == null) {
	    if (!silent)
		WAApplication.instance.showLoading(getActivity(), false, null);
	    return;
	}

	// The newest result replaces entry, so its page.next.href becomes the link for the next
	// pull-up.
	entry = result;

	boolean hasItems = (result != null) && (result.page != null) && (result.page.items != null) && (result.page.items.size() > 0);

	if (isLoadMore) {
	    if (!hasItems)
		WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.No_more));
	    else {
		// The page is appended in place to the adapter's own list, so earlier pages stay above it;
		// with no list, nothing is added.
		List<DeezerEntry> items = adapter.getItems();
		if (items == null)
		    return;

		items.addAll(result.page.items);
		adapter.setItems(items);
	    }

	} else {
	    if (!hasItems) {
		if (!silent) {
		    adapter.setItems((List<DeezerEntry>) null);
		    showEmptyView(contentView, true, resources.getString(R.string.no_results));
		    WAApplication.instance.showLoading(getActivity(), false, null);
		}
	    } else {
		adapter.setItems(result.page.items);
		showEmptyView(contentView, false, null);
		WAApplication.instance.showLoading(getActivity(), false, null);
	    }
	}
    }

    class SearchResultCallback implements DeezerEntryService.LoadCallback<DeezerEntry> {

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
	    // Errors one to three retry currentUrl with the same load-more flag. The fourth closes the
	    // refresh, hides loading, resets the count and calls checkDeezerUser, and a later success
	    // also resets the count.
	    failureCount++;
	    if (failureCount <= 3) {
		DeezerEntryService.loadEntry(currentUrl, loadMore, this);
	    } else {
		failureCount = 0;
		ptrListView.onRefreshComplete();
		WAApplication.instance.showLoading(getActivity(), false, null);
		DebugLog.logVerbose("Deezer", "FragDeezerSearchResult获取resultEntry失败超过3次");

		checkDeezerUser(null);
	    }
	}
    }

}
