/*
 * Reuses the genre album section (DeezerAlbumsFragment) for artists by replacing its listeners. A
 * grid tap opens the tapped artist's section page, and the btn_albums button opens a titled
 * DeezerArtistsFragment over the same entry. The title and entry are copied here as they pass
 * through setHeader and setEntry, for use by that button.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;

/**
 * Genre section of artists: the album section's grid, but a tap opens the artist and "see all"
 * the artists page.
 */
public class GenreArtistsFragment extends DeezerAlbumsFragment {
    private String title = "";
    private DeezerEntry entry = null;

    @Override
    public void setHeader(String title, String moreText) {
        super.setHeader(title, moreText);
        this.title = title;
    }

    @Override
    public void setEntry(DeezerEntry entry) {
        super.setEntry(entry);
        this.entry = entry;
    }

    @Override
    public void bindListeners() {
        // Replaces the parent's bindListeners without calling it, so only these two listeners are
        // set by this method.
        contentView2.findViewById(R.id.btn_albums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeezerArtistsFragment fragment = new DeezerArtistsFragment();
                fragment.setShowHeader(true);
                fragment.setTitle(title.toUpperCase());
                fragment.setContent(entry);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
        ((GridView) contentView2.findViewById(R.id.vgrid_albums)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeezerSectionFragment fragment = new DeezerSectionFragment();
                // The grid's adapter item at the tapped position is read as a DeezerEntry and
                // becomes the section's entry.
                fragment.setEntry((DeezerEntry) parent.getItemAtPosition(position));
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }
}
