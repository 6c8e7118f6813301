package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;

/** Search results: tracks, albums, artists and playlists. */
public class SearchResultAdapter extends DeezerEntryAdapter {
    public SearchResultAdapter(Fragment fragment) {
        super(fragment, R.layout.deezer_item_list);
    }
}
