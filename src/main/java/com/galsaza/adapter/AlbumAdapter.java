/*
 * Feeds a swipe list with one row per album: the title on the first line, and the artist and album
 * name joined by a dash on the second. Rows are recycled through a holder kept in the view tag,
 * and every row allows swiping.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends com.galsaza.view.pagesdevcenter.swipemenulistview.BaseSwipeAdapter {
    /**
     * Replaced by reference in setAlbums, so the adapter shows whatever list the caller last
     * handed in, including any later changes to that list.
     */
    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    private Context context = null;

    public AlbumAdapter(Context ctx) {
        context = ctx;
    }

    public void setAlbums(List<AlbumInfo> list) {
        albums = list;
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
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
    public int getCount() {
        // A null list passed to setAlbums counts as zero rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder = null;
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_content_detail, null);

            holder.titleText = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.vtxt2);
            // The holder is kept in the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        AlbumInfo album = albums.get(position);
        holder.titleText.setText(album.title == null ? "" : album.title);
        holder.subtitleText.setText(album.artist + "-" + album.album);

        return convertView;
    }

    class AlbumViewHolder {
        TextView titleText;
        TextView subtitleText;
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        return true;
    }

}
