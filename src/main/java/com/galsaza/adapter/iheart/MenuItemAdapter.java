/*
 * Shows iHeartRadio menu entries as header-layout rows whose title takes the selected colour when
 * the entry's selected flag is set; setSelectedItem rewrites those flags across all entries, and
 * the caller then refreshes the list.
 */
package com.galsaza.adapter.iheart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.IHeartMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio slide menu; the selected entry is highlighted.
 */
public class MenuItemAdapter extends BaseAdapter {
    private final Context context;
    private List<IHeartMenuItem> items = new ArrayList<IHeartMenuItem>();

    public MenuItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list itself and does not notify, so the caller calls notifyDataSetChanged
     * afterwards; null becomes an empty list.
     */
    public void setItems(List<IHeartMenuItem> items) {
        this.items = items == null ? new ArrayList<IHeartMenuItem>() : items;
    }

    public List<IHeartMenuItem> getItems() {
        return items;
    }

    /** Selects the entry with that title and no other. */
    public void setSelectedItem(String title) {
        // Matches titles with equals: for entries Live and Podcasts, setSelectedItem("Podcasts")
        // leaves the flags false, true, and a title that matches none clears them all.
        for (IHeartMenuItem item : items)
            item.selected = item.title.equals(title);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_iheart_header, parent, false);
        IHeartMenuItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        title.setText(item.title);
        // Both colours are set on every bind because a recycled row keeps the colour of the entry
        // it showed before.
        title.setTextColor(context.getResources().getColor(item.selected ? R.color.blue_txt_select : R.color.white));
        return convertView;
    }
}
