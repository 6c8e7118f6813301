/*
 * Lists the My Music rows supplied through setItems as text tiles titled from each item, and uses
 * each item's own index as its id, so click handlers get that index rather than the row position.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyMenuItem;

import java.util.List;

/**
 * The rows of the Napster My Music menu.
 */
public class MyMusicAdapter extends BaseAdapter {
    private List<RhapsodyMenuItem> items;

    public void setItems(List<RhapsodyMenuItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No rows until setItems gives a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An item with index 3 at position 0 reports id 3.
        return items.get(position).index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated once for each new row; recycled rows only get new text.
            v = LayoutInflater.from(WAApplication.instance).inflate(R.layout.rhapsody_menu_item1, null);
        }
        ((TextView) v.findViewById(R.id.tv_name)).setText(items.get(position).title);
        return v;
    }
}
