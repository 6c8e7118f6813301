/*
 * Lists the playlists that callers swap in with setPlaylists; each row shows a montage loaded
 * through the base class from the playlist image address, the name and the text from getSection,
 * with the options button hidden.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;

import java.util.List;

/**
 * List of Napster playlists with their album montages.
 */
public class PlaylistsAdapter extends FragmentImageAdapter {
    private final Fragment fragment;
    private List<RhapsodyPlaylist> playlists;

    public PlaylistsAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPlaylists(List<RhapsodyPlaylist> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    public List<RhapsodyPlaylist> getPlaylists() {
        return playlists;
    }

    @Override
    public int getCount() {
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_search_item2);
        RowHolder holder = RowHolder.of(v);
        RhapsodyPlaylist playlist = playlists.get(position);
        // For playlist id 7 the address is imageBaseUrl +
        // v2/playlists/7/albums/images/500x500.jpeg?montage=1x1; nothing loads once the fragment
        // is no longer added.
        loadImage(fragment, playlistImage(playlist.id), holder.cover);
        holder.title.setText(playlist.name);
        // Unlike the other image lists, this one fills the subtitle instead of hiding it.
        holder.subtitle.setText(playlist.getSection());
        holder.more.setVisibility(View.GONE);
        return v;
    }
}
