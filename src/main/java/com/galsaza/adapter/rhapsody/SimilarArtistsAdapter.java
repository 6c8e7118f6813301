/*
 * Lists the artists of the SimilarArtistsInfo given at construction; each row loads the artist
 * picture through the base class and shows the name, and a tap on the whole row passes that artist
 * to the click listener if one is set.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.SimilarArtistsInfo;

/**
 * The artists similar to one artist; a tap hands the artist to the listener.
 */
public class SimilarArtistsAdapter extends FragmentImageAdapter {
    private final Fragment fragment;
    private final SimilarArtistsInfo info;
    private OnArtistClickListener listener;

    public SimilarArtistsAdapter(Fragment fragment, SimilarArtistsInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    public void setOnArtistClickListener(OnArtistClickListener listener) {
        // Can be set after rows are bound, because taps look the listener up only when they
        // happen.
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null info and a null artist list both give zero rows.
        return info == null || info.artists == null ? 0 : info.artists.size();
    }

    @Override
    public Object getItem(int position) {
        return info.artists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_search_item2);
        RowHolder holder = RowHolder.of(v);
        final RhapsodyArtist artist = info.artists.get(position);
        loadImage(fragment, artistImage(artist.id), holder.cover);
        holder.title.setText(artist.name);
        holder.subtitle.setVisibility(View.GONE);
        holder.more.setVisibility(View.GONE);
        // Replaced on each bind, so a recycled row reports the artist it now shows; the artist is
        // fixed at bind time, while the listener is read at click time.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArtistClick(artist);
                }
            }
        });
        return v;
    }

    public interface OnArtistClickListener {
        void onArtistClick(RhapsodyArtist artist);
    }
}
