/*
 * Shows the phone's local tracks as a paged list with a live title filter, and hands a tapped item
 * to PlaylistQueueController for playback. onCreateView builds the view once, then loadNextPage
 * asks LocalMusicLoader for a page, and onAlbumsLoaded appends each non-empty page to MusicAdapter
 * and advances pageNum. MusicAdapter draws the items plus one trailing footer whose state drives
 * paging: an idle scroll that ends on the footer while it reads pull-up requests the next page.
 * Typing in the search box copies matching items from MusicAdapter into SearchResultAdapter, which
 * is shown in an overlay. Taps in either list reach playAlbums through ResultCallback.
 */
package com.galsaza.view.pagesmsccontent.localalbums;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.ContentFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.localmusic.AlbumsCallback;
import com.galsaza.view.pagesmsccontent.localmusic.LocalMusicLoader;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends ContentFragment implements
		AlbumsCallback {
	private View rootView;

	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager;
	private MusicAdapter adapter;

	private RelativeLayout filterLayout;
	private RecyclerView filterRecyclerView = null;
	private SearchResultAdapter filterAdapter;

	/**
	 * Count of non-empty pages received so far. It is passed to the loader as the page to fetch
	 * and is bumped only in onAlbumsLoaded. The scroll listener also reads it to decide whether
	 * the footer may be hidden.
	 */
	private int pageNum = 0;
	private EditText searchEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FragLocalMusics", "onCreateView " + getUserVisibleHint());
		// The inflated view is kept across view recreations, so initView, listener binding, the
		// loading indicator and the first page request run once per fragment instance. Later calls
		// return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_local_musics, null);
			initView();
			bindListeners();
			onViewsReady();

			String text = WAApplication.instance.getResources().getString(
					R.string.Please_wait);
			WAApplication.instance.showLoading(getActivity(), true, text);
			loadNextPage();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("FragLocalMusics", "onResume");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("FragLocalMusics", "setUserVisibleHint " + isVisibleToUser);
		if (!isVisibleToUser) {
			hideSoftInput();
		}
	}

	/**
	 * Does nothing before onCreateView has built the view. This fragment is passed as the
	 * callback, so results come back through onAlbumsLoaded.
	 */
	private void loadNextPage() {
		if (rootView == null)
			return;
		LocalMusicLoader.loadTracks(getActivity(), 3, pageNum, this);
	}

	@Override
	public void initView() {
		setEmptyTextRes(rootView, R.string.No_Result);
		searchEdit = (EditText) rootView.findViewById(R.id.vedit1);

		{ // 音乐列表
			recyclerView = (RecyclerView) rootView
					.findViewById(R.id.list_music);
			recyclerView.setFocusableInTouchMode(false);
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
					LinearLayoutManager.VERTICAL));
			layoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);
			adapter = new MusicAdapter();
			recyclerView.setAdapter(adapter);
		}

		{// 筛选结果
			filterLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_filter);
			filterRecyclerView = (RecyclerView) rootView
					.findViewById(R.id.list_filter_music);
			filterRecyclerView.setFocusableInTouchMode(false);
			filterRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
					LinearLayoutManager.VERTICAL));
			LinearLayoutManager layoutManager = new LinearLayoutManager(
					getActivity());
			filterRecyclerView.setLayoutManager(layoutManager);
			filterAdapter = new SearchResultAdapter();
			filterRecyclerView.setAdapter(filterAdapter);
		}
	}

	/**
	 * Hides the keyboard for the whole window and also drops focus from the search box. It is
	 * called when the tab is hidden, when either list is dragged or settling, and when the filter
	 * text is cleared.
	 */
	protected void hideSoftInput() {
		if (getActivity() == null)
			return;
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
		if (searchEdit != null) {
			searchEdit.clearFocus();
		}
	}

	@Override
	public void bindListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Filtering needs loaded data: while the main list is empty the change is ignored, and
			// the overlay keeps whatever state it had.
			@Override
			public void afterTextChanged(Editable s) {
				final List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
				if (adapter != null && filterAdapter != null) {
					if (adapter.getDataSize() <= 0)
						return;
					String key = s.toString();
					// An empty key closes the overlay and empties its adapter instead of listing
					// every item.
					if (TextUtils.isEmpty(key)) {
						filterLayout.setVisibility(View.GONE);
						filterAdapter.setMusicList(null);
						hideSoftInput();
					} else {
						filterLayout.setVisibility(View.VISIBLE);
						List<AlbumInfo> listAlbum = adapter.getMusicList();
						for (int i = 0; i < listAlbum.size(); i++) {
							AlbumInfo info = listAlbum.get(i);
							// Upper-casing both sides gives a case-insensitive substring match on
							// the title only. For example, the key "be" matches "The Beatles" and
							// "Maybe", and the artist is not searched.
							if (info.title.toUpperCase().contains(
									key.toUpperCase())) { // 不区分大小写
								albumList.add(info);
							}
						}

						// The matches are handed to the adapter in a posted Runnable. Each
						// keystroke builds a new list, so every posted Runnable carries its own
						// result.
						filterRecyclerView.post(new Runnable() {
							public void run() {
								filterAdapter.setMusicList(albumList);
							}
						});
					}
				}
			}
		});

		// Both lists play through playAlbums, but the filter list passes its own filtered list.
		// The position therefore indexes into the matches, not into the full list.
		filterAdapter.setListener(new ResultCallback() {
			@Override
			public void onResult(List<AlbumInfo> list, int position) {
				playAlbums(position, list);
			}
		});
		adapter.setListener(new ResultCallback() {
			@Override
			public void onResult(List<AlbumInfo> list, int position) {
				playAlbums(position, list);
			}
		});

		filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING
						|| newState == RecyclerView.SCROLL_STATE_SETTLING) {
					hideSoftInput();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		// Paging listener for the main list. The footer sits at index getDataSize(), so a
		// lastVisibleItem equal to that means the footer is on screen; with 20 items, the footer
		// is position 20.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int lastVisibleItem;
			// True only until the first onScrolled call, because every branch clears it. The
			// footer-hiding step below can therefore fire at most once per listener.
			private boolean footerPending = true;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = layoutManager.findLastVisibleItemPosition();

				Log.i("FragLocalMusics", "pageNum:" + pageNum
						+ " lastVisibleItem:" + lastVisibleItem + "  size:"
						+ adapter.getDataSize());

				// When at most one page has loaded and the footer is already visible on the first
				// scroll callback, the footer is hidden (state 3). Since 3 is not 2, the idle
				// check below requests nothing more until showFooterPullUp runs again.
				if (pageNum <= 1
						&& lastVisibleItem == adapter.getDataSize()) { // 页码不大于1并且滑到底部时
					if (adapter != null && footerPending) {
						footerPending = false;
						Log.i("FragLocalMusics", "no footer");
						// Deferred to a posted Runnable, so the data-set change is not made from
						// inside the scroll callback.
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								adapter.showFooterHidden();
							}
						});
					} else {
						footerPending = false;
					}
				} else {
					footerPending = false;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// A load starts only when scrolling stops with the footer visible and reading
				// pull-up. Switching the footer to loading (state 1) first means later idle events
				// cannot request the same page again. Only a non-empty result puts the footer back
				// to pull-up.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& lastVisibleItem == adapter.getDataSize()
						&& adapter.getFooterState() == 2) {
					// 滑到底部并且 footState=pullUp 时加载下一页
					Log.i("FragLocalMusics", "load more musics, page:"
							+ pageNum);
					adapter.showFooterLoading();
					loadNextPage();
				}
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING
						|| newState == RecyclerView.SCROLL_STATE_SETTLING) {
					hideSoftInput();
				}
			}
		});
	}

	/**
	 * Called by LocalMusicLoader with a page of items, and position 0 is treated as the first
	 * request. An empty or null first page shows the empty layout, while an empty later page
	 * switches the footer to no-more. In both empty cases pageNum stays unchanged.
	 */
	@Override
	public void onAlbumsLoaded(final List<AlbumInfo> albumInfos,
			final int position) {
		WAApplication.instance.showLoading(getActivity(), false, null);
		setEmptyVisible(false);
		if (position == 0) {
			if (albumInfos == null || albumInfos.size() == 0) {
				setEmptyLayoutVisible(rootView, true);
				return;
			}
		} else {
			if (albumInfos == null || albumInfos.size() == 0) {
				adapter.showFooterNoMore();
				return;
			}
		}
		Log.i("FragLocalMusics",
				"FragLocalMusics searchMusic albumInfos.size:"
						+ albumInfos.size());
		for (int i = 0; i < albumInfos.size(); i++) {
			AlbumInfo info = albumInfos.get(i);
			Log.i("FragLocalMusics", info.local_id + "  " + info.title);
		}
		// Only non-empty pages reach this point, so the next loadNextPage asks for the following
		// page.
		pageNum++;
		adapter.appendMusic(albumInfos);
		adapter.showFooterPullUp();
		LocalMusicLoader.fillAlbumArt(albumInfos);
	}

	/**
	 * Describes the source as REMOTE_LOCAL with an empty search URL and hands the list and the
	 * tapped index to PlaylistQueueController. It then asks the host to select its indicator tab
	 * 2, and the cast requires the host to be a MusicContentPagersActivity.
	 */
	protected void playAlbums(int position, List<AlbumInfo> list) {
		org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase s = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
		s.name = org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL;
		s.source = org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL;
		s.searchUrl = "";
		s.disabled = false;
		PlaylistQueueController.playAlbumList(s, list, position);
		refreshPlayControlDelayed();
		if (getActivity() != null
				&& (MusicContentPagersActivity) getActivity() != null)
			((MusicContentPagersActivity) getActivity()).selectIndicatorTab(2);
	}

	/**
	 * Adapter for the full list, with view type 0 for items and 1 for a single footer after them.
	 * The footerState codes are 2 for pull-up, 1 for loading and 0 for no more; 3, or any other
	 * value, hides the footer row.
	 */
	private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Starts at pull-up, so the first idle scroll that reaches the footer can request the
		 * second page.
		 */
		private int footerState = 2;
		private ResultCallback listener;
		private List<AlbumInfo> musicList = new ArrayList<AlbumInfo>();

		public int getFooterState() {
			return footerState;
		}

		public void setListener(ResultCallback listener) {
			this.listener = listener;
		}

		public List<AlbumInfo> getMusicList() {
			return musicList;
		}

		/**
		 * Appends in place and never removes items. Earlier positions stay stable, and the filter
		 * sees every page loaded so far.
		 */
		public void appendMusic(List<AlbumInfo> itemList) {
			musicList.addAll(itemList);
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				return new ItemHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_local_music_folder_detail, parent, false));
			} else {
				return new FooterHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_local_music_footer, parent, false));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			if (position < getDataSize()) {
				AlbumInfo albumInfo = musicList.get(position);
				ItemHolder itemHolder = (ItemHolder) holder;
				// Both icon views are hidden and the more button is made invisible, so each row
				// shows only the title and the artist. The title gets px30 of right padding.
				itemHolder.iconView.setVisibility(View.GONE);
				itemHolder.roundIcon.setVisibility(View.GONE);
				itemHolder.titleView.setText(albumInfo.title);
				itemHolder.titleView.setPadding(
						0,
						0,
						WAApplication.instance.getResources()
								.getDimensionPixelSize(R.dimen.px30), 0);
				itemHolder.songsView.setText(albumInfo.artist);
				itemHolder.moreButton.setVisibility(View.INVISIBLE);
				if (itemHolder.itemView != null) {
					itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onResult(musicList, position);
							}
						}
					});
				}
			} else {
				FooterHolder footerHolder = (FooterHolder) holder;
				footerHolder.itemView.setVisibility(View.VISIBLE);
				if (footerState == 2) {
					footerHolder.titleView.setText("pull up to load more");
				} else if (footerState == 0) {
					footerHolder.titleView.setText("No more");
				} else if (footerState == 1) {
					footerHolder.titleView.setText("loading...");
				} else {
					footerHolder.itemView.setVisibility(View.GONE);
				}
			}
		}

		private int getDataSize() {
			return musicList == null ? 0 : musicList.size();
		}

		/**
		 * Returns 0 while the list is empty, so no lone footer is shown. Otherwise it adds one row
		 * for the footer: 10 items give 11 rows, with the footer at position 10.
		 */
		@Override
		public int getItemCount() {
			if (getDataSize() <= 0)
				return 0;
			return getDataSize() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < getDataSize()) {
				return 0;
			} else {
				return 1;
			}
		}

		public void showFooterHidden() {
			footerState = 3;
			notifyDataSetChanged();
		}

		public void showFooterLoading() {
			footerState = 1;
			notifyDataSetChanged();
		}

		public void showFooterPullUp() {
			footerState = 2;
			notifyDataSetChanged();
		}

		public void showFooterNoMore() {
			footerState = 0;
			notifyDataSetChanged();
		}
	}

	/**
	 * Shared by both adapters. It holds the row views from item_local_music_folder_detail, looked
	 * up once per holder.
	 */
	private class ItemHolder extends RecyclerView.ViewHolder {
		public CircleImageView roundIcon;
		View itemView;
		public ImageView iconView = null;
		public TextView titleView = null;
		public TextView songsView = null;
		public Button moreButton;

		public ItemHolder(View itemView) {
			super(itemView);
			roundIcon = (CircleImageView) itemView.findViewById(R.id.id_roundicon);
			iconView = (ImageView) itemView.findViewById(R.id.vicon);
			titleView = (TextView) itemView.findViewById(R.id.vtitle);
			songsView = (TextView) itemView.findViewById(R.id.vsongs);
			moreButton = (Button) itemView.findViewById(R.id.vmore);
			this.itemView = itemView;
		}
	}

	private class FooterHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public TextView titleView;

		public FooterHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.titleView = (TextView) itemView.findViewById(R.id.vtitle);
		}
	}

	/**
	 * Adapter for the filter overlay, with no footer. setMusicList replaces the list outright, and
	 * a null list gives zero rows through getDataSize.
	 */
	private class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<AlbumInfo> musicList = new ArrayList<AlbumInfo>();
		private ResultCallback listener;

		public void setListener(ResultCallback listener) {
			this.listener = listener;
		}

		public void setMusicList(List<AlbumInfo> mList) {
			this.musicList = mList;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_local_music_folder_detail, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// Only positions below getItemCount reach this method, and getItemCount is 0 for a
			// null list.
			AlbumInfo albumInfo = musicList.get(position);
			ItemHolder itemHolder = (ItemHolder) holder;
			itemHolder.iconView.setVisibility(View.GONE);
			itemHolder.roundIcon.setVisibility(View.GONE);
			itemHolder.titleView.setText(albumInfo.title);
			itemHolder.titleView.setPadding(
					0,
					0,
					WAApplication.instance.getResources()
							.getDimensionPixelSize(R.dimen.px30), 0);
			itemHolder.songsView.setText(albumInfo.artist);
			itemHolder.moreButton.setVisibility(View.INVISIBLE);
			if (itemHolder.itemView != null) {
				itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onResult(musicList, position);
						}
					}
				});
			}
		}

		private int getDataSize() {
			return musicList == null ? 0 : musicList.size();
		}

		@Override
		public int getItemCount() {
			return getDataSize();
		}
	}

	/**
	 * The one path from either adapter back to the fragment. It carries the list that was shown
	 * and the tapped index within it.
	 */
	private static interface ResultCallback {
		public void onResult(List<AlbumInfo> list, int position);
	}

	/**
	 * Empty, though onCreateView still calls it after bindListeners.
	 */
	@Override
	public void onViewsReady() {

	}
}
