/*
 * Hands the hosting fragment and the grid item layout to DeezerEntryAdapter, which binds each
 * playlist entry.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;

/** Grid of Deezer playlists. */
public class PlaylistGridAdapter extends DeezerEntryAdapter {
    public PlaylistGridAdapter(Fragment fragment) {
        super(fragment, R.layout.deezer_item_grid);
    }
}
