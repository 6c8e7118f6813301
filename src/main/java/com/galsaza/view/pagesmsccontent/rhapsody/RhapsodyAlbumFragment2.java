package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.ArtistCategory;

/**
 * A genre's page: its top tracks, albums and artists.
 */
public class RhapsodyAlbumFragment2 extends RhapsodyPopularFragment {

    public void setCategory(ArtistCategory category) {
        setHeaderItem(category);
    }
}
