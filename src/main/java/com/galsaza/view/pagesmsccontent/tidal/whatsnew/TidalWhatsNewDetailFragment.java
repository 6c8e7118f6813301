package com.galsaza.view.pagesmsccontent.tidal.whatsnew;

import com.galsaza.view.pagesmsccontent.tidal.detail.TidalCategoryFragment;

/**
 * Playlists or albums of the What's New menu entries.
 */
public class TidalWhatsNewDetailFragment extends TidalCategoryFragment {
    public TidalWhatsNewDetailFragment() {
        category = "featured";
    }
}
