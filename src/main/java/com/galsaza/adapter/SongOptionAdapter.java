/*
 * Fills an option menu with an icon and title for each SongOptionItem, dimming disabled options.
 * When the caller sets the option type to 2, items whose own type is 5 get a different icon: a
 * blue variant if enabled, an unable variant if not.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.SongOptionItem;

import java.util.ArrayList;
import java.util.List;

public class SongOptionAdapter extends BaseAdapter {
    private Context context = null;
    private List<SongOptionItem> options = new ArrayList<SongOptionItem>();
    /**
     * Color for enabled titles; it stays opaque white 0xffffffff until setTextColor is called.
     */
    private int textColor;
    /**
     * Defaults to 0, which keeps the special icon case in getView off until setOptionType(2) is
     * called.
     */
    private int optionType;


    static class OptionViewHolder {
        private ImageView iconView;
        private TextView titleView;
    }

    public SongOptionAdapter(Context ctx) {
        context = ctx;

        textColor = 0xffffffff;

        optionType = 0;
    }

    public void setOptions(List<SongOptionItem> list) {
        options = list;
    }

    public List<SongOptionItem> getOptions() {
        return options;
    }

    public void setTextColor(int color) {
        textColor = color;
    }


    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder = null;
        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song_option, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        // options must be non-null here; getCount treats null as empty, so getView is not reached
        // in that case.
        SongOptionItem item = options.get(position);
        holder.iconView.setImageResource(item.icon_ID);
        holder.titleView.setText(item.strTitle);
        // Disabled options get icon alpha 125 out of 255, about half opacity, and gray text
        // 0xFF888888. Enabled ones are set back to 255 and textColor, because rows are recycled.
        if (!item.bEnable) {
            holder.iconView.getDrawable().setAlpha(125);
            holder.titleView.setTextColor(0xFF888888);
        } else {
            holder.iconView.getDrawable().setAlpha(255);
            holder.titleView.setTextColor(textColor);
        }

        // Runs after the general styling and replaces the icon, so with type 2 a disabled type-5
        // item shows icon_option3_unable with gray text.
        if (optionType == 2 && item.option_Type == 5) {
            if (item.bEnable) {

                holder.iconView.setImageResource(R.drawable.icon_option3_blue);
                holder.titleView.setTextColor(textColor);
            } else {
                holder.iconView.setImageResource(R.drawable.icon_option3_unable);
                holder.titleView.setTextColor(0xFF888888);
            }
        }
        return convertView;
    }

    public void setOptionType(int option) {
        optionType = option;
    }
}
