/*
 * Lists scanned Wi-Fi access points with a signal icon, the network name, and a checkmark on the
 * network matching the connected SSID. The SSIDs in the scan items and in connectedSsid are passed
 * through BytesUtils.hexToText before display or comparison. The scan list and the connected SSID
 * are supplied by reference through the setters.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.BytesUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    Context context;
    /**
     * Replaced by reference in setWifiList; it must not be null, since getCount calls size on it
     * directly.
     */
    List<ApScanItem> wifiList = new ArrayList<ApScanItem>();
    String connectedSsid = null;

    public WifiListAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ApScanItem itself; a position outside the list throws, as List.get does.
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WifiViewHolder holder = null;
        if (convertView == null) {
            holder = new WifiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_config_new, null);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.wifi_level);
            holder.nameText = (TextView) convertView.findViewById(R.id.wifi_name);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.wifi_checked);

            convertView.setTag(holder);
        } else {
            holder = (WifiViewHolder) convertView.getTag();
        }

        ApScanItem item = wifiList.get(position);

        // Open networks use the _default icon set, and any other encryption uses the _select set.
        // The signal buckets are rssi below 25, below 60, and 60 or more, so rssi 45 shows level
        // 001, and both the below-90 and the 90-or-more branches pick level 002.
        if (item.encryption.equals("NONE")) {
            if (item.rssi < 25) {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_000_default);
            } else if (item.rssi < 60) {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_001_default);
            } else if (item.rssi < 90) {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_002_default);
            } else {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_002_default);
            }
        } else {

            if (item.rssi < 25) {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_000_select);
            } else if (item.rssi < 60) {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_001_select);
            } else if (item.rssi < 90) {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_002_select);
            } else {
                holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_002_select);
            }

        }
        holder.nameText.setText(BytesUtils.hexToText(item.ssid));


        holder.levelIcon.setVisibility(View.VISIBLE);

        // Hidden on each bind so a recycled row does not keep another network's checkmark.
        holder.checkedIcon.setVisibility(View.INVISIBLE);
        String peStr = BytesUtils.hexToText(connectedSsid);
        String csStr = BytesUtils.hexToText(item.ssid);
        // Both names go through hexToText and WAApplication.stripQuotes before an exact equals, so
        // the checkmark appears only when the processed strings match.
        if (WAApplication.stripQuotes(peStr).equals(WAApplication.stripQuotes(csStr))) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public final class WifiViewHolder {
        public ImageView levelIcon;
        public TextView nameText;
        public ImageView checkedIcon;
    }

    public List<ApScanItem> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<ApScanItem> wl) {
        wifiList = wl;
    }

    public void setConnectedSsid(String ssid) {
        connectedSsid = ssid;
    }
}
