/*
 * Hosts three tabs for one artist (tracks, albums and similar artists) and swaps a matching child
 * fragment into an inner container when a tab is checked. The artist and the data for all three
 * tabs come in through setters before the view is built. Each child fragment is created on first
 * use with that data and kept in a field, so switching back to a tab reuses it. initView shows the
 * tab chosen by setInitialTab, and the radio group listener attached in bindListeners handles
 * every later switch. The back button pops the back stack and the more button opens the search
 * page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.SimilarArtistsInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

public class ArtistMoreFragment extends RhapsodyContentFragment {
	private RadioGroup tabGroup;
	private RadioButton tracksRadio;
	private RadioButton albumsRadio;
	private RadioButton similarRadio;

	private List<RhapsodyTrack> artistTracks;
	private List<RhapsodyAlbum> albums;
	private SimilarArtistsInfo similarArtists;
	private RhapsodyArtist artistInfo;

	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	private TextView artistNameView = null;

	private ArtistTracksFragment tracksFragment = null;
	private AlbumsGridFragment albumsFragment = null;
	private SimilarArtistsListFragment similarFragment = null;

	/**
	 * 0, 1 and 2 select tracks, albums and similar artists; the default -1, or any other value,
	 * checks no tab and leaves the container empty until the user taps one.
	 */
	private int initialTab = -1;

	public void setArtistTracks(List<RhapsodyTrack> tracks) {
		this.artistTracks = tracks;
	}

	public void setAlbums(List<RhapsodyAlbum> albums) {
		this.albums = albums;
	}

	public void setSimilarArtists(SimilarArtistsInfo artists) {
		this.similarArtists = artists;
	}

	public void setArtistInfo(RhapsodyArtist info) {
		this.artistInfo = info;
	}

	/**
	 * Must be called before onCreateView, since initView reads it only then.
	 */
	public void setInitialTab(int initialIndex) {
		this.initialTab = initialIndex;
	}

	private FrameLayout moreContainer = null;

	/**
	 * Compares the clicked view by identity with the two buttons, so it only matches after
	 * initView has assigned them.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton)
				FragmentHelper.popBackStack(getActivity());
			else if (v == moreButton) {
				RhapsodySearchFragment f = new RhapsodySearchFragment();
				replaceFragment(getActivity(), R.id.vfrag, f, true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.frag_rhapsody_artist_more, null);
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	@Override
	public void initView() {
		backButton = (Button) contentView.findViewById(R.id.vback);
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		moreButton = (Button) contentView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moreButton
				.setBackgroundResource(R.drawable.select_icon_favorite_search);
		// The container is found by tag and given an id at runtime from the uptime clock; every
		// replaceFragment call here targets it through moreContainer.getId(), so this must run
		// before any tab is shown.
		moreContainer = (FrameLayout) contentView
				.findViewWithTag("artist_more_container");
		moreContainer.setId((int) SystemClock.uptimeMillis());

		artistNameView = (TextView) contentView.findViewById(R.id.artist_name);
		// Without artist info the name view keeps its layout text.
		if (artistInfo != null)
			artistNameView.setText(artistInfo.name);

		tabGroup = (RadioGroup) contentView.findViewById(R.id.rg_tab);
		tracksRadio = (RadioButton) contentView.findViewById(R.id.radio_one);
		albumsRadio = (RadioButton) contentView.findViewById(R.id.radio_two);
		similarRadio = (RadioButton) contentView
				.findViewById(R.id.radio_three);

		tracksRadio.setText(resources.getString(R.string.Tracks));
		albumsRadio.setText(resources.getString(R.string.Albums));
		similarRadio.setText(resources.getString(R.string.similar_artists));

		// check() runs here before bindListeners attaches the change listener, so this block alone
		// shows the initial tab, not the listener.
		if (initialTab == 0) {
			tabGroup.check(R.id.radio_one);
			titleView.setText(resources.getString(R.string.Tracks));

			// Stored in its field so the tab listener reuses this instance, rather than building
			// another, if the tab is picked again.
			tracksFragment = new ArtistTracksFragment();
			tracksFragment.setArtist(artistInfo);
			tracksFragment.setTracks(artistTracks);
			FragmentHelper.replaceFragment(getActivity(),
					moreContainer.getId(), tracksFragment, false);
		} else if (initialTab == 1) {
			tabGroup.check(R.id.radio_two);
			titleView.setText(resources.getString(R.string.Albums));

			albumsFragment = new AlbumsGridFragment();
			albumsFragment.setAlbums(albums);
			FragmentHelper.replaceFragment(getActivity(),
					moreContainer.getId(), albumsFragment, false);
		} else if (initialTab == 2) {
			tabGroup.check(R.id.radio_three);
			titleView.setText(resources.getString(R.string.similar_artists));

			similarFragment = new SimilarArtistsListFragment();
			similarFragment.setArtist(similarArtists);
			FragmentHelper.replaceFragment(getActivity(),
					moreContainer.getId(), similarFragment, false);
		}
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_one) {
					titleView.setText(resources
							.getString(R.string.Tracks));
					// Created lazily, so when initialTab was 0 this instance already exists from
					// initView and only the replace runs. Example: opening on albums and then
					// tapping tracks creates the tracks fragment here; tapping albums again reuses
					// the one made in initView.
					if (tracksFragment == null) {
						tracksFragment = new ArtistTracksFragment();
						tracksFragment.setArtist(artistInfo);
						tracksFragment.setTracks(artistTracks);
					}
					FragmentHelper.replaceFragment(getActivity(),
							moreContainer.getId(), tracksFragment, false);
				} else if (checkedId == R.id.radio_two) {
					titleView.setText(resources
							.getString(R.string.Albums));
					if (albumsFragment == null) {
						albumsFragment = new AlbumsGridFragment();
						albumsFragment.setAlbums(albums);
					}
					FragmentHelper.replaceFragment(getActivity(),
							moreContainer.getId(), albumsFragment, false);
				} else if (checkedId == R.id.radio_three) {
					titleView.setText(resources
							.getString(R.string.similar_artists));
					if (similarFragment == null) {
						similarFragment = new SimilarArtistsListFragment();
						similarFragment.setArtist(similarArtists);
					}
					FragmentHelper.replaceFragment(getActivity(),
							moreContainer.getId(), similarFragment, false);
				}
			}
		});
	}

	@Override
	public void onViewsReady() {
		// Parses to opaque white, painted over the whole inflated view once it is built.
		contentView.setBackgroundColor(Color.parseColor("#ffffff"));
	}

}
