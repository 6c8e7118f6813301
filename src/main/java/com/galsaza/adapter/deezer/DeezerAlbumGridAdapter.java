package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;

/** Grid of Deezer albums. */
public class DeezerAlbumGridAdapter extends DeezerEntryAdapter {
    public DeezerAlbumGridAdapter(Fragment fragment) {
        super(fragment, R.layout.deezer_item_grid);
    }

    /** A section preview shows displayMode albums (0: all). */
    public void setDisplayMode(int displayMode) {
        setMaxCount(displayMode);
    }
}
