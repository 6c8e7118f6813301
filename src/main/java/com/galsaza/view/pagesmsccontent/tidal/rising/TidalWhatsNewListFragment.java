package com.galsaza.view.pagesmsccontent.tidal.rising;

import com.galsaza.view.pagesmsccontent.tidal.detail.TidalCategoryFragment;

/**
 * Playlists or albums of the TIDAL Rising menu entries.
 */
public class TidalWhatsNewListFragment extends TidalCategoryFragment {
    public TidalWhatsNewListFragment() {
        category = "rising";
    }
}
