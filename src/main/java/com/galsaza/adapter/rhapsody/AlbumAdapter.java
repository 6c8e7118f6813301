/*
 * Binds Napster albums into grid cells through FragmentImageAdapter helpers: RowHolder supplies
 * the cell and its cover, title, subtitle and more views, and loadImage fetches the album picture
 * for the fragment. Four flags choose what shows: cover, title, subtitle, and a library mode that
 * forces the subtitle on and makes it the artist. The flag setters do not redraw, so set them
 * before setAlbums or refresh afterwards.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Grid of Napster albums: cover, name and a subtitle (the artist in a library list, else the
 * release year).
 */
public class AlbumAdapter extends FragmentImageAdapter {
    private final Fragment fragment;
    private List<RhapsodyAlbum> albums;
    private boolean showTitle = true;
    private boolean showSubtitle = false;
    private boolean coverVisible = true;
    private boolean libraryMode = false;

    public AlbumAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setAlbums(List<RhapsodyAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public List<RhapsodyAlbum> getAlbums() {
        return albums;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public void setCoverVisible(boolean coverVisible) {
        this.coverVisible = coverVisible;
    }

    public void setLibraryMode(boolean libraryMode) {
        this.libraryMode = libraryMode;
    }

    @Override
    public int getCount() {
        // A null list, the state before setAlbums, counts as empty.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_grid_item);
        RowHolder holder = RowHolder.of(v);
        RhapsodyAlbum album = albums.get(position);
        holder.cover.setVisibility(coverVisible ? View.VISIBLE : View.GONE);
        // A hidden cover skips the image load altogether.
        if (coverVisible) {
            loadImage(fragment, albumImage(album.id), holder.cover);
        }
        holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        holder.title.setText(album.name);
        holder.subtitle.setVisibility(showSubtitle || libraryMode ? View.VISIBLE : View.GONE);
        // The subtitle is the artist in library mode or when releaseDate is 0 or less; otherwise
        // it is the year of releaseDate read as epoch milliseconds, with US-locale digits.
        // Example: outside library mode a releaseDate of 0 shows the artist, and an album with no
        // artist shows an empty line.
        if (libraryMode || album.releaseDate <= 0) {
            holder.subtitle.setText(album.artist == null ? "" : album.artist.name);
        } else {
            holder.subtitle.setText(new SimpleDateFormat("yyyy", Locale.US).format(new Date(album.releaseDate)));
        }
        holder.more.setVisibility(View.GONE);
        return v;
    }
}
