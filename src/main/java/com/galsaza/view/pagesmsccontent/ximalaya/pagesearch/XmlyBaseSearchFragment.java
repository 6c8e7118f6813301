/*
 * Base fragment that runs paged remote queries and shows the accumulated rows in a pull-to-refresh
 * list. A subclass chooses the query with getPageType and supplies the adapter with createAdapter.
 * setSearchKeyword stores the query term and resets paging. startSearch, called by the owning
 * screen or by pulling up for more, dispatches to one XimalayaApi2 call. Every callback ends in
 * onSearchResult or onSearchError, which append the page to searchResult, advance the page counter
 * and clear the searching flag so the next load can run. Scroll position drives an optional
 * ToolbarVisibilityListener, and covers load as rows become visible.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.ximalaya.ResultCallback;
import com.galsaza.action.ximalaya.XimalayaApi2;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.ximalaya.BaseAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ximalaya.XmlyAlbumDetail;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.model.ximalaya.XmlySearchPageResults;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;
import com.galsaza.model.ximalaya.XmlySearchZhuboItemTracks;
import com.galsaza.model.ximalaya.XmlyTrackUtils;
import com.galsaza.view.pagesmsccontent.AbstractSongOptionsFragment;

import java.util.ArrayList;
import java.util.List;

public class XmlyBaseSearchFragment<T> extends AbstractSongOptionsFragment {

	/**
	 * Display title kept apart from searchKeyword and only read back through getKeyword; the album
	 * list sets it to the tapped album's title.
	 */
	private String keyword;
	protected Handler handler = new Handler();

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * 请求数据相关
	 */

	protected XmlySearchPageResults<T> searchResult = new XmlySearchPageResults<T>();

	/**
	 * Optional toolbar callback; every use checks it for null, so a fragment without one just
	 * skips toolbar updates.
	 */
	ToolbarVisibilityListener scrollListener;

	/**
	 * Gets hide when the list's first visible row is past index 2, and show when that row is at 2
	 * or less.
	 */
	public static interface ToolbarVisibilityListener {
		void show();

		void hide();
	}

	/**
	 * UI
	 */
	ImageLoader imageLoader;

	/**
	 * Set from createAdapter in initView and given searchResult as its model; it is null until
	 * then, which resetPaging checks for.
	 */
	protected BaseAlbumAdapter<T> adapter = null;

	protected TextView loadingHint;
	protected View emptyView;
	protected View hintBox;

	protected View rootView;

	@Override
	public void onViewsReady() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated root is kept across view recreation, so a reused root is detached from its
		// old parent first; Android refuses to attach a view that already has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutResId(), container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}

		// initView must run before bindListeners, which uses resultListView and the inherited
		// refreshLayout.
		initView();

		bindListeners();
		onViewsReady();
		return rootView;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	/**
	 * Subclasses must override this, because initView calls setModel on the returned adapter at
	 * once.
	 */
	protected BaseAlbumAdapter<T> createAdapter() {
		return null;
	}

	protected int getLayoutResId() {
		return R.layout.frag_xmly_pagesearch_base;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		afterViewCreated();
	}

	protected void afterViewCreated() {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing the loader on pause stops pending cover loads for a page that is no longer
		// shown.
		cancelImageLoading();
	}

	public void cancelImageLoading() {
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	protected PullableListView resultListView;

	@Override
	public void initView() {
		emptyView = rootView.findViewById(R.id.vprt_list_box_empty);

		// The adapter and the fragment share the searchResult object, so rows appended in
		// onSearchResult appear after notifyDataSetChanged.
		adapter = createAdapter();
		adapter.setModel(searchResult);
		// The first request goes out as page 1 with 10 per page.
		resetPaging();

		imageLoader = new ImageLoader(getActivity());
		imageLoader.setImageSize(120, 120);
		adapter.setImageLoader(imageLoader);

		hintBox = rootView.findViewById(R.id.vptr_hintbox);
		loadingHint = (TextView) rootView.findViewById(R.id.vptr_hint_loading);
		// The loading hint stays hidden until startSearch shows it.
		setHintVisible(false);

		initViews(rootView);

		// The inherited listView is read only after initViews(rootView) has run on the root.
		resultListView = listView;
		resultListView.setSmoothScrollbarEnabled(true);
		resultListView.setScrollingCacheEnabled(true);
		resultListView.setAdapter(adapter);

		// The list shows emptyView when the adapter has no rows; startSearch and onSearchFinished
		// also set its visibility directly.
		resultListView.setEmptyView(emptyView);
	}

	@Override
	public void bindListeners() {
		refreshLayout.setOnRefreshListener(new com.pulltolist.pulltorefresh.PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down only cancels image loading and closes the refresh header; it does
				// not run the query again.
				cancelImageLoading();
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-up loads the next page only when a keyword is set; otherwise the footer
				// is closed at once and the searching flag is cleared.
				if (searchKeyword != null && searchKeyword.length() > 0) {
					startSearch();
				} else {
					finishLoadMore();
				}
			}
		});

		resultListView.setOnScrollListener(new VisibleItemScrollListener() {
			@Override
			public void onScrollStateChange(AbsListView view, int scrollState) {
				// The toolbar is checked again only when scrolling stops. For example, idle with
				// first visible row 5 hides it, and idle at row 1 shows it.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getFirstVisiblePosition() > 2) {
						if (scrollListener != null) {
							scrollListener.hide();
						}
					} else if (scrollListener != null) {
						scrollListener.show();
					}
				}
				// Any state other than idle counts as scrolling for the adapter.
				adapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
			}

			@Override
			public void onItemVisible(AbsListView view, int position) {
				// Covers are fetched one row at a time, through loadCover, as each row becomes
				// visible.
				loadCover(position);
			}

			@Override
			public void onVisibleRangeChanged(AbsListView view, int firstVisible, int count, int total) {
				// While the list moves, the toolbar can only be hidden here; showing it waits for
				// the idle state above.
				if (view.getFirstVisiblePosition() > 2) {
					if (scrollListener != null) {
						scrollListener.hide();
					}
				}
			}
		});

	}

	/**
	 * Finds the row's icon view by tag. If it is on screen, the URL is taken from the field that
	 * matches getPageType: the large cover for album and track items, the large avatar for zhubo
	 * items. The cast must match the subclass's T, because position indexes
	 * searchResult.resultList directly.
	 */
	private void loadCover(int position) {
		ImageView iconView = findImageViewByTag(resultListView, position, R.id.vicon);
		if (iconView != null) {
			String iconUrl = "";
			XmlySearchPageType type = getPageType();
			if (type == XmlySearchPageType.TYPE_ALBUM) {
				iconUrl = ((XmlySearchAlbumItem) searchResult.resultList.get(position)).cover_url_large;
			} else if (type == XmlySearchPageType.TYPE_VOICE) {
				iconUrl = ((XmlySearchTrackItem) searchResult.resultList.get(position)).cover_url_large;
			} else if (type == XmlySearchPageType.TYPE_ZHUBO) {
				iconUrl = ((XmlySearchZhuboItem) searchResult.resultList.get(position)).avatar_url_large;
			} else if (type == XmlySearchPageType.TYPE_ALBUM_TRACKS) {
				iconUrl = ((XmlySearchTrackItem) searchResult.resultList.get(position)).cover_url_large;
			} else if (type == XmlySearchPageType.TYPE_ZHUBO_TRACKS) {
				iconUrl = ((XmlySearchTrackItem) searchResult.resultList.get(position)).cover_url_large;
			} else if (type == XmlySearchPageType.TYPE_ZHUBO_ALUBMS) {
				iconUrl = ((XmlySearchAlbumItem) searchResult.resultList.get(position)).cover_url_large;
			}

			imageLoader.displayImage(iconUrl, iconView, adapter.getDefaultImageResId(), null);
		}
	}

	private void setHintVisible(boolean value) {
		if (value) {
			hintBox.setVisibility(View.VISIBLE);
		} else {
			hintBox.setVisibility(View.GONE);
		}
	}

	// start search
	private String searchKeyword = null;
	/**
	 * Blocks overlapping requests. startSearch sets it; it is cleared through finishLoadMore, or
	 * in startSearch's fallback branch for a type with no loader.
	 */
	private boolean searching = false;
	/**
	 * Makes the next startSearch drop the previous keyword's rows. It is set when the keyword
	 * changes and reset after each result or error.
	 */
	private boolean needClear = false;

	protected XmlySearchPageType getPageType() {
		return XmlySearchPageType.TYPE_ALBUM;
	}

	private boolean isNeedClear() {
		return needClear;
	}

	private void setNeedClear(boolean value) {
		needClear = value;
	}

	private void setSearching(boolean value) {
		searching = value;
	}

	/**
	 * Setting the same keyword again does nothing, so paging continues. A first keyword only
	 * resets paging; a different one also marks the old rows for clearing. For example, null to
	 * jazz resets paging, jazz to rock resets it and sets needClear, and rock to rock keeps the
	 * current page.
	 */
	public void setSearchKeyword(String value) {
		if (searchKeyword == null) {
			searchKeyword = value;
			resetPaging();
		} else if (!searchKeyword.equals(value)) {
			searchKeyword = value;
			setNeedClear(true);
			resetPaging();
		}

	}

	private String getSearchKeyword() {
		return searchKeyword;
	}

	protected void finishLoadMore() {
		refreshLayout.loadmoreCompleted();
		setSearching(false);
	}

	/**
	 * The guards run in order. With no keyword the method returns silently. With a request in
	 * flight it shows a toast and returns. Only after both does it hide the empty view and mark
	 * itself searching.
	 */
	protected void startSearch() {
		if (searchKeyword == null || searchKeyword.length() == 0) {
			return;
		}

		if (searching) {
			WAApplication.instance.showToast(getActivity(), true, getStringOrEmpty(R.string.Searching));
			return;
		}

		emptyView.setVisibility(View.INVISIBLE);

		setSearching(true);
		// Rows are cleared here rather than in setSearchKeyword, so the old results stay on screen
		// until the new query actually starts.
		if (isNeedClear()) {
			searchResult.resultList.clear();
			adapter.notifyDataSetChanged();
		}

		// Pending cover loads are dropped before the list contents change.
		cancelImageLoading();

		setHintVisible(true);

		XmlySearchPageType type = getPageType();
		if (type == XmlySearchPageType.TYPE_ALBUM) {
			searchAlbums();
		} else if (type == XmlySearchPageType.TYPE_VOICE) {
			searchTracks();
		} else if (type == XmlySearchPageType.TYPE_ZHUBO) {
			searchZhubos();
		} else if (type == XmlySearchPageType.TYPE_ALBUM_TRACKS) {
			loadAlbumTracks();
		} else if (type == XmlySearchPageType.TYPE_ZHUBO_TRACKS) {
			loadZhuboTracks();
		} else if (type == XmlySearchPageType.TYPE_ZHUBO_ALUBMS) {
			loadAlbums();
		} else {
			// Reached only for a type with no branch above, such as null. No callback will follow,
			// so the flags and hint are reset here.
			emptyView.setVisibility(View.VISIBLE);
			setSearching(false);
			setNeedClear(false);
			setHintVisible(false);
		}

	}

	/**
	 * Sends the next request to page 1 with 10 per page, resets totalCount and empties the
	 * adapter's album list. searchResult.resultList is left for startSearch to clear when
	 * needClear is set.
	 */
	protected void resetPaging() {
		searchResult.page = 1;
		searchResult.perPage = 10;
		searchResult.totalCount = 0;

		if (adapter != null) {
			adapter.clearAlbums();
		}
	}

	private void loadAlbums() {
		// The keyword is passed as is here, while searchAlbums, searchTracks and searchZhubos
		// Uri.encode it.
		XimalayaApi2.getZhuboAlbums(getSearchKeyword(), searchResult.page, searchResult.perPage,
				new ResultCallback<XmlySearchAlbumItem>() {
					@Override
					public void onSuccess(XmlySearchPageResults<XmlySearchAlbumItem> results) {
						XmlySearchPageResults searchResult = results;
						onSearchResult(searchResult);
					}

					@Override
					public void onFailure(Throwable ex) {

						onSearchError(ex);
					}
				});
	}

	private void loadZhuboTracks() {

		XimalayaApi2.getZhuboTracks(getSearchKeyword(), searchResult.page, searchResult.perPage,
				new ResultCallback<XmlySearchZhuboItemTracks>() {
					@Override
					public void onSuccess(XmlySearchPageResults<XmlySearchZhuboItemTracks> results) {
						XmlySearchPageResults<XmlySearchZhuboItemTracks> searchResult = results;
						XmlySearchPageResults trackPage = new XmlySearchPageResults<XmlySearchTrackItem>();
						trackPage.page = searchResult.page;
						trackPage.perPage = searchResult.perPage;
						trackPage.totalCount = searchResult.totalCount;

						// The response must hold at least one entry. Only the first entry's tracks
						// are read, and they are wrapped in a track page that carries the
						// response's page, perPage and totalCount.
						List<XmlySearchTrackItem> list = searchResult.resultList.get(0).getTrackItems();
						trackPage.resultList.addAll(list);
						onSearchResult(trackPage);
						// showTracks also gives the same tracks to the adapter as AlbumInfo rows,
						// next to resultList.
						showTracks(list);
					}

					@Override
					public void onFailure(Throwable ex) {

						onSearchError(ex);
					}
				});
	}

	private void loadAlbumTracks() {

		XimalayaApi2.getAlbumTracks(getSearchKeyword(), searchResult.page, searchResult.perPage,
				new ResultCallback<XmlyAlbumDetail>() {
					@Override
					public void onSuccess(XmlySearchPageResults<XmlyAlbumDetail> results) {
						XmlySearchPageResults<XmlyAlbumDetail> searchResult = results;
						XmlySearchPageResults trackPage = new XmlySearchPageResults<XmlySearchTrackItem>();
						trackPage.page = searchResult.page;
						trackPage.perPage = searchResult.perPage;
						trackPage.totalCount = searchResult.totalCount;

						// As in loadZhuboTracks, only the first album detail's tracks become the
						// rows of a new track page.
						List<XmlySearchTrackItem> list = searchResult.resultList.get(0).getTracks();
						trackPage.resultList.addAll(list);
						onSearchResult(trackPage);
						showTracks(list);
					}

					@Override
					public void onFailure(Throwable ex) {

						onSearchError(ex);
					}
				});
	}

	/**
	 * Converts each track with XmlyTrackUtils.toAlbumInfo and appends the results to the adapter's
	 * album list, which resetPaging empties.
	 */
	private void showTracks(List<XmlySearchTrackItem> list) {
		List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
		for(XmlySearchTrackItem item : list) {
			infos.add(XmlyTrackUtils.toAlbumInfo(item));
		}
		if(adapter != null) {
			adapter.addAlbums(infos);
		}

	}
	

	private void searchAlbums() {
		// The free-text keyword is Uri.encoded before it is passed on, as in the track and zhubo
		// searches.
		XimalayaApi2.searchAlbums(Uri.encode(getSearchKeyword()), searchResult.page, searchResult.perPage,
				new ResultCallback<XmlySearchAlbumItem>() {
					@Override
					public void onFailure(Throwable ex) {

						onSearchError(ex);
					}

					@Override
					public void onSuccess(XmlySearchPageResults<XmlySearchAlbumItem> results) {
						XmlySearchPageResults searchResult = results;
						onSearchResult(searchResult);
					}
				});

	}

	private void searchTracks() {
		XimalayaApi2.searchTracks(Uri.encode(getSearchKeyword()), searchResult.page, searchResult.perPage,
				new ResultCallback<XmlySearchTrackItem>() {
					@Override
					public void onFailure(Throwable ex) {

						onSearchError(ex);
					}

					@Override
					public void onSuccess(XmlySearchPageResults<XmlySearchTrackItem> results) {
						XmlySearchPageResults searchResult = results;
						onSearchResult(searchResult);
						// Track results also go to the adapter as AlbumInfo, as in the album-track
						// and zhubo-track loads.
						showTracks(results.resultList);
					}
				});

	}

	private void searchZhubos() {
		XimalayaApi2.searchZhubos(Uri.encode(getSearchKeyword()), searchResult.page, searchResult.perPage,
				new ResultCallback<XmlySearchZhuboItem>() {
					@Override
					public void onFailure(Throwable ex) {

						onSearchError(ex);
					}

					@Override
					public void onSuccess(XmlySearchPageResults<XmlySearchZhuboItem> results) {
						XmlySearchPageResults searchResult = results;
						onSearchResult(searchResult);
					}

				});

	}

	/**
	 * Appends only non-empty pages. The stored page becomes the response's page plus one, and
	 * totalCount is taken from the response. For example, page 2 returning 10 items sets page to 3
	 * and grows resultList from 10 to 20 rows. An empty page changes neither, so the next pull-up
	 * asks for the same page. onSearchFinished runs in both cases.
	 */
	void onSearchResult(XmlySearchPageResults<T> results) {
		XmlySearchPageResults<T> searchResult = results;
		if (searchResult.resultList.size() > 0) {
			this.searchResult.page = searchResult.page + 1; // page +1
			this.searchResult.totalCount = searchResult.totalCount;
			this.searchResult.resultList.addAll(searchResult.resultList);
			adapter.setModel(this.searchResult);
			adapter.notifyDataSetChanged();
		}
		onSearchFinished();
	}

	/**
	 * The page number is not advanced, so the next pull-up asks for the same page again; needClear
	 * is dropped, so rows cleared at start stay cleared.
	 */
	void onSearchError(Throwable ex) {
		setHintVisible(false);
		setNeedClear(false);
		finishLoadMore();
	}

	/**
	 * Common end of a successful load: the toolbar is matched to the current scroll position, the
	 * empty view shows only when no rows have built up, and the hint and searching flag are
	 * released.
	 */
	private void onSearchFinished() {
		// default show
		if (scrollListener != null) {
			if (resultListView.getFirstVisiblePosition() > 2) {
				scrollListener.hide();
			} else {
				scrollListener.show();
			}
		}

		if (this.searchResult.resultList.size() > 0) {
			emptyView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

		// hide the loading hint
		setHintVisible(false);
		setNeedClear(false);

		// hide the refresh view
		finishLoadMore();
	}

	/**
	 * Resources are reached through rootView, so before inflation this returns an empty string.
	 */
	private String getStringOrEmpty(int resId) {
		if (rootView != null) {
			return rootView.getResources().getString(resId);
		} else {
			return "";
		}
	}

	public void setScrollListener(ToolbarVisibilityListener listener) {
		this.scrollListener = listener;
	}

}
