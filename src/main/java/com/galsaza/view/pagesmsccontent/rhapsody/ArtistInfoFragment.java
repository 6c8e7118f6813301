/*
 * Fills an artist page from an artist that is set before the fragment is created. setArtist stores
 * the artist, passes it to the inherited page through setArtistInfo and selects the first tab.
 * onCreate then requests the artist's albums (the request is called with 100) and the similar
 * artists, and passes each result to the matching setter. Failures are ignored, so the affected
 * section keeps its earlier state.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;

import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.ItemCallback;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.SimilarArtistsInfo;

import java.util.List;

/**
 * An artist's page: its tracks, albums and similar artists (loaded for the artist given).
 */
public class ArtistInfoFragment extends ArtistMoreFragment {

    private RhapsodyArtist artist = null;

    public void setArtist(RhapsodyArtist artist) {
        this.artist = artist;
        setArtistInfo(artist);
        setInitialTab(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no artist set, no request is made; setArtist therefore has to be called before the
        // fragment is created.
        if (artist == null) {
            return;
        }
        // The two requests are independent, and their results may arrive in either order; each
        // callback hands its result straight to its setter without posting to a handler.
        RhapsodyApi.getArtistAlbumList(artist.id, 100, new DataCallback<RhapsodyAlbum>() {
            @Override
            public void onSuccess(List<RhapsodyAlbum> list) {
                setAlbums(list);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        RhapsodyApi.getSimilarArtists(artist.id, new ItemCallback<SimilarArtistsInfo>() {
            @Override
            public void onSuccess(SimilarArtistsInfo info) {
                setSimilarArtists(info);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }
}
