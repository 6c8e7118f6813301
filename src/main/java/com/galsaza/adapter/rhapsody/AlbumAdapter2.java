/*
 * Binds Napster albums into list rows through FragmentImageAdapter's RowHolder and loadImage
 * helpers, always with cover, name and a subtitle line and with the more button hidden.
 * setLibraryMode does not redraw, so set it before setAlbums.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

/**
 * List of Napster albums: cover, name and artist; in a library list the artist line is the
 * label instead when the artist is unknown.
 */
public class AlbumAdapter2 extends FragmentImageAdapter {
    private final Fragment fragment;
    private List<RhapsodyAlbum> albums;
    private boolean libraryMode = false;

    public AlbumAdapter2(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setAlbums(List<RhapsodyAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public List<RhapsodyAlbum> getAlbums() {
        return albums;
    }

    public void setLibraryMode(boolean libraryMode) {
        this.libraryMode = libraryMode;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = RowHolder.obtain(convertView, R.layout.rhapsody_search_item2);
        RowHolder holder = RowHolder.of(v);
        RhapsodyAlbum album = albums.get(position);
        loadImage(fragment, albumImage(album.id), holder.cover);
        holder.title.setText(album.name);
        String artist = album.artist == null ? "" : album.artist.name;
        // A null artist counts as empty. Example: in library mode an album without an artist shows
        // its label, outside it the line stays empty, and an album with an artist shows the artist
        // in both modes.
        holder.subtitle.setText(libraryMode && artist.length() == 0 ? album.label : artist);
        holder.more.setVisibility(View.GONE);
        return v;
    }
}
