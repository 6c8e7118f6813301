/*
 * Reuses the artist track list for top tracks by overriding its three hooks. genreId takes the id
 * of the category's first item, if there is one. With an id, the genre's top tracks are requested
 * and queued; without one, the overall top tracks are. The queue URL is built with the same limit
 * 100 and offset 0 as the request.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.RhapsodyTrack;

/**
 * The top tracks of a genre (or of all Napster without one).
 */
public class RhapsodyTracksFragment extends ArtistTracksFragment {

    private ArtistCategory category = null;

    public void setCategory(ArtistCategory category) {
        this.category = category;
    }

    /**
     * Returns null when there is no category or the category has no items, and both overrides then
     * use the overall top lists.
     */
    private String genreId() {
        return category != null && category.items.size() > 0 ? category.items.get(0).id : null;
    }

    @Override
    protected void loadTracks(DataCallback<RhapsodyTrack> callback) {
        if (genreId() == null) {
            RhapsodyApi.getTopTracks(100, 0, callback);
        } else {
            RhapsodyApi.getGenreTopTracks(genreId(), 100, 0, callback);
        }
    }

    @Override
    protected String queueUrl() {
        // The overall pattern takes no genre argument, so only the key, the limit and the offset
        // are filled in.
        if (genreId() == null) {
            return String.format(RhapsodyUrls.topTracksUrl(), RhapsodyUrls.API_KEY, 100, 0);
        }
        return String.format(RhapsodyUrls.genreTopTracksUrl(), genreId(), RhapsodyUrls.API_KEY, 100, 0);
    }

    @Override
    protected String queueName() {
        // Without a category the queue gets a fixed name, not a genre name.
        return category == null ? "Napster top tracks" : category.name;
    }
}
