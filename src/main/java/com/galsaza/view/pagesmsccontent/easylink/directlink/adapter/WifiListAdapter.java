/*
 * Adapter for a list of scanned access points in which one row can be selected. Each row shows the
 * SSID decoded from hex, a signal icon chosen by rssi, a lock icon for encrypted networks and a
 * check mark on the selected row. An item whose scanIndex is 1 is drawn instead as a fixed
 * "Other..." entry. setItems and getItems share the list by reference, and setSelectedPosition
 * chooses which row gets white text, the check mark and the selected background.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.LanguageUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.BytesUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    String ssid = null;
    List<ApScanItem> items = new ArrayList<ApScanItem>();
    /**
     * -1 matches no position, so no row is selected at first.
     */
    private int selectedPosition = -1;
    Context context;

    public WifiListAdapter( Context context) {
        this.context = context;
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
        ViewHolder holder = null;

        View v;
        // A new row is inflated and its four views are cached in a ViewHolder tag. A recycled row
        // takes its holder back from the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_wifi_config_direct, null);

            holder.signalIcon = (ImageView) v.findViewById(R.id.wifi_level);
            holder.nameText = (TextView) v.findViewById(R.id.wifi_name);

            holder.checkIcon = (ImageView) v.findViewById(R.id.wifi_checked);
            // Normal rows replace this image on every bind with a tinted drawable. It stays only
            // on rows shown as "Other...", where the check is hidden.
            holder.checkIcon.setImageResource(R.drawable.icon_wifi_check);

            holder.lockIcon = (ImageView) v.findViewById(R.id.iv_lock);

            v.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        ApScanItem sr = (ApScanItem) items.get(position);
        // scanIndex 1 marks the "Other..." entry. It gets a fixed label and the "more" icon, and
        // its check and lock are INVISIBLE so the row keeps its layout.
        if (sr.scanIndex == 1) {
            holder.nameText.setText("Other...");
            holder.nameText.setTextColor(ThemeColors.normalTextColor);
            holder.signalIcon.setImageResource(R.drawable.icon_local_more_n);
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.lockIcon.setVisibility(View.INVISIBLE);
        } else {
            // The SSID is stored as hex and decoded to text for display.
            String text = BytesUtils.hexToText(sr.ssid);
            holder.nameText.setText(text);
            // The drawables are loaded by resource name on every bind. The check mark is always
            // tinted with the highlight color.
            Drawable wifiLock = LanguageUtil.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_011_an");
            Drawable wifiChe = LanguageUtil.getDrawable(WAApplication.instance, 0, "icon_wifi_check");
            wifiChe = LanguageUtil.tintDrawable(wifiChe, ThemeColors.highlightColor);
            Drawable wifiSignal;

            // rssi picks one of four icons: below 25, 25 to 59, 60 to 89, and 90 or more. For
            // example, rssi 70 fails the first two tests, passes rssi < 90, and gets the _013_an
            // icon.
            if (sr.rssi < 25) {
                wifiSignal = LanguageUtil.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_015_an");
            } else if (sr.rssi < 60) {
                wifiSignal = LanguageUtil.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_014_an");
            } else if (sr.rssi < 90) {
                wifiSignal = LanguageUtil.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_013_an");
            } else {
                wifiSignal = LanguageUtil.getDrawable(WAApplication.instance, 0, "deviceaddflow_selectwifi_012_an");
            }


            // The selected row keeps the lock and signal drawables untinted, with white text.
            // Unselected rows tint both to the normal text color and hide the check.
            if (position == selectedPosition) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setTextColor(ThemeColors.normalTextColor);
                holder.checkIcon.setVisibility(View.INVISIBLE);
                wifiLock = LanguageUtil.tintDrawable(wifiLock, ThemeColors.normalTextColor);
                wifiSignal = LanguageUtil.tintDrawable(wifiSignal, ThemeColors.normalTextColor);
            }
            // Only the exact string "NONE" hides the lock, and GONE lets the row collapse its
            // space.
            if (sr.encryption.equals("NONE"))
                holder.lockIcon.setVisibility(View.GONE);
            else
                holder.lockIcon.setVisibility(View.VISIBLE);


            holder.lockIcon.setImageDrawable(wifiLock);

            holder.signalIcon.setImageDrawable(wifiSignal);

            holder.checkIcon.setImageDrawable(wifiChe);

        }

        // A new rounded background is built on every bind, with the corner radius from width_3. It
        // uses the selected theme color for the selected row and the color_10000000 resource for
        // all others.
        GradientDrawable gradientDrawable_pressed = new GradientDrawable();
        gradientDrawable_pressed.setCornerRadius(context.getResources().getDimension(R.dimen.width_3));

        if (selectedPosition == position) {
            gradientDrawable_pressed.setColor(ThemeColors.selectedItemColor);
        } else {
            gradientDrawable_pressed.setColor(WAApplication.instance.getResources().getColor(R.color.color_10000000));
        }

        // The background is set on the rl_item child, not on the row root v.
        v.findViewById(R.id.rl_item).setBackground(gradientDrawable_pressed);

        return v;

    }

    public final class ViewHolder {
        public ImageView signalIcon;
        public TextView nameText;
        public ImageView lockIcon;
        public ImageView checkIcon;

    }

    public List<ApScanItem> getItems() {
        return items;
    }

    public void setItems(List<ApScanItem> items) {
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

}
