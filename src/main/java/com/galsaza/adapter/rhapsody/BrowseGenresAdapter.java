/*
 * Shows at most maxCount genres from the front of the fixed list as text tiles, each inflated from
 * the menu item layout and labelled with the genre name.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.ArtistCategory;

import java.util.List;

/**
 * The first genres (at most maxCount) as name tiles.
 */
public class BrowseGenresAdapter extends BaseAdapter {
    private final List<ArtistCategory> genres;
    private final int maxCount;

    public BrowseGenresAdapter(List<ArtistCategory> genres, int maxCount) {
        this.genres = genres;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // With 12 genres and maxCount 8 the view asks for 8 rows, so positions 8 to 11 are never
        // bound; a null list counts as empty.
        return genres == null ? 0 : Math.min(genres.size(), maxCount);
    }

    @Override
    public Object getItem(int position) {
        return genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated from the application context with no parent; a recycled view only gets new
            // text.
            v = LayoutInflater.from(WAApplication.instance).inflate(R.layout.rhapsody_menu_item1, null);
        }
        ((TextView) v.findViewById(R.id.tv_name)).setText(genres.get(position).name);
        return v;
    }
}
