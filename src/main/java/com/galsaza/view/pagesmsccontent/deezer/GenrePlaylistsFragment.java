/*
 * Shows one section of a genre page: a titled two-column grid of playlists plus a "more" button.
 * Callers set the titles and `playlistEntry` before the view is created. On resume, an empty
 * adapter triggers a fetch of `playlistEntry.link`. Both the returned value and the callback
 * result go through `showPlaylists`, which hides the section until entries exist and then replaces
 * `playlistEntry` with the loaded entry. A grid tap opens album detail for the tapped entry, and
 * "more" opens `PlaylistsFragment` on the current entry. Fetch errors are retried up to three
 * times before `checkDeezerUser` runs.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.deezer.PlaylistGridAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.ExpendGridView;

public class GenrePlaylistsFragment extends DeezerBaseFragment {
	private String title = "";
	private String buttonLabel = "";
	private DeezerEntry playlistEntry = null;
	private LinearLayout genreLayout = null;
	private Button moreButton = null;
	private ExpendGridView gridView = null;
	private PlaylistGridAdapter adapter = null;

	private TextView titleView = null;

	/**
	 * Read only in `initViews`, which runs once because `rootView` is cached, so this must be
	 * called before the view is first created.
	 */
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
			rootView = inflater.inflate(R.layout.deezer_part_playlists, null);

			initViews();
			bindListeners();
			initData();
		}

		return rootView;
	}

	public void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.txt_playlists);
		titleView.setText(title);

		genreLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_playlists);
		genreLayout.setVisibility(View.GONE);

		moreButton = (Button) rootView.findViewById(R.id.btn_playlists);
		moreButton.setText(buttonLabel + " >");

		gridView = (ExpendGridView) rootView.findViewById(R.id.vgrid_playlists);
		// Horizontal spacing uses a width-based value and side padding uses a height-based value
		// from `DeezerConfig`; vertical spacing is zero.
		gridView.setNumColumns(2);

		gridView.setHorizontalSpacing(DeezerConfig.px20Width);
		gridView.setVerticalSpacing(0);
		gridView.setPadding(DeezerConfig.px20Height, 0,
				DeezerConfig.px20Height, 0);

		adapter = new PlaylistGridAdapter(this);
		adapter.setMaxCount(4);
		gridView.setAdapter(adapter);
	}

	public void bindListeners() {
		moreButton.setOnClickListener(moreClickListener);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Assumes the grid position indexes directly into the adapter's item list.
				DeezerEntry item = (DeezerEntry) adapter.getItems().get(pos);

				DeezerAlbumDetailFragment playlistDetailFragment = new DeezerAlbumDetailFragment();
				playlistDetailFragment.setEntry(item);

				replaceFragment(getActivity(), R.id.vfrag,
						playlistDetailFragment, true);
			}

		});
	}

	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == moreButton) {
				PlaylistsFragment moreFragment = new PlaylistsFragment();
				moreFragment.setEntry(playlistEntry);
				moreFragment.setHeaderVisible(true);
				// The page title is the section title upper-cased.
				moreFragment.setPageTitle(title.toUpperCase());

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

		// Fetches only while the adapter is empty; on later resumes with items already loaded, the
		// section is simply shown again.
		if (adapter.getItems() == null
				|| adapter.getItems().size() == 0) {
			genreLayout.setVisibility(View.GONE);

			DeezerEntry playlist = DeezerEntryService.fetchEntry(
					playlistEntry.link, new PlaylistEntryCallback());
			showPlaylists(playlist, true);
		} else {
			genreLayout.setVisibility(View.VISIBLE);
		}
	}

	class PlaylistEntryCallback implements
			DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
		/**
		 * Each resume fetch gets a new callback, so the count starts at zero.
		 */
		private int retryCount = 0;

		@Override
		public void onSuccess(DeezerEntry playlist) {
			if (playlist == null) {
				return;
			}

			retryCount = 0;
			showPlaylists(playlist, false);
		}

		@Override
		public void onError(Throwable error) {
			// Failures one to three refetch; the fourth runs `checkDeezerUser`.
			retryCount++;

			// retry up to three times, then re-check the Deezer user
			if (retryCount <= 3) {
				DeezerEntryService.fetchEntry(
						playlistEntry.link, this);
			} else {
				DebugLog
						.logVerbose("Deezer",
								"DeezerPlaylistsFrag中获取playlistEntry失败超过3次");

				checkDeezerUser(null);
			}
		}
	};

	/**
	 * A null entry, missing page, or empty entry list hides the whole section. Otherwise the
	 * section is shown, and the loaded entry becomes `playlistEntry`, so "more" passes the entry
	 * that was actually displayed.
	 */
	private void showPlaylists(final DeezerEntry playlist, boolean silent) {
		if (playlist == null || playlist.page == null
				|| playlist.page.entries == null
				|| playlist.page.entries.size() == 0) {
			genreLayout.setVisibility(View.GONE);
		} else {
			genreLayout.setVisibility(View.VISIBLE);
			this.playlistEntry = playlist;
			adapter.setItems(playlist.page.entries);

		}
	}

}
