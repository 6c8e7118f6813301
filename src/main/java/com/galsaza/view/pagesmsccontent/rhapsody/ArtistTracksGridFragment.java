package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

/**
 * Two-column album grid. It shows, in order of preference, a list passed through setAlbums, the
 * top albums, or the top albums of the genre named by the category's first item.
 */
public class ArtistTracksGridFragment extends RhapsodyContentFragment {
	private List<RhapsodyAlbum> albums = null;
	private AlbumAdapter adapter;

	public void setAlbums(List<RhapsodyAlbum> albums) {
		this.albums = albums;
	}

	private ArtistCategory category = null;

	public void setCategory(ArtistCategory category) {
		this.category = category;
	}

	TracksLoadCallback loadCallback;
	AlbumsLoadCallback albumsCallback = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and then reused on later onCreateView calls, so all setup
		// below runs only on first creation.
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
		adapter = new AlbumAdapter(this);
		adapter.setLibraryMode(true);
		pullGridView.setAdapter(adapter);
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		pullGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final RhapsodyAlbumFragment frag = new RhapsodyAlbumFragment();
						// Position indexes albums directly. albums must stay the same list the
						// adapter was last given, or a click opens the wrong album.
						frag.setAlbum(albums.get(position));
						replaceFragment(getActivity(), R.id.vfrag, frag, true);
					}
				});
	}

	@Override
	public void onViewsReady() {

		super.onViewsReady();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without a category, a missing or empty preset list leads to a request for 100 top albums
		// starting at offset 0. With a category, only a category that has at least one item leads
		// anywhere; otherwise the grid stays empty.
		if (category == null) {
			if (albums == null || albums.size() == 0) {
				showLoading(resources.getString(R.string.loading), true, 5000);
				// The callback is created lazily and reused across loads, so its failure count
				// carries over from one load to the next.
				if (loadCallback == null)
					loadCallback = new TracksLoadCallback();
				RhapsodyApi.getTopAlbums(100, 0, loadCallback);
			} else
				adapter.setAlbums(albums);
		} else {
			if (category.items != null && category.items.size() > 0) {
				if (albums == null || albums.size() == 0) {
					showLoading(resources.getString(R.string.loading), true,
							5000);
					if (albumsCallback == null)
						albumsCallback = new AlbumsLoadCallback();

					RhapsodyApi.getGenreTopAlbums(category.items.get(0).id, 100,
							albumsCallback);
				} else
					adapter.setAlbums(albums);
			}
		}
	}

	class TracksLoadCallback implements DataCallback<RhapsodyAlbum> {
		private int failures;

		@Override
		public void onSuccess(List<RhapsodyAlbum> result) {
			// The loading indicator is hidden before the adapter is touched. Replacing albums
			// keeps item clicks in step with the data now shown.
			WAApplication.instance.showLoading(getActivity(), false, null);
			albums = result;
			adapter.setAlbums(albums);
		}

		@Override
		public void onFailure(Throwable ex) {
			WAApplication.instance.showLoading(getActivity(), false, null);

			if (++failures >= 3)
				return;
			RhapsodyApi.getTopAlbums(100, 0, this);
		}
	}

	class AlbumsLoadCallback implements DataCallback<RhapsodyAlbum> {
		private int failures;

		@Override
		public void onSuccess(List<RhapsodyAlbum> result) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			albums = result;
			adapter.setAlbums(albums);
		}

		@Override
		public void onFailure(Throwable ex) {
			WAApplication.instance.showLoading(getActivity(), false, null);

			if (++failures >= 3)
				return;
			RhapsodyApi.getGenreTopAlbums(category.items.get(0).id, 100, this);
		}
	}

}
