/*
 * Shows the artists in one SimilarArtistsInfo as a list and opens an artist's info page when the
 * adapter reports a click. The scroll place is saved in onPause and put back in onResume, so
 * returning to the page shows the same rows.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.adapter.rhapsody.SimilarArtistsAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.SimilarArtistsInfo;

public class SimilarArtistsListFragment extends RhapsodyContentFragment {

	private SimilarArtistsAdapter adapter = null;
	private SimilarArtistsInfo artist;

	public void setArtist(SimilarArtistsInfo artist) {
		this.artist = artist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater
					.inflate(R.layout.frag_rhapsody_listview, null);
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	@Override
	public void initView() {
		pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
		pullListView.getRefreshableView().setDivider(
				new ColorDrawable(resources.getColor(R.color.transparent)));
		pullListView.getRefreshableView().setDividerHeight(0);

		// Without artist data no adapter is set and the list stays empty.
		if (artist == null)
			return;

		adapter = new SimilarArtistsAdapter(this, artist);
		adapter.setOnArtistClickListener(new SimilarArtistsAdapter.OnArtistClickListener() {
					@Override
					public void onArtistClick(RhapsodyArtist artist) {
						ArtistInfoFragment frag = new ArtistInfoFragment();
						frag.setArtist(artist);
						replaceFragment(getActivity(), R.id.vfrag, frag, true);
					}
				});
		pullListView.setAdapter(adapter);
	}

	/**
	 * First visible row and its top edge in pixels, both 0 at first, so the first resume shows the
	 * top of the list.
	 */
	int scrollPosition = 0;
	int scrollOffset = 0;

	@Override
	public void onResume() {
		super.onResume();
		pullListView.getRefreshableView().setSelectionFromTop(scrollPosition,
				scrollOffset);
	}

	@Override
	public void onPause() {
		super.onPause();
		scrollPosition = pullListView.getRefreshableView()
				.getFirstVisiblePosition();
		View v = pullListView.getRefreshableView().getChildAt(0);
		// getTop is negative when the row is partly scrolled off; e.g. row 4 with 30 px hidden
		// saves 4 and -30, which setSelectionFromTop then restores. With no visible child the
		// offset is 0.
		scrollOffset = (v == null) ? 0 : v.getTop();
	}

	@Override
	public void bindListeners() {

	}

	@Override
	public void onViewsReady() {

	}

}
