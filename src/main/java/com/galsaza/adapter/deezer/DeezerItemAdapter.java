/*
 * Same grid layout and hosting fragment as the genre grid, handed to DeezerEntryAdapter, which
 * binds each Deezer artist entry.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;

/** Grid of Deezer artists. */
public class DeezerItemAdapter extends DeezerEntryAdapter {
    public DeezerItemAdapter(Fragment fragment) {
        super(fragment, R.layout.deezer_item_grid);
    }
}
