/*
 * Shows Deezer genre entries through DeezerEntryAdapter's binding, with the grid item layout and
 * the hosting fragment.
 */
package com.galsaza.adapter.deezer;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;

/** Grid of Deezer genres. */
public class DeezerGenreAdapter extends DeezerEntryAdapter {
    public DeezerGenreAdapter(Fragment fragment) {
        super(fragment, R.layout.deezer_item_grid);
    }
}
