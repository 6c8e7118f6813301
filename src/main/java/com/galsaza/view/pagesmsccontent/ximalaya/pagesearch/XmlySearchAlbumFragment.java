/*
 * Album search page: it fixes the page type to TYPE_ALBUM, uses a SearchAlbumAdapter, and on a row
 * tap opens a track list for that album.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.view.View;
import android.widget.AdapterView;

import com.galsaza.adapter.ximalaya.BaseAlbumAdapter;
import com.galsaza.adapter.ximalaya.SearchAlbumAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class XmlySearchAlbumFragment extends XmlyBaseSearchFragment<XmlySearchAlbumItem> {

	@Override
	protected XmlySearchPageType getPageType() {
		return XmlySearchPageType.TYPE_ALBUM;
	}
	
	@Override
	protected BaseAlbumAdapter<XmlySearchAlbumItem> createAdapter() {
		return new SearchAlbumAdapter(getActivity());
	}
	
	@Override
	public void bindListeners() {
		super.bindListeners();
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes searchResult.resultList. The new fragment gets the
				// album id as its search keyword and the album title as its display keyword.
				XmlySearchAlbumItem album = searchResult.resultList.get(position);
				XmlySearchAlbumTracksFragment fragment = new XmlySearchAlbumTracksFragment();
				fragment.setSearchKeyword(album.id);
				fragment.setKeyword(album.title);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		});
	}

}
