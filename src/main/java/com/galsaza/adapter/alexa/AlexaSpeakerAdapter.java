/*
 * Lists speakers in an adapter, one row per DeviceItem, showing its Name or, when that is empty,
 * its ssidName. setDevices swaps the whole list and refreshes the view. Each bound row reports its
 * own DeviceItem to whichever listener is set at the moment of the click.
 */
package com.galsaza.adapter.alexa;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Speakers with Alexa, one row each by name; a tap reports the speaker.
 */
public class AlexaSpeakerAdapter extends BaseAdapter {
    public interface OnSpeakerClickListener {
        void onSpeakerClick(DeviceItem item);
    }

    private final Context context;
    private List<DeviceItem> devices = new ArrayList<>();
    private OnSpeakerClickListener listener;

    public AlexaSpeakerAdapter(Context context) {
        this.context = context;
    }

    public void setDevices(List<DeviceItem> devices) {
        // Null becomes an empty list so getCount and getView never meet null; a given list is held
        // as the caller's own object.
        this.devices = devices == null ? new ArrayList<DeviceItem>() : devices;
        notifyDataSetChanged();
    }

    public void setOnSpeakerClickListener(OnSpeakerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the parent is passed with attachToRoot false so the row gets
        // its layout params without being added to the parent.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alexa_speaker, parent, false);
        final DeviceItem item = devices.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.vtxt1);
        name.setText(TextUtils.isEmpty(item.Name) ? item.ssidName : item.Name);
        // The listener is set again on each bind so that a recycled row reports the speaker it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the rows were bound
                // still gets their clicks.
                if (listener != null)
                    listener.onSpeakerClick(item);
            }
        });
        return convertView;
    }
}
