/*
 * RecyclerView adapter that keeps its own list of NodeInfo rows and binds each row's texts and
 * cover. setItems replaces the rows and addItems appends to them; PrimeIndex uses the first for a
 * fresh page and the second when paging further. Clicks go to one optional listener with the row
 * position and its node.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;

import java.util.ArrayList;
import java.util.List;

/** Rows of a node page: cover, title, artist or subtitle, and an "E" mark for explicit tracks. */
public class NodeItemAdapter extends RecyclerView.Adapter<NodeItemAdapter.ViewHolder> {
    private final Context context;
    /**
     * Rows are copied in by reference, so later changes to the caller's list are not seen;
     * getItems hands out this list itself, and changes made through it are not notified.
     */
    private final List<NodeInfo> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, NodeInfo nodeInfo);
    }

    public NodeItemAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<NodeInfo> list) {
        // Clearing and then delegating to addItems means a null list empties the rows and still
        // notifies.
        items.clear();
        addItems(list);
    }

    public void addItems(List<NodeInfo> list) {
        if (list != null) {
            items.addAll(list);
        }
        // Notifies even when nothing was added, which rebinds every row.
        notifyDataSetChanged();
    }

    public List<NodeInfo> getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.primemusic_node_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final NodeInfo info = items.get(position);
        holder.title.setText(info.getTitle());
        // The second line prefers the artist and falls back to the subtitle; for example, a node
        // with no artist shows its subtitle, and when both are empty the line is hidden.
        String second = TextUtils.isEmpty(info.getArtist()) ? info.getSubtitle() : info.getArtist();
        holder.subtitle.setText(second);
        holder.subtitle.setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);
        holder.explicit.setVisibility(info.getIsExplicit() ? View.VISIBLE : View.GONE);
        // The cover is reset first because holders are recycled; otherwise a row without an image
        // url would show the previous row's picture.
        holder.cover.setImageResource(R.drawable.prime_music_icon);
        // the host app sets the image loader up; without it the default cover stays
        if (!TextUtils.isEmpty(info.getImgUrl()) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.cover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is captured at bind time; every change to the list calls
                    // notifyDataSetChanged and rebinds all rows, so it stays in step with items.
                    listener.onItemClick(position, info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView subtitle;
        final TextView explicit;

        ViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.primemusic_item_cover);
            title = (TextView) view.findViewById(R.id.primemusic_item_title);
            subtitle = (TextView) view.findViewById(R.id.primemusic_item_subtitle);
            explicit = (TextView) view.findViewById(R.id.primemusic_item_explicit);
        }
    }
}
