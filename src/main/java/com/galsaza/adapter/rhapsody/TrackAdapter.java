/*
 * Lists the tracks set through setTracks with the album cover, name, artist name and an always
 * visible options button, colors each title from isPlayingTrack on every bind, and forwards
 * options clicks with the row position and the current list to the inherited listener.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

/**
 * List of Napster tracks with album cover, title (highlighted while playing), artist and an
 * options button.
 */
public class TrackAdapter extends RhapsodyBaseAdapter {
    private final Fragment fragment;
    private List<RhapsodyTrack> tracks;

    public TrackAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setTracks(List<RhapsodyTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_search_item2);
        RowHolder holder = RowHolder.of(v);
        RhapsodyTrack track = tracks.get(position);
        // track.album must not be null; the cover address is built from the album id.
        loadImage(fragment, albumImage(track.album.id), holder.cover);
        holder.title.setText(track.name);
        holder.title.setTextColor(WAApplication.instance.getResources().getColor(
                isPlayingTrack(track.id) ? R.color.rhapsody_sign_up : R.color.blue_txt_normal));
        // A track without an artist shows an empty subtitle instead of failing.
        holder.subtitle.setText(track.artist == null ? "" : track.artist.name);
        holder.more.setVisibility(View.VISIBLE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so clicks made before a listener is set do nothing.
                if (listener != null) {
                    listener.onMoreClick(position, tracks);
                }
            }
        });
        return v;
    }
}
