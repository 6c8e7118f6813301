/*
 * Feeds a list from the artists that callers swap in with setArtists; each row shows the artist
 * name and a picture loaded through the base class from the artist image address, but only while
 * the fragment is still added.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyArtist;

import java.util.List;

/**
 * List of Napster artists with their pictures.
 */
public class ArtistAdapter extends FragmentImageAdapter {
    private final Fragment fragment;
    private List<RhapsodyArtist> artists;

    public ArtistAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setArtists(List<RhapsodyArtist> artists) {
        this.artists = artists;
        // Redraws the list; without this call the view would keep counting the old list.
        notifyDataSetChanged();
    }

    public List<RhapsodyArtist> getArtists() {
        return artists;
    }

    @Override
    public int getCount() {
        return artists == null ? 0 : artists.size();
    }

    @Override
    public Object getItem(int position) {
        return artists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_search_item2);
        RowHolder holder = RowHolder.of(v);
        RhapsodyArtist artist = artists.get(position);
        // For artist id 123 the address is imageBaseUrl followed by
        // v2/artists/123/images/500x500.png?montage=1x1.
        loadImage(fragment, artistImage(artist.id), holder.cover);
        holder.title.setText(artist.name);
        holder.subtitle.setVisibility(View.GONE);
        holder.more.setVisibility(View.GONE);
        return v;
    }
}
