/*
 * Lists station entries to choose from for an alarm, one row per AlarmText showing its text.
 * getView inflates a row only when no recycled view is supplied and stores the name text view and
 * the choose button in a StationViewHolder tag. Each bind then sets only the name text.
 */
package com.galsaza.adapter.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.alarm.AlarmText;

import java.util.ArrayList;
import java.util.List;

/**
 * StationAdapter 选择电台Adapter
 *
 */
public class StationAdapter extends BaseAdapter {
    private Context context = null;
    private List<AlarmText> stations = new ArrayList<AlarmText>();

    public StationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list as given and does not request a redraw itself; null makes the count
     * zero.
     */
    public void setStations(List<AlarmText> stations) {
        this.stations = stations;
    }


    @Override
    public int getCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position, not the AlarmText.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationViewHolder vh = null;

        if (null == convertView) {
            vh = new StationViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_choise_alarm_station_main, null);

            vh.nameView = (TextView) convertView.findViewById(R.id.vtxt1);
            vh.chooseButton = (Button) convertView.findViewById(R.id.vbtn1);

            convertView.setTag(vh);
        } else {
            // Recycled rows were created in the branch above, so their tag is a StationViewHolder.
            vh = (StationViewHolder) convertView.getTag();
        }

        AlarmText station = stations.get(position);
        vh.nameView.setText(station.text);

        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip the findViewById lookups.
     */
    class StationViewHolder {
        public TextView nameView = null;
        public Button chooseButton = null;
    }
}
