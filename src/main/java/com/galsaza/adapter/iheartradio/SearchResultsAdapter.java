/*
 * Keeps four search result lists and shows only the one chosen by displayType through
 * IHeartListAdapter. Every setter, including those for lists not on screen, calls refresh, which
 * copies the chosen list into the base rows; titleOf, subtitleOf and imageOf then pick fields by
 * the row's class.
 */
package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.iheart.IHeartListAdapter;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.model.newiheartradio.model.SearchArtist;
import com.galsaza.model.newiheartradio.model.SearchPodcast;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results of one kind at a time: displayType 1 stations, 2 artists, 3 songs, 4 podcasts,
 * 0 nothing (while a search runs).
 */
public class SearchResultsAdapter extends IHeartListAdapter<Object> {
    private List<SearchStation> stations;
    private List<SearchArtist> artists;
    private List<SearchSong> songs;
    private List<SearchPodcast> podcasts;
    /**
     * Starts at 0, so nothing is shown until setDisplayType picks a kind.
     */
    private int displayType = 0;

    public SearchResultsAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    public void setStations(List<SearchStation> list) {
        stations = list;
        refresh();
    }

    public void setArtists(List<SearchArtist> list) {
        artists = list;
        refresh();
    }

    public void setSongs(List<SearchSong> list) {
        songs = list;
        refresh();
    }

    public void setPodcasts(List<SearchPodcast> list) {
        podcasts = list;
        refresh();
    }

    public void setDisplayType(int type) {
        displayType = type;
        refresh();
    }

    @SuppressWarnings("unchecked")
    public void setOnItemPlayListener(ItemPlayListener listener) {
        setItemPlayListener(listener);
    }

    @SuppressWarnings("unchecked")
    public void setOnItemClickListener(AdapterItemClickListener listener) {
        setItemClickListener(listener);
    }

    /**
     * Example: displayType 3 with two songs gives two rows, while displayType 5 or an unset list
     * gives null, which setRows turns into an empty list. The copy is needed because a
     * List<SearchSong> is not a List<Object>, and it means later changes to the caller's list
     * appear only after the next setter call.
     */
    private void refresh() {
        List<?> shown = displayType == 1 ? stations : displayType == 2 ? artists : displayType == 3 ? songs
                : displayType == 4 ? podcasts : null;
        setRows(shown == null ? null : new ArrayList<Object>(shown));
    }

    @Override
    protected String titleOf(Object item) {
        if (item instanceof SearchStation)
            return ((SearchStation) item).name;
        if (item instanceof SearchArtist)
            return ((SearchArtist) item).artistName;
        if (item instanceof SearchSong)
            return ((SearchSong) item).title;
        return item instanceof SearchPodcast ? ((SearchPodcast) item).title : "";
    }

    /**
     * Artists have no subtitle field used here, so they fall through to the empty string.
     */
    @Override
    protected String subtitleOf(Object item) {
        if (item instanceof SearchStation)
            return ((SearchStation) item).description;
        if (item instanceof SearchSong)
            return ((SearchSong) item).artist;
        return item instanceof SearchPodcast ? ((SearchPodcast) item).subtitle : "";
    }

    @Override
    protected String imageOf(Object item) {
        if (item instanceof SearchStation)
            return ((SearchStation) item).logo;
        if (item instanceof SearchArtist)
            return ((SearchArtist) item).imageUrl;
        if (item instanceof SearchSong)
            return ((SearchSong) item).imageUrl;
        return item instanceof SearchPodcast ? ((SearchPodcast) item).imagePath : "";
    }
}
