package com.galsaza.view.pagesmsccontent.tidal.whatsnew;

import com.galsaza.view.pagesmsccontent.tidal.detail.GenreTracksFragment;

/**
 * Tracks of the What's New menu entries.
 */
public class TidalWhatsNewTracksFragment extends GenreTracksFragment {
    public TidalWhatsNewTracksFragment() {
        category = "featured";
    }
}
