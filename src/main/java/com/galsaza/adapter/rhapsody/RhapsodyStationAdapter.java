/*
 * Lists the stations set through setStations with the placeholder artwork, name and summary; each
 * bind decides from libraryMode and the listener whether the options button shows, and a click on
 * it hands the row position and the current station list to the listener.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyStation;

import java.util.List;

/**
 * List of Napster stations; the options button shows for the member's library or when a
 * listener takes it.
 */
public class RhapsodyStationAdapter extends FragmentImageAdapter {
    private final Fragment fragment;
    private List<RhapsodyStation> stations;
    private boolean libraryMode = false;
    private StationAdapterListener stationListener;

    public RhapsodyStationAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setStations(List<RhapsodyStation> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    public void setLibraryMode(boolean libraryMode) {
        // This does not redraw, so rows already bound keep their button state until they are bound
        // again.
        this.libraryMode = libraryMode;
    }

    public void setStationListener(StationAdapterListener listener) {
        this.stationListener = listener;
    }

    @Override
    public int getCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_search_item2);
        RowHolder holder = RowHolder.of(v);
        RhapsodyStation station = stations.get(position);
        // No remote image is loaded; each bind resets the cover to the placeholder.
        holder.cover.setImageResource(R.drawable.defaultrahpsodyartwork_002);
        holder.title.setText(station.name);
        holder.subtitle.setText(station.summary);
        // With library mode off and no listener the button is hidden; turning on either one shows
        // it from the next bind on.
        holder.more.setVisibility(libraryMode || stationListener != null ? View.VISIBLE : View.GONE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a button shown only because of
                // library mode does nothing while no listener is set.
                if (stationListener != null) {
                    stationListener.onStationMoreClick(position, stations);
                }
            }
        });
        return v;
    }

    public interface StationAdapterListener {
        void onStationMoreClick(int index, List<RhapsodyStation> stations);
    }
}
