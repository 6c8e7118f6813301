package com.galsaza.view.pagesmsccontent.tidal.rising;

import com.galsaza.view.pagesmsccontent.tidal.detail.GenreTracksFragment;

/**
 * Tracks of the TIDAL Rising menu entries.
 */
public class TidalWhatsNewTracksFragment extends GenreTracksFragment {
    public TidalWhatsNewTracksFragment() {
        category = "rising";
    }
}
