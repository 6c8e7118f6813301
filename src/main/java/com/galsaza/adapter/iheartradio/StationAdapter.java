/*
 * Binds "My Stations" entries whose viewType marks each one as a favourites or recents header or a
 * station; headers take their text from string resources, stations show album title, artist and
 * art. Taps and the more button go to two separate listeners, read at click time. setItems keeps
 * the list and does not notify, so the caller refreshes after it.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.model.StationListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * "My Stations": the favourites and recents headers (view types 0 and 2) and their stations (1 and
 * 3). A tap plays a station, its "more" button asks for its options.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.Holder> {
    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface OnItemAddListener<T> {
        void onItemAdd(T item);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    private List<StationListItem> items = new ArrayList<StationListItem>();
    private ItemClickListener<StationListItem> itemClickListener;
    private OnItemAddListener<StationListItem> itemAddListener;

    public StationAdapter(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    public void setItems(List<StationListItem> items) {
        this.items = items == null ? new ArrayList<StationListItem>() : items;
    }

    public StationListItem getItem(int position) {
        return items.get(position);
    }

    public void setItemClickListener(ItemClickListener<StationListItem> listener) {
        itemClickListener = listener;
    }

    public void setOnItemAddListener(OnItemAddListener<StationListItem> listener) {
        itemAddListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions give -1 rather than throwing, and -1 is not a header type.
        return position < 0 || position >= items.size() ? -1 : items.get(position).viewType;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 2 are the two headers; every other type, 1 and 3 included, gets the station
        // grid layout.
        boolean header = viewType == 0 || viewType == 2;
        return new Holder(LayoutInflater.from(context).inflate(header ? R.layout.item_iheart_header : R.layout.item_iheart_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final StationListItem item = items.get(position);
        TextView title = (TextView) holder.itemView.findViewById(R.id.vtitle);
        // Headers return before albumInfo is read, so only station entries need it; the title
        // comes from the view type, 0 for Favorites and 2 for Recently Played.
        if (item.viewType == 0 || item.viewType == 2) {
            title.setText(item.viewType == 0 ? R.string.Favorites : R.string.Recently_Played);
            return;
        }
        // Station entries must carry albumInfo; every bind sets all three fields and both
        // listeners afresh, since the holder may have shown another station before.
        title.setText(item.albumInfo.title);
        ((TextView) holder.itemView.findViewById(R.id.vdetails)).setText(item.albumInfo.artist);
        imageLoader.displayImage(item.albumInfo.albumArtURI, (ImageView) holder.itemView.findViewById(R.id.vicon),
                R.drawable.devicemanage_devicelist_003, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(item);
            }
        });
        // The more button reports to the add listener, not to the click listener.
        holder.itemView.findViewById(R.id.vmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemAddListener != null)
                    itemAddListener.onItemAdd(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
