/*
 * Shows two fixed side-menu entries, My Music and Featured, read from string resources when the
 * adapter is created; setSelectedItem stores a title and redraws, so the matching entry gets the
 * sign-up color and the other one white.
 */
package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

/**
 * The Napster side menu: My Music and Featured, the page shown highlighted.
 */
public class SlideMenuAdapter extends BaseAdapter {
    /**
     * Reads WAApplication.instance at construction, so the application object must exist before
     * this adapter is built.
     */
    private final String[] items = new String[]{
            WAApplication.instance.getResources().getString(R.string.My_Music),
            WAApplication.instance.getResources().getString(R.string.Featured)};
    private String selectedItem = "";

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(WAApplication.instance).inflate(R.layout.rhapsody_menu_item1, null);
        }
        TextView text = (TextView) v.findViewById(R.id.tv_name);
        text.setText(items[position]);
        // Compared with equals, so the selection goes by the localized title text and not by
        // position.
        text.setTextColor(WAApplication.instance.getResources().getColor(
                items[position].equals(selectedItem) ? R.color.rhapsody_sign_up : R.color.white));
        return v;
    }
}
