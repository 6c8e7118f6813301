package com.galsaza.view.pagesmsccontent.tidal.tracks;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.tidal.detail.GenreTracksFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The top tracks of an artist (the artist page's "more" on its tracks).
 */
public class TrackListFragment extends GenreTracksFragment {

    public TrackListFragment() {
        category = "artists";
    }

    /** artists: the artist (by id); type is "Tracks". */
    public void setData(List<TiDalMainBaseItem> artists, String title, String type) {
        List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
        for (TiDalMainBaseItem artist : artists) {
            TiDalMainBaseItem item = TiDalMainBaseItem.covert2This(artist);
            item.path = "" + artist.id;
            item.hasTracks = true;
            items.add(item);
        }
        setItems(items, title, "tracks");
    }
}
