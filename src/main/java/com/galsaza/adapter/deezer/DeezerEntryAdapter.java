/*
 * Binds DeezerEntry items to rows inflated from the layout given at construction, each showing a
 * title, a subtitle and cover art loaded through BaseListAdapter's image loader. setItems and
 * setData replace the list and refresh the view, while setMaxCount caps the number of rows
 * getCount reports. Click listeners from the base class are attached on each bind, and each
 * reports the row's position together with the whole item list.
 */
package com.galsaza.adapter.deezer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Rows of Deezer entries (list rows or grid cells): cover, title, artist or label. Taps go to the
 * item listeners when set (otherwise to the AdapterView's own listener); at most maxCount rows
 * are shown when maxCount > 0.
 */
public class DeezerEntryAdapter extends BaseListAdapter {
    private final int layoutId;
    private List<DeezerEntry> items;
    /**
     * 0 or less means no cap.
     */
    private int maxCount = 0;

    /** fragment: the page showing the rows (images load for the whole app). */
    public DeezerEntryAdapter(Fragment fragment, int layoutId) {
        this.layoutId = layoutId;
    }

    public void setItems(List<DeezerEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DeezerEntry> getItems() {
        return items;
    }

    public void setData(List<DeezerEntry> items) {
        setItems(items);
    }

    public List<DeezerEntry> getData() {
        return items;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = items == null ? 0 : items.size();
        // For example, 12 items with maxCount 6 give 6 rows, 4 items give 4, and maxCount 0 gives
        // all 12.
        return maxCount > 0 ? Math.min(count, maxCount) : count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** Second line of a row. */
    protected String subtitleOf(DeezerEntry entry) {
        // A non-empty artist name wins; otherwise the label, or "" when there is none, so the view
        // never gets null text.
        if (entry.artist != null && entry.artist.name != null && entry.artist.name.length() > 0) {
            return entry.artist.name;
        }
        return entry.label == null ? "" : entry.label;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(WAApplication.instance).inflate(layoutId, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.deezer_item_image);
        TextView title = (TextView) convertView.findViewById(R.id.deezer_item_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.deezer_item_subtitle);
        DeezerEntry entry = items.get(position);
        title.setText(entry.title);
        subtitle.setText(subtitleOf(entry));
        // artUrl takes precedence over picture; resolveArtUri turns the chosen value into the
        // address handed to the loader, with the Deezer default artwork passed as the fallback
        // drawable.
        String art = DeezerEntry.resolveArtUri(entry.artUrl != null ? entry.artUrl : entry.picture);
        getImageLoader().displayImage(art, image, R.drawable.defaultrahpsodyartwork_deezer_002, null);
        if (itemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured per bind, so a recycled view reports the row it now
                    // shows, along with the full item list rather than only the capped rows.
                    itemClickListener.onItemClick(position, items);
                }
            });
        }
        if (itemLongClickListener != null) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(position, items);
                    // Returning true consumes the long press, so no click is fired after it.
                    return true;
                }
            });
        }
        return convertView;
    }
}
