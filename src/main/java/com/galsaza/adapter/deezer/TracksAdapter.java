package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;

/** Track rows of a Deezer list. */
public class TracksAdapter extends DeezerEntryAdapter {
    public TracksAdapter(Fragment fragment) {
        super(fragment, R.layout.deezer_item_list);
    }
}
