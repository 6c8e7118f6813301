/*
 * Lists Rhapsody search results as rows with album art, title and artist. setTracks swaps the list
 * and refreshes the view. getView recycles row views through a tag-held holder, loads the cover
 * through the inherited loadImage with the owning fragment, and colors the title when the base
 * class reports the track as playing.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyUrls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

public class RhapsodySearchAdapter extends RhapsodyBaseAdapter {
    private LayoutInflater inflater;
    private List<RhapsodyTrack> tracks;

    private Fragment fragment;

    /**
     * A value above zero caps the row count; the default of -1 leaves it uncapped.
     */
    private int maxCount = -1;

    public RhapsodySearchAdapter(Fragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(WAApplication.instance);
    }

    public void setTracks(List<RhapsodyTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public List<RhapsodyTrack> getTracks() {
        return tracks;
    }

    @Override
    public int getCount() {
        int ret = 0;
        // With a cap of 5, eight tracks give 5 rows and three tracks give 3; a null list gives 0
        // either way.
        if (maxCount > 0) {
            if (tracks != null) {
                if (tracks.size() > maxCount) {
                    ret = maxCount;
                } else {
                    ret = tracks.size();
                }
            }
            return ret;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchViewHolder holder = null;
        View v = convertView;
        // A new row view is inflated only when none is offered for reuse; a reused view already
        // carries its holder as its tag.
        if (v == null) {
            v = inflater.inflate(R.layout.rhapsody_search_item2, null);
            holder = new SearchViewHolder();
            holder.cover = (ImageView) v.findViewById(R.id.vimg);
            holder.title = (TextView) v.findViewById(R.id.vtxt1);
            holder.subtitle = (TextView) v.findViewById(R.id.vtxt2);
            v.setTag(holder);
        } else {
            holder = (SearchViewHolder) v.getTag();
        }
        RhapsodyTrack track = tracks.get(position);
        // The cover URL is the image base URL plus the track's album id in a fixed 500x500 path,
        // so every track of one album shares the same image.
        String url = String.format(RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1", track.album.id);
        loadImage(fragment, url, holder.cover);
        holder.title.setText(track.title);
        // The color is set in both branches because a reused row may still carry the highlight
        // from another track.
        if (isPlayingTrack(track.id)) {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.rhapsody_sign_up));
        } else {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
        }
        // The subtitle shows the artist, and is cleared when the track has none.
        if (track.artist != null) {
            holder.subtitle.setText(track.artist.name);
        } else {
            holder.subtitle.setText("");
        }
        return v;
    }

    class SearchViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
    }
}
