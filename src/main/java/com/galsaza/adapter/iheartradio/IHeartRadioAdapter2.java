/*
 * Binds settings entries into two layouts chosen by each entry's viewType: header rows show only
 * the label, other rows add a summary line that hides itself when there is nothing to show.
 * setStatus overrides the summary of the Explicit Content row only; neither setter redraws, so the
 * caller refreshes the list afterwards.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio settings list: section headers (view type 0) and rows (1) with a summary. The
 * Explicit Content row shows the status given to setStatus.
 */
public class IHeartRadioAdapter2 extends BaseAdapter {
    private final Context context;
    private List<IHeartRadioMenuItem> items = new ArrayList<IHeartRadioMenuItem>();
    private String status;

    public IHeartRadioAdapter2(Context context) {
        this.context = context;
    }

    public void setItems(List<IHeartRadioMenuItem> items) {
        this.items = items == null ? new ArrayList<IHeartRadioMenuItem>() : items;
    }

    public void setStatus(String status) {
        this.status = status;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any viewType other than 0 counts as a row, keeping the value inside the two types
        // getViewTypeCount declares.
        return items.get(position).viewType == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IHeartRadioMenuItem item = items.get(position);
        boolean header = getItemViewType(position) == 0;
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(header ? R.layout.item_iheart_header : R.layout.item_iheart_setting, parent, false);
        ((TextView) convertView.findViewById(R.id.vtitle)).setText(item.label);
        if (!header) {
            // The row is found by its localized label, so the match follows the device language; a
            // null status falls back to the item's own summary.
            String summary = item.label.equals(context.getString(R.string.Explicit_Content)) && status != null ? status : item.summary;
            TextView details = (TextView) convertView.findViewById(R.id.vdetails);
            // A recycled row may still hold another entry's text, so both text and visibility are
            // reset; a null summary hides the line.
            details.setText(summary == null ? "" : summary);
            details.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }
}
