/*
 * Base for the iHeartRadio list and grid adapters: a subclass supplies the layout and says which
 * fields of T are title, subtitle and image, and getView fills the vtitle, vdetails and vicon
 * views and wires the row and its vmore button to the two listeners. Subclasses feed rows in
 * through setRows, and listeners may be set at any time. Each callback gets the row's position and
 * the list that was current when that row was bound.
 */
package com.galsaza.adapter.iheart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.jam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of iHeartRadio stations: cover, title, subtitle and a "more" button. A tap on the row plays
 * (ItemPlayListener), a tap on "more" asks for its options (AdapterItemClickListener).
 */
public abstract class IHeartListAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Never null, since setRows turns null into an empty list; the given list is kept, not copied.
     */
    protected List<T> items = new ArrayList<T>();
    protected ItemPlayListener<T> playListener;
    protected AdapterItemClickListener<T> clickListener;
    private final ImageLoader imageLoader;

    protected IHeartListAdapter(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    protected void setRows(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItemPlayListener(ItemPlayListener<T> listener) {
        playListener = listener;
    }

    public void setItemClickListener(AdapterItemClickListener<T> listener) {
        clickListener = listener;
    }

    protected abstract String titleOf(T item);

    protected abstract String subtitleOf(T item);

    protected abstract String imageOf(T item);

    /**
     * Grid subclasses override this; any layout used must hold vtitle, vdetails, vicon and vmore,
     * since getView looks them up without null checks.
     */
    protected int layoutId() {
        return R.layout.item_iheart_station;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(layoutId(), parent, false);
        // Captured so a click reports the rows this view was bound with, even after setRows or a
        // subclass replaces items.
        final List<T> list = items;
        T item = list.get(position);
        ((TextView) convertView.findViewById(R.id.vtitle)).setText(titleOf(item));
        ((TextView) convertView.findViewById(R.id.vdetails)).setText(subtitleOf(item));
        imageLoader.displayImage(imageOf(item), (ImageView) convertView.findViewById(R.id.vicon),
                R.drawable.devicemanage_devicelist_003, null);
        // Without a play listener the row click is left to the list's own item click listener.
        convertView.setOnClickListener(playListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playListener.onItemPlay(position, list);
            }
        });
        // setOnClickListener makes a view clickable and clearing the listener does not undo that;
        // a clickable row would take the tap from the list, so clickability follows the listener.
        convertView.setClickable(playListener != null);
        convertView.findViewById(R.id.vmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(position, list);
            }
        });
        return convertView;
    }
}
