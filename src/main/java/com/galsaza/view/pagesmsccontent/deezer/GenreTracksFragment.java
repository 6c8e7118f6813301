/*
 * Shows one section of a genre page: a titled list of tracks plus a "more" button. Callers set the
 * titles and `playlistEntry` before the view exists. On resume, an empty adapter triggers a fetch
 * of the entry's link. Results go through `showTracks`, which shows the section only when entries
 * exist and stores the loaded entry as `playlistEntry`. A tap converts the whole list to
 * `AlbumInfo` and starts playback at the tapped row. A long press fills the options menu for that
 * single track. "More" opens `DeezerTracksFragment` on the current entry.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.adapter.deezer.TracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.ExpendListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenreTracksFragment extends DeezerBaseFragment {
	private String title = "";
	private String buttonLabel = "";
	private DeezerEntry playlistEntry = null;
	private LinearLayout genreLayout = null;
	private Button moreButton = null;
	private ExpendListView listView = null;
	private TracksAdapter adapter = null;

	private TextView titleView = null;

	public void setTitles(String title, String buttonLabel) {
		this.title = title;
		this.buttonLabel = buttonLabel;
	}

	public void setPlaylistEntry(DeezerEntry playlistEntry) {
		this.playlistEntry = playlistEntry;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.deezer_part_tracks, null);

			initViews();
			bindListeners();
			initData();
		}

		return rootView;
	}

	public void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.txt_tracks);
		titleView.setText(title);

		genreLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_tracks);
		genreLayout.setVisibility(View.GONE);

		moreButton = (Button) rootView.findViewById(R.id.btn_tracks);
		// A null or empty label keeps the button's layout text; either way " >" is appended.
		moreButton.setText((buttonLabel == null || buttonLabel.length() == 0
				? moreButton.getText() : buttonLabel) + " >");

		listView = (ExpendListView) rootView.findViewById(R.id.vlist_tracks);
		adapter = new TracksAdapter(this);
		adapter.setMaxCount(10);
		listView.setAdapter(adapter);
	}

	public void bindListeners() {
		moreButton.setOnClickListener(moreClickListener);

		adapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {

			@Override
			public void onItemClick(int position,
					List<DeezerEntry> items) {
				DeezerEntry item = items.get(position);

				if (item == null) {
					return;
				}

				// Tracks without a play URL only show a toast and are never queued.
				if (item.playUrl == null) {
					WAApplication.instance.showToast(getActivity(), true,
							resources
									.getString(R.string.this_track_is_not_available));
					return;
				}

				// The queue source takes its name and search URL from `playlistEntry`, which after
				// loading is the fetched entry.
				org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
				sourceItem.name = playlistEntry.name;
				sourceItem.source = "Deezer";
				sourceItem.searchUrl = playlistEntry.link;

				// Every row is converted, not just the tapped one, so the queue holds the whole
				// list and `position` picks the start. Example: tapping row 2 of 10 queues 10
				// items and starts at index 2.
				List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
				for (int i = 0; i < items.size(); i++) {
					AlbumInfo info = DeezerAlbumInfo.convert(items.get(i));
					infos.add(info);
				}

				PlaylistQueueController.playAlbumList(sourceItem, infos,
						position);

				showPageLoading(true);
			}

		});

		adapter.setItemLongClickListener(new BaseListAdapter.ItemLongClickListener<DeezerEntry>() {

			@Override
			public void onItemLongClick(int position,
					List<DeezerEntry> items) {
				// A null list or a null row at this position opens no menu.
				if (items == null || items.get(position) == null) {
					return;
				}

				DeezerEntry item = items.get(position);

				// The options menu is given a one-element list at index 0, so its actions apply
				// only to the long-pressed track.
				List<AlbumInfo> list = Arrays
						.asList(DeezerAlbumInfo.convert(item));

				setAlbums(list,
						0);

				setItemsVisible(true, 6, 7);

				fetchEntryInfo(items, position);

				// Without a play URL, menu item 5 is made visible but disabled; otherwise
				// `updateMenuState` decides the menu state.
				if (item.playUrl == null) {
					setItemsVisible(true, new int[] { 5 });
					setItemEnabled(5, false);
				} else {
					updateMenuState();
				}

				showOptionsAt(rootView);
			}

		});
	}

	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == moreButton) {
				DeezerTracksFragment moreFragment = new DeezerTracksFragment();
				moreFragment.setShowHeader(true);
				moreFragment.setTitle(title.toUpperCase());

				moreFragment.setEntry(playlistEntry);
				replaceFragment(getActivity(), R.id.vfrag, moreFragment, true);
			}
		}
	};

	public void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();

		if (playlistEntry == null) {
			return;
		}

		// Fetches only while the adapter is empty; otherwise the already loaded section is shown
		// again.
		if (adapter.getItems() == null
				|| adapter.getItems().size() == 0) {
			genreLayout.setVisibility(View.GONE);

			DeezerEntry track = DeezerEntryService.fetchEntry(
					playlistEntry.link, new TrackEntryCallback());
			// The value `fetchEntry` returns directly is shown immediately; the callback may show
			// a later result.
			showTracks(track, true);
		} else {
			genreLayout.setVisibility(View.VISIBLE);
		}
	}

	class TrackEntryCallback implements
			DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
		private int retryCount = 0;

		@Override
		public void onSuccess(DeezerEntry track) {
			if (track == null) {
				return;
			}

			retryCount = 0;
			showTracks(track, false);
		}

		@Override
		public void onError(Throwable error) {
			// The first three failures refetch the same link, and the fourth runs
			// `checkDeezerUser`; the instance is new per resume fetch.
			retryCount++;

			// retry up to three times, then re-check the Deezer user
			if (retryCount <= 3) {
				DeezerEntryService.fetchEntry(
						playlistEntry.link, this);
			} else {
				DebugLog
						.logVerbose("Deezer",
								"DeezerTracksFrag中获取trackEntry失败超过3次");

				checkDeezerUser(null);
			}
		}
	};

	/**
	 * A null entry, missing page, or empty entries hides the section. Otherwise it is shown, and
	 * the loaded entry becomes `playlistEntry` for playback and "more".
	 */
	private void showTracks(final DeezerEntry track, boolean silent) {
		if (track == null || track.page == null
				|| track.page.entries == null
				|| track.page.entries.size() == 0) {
			genreLayout.setVisibility(View.GONE);
		} else {
			genreLayout.setVisibility(View.VISIBLE);
			this.playlistEntry = track;
			adapter.setItems(track.page.entries);

		}
	}
}
