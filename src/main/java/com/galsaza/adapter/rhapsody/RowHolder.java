package com.galsaza.adapter.rhapsody;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

/**
 * Views of one Napster row or grid cell: picture, title, subtitle and the options button.
 */
class RowHolder {
    ImageView cover;
    TextView title;
    TextView subtitle;
    ImageView more;

    /** The row for convertView, inflated from layoutId when there is none yet. */
    static View obtain(View convertView, int layoutId) {
        if (convertView != null) {
            return convertView;
        }
        View v = LayoutInflater.from(WAApplication.instance).inflate(layoutId, null);
        RowHolder holder = new RowHolder();
        holder.cover = (ImageView) v.findViewById(R.id.vimg);
        holder.title = (TextView) v.findViewById(R.id.vtxt1);
        holder.subtitle = (TextView) v.findViewById(R.id.vtxt2);
        holder.more = (ImageView) v.findViewById(R.id.item_more);
        v.setTag(holder);
        return v;
    }

    static RowHolder of(View v) {
        return (RowHolder) v.getTag();
    }
}
