/*
 * Feeds a grid from the genre list given at construction, building each cell through RowHolder
 * with the genre name over the Napster placeholder artwork, and hides the subtitle and options
 * button.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.ArtistCategory;

import java.util.List;

/**
 * Grid of genres: name and the picture of the genre's first entry.
 */
public class AllGenresAdapter extends FragmentImageAdapter {
    private final Fragment fragment;
    private final List<ArtistCategory> genres;

    public AllGenresAdapter(Fragment fragment, List<ArtistCategory> genres) {
        this.fragment = fragment;
        this.genres = genres;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of failing.
        return genres == null ? 0 : genres.size();
    }

    @Override
    public Object getItem(int position) {
        return genres.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_grid_item);
        RowHolder holder = RowHolder.of(v);
        ArtistCategory genre = genres.get(position);
        // Set on every bind so that a recycled cell never keeps another genre's picture.
        holder.cover.setImageResource(R.drawable.defaultrahpsodyartwork_002);
        holder.title.setText(genre.name);
        holder.subtitle.setVisibility(View.GONE);
        holder.more.setVisibility(View.GONE);
        return v;
    }
}
