/*
 * Lists playlists as rows of name, song count and cover, taking each AlbumEntry's key as the name
 * and its index as the number of songs. The adapter builds its own ImageLoader in the constructor
 * and releases it in finalize. Covers come from the entry's AlbumInfo: a missing one shows the
 * no-album icon, TianTian sources go through the loader's album image path and others through its
 * URI path, with the no-album icon as placeholder.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumEntry;
import com.galsaza.model.AlbumInfo;

import java.util.List;

public class PlaylistAdapter extends IconBaseAdapter {
    private Context context = null;
    /**
     * Null until setItems is called, and getCount reads it directly, so a list must be set before
     * the adapter is asked for rows.
     */
    private List<AlbumEntry> items = null;

    ImageLoader imageLoader = null;

    public PlaylistAdapter(Context con) {
        super();
        this.context = con;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    protected void finalize() throws Throwable {
        // Exceptions from release are swallowed so super.finalize still runs.
        try {
            if (imageLoader != null) {
                imageLoader.release();
            }
        } catch (Exception e) {

        }
        super.finalize();
    }

    public void setItems(List<AlbumEntry> items) {
        // Stores the list without notifying observers.
        this.items = items;
    }

    public List<AlbumEntry> getItems() {
        return items;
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
    public View getView(int position, View convertView, ViewGroup parents) {
        PlaylistAdapter.ViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new PlaylistAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_music_add2playlist, null);
            holder.icon = (ImageView) v.findViewById(R.id.vicon);
            holder.nameText = (TextView) v.findViewById(R.id.vname);
            holder.countText = (TextView) v.findViewById(R.id.vnums);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (PlaylistAdapter.ViewHolder) v.getTag();
        }

        AlbumEntry album = items.get(position);

        holder.nameText.setText(album.key);

        // Zero or one song uses the Song string and two or more the Songs string, e.g. index 1
        // gives "1 " followed by Song and index 5 gives "5 " followed by Songs.
        if (album.index < 2) {
            holder.countText.setText(String.format("%d ", album.index)
                    + context.getResources().getString(R.string.Song));
        } else if (album.index >= 2) {
            holder.countText.setText(String.format("%d ", album.index)
                    + context.getResources().getString(R.string.Songs));
        }

        bindAlbumArt(album, holder);

        return v;
    }

    class ViewHolder {
        ImageView icon = null;
        TextView nameText = null;
        TextView countText = null;
    }

    /**
     * Runs on every bind so a recycled row's cover is replaced for the new entry.
     */
    private void bindAlbumArt(AlbumEntry album, PlaylistAdapter.ViewHolder holder) {
        AlbumInfo albumInfo = album.getAlbumInfo();

        if (albumInfo == null) {
            // Decodes the placeholder resource directly instead of going through the loader.
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(WAApplication.instance.getResources(),
                    R.drawable.icon_no_album));
            return;
        }
        // 显示封面
        boolean isTianTian = org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTianTian(albumInfo.sourceType);
        if (!isTianTian) {
            if (imageLoader != null) {
                imageLoader.displayImage(albumInfo.albumArtURI, holder.icon, getIconResource(), null);
            }
        } else {
            if (imageLoader != null) {
                imageLoader.displayAlbumImage(albumInfo, holder.icon, getIconResource(), null);
            }
        }
    }

    @Override
    protected int getIconResource() {
        return R.drawable.icon_no_album;
    }

}
