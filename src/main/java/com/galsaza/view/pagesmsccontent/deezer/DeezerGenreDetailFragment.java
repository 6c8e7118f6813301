/*
 * Shows the detail page of one chosen genre: a header with back and more buttons, a cover image
 * sized to the screen width, and up to five child sections (selection, albums, playlists, artists,
 * tracks). setGenre must be called before the view is created, so that initView can show the
 * genre's title and cover. onResume then fetches the genre entry through DeezerEntryService unless
 * its items are already present. Both the value returned by fetchEntry and the later
 * GenreDetailCallback result go through onGenresLoaded. It matches each child entry's key to a
 * section, and each show method posts the creation of a child fragment into that section's own
 * container.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

/**
 * 选定了一个genre之后, DeezerGenreDetail页面的实现
 *
 */

public class DeezerGenreDetailFragment extends DeezerBaseFragment {
	private Button backButton;
	private Button moreButton;
	private TextView titleView;

	/**
	 * Genre being shown; replaced by the fully loaded entry once onGenresLoaded succeeds.
	 */
	private DeezerEntry genre = null;
	private ImageView coverImage = null;

	/**
	 * Shared by backButton and moreButton: back pops the back stack, and more replaces the main
	 * R.id.vfrag container with a DeezerMoreFragment.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			} else if (v == moreButton) {
				DeezerMoreFragment fragment = new DeezerMoreFragment();
				replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
	};

	/**
	 * 选定了一个genre之后, call这个方法传这个genre的DeezerEntry进来
	 */
	public void setGenre(DeezerEntry f) {
		if (f == null) {
			return;
		}
		// An entry with the same id is ignored, so the existing entry and any content it already
		// holds are kept.
		if (genre != null && genre.id.equals(f.id)) {
			return;  // if click the same row, ignore it
		}
		this.genre = f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired only once; later calls reuse it, so the fields set in
		// initView keep pointing at the same views.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_deezer_genre_detail, null);
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	@Override
	public void initView() {
		scrollView = (PTRScrollView)contentView.findViewById(R.id.main_view);

		contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
		titleView = (TextView)contentView.findViewById(R.id.vtitle);
		// With no genre set the title is an empty string; toUpperCase is applied to either value.
		titleView.setText((genre == null ? "" : genre.title).toUpperCase());
		backButton = (Button)contentView.findViewById(R.id.vback);
		moreButton = (Button)contentView.findViewById(R.id.vmore);
		moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
		moreButton.setVisibility(View.VISIBLE);
		coverImage = (ImageView)contentView.findViewById(R.id.vimg);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)coverImage.getLayoutParams();
		// Height is set to the screen width stored on WAApplication, so the cover is as tall as
		// the screen is wide.
		layout.height = WAApplication.instance.screenWidth;
		coverImage.setLayoutParams(layout);

		if (genre != null) {
			loadImage(coverImage, DeezerEntry.getImageUrl(genre.picture));
		}
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}

	@Override
	public void onViewsReady() {
		contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a genre there is no id to fetch, so nothing loads.
		if (genre == null) {
			return;
		}
		// load data if not loaded yet
		if (genre.content == null || genre.content.items == null || genre.content.items.size() == 0) {
			if (genreCallback == null) {
				genreCallback = new GenreDetailCallback();
			}
			showLoadingMessage(resources.getString(R.string.loading), true, 15000);
			// fetchEntry both returns an entry and reports later through genreCallback. The
			// returned value is handled at once with success true, so an empty result here leaves
			// the loading message up for the callback to settle.
			onGenresLoaded(DeezerEntryService.fetchEntry(genre.id, genreCallback), true);
		}
	}

	/**
	 * A null entry or one with no items counts as an error, and the loading message is hidden only
	 * when success is false, which is how the callback calls it. A good entry replaces genre, and
	 * each non-null item is routed by its lowercased key. For example, a key containing
	 * genre.12.albums goes to showAlbums, and keys matching none of the five patterns are skipped.
	 */
	private void onGenresLoaded(DeezerEntry entry, boolean success) {
		if (entry == null
				|| entry.content == null || entry.content.items == null
				|| entry.content.items.size() == 0) {
			// deal with error
			if (!success) {
				WAApplication.instance.showLoading(this.getActivity(), false, null);
			}
		} else {
			this.genre = entry;

			List<DeezerEntry> subList = this.genre.content.items;
			for (int i = 0; i < subList.size(); i++) {
				DeezerEntry sub = subList.get(i);
				if (sub == null) {
					continue;
				}
				// Each pattern needs the text genre, a dot, one or more digits, a dot and the
				// section name anywhere in the key; the first match wins, so one item feeds at
				// most one section.
				if (sub.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][s][e][l][e][c][t][i][o][n].*")) {
					showSelection(sub);
				} else if (sub.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][l][b][u][m][s].*")) {
					showAlbums(sub);
				} else if (sub.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][p][l][a][y][l][i][s][t][s].*")) {
					showPlaylists(sub);
				} else if (sub.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][r][t][i][s][t][s].*")) {
					showArtists(sub);
				} else if (sub.key.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][t][r][a][c][k][s].*")) {
					showTracks(sub);
				}
			}

			// Hidden right after scheduling, before the delayed child fragments are attached.
			WAApplication.instance.showLoading(this.getActivity(), false, null);
		}
	}

	/**
	 * Last entry handed to showSelection, used to skip repeats with the same id.
	 */
	DeezerEntry selectionGenre = null;
	DeezerAlbumsFragment selectionFragment = null;
	/**
	 * Adds the selection section as a DeezerAlbumsFragment in R.id.deezer_genre_selection after
	 * 250 ms, earlier than the 500 ms of the other sections. The fragment is built inside the
	 * Runnable, so selectionFragment stays null until it runs.
	 */
	private void showSelection(final DeezerEntry genre) {
		if (genre == null) {
			return;
		}
		// A later load that carries the same id leaves the existing section in place instead of
		// scheduling another fragment.
		if (selectionGenre != null && selectionGenre.id.equals(genre.id)) {
			return;
		}
		selectionGenre = genre;

		handler.postDelayed(new Runnable() {
			public void run() {
				selectionFragment = new DeezerAlbumsFragment();
				selectionFragment.setHeader(resources.getString(R.string.selection), resources.getString(R.string.see_all));
				selectionFragment.setEntry(genre);
				replaceFragmentWithFade(getActivity(), R.id.deezer_genre_selection, selectionFragment, false, true);
			}
		}, 250);
	}

	DeezerEntry albumsGenre = null;
	DeezerAlbumsFragment albumsFragment = null;
	/**
	 * Same pattern as showSelection for the top-albums section in R.id.deezer_genre_albums,
	 * delayed 500 ms.
	 */
	private void showAlbums(final DeezerEntry genre) {
		if (genre == null) {
			return;
		}
		if (albumsGenre != null && albumsGenre.id.equals(genre.id)) {
			return;
		}
		albumsGenre = genre;

		handler.postDelayed(new Runnable() {
			public void run() {
				albumsFragment = new DeezerAlbumsFragment();
				albumsFragment.setHeader(resources.getString(R.string.top_albums), resources.getString(R.string.see_all));
				albumsFragment.setEntry(genre);
				replaceFragmentWithFade(getActivity(), R.id.deezer_genre_albums, albumsFragment, false, true);
			}
		}, 500);
	}

	DeezerEntry playlistsGenre = null;
	GenrePlaylistsFragment playlistsFragment = null;
	/**
	 * Playlists use GenrePlaylistsFragment with setTitles and setPlaylistEntry rather than
	 * setHeader and setEntry, and are placed in R.id.deezer_genre_playlists after 500 ms.
	 */
	private void showPlaylists(final DeezerEntry genre) {
		if (genre == null) {
			return;
		}
		if (playlistsGenre != null && playlistsGenre.id.equals(genre.id)) {
			return;
		}
		playlistsGenre = genre;

		handler.postDelayed(new Runnable() {
			public void run() {
				playlistsFragment = new GenrePlaylistsFragment();
				playlistsFragment.setTitles(resources.getString(R.string.top_playlists), resources.getString(R.string.see_all));
				playlistsFragment.setPlaylistEntry(genre);
				replaceFragmentWithFade(getActivity(), R.id.deezer_genre_playlists, playlistsFragment, false, true);
			}
		}, 500);
	}

	DeezerEntry artistsGenre = null;
	GenreArtistsFragment artistsFragment = null;
	/**
	 * Artists section in R.id.deezer_genre_artists through GenreArtistsFragment, after 500 ms,
	 * skipped for a repeated id.
	 */
	private void showArtists(final DeezerEntry genre) {
		if (genre == null) {
			return;
		}
		if (artistsGenre != null && artistsGenre.id.equals(genre.id)) {
			return;
		}
		artistsGenre = genre;

		handler.postDelayed(new Runnable() {
			public void run() {
				artistsFragment = new GenreArtistsFragment();
				artistsFragment.setHeader(resources.getString(R.string.top_artists), resources.getString(R.string.see_all));
				artistsFragment.setEntry(genre);
				replaceFragmentWithFade(getActivity(), R.id.deezer_genre_artists, artistsFragment, false, true);
			}
		}, 500);
	}

	DeezerEntry tracksGenre = null;
	GenreTracksFragment tracksFragment = null;
	/**
	 * Tracks section built like playlists, with setTitles and setPlaylistEntry on
	 * GenreTracksFragment, in R.id.deezer_genre_tracks.
	 */
	private void showTracks(final DeezerEntry genre) {
		if (genre == null) {
			return;
		}
		if (tracksGenre != null && tracksGenre.id.equals(genre.id)) {
			return;
		}
		tracksGenre = genre;

		handler.postDelayed(new Runnable() {
			public void run() {
				tracksFragment = new GenreTracksFragment();
				tracksFragment.setTitles(resources.getString(R.string.top_tracks), resources.getString(R.string.see_all));
				tracksFragment.setPlaylistEntry(genre);
				replaceFragmentWithFade(getActivity(), R.id.deezer_genre_tracks, tracksFragment, false, true);
			}
		}, 500);
	}


	/**
	 * Created lazily in onResume and reused, so its failCount carries across fetches.
	 */
	GenreDetailCallback genreCallback = null;
	class GenreDetailCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
		private int failCount = 0;

		@Override
		public void onSuccess(DeezerEntry entry) {
			// A null result is ignored without hiding the loading message or touching failCount.
			if (entry == null) {
				return;
			}
			this.failCount = 0;

			onGenresLoaded(entry, false);
		}

		@Override
		public void onError(Throwable error) {
			// Errors one to three each refetch genre.id with this same callback, and the fourth in
			// a row resets the count, hides the loading message and calls checkDeezerUser(null).
			// So after a first failed fetch, three more attempts are made before giving up.
			this.failCount++;
			if (this.failCount <= 3) {
				DeezerEntryService.fetchEntry(genre.id, this);
			} else {
				this.failCount = 0;
				WAApplication.instance.showLoading(getActivity(), false, null);
				DebugLog.logVerbose("Deezer", "FragDeezerGenreDetail中获取genreEntry失败超过3次");
				checkDeezerUser(null);
			}
		}
	}
}
