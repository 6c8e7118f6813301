package com.galsaza.adapter.deezer;

import com.galsaza.jam.R;

/** Plain list of Deezer entries (e.g. followed users). */
public class DeezerEntryListAdapter extends DeezerEntryAdapter {
    public DeezerEntryListAdapter() {
        super(null, R.layout.deezer_item_list);
    }
}
