/*
 * Shows album entries with a title, a song count, and delete and edit icons. A tap on either icon
 * passes the row position and the adapter's live list to the OnMusicActionListener, which is left
 * to change the list and refresh the view.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.AlbumEntry;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference from the constructor; it must not be null, since getCount calls size on it
     * directly.
     */
    List<AlbumEntry> items;
    OnMusicActionListener listener;
    ListView listView;

    class MusicViewHolder {
        public ImageView deleteIcon;
        public TextView titleText;
        public TextView songCountText;
        public ImageView editIcon;
    }


    public MusicListAdapter(Context ctx, List<AlbumEntry> list, ListView lview) {
        context = ctx;
        items = list;

        listView = lview;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder = null;
        if (convertView == null) {
            holder = new MusicViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_edit_music, null);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.vdel);
            holder.titleText = (TextView) convertView.findViewById(R.id.vtitle);
            holder.songCountText = (TextView) convertView.findViewById(R.id.vsongs);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.vedit);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        AlbumEntry entry = items.get(position);
        holder.titleText.setText(entry.key);
        // entry.index is shown as the song count. Both 0 and 1 take the singular Song string, so 1
        // renders as 1 followed by Song, and 3 as 3 followed by Songs.
        if (entry.index <= 1)
            holder.songCountText.setText(String.format("%s ", entry.index) + context.getString(R.string.Song));
        else
            holder.songCountText.setText(String.format("%s ", entry.index) + context.getString(R.string.Songs));


        holder.editIcon.setVisibility(View.VISIBLE);

        holder.deleteIcon.setImageResource(R.drawable.select_icon_mymusic_del);
        // New click listeners on each bind capture this row's position instead of the position the
        // recycled view was first built for.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the whole list rather than one entry, so it can remove
                    // or edit items in place.
                    listener.onDelete(position, items);
                }
            }
        });

        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(position, items);
                }
            }
        });

        return convertView;
    }

    public void setOnActionListener(OnMusicActionListener l) {
        listener = l;
    }

    /**
     * Returns the same list object the adapter draws from, so changes made through it show after
     * the next refresh.
     */
    public List<AlbumEntry> getItems() {
        return items;
    }

    public interface OnMusicActionListener {
        public void onDelete(int position, List<AlbumEntry> items);

        public void onEdit(int position, List<AlbumEntry> items);
    }
}
