/*
 * Lists intercom devices, each with a name, a red status note for busy or out-of-memory devices,
 * and an open or closed toggle icon. The toggle does not change the model itself. It reports the
 * position and the requested new state to the OnToggleListener, which must update the device and
 * refresh the list before the icon changes.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.view.pageintercomview.IntercomDevice;

import java.util.List;

public class IntercomAdapter extends BaseListAdapter {
    private Context context = null;
    /**
     * Replaced by reference in setItems; null counts as zero rows.
     */
    private List<IntercomDevice> items = null;

    /**
     * Public and also set through setListener; when it is null, toggle taps do nothing.
     */
    public OnToggleListener listener = null;

    public IntercomAdapter(Context ctx) {
        context = ctx;
    }

    public void setItems(List<IntercomDevice> data) {
        items = null;
        items = data;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class IntercomViewHolder {
        private TextView nameText = null;
        private TextView statusText = null;
        private ImageView toggleIcon = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IntercomViewHolder holder = null;
        if (convertView == null) {
            holder = new IntercomViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_content_setting, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.statusText = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.toggleIcon = (ImageView) convertView.findViewById(R.id.vbtn1);

            convertView.setTag(holder);
        } else {
            holder = (IntercomViewHolder) convertView.getTag();
        }

        final IntercomDevice device = items.get(position);
        holder.nameText.setText(device.name);
        holder.statusText.setText("");
        // The checks are substring matches run in this order, so a status containing both FREE and
        // BUSY shows nothing, and any unmatched status also shows nothing.
        if (device.status.contains("FREE")) {
            holder.statusText.setText("");
        } else if (device.status.contains("BUSY")) {
            // Builds "(<font color=#ff0000>text</font>)", which Html.fromHtml renders as the
            // localized word in red inside parentheses.
            String str = String.format("%s%s%s", "(", "<font color=#ff0000>" + context.getResources().getString(R.string.BUSY) + "</font>", ")");
            holder.statusText.setText(Html.fromHtml(str));

        } else if (device.status.contains("NO MEMORY")) {
            String str = String.format("%s%s%s", "(", "<font color=#ff0000>" + context.getResources().getString(R.string.NO_MEMORY) + "</font>", ")");
            holder.statusText.setText(Html.fromHtml(str));
        } else {
            holder.statusText.setText("");
        }

        // The icon is set from device.selected on every bind, so it changes only after the
        // listener updates the model and the list is redrawn.
        if (device.selected) {
            holder.toggleIcon.setImageResource(R.drawable.global_open);
        } else {
            holder.toggleIcon.setImageResource(R.drawable.global_close);
        }

        holder.toggleIcon.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the opposite of the current flag: a selected device yields
                    // onToggle(position, false).
                    boolean enable = !device.selected;
                    listener.onToggle(position, enable);
                }
            }
        });

        return convertView;
    }

    public interface OnToggleListener {
        public void onToggle(int position, boolean checked);
    }

    public void setListener(OnToggleListener l) {
        listener = l;
    }
}
