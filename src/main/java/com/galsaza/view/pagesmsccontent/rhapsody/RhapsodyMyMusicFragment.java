/*
 * Lists the user's own music sections, with titles taken from a string-array resource, and opens
 * the matching screen when a row is tapped. initView builds one RhapsodyMenuItem per array entry,
 * storing the array index, and that index later drives the switch in openMusicCategory. The header
 * back button pops the back stack, and the more button opens RhapsodySearchFragment. Both the
 * search screen and the category screens are pushed onto the back stack.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.adapter.rhapsody.MyMusicAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyMenuItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyMyMusicFragment extends RhapsodyContentFragment {
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;

	private List<RhapsodyMenuItem> musicItems = null;
	private MyMusicAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and adapter are built once per instance, and a recreated view reuses them.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_rhapsody_listview,
					null);
			initView();
			bindListeners();
			onViewsReady();
		}

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {
		contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
		backButton = (Button) contentView.findViewById(R.id.vback);
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		titleView.setText(resources.getString(R.string.My_Music));
		moreButton = (Button) contentView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);

		pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
		// A divider height of 0 removes the row separators.
		pullListView.getRefreshableView().setDividerHeight(0);
		loadMenuItems();
	}

	private void loadMenuItems() {
		// Each entry keeps its position in the array as index, so row order matches the resource
		// order.
		musicItems = new ArrayList<RhapsodyMenuItem>();

		String[] itemArray = resources.getStringArray(R.array.rhapsody_mymusic);
		for (int i = 0; i < itemArray.length; i++) {
			RhapsodyMenuItem entry = new RhapsodyMenuItem();
			entry.index = i;
			entry.title = itemArray[i];
			musicItems.add(entry);
		}

		adapter = new MyMusicAdapter();
		adapter.setItems(musicItems);
		pullListView.setAdapter(adapter);
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		pullListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list has a header row at position 0
						int index = position - 1;
						// Example: position 3 gives index 2, the playlists screen. Positions
						// outside the items, such as the header, are ignored.
						if (index < 0 || index >= musicItems.size()) {
							return;
						}

						openMusicCategory(index);
					}
				});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			} else if (v == moreButton) {
				RhapsodySearchFragment frag = new RhapsodySearchFragment();
				// true adds the transaction to the back stack, so Back returns to this menu.
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	private void openMusicCategory(int index) {
		// The menu index maps to a RhapsodyFragment2 mode that does not follow list order: 0→0,
		// 1→2, 3→3, 4→4, 5→6 and 6→1, while index 2 opens the playlists screen instead. An index
		// above 6 matches no case, and no screen is opened.
		switch (index) {
		case 0:
			RhapsodyFragment2 favoriteTracks = new RhapsodyFragment2();
			favoriteTracks.setMode(0);
			replaceFragment(getActivity(), R.id.vfrag, favoriteTracks, true);
			break;

		case 1:
			RhapsodyFragment2 libraryTracks = new RhapsodyFragment2();
			libraryTracks.setMode(2);
			replaceFragment(getActivity(), R.id.vfrag, libraryTracks, true);
			break;

		case 2:
			RhapsodyMyPlaylistsFragment playlist = new RhapsodyMyPlaylistsFragment();
			replaceFragment(getActivity(), R.id.vfrag, playlist, true);
			break;

		case 3:
			RhapsodyFragment2 artists = new RhapsodyFragment2();
			artists.setMode(3);
			replaceFragment(getActivity(), R.id.vfrag, artists, true);
			break;

		case 4:
			RhapsodyFragment2 albums = new RhapsodyFragment2();
			albums.setMode(4);
			replaceFragment(getActivity(), R.id.vfrag, albums, true);
			break;

		case 5:
			RhapsodyFragment2 stations = new RhapsodyFragment2();
			stations.setMode(6);
			replaceFragment(getActivity(), R.id.vfrag, stations, true);
			break;

		case 6:
			RhapsodyFragment2 listeningHistory = new RhapsodyFragment2();
			listeningHistory.setMode(1);
			replaceFragment(getActivity(), R.id.vfrag, listeningHistory, true);
			break;
		}
	}

	@Override
	public void onViewsReady() {
		super.onViewsReady();
		applyBackground();
	}

	/**
	 * Paints the page white, as the login screen does.
	 */
	private void applyBackground() {
		contentView.setBackgroundColor(Color.parseColor("#ffffff"));
	}
}
