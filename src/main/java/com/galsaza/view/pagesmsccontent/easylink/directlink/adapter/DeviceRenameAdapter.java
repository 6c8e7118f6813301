/*
 * List adapter that shows one text row per device name and draws the row at selectedPosition in
 * the highlight color. setNames swaps in the caller's Vector by reference, and getCount and
 * getView read it directly.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;
import config.ThemeColors;

import java.util.Vector;

public class DeviceRenameAdapter extends BaseAdapter {

    private Vector<String> names = new Vector<>();
    Context context;
    /**
     * -1 matches no position, so no row is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public DeviceRenameAdapter(Context context) {
        this.context = context;
    }

    public void setNames(Vector<String> names) {
        this.names = names;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the name at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String name = names.get(position);
        View  v;
        RenameHolder holder;
        // A new row is inflated, its views are cached in a RenameHolder tag, and the theme is
        // applied once. Recycled rows reuse the holder and skip both steps.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_direct_rename, null);
            holder = new RenameHolder();
            holder.nameView = (TextView) v.findViewById(R.id.vdevalias);
            holder.container= (RelativeLayout) v.findViewById(R.id.container);
            v.setTag(holder);

            ViewUtils.applyTheme((ViewGroup) v);


        } else {
            v= convertView;
            holder = (RenameHolder) v.getTag();
        }

        holder.nameView.setText(name);
        // Reset to the normal color first, because a recycled row may still carry the highlight
        // from the position it showed before.
        holder.nameView.setTextColor(ThemeColors.normalTextColor);
        if (position == selectedPosition) {
            holder.nameView.setTextColor(ThemeColors.highlightColor);
        }
        return v;
    }

    class RenameHolder {

        TextView nameView;
        RelativeLayout container;
    }

}
