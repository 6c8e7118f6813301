package com.galsaza.view.pagesmsccontent.tidal.discovery;

import com.galsaza.view.pagesmsccontent.tidal.detail.GenreTracksFragment;

/**
 * Tracks of the TIDAL Discovery menu entries.
 */
public class TidalTracksFragment extends GenreTracksFragment {
    public TidalTracksFragment() {
        category = "discovery";
    }
}
