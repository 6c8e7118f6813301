package com.galsaza.view.pagesmsccontent.deezer;

import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;

/**
 * Full page of the tracks of an album or playlist, titled with its name.
 */
public class DeezerAlbumDetailFragment extends DeezerTracksFragment {

    public DeezerAlbumDetailFragment() {
        setShowHeader(true);
    }

    @Override
    public void setEntry(DeezerEntry entry) {
        if (entry != null && StringUtils.isEmpty(entry.url)) {
            entry.url = entry.link;
        }
        super.setEntry(entry);
        if (entry != null && entry.title != null) {
            setTitle(entry.title.toUpperCase());
        }
    }

    /** Album given only by the address of its document ("Go to album"). */
    public void setAlbumLink(String link) {
        DeezerEntry entry = new DeezerEntry();
        entry.url = link;
        setEntry(entry);
    }
}
