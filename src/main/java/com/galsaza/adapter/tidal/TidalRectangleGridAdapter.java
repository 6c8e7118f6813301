/*
 * Shows TIDAL menu items as grid cells with a title and an image loaded from each item's URL,
 * optionally limited to the first maxItems entries. A bundled image is shown first and is replaced
 * through the inherited image loader when one is available.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalRectangleGridAdapter extends ImageLoadingAdapter {
    private Context context = null;
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
    /**
     * -1 means every item is shown; other values cap the count.
     */
    private int maxItems = -1;

    public TidalRectangleGridAdapter(Context context, String subtitle, int maxItems) {
        super();
        this.context = context;
        this.maxItems = maxItems;
    }

    public void setItems(List<TiDalMainBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (maxItems == -1) {
            return items != null ? items.size() : 0;
        } else {
            if (items != null) {
                // With maxItems 4, ten items give 4 cells and two items give 2; a null list gives
                // 0.
                if (items.size() >= maxItems) {
                    ret = maxItems;
                } else {
                    ret = items.size();
                }
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TidalRectangleHolder holder = null;
        if (view == null) {
            holder = new TidalRectangleHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_tidal_gridview_rectangle, null);
            holder.icon = (ImageView) view.findViewById(R.id.vicon);
            holder.title = (TextView) view.findViewById(R.id.vtitle);
            view.setTag(holder);
        } else {
            holder = (TidalRectangleHolder) view.getTag();
        }
        TiDalMainBaseItem item = items.get(position);
        // Color and placeholder are set on every bind so a reused cell shows nothing left from an
        // earlier item.
        holder.title.setTextColor(Color.WHITE);
        holder.title.setText(item.name);
        holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
        // Loading is skipped when the inherited loader is null, leaving the placeholder in place.
        if (imageLoader != null) {
            imageLoader.displayImage(item.imgUrl, holder.icon, displayOptions, displayListener);
        }
        return view;
    }

    static class TidalRectangleHolder {
        public TextView title = null;
        public ImageView icon = null;
    }
}
