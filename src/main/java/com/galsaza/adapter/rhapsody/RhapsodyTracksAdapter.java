/*
 * Lists Rhapsody tracks as numbered rows with title, duration and a more button. The shown list
 * may be a subset of a separate original list. When that original is set, each row is numbered by
 * its track's place in the original rather than by its row position. Clicking the more button
 * hands the row position and the shown list to the listener held by the base class.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

public class RhapsodyTracksAdapter extends RhapsodyBaseAdapter {
    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

    private List<RhapsodyTrack> tracks;

    /**
     * Full list used only for numbering; null or empty means rows are numbered by position.
     */
    private List<RhapsodyTrack> originalTracks;

    public void setTracks(List<RhapsodyTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setOriginalTracks(List<RhapsodyTrack> tracks) {
        this.originalTracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrackViewHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.rhapsody_tracks_item1, null);
            holder = new TrackViewHolder();
            holder.title = (TextView) v.findViewById(R.id.tv_name);
            holder.duration = (TextView) v.findViewById(R.id.tv_duration);
            holder.moreButton = (ImageView) v.findViewById(R.id.item_more);
            v.setTag(holder);
        } else {
            holder = (TrackViewHolder) v.getTag();
        }
        RhapsodyTrack track = tracks.get(position);
        // Example: original [A, B, C] and shown [C] give row 0 the index 2, so the row reads "3."
        // followed by the title.
        if (originalTracks != null && originalTracks.size() > 0) {
            int i = findOriginalIndex(position);
            holder.title.setText(i + 1 + "." + track.title);
        } else {
            holder.title.setText(position + 1 + "." + track.title);
        }
        if (isPlayingTrack(track.id)) {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.rhapsody_sign_up));
        } else {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        }
        holder.duration.setText(DlnaPlayerStatus.getTimeTotal(track.duration));
        // A fresh listener is set on every bind so a reused row reports its current position, not
        // the one it was built for.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(position, tracks);
                }
            }
        });
        return v;
    }

    class TrackViewHolder {
        public TextView title;
        public TextView duration;
        ImageView moreButton;
    }

    // Index of the track at this position within the original list, used for numbering
    private int findOriginalIndex(int index) {
        // Returns 0 when nothing is shown, and the position itself when there is no original list.
        if (tracks == null || tracks.size() == 0) return 0;

        if (originalTracks == null || originalTracks.size() == 0) {
            return index;
        }
        RhapsodyTrack track = tracks.get(index);
        for (int i = 0; i < originalTracks.size(); i++) {
            // Matches by track id and takes the first hit, so a duplicated id numbers every copy
            // by its first place. A track absent from the original falls back to its row position.
            if (originalTracks.get(i).id.equals(track.id)) {
                return i;
            }
        }

        return index;
    }
}
