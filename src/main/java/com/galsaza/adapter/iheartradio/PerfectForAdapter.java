/*
 * Shows "Perfect For" activities as grid cards with picture and title; setItems redraws,
 * onCreateViewHolder inflates the shared grid layout, and onBindViewHolder fills it and reports a
 * tap with the bound Activity2 through the base class's listener. The fragment's activity is read
 * in the constructor and on each inflate, so the fragment must be attached at those times.
 */
package com.galsaza.adapter.iheartradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.model.Activity2;

import java.util.ArrayList;
import java.util.List;

/**
 * "Perfect For" activities: picture and name; a tap opens the activity.
 */
public class PerfectForAdapter extends BasePerfectForAdapter<Activity2, PerfectForAdapter.Holder> {
    private final Fragment fragment;
    private final ImageLoader imageLoader;
    private List<Activity2> items = new ArrayList<Activity2>();

    public PerfectForAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.imageLoader = new ImageLoader(fragment.getActivity());
    }

    public void setItems(List<Activity2> items) {
        this.items = items == null ? new ArrayList<Activity2>() : items;
        notifyDataSetChanged();
    }

    /**
     * Caches the icon and title views once per inflated card so binding does not look them up
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.vicon);
            title = (TextView) v.findViewById(R.id.vtitle);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_iheart_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Activity2 item = items.get(position);
        holder.title.setText(item.title);
        imageLoader.displayImage(item.imageUrl, holder.icon, R.drawable.devicemanage_devicelist_003, null);
        // No listener here serves the grid layout's more button, so it is hidden on every bind.
        holder.itemView.findViewById(R.id.vmore).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; with none set, the tap does nothing.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
