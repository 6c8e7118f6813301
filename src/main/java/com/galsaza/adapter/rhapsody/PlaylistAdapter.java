/*
 * Lists the member's playlists by name in text tiles inflated through the context given at
 * construction; the list comes from the constructor and can be swapped with setPlaylists, which
 * redraws the view.
 */
package com.galsaza.adapter.rhapsody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;

import java.util.List;

/**
 * The member's Napster playlists by name (to pick one to add tracks to).
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private List<RhapsodyPlaylist> playlists;

    public PlaylistAdapter(Context context, List<RhapsodyPlaylist> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    public void setPlaylists(List<RhapsodyPlaylist> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, from the constructor or from setPlaylists, shows no rows.
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // A recycled view is reused as it is; only its name text is set again.
            v = LayoutInflater.from(context).inflate(R.layout.rhapsody_menu_item1, null);
        }
        ((TextView) v.findViewById(R.id.tv_name)).setText(playlists.get(position).name);
        return v;
    }
}
