/*
 * Shows a fixed list of albums in a two-column pull-to-refresh grid and opens an album page when a
 * cell is tapped. The list has to be handed in through setAlbums before the view is built, because
 * initView reads it once to fill the adapter, and the click handler then indexes that same list by
 * grid position.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

public class AlbumsGridFragment extends RhapsodyContentFragment {
	private List<RhapsodyAlbum> albums = null;
	private AlbumAdapter adapter = null;

	/**
	 * Call before onCreateView; a later call changes which album a click opens but not what the
	 * adapter shows.
	 */
	public void setAlbums(List<RhapsodyAlbum> albums) {
		this.albums = albums;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so initView, bindListeners and onViewsReady run once per
		// instance and later calls return the same view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_rhapsody_gridview,
					null);
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	@Override
	public void initView() {
		pullGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
		pullGridView.getRefreshableView().setNumColumns(2);
		pullGridView.getRefreshableView().setHorizontalSpacing(
				resources.getDimensionPixelSize(R.dimen.px20));
		pullGridView.getRefreshableView().setVerticalSpacing(0);
		pullGridView.setPadding(resources.getDimensionPixelSize(R.dimen.px20),
				0, resources.getDimensionPixelSize(R.dimen.px20), 0);

		// A null or empty list leaves the grid with no adapter, so it shows nothing.
		if (albums != null && albums.size() > 0) {
			adapter = new AlbumAdapter(this);
			adapter.setAlbums(albums);
			adapter.setLibraryMode(true);
			adapter.setShowSubtitle(true);
			pullGridView.setAdapter(adapter);
		}
	}

	@Override
	public void bindListeners() {
		pullGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final RhapsodyAlbumFragment frag = new RhapsodyAlbumFragment();
						// The grid position is used unchanged as the index into albums.
						frag.setAlbum(albums.get(position));
						replaceFragment(getActivity(), R.id.vfrag, frag, true);
					}
				});
	}

	@Override
	public void onViewsReady() {

	}
}
