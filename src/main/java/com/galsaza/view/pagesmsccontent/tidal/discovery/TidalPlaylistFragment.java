package com.galsaza.view.pagesmsccontent.tidal.discovery;

import com.galsaza.view.pagesmsccontent.tidal.detail.TidalCategoryFragment;

/**
 * Playlists or albums of the TIDAL Discovery menu entries.
 */
public class TidalPlaylistFragment extends TidalCategoryFragment {
    public TidalPlaylistFragment() {
        category = "discovery";
    }
}
