/*
 * Shows TIDAL tracks as square grid cells with title, artist and album art, optionally limited to
 * the first maxItems entries. setTracks replaces the list without a refresh. getView fills a
 * reused or newly inflated cell and sets a bundled placeholder. It then hands the album art URI to
 * the inherited image loader when one exists.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalSquareGridAdapter extends ImageLoadingAdapter {
    private Context context = null;
    private Resources resources = null;

    private List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();
    private String subtitle = "";
    /**
     * -1 shows every track; any other value caps the count.
     */
    private int maxItems = -1;

    public TidalSquareGridAdapter(Context context, String subtitle, int maxItems) {
        super();
        this.context = context;
        this.subtitle = subtitle;
        this.maxItems = maxItems;
        resources = WAApplication.instance.getResources();
    }

    public void setTracks(List<TiDalTracksBaseItem> tracks) {
        this.tracks = tracks;
    }

    /**
     * Returns the list held by the adapter, the same reference passed to setTracks.
     */
    public List<TiDalTracksBaseItem> getTracks() {
        return tracks;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (maxItems == -1) {
            return tracks != null ? tracks.size() : 0;
        } else {
            if (tracks != null) {
                // For example, maxItems 6 with four tracks gives 4 cells and with nine gives 6; a
                // null list gives 0.
                if (tracks.size() >= maxItems) {
                    ret = maxItems;
                } else {
                    ret = tracks.size();
                }
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the track; getTracks gives access to the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TidalSquareHolder holder = null;
        if (view == null) {
            holder = new TidalSquareHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_main_square_gridview, null);
            holder.icon = (ImageView) view.findViewById(R.id.vicon);
            holder.title = (TextView) view.findViewById(R.id.vtitle);
            holder.description = (TextView) view.findViewById(R.id.vdescription);
            view.setTag(holder);
        } else {
            holder = (TidalSquareHolder) view.getTag();
        }
        TiDalTracksBaseItem item = tracks.get(position);
        // Both colors are applied on each bind because cells are reused.
        holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
        holder.description.setTextColor(Color.GRAY);
        // The description line shows the artist and the title line shows the track title.
        holder.description.setText(item.artist);
        holder.title.setText(item.title);
        // The placeholder goes first, so a reused cell never shows another track's art while the
        // new image loads or when no loader is set.
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
        if (imageLoader != null) {
            imageLoader.displayImage(item.albumArtURI, holder.icon, displayOptions, displayListener);
        }

        return view;
    }

    static class TidalSquareHolder {
        public TextView title = null;
        public ImageView icon = null;
        public TextView description = null;
    }

}
