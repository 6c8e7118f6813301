/*
 * Runs a search of one result kind for the query and category given through setQuery and
 * setCategory, and lists the results under a header. Category 0 means artists, 1 tracks, 2 albums
 * and 3 playlists, and the same number picks the title, the search type string and what a tapped
 * row opens. The search starts from onEnterAnimationEnd after a 150 ms delay, and
 * loadRhapsodyItems calls RhapsodyApi.search with ListLoadCallback. That callback stores the
 * results in the field for the returned type and puts a new adapter for that type on the list, and
 * the tap handler reads the same field. Fragment-hide messages from the observable redraw the
 * track rows.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.SearchResultCallback;
import com.galsaza.adapter.rhapsody.AlbumAdapter2;
import com.galsaza.adapter.rhapsody.ArtistAdapter;
import com.galsaza.adapter.rhapsody.PlaylistsAdapter;
import com.galsaza.adapter.rhapsody.RhapsodySearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

public class RhapsodyListFragment2 extends RhapsodyContentFragment {

    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private String query = null;
    private List<RhapsodyArtist> artists = null;
    private ArtistAdapter artistAdapter = null;
    private List<RhapsodyTrack> tracks = null;
    private RhapsodySearchAdapter trackAdapter = null;
    private List<RhapsodyAlbum> albums = null;
    private AlbumAdapter2 albumAdapter = null;
    private List<RhapsodyPlaylist> playlists = null;
    private PlaylistsAdapter playlistAdapter = null;
    /**
     * Starts at -1, which matches no branch: without setCategory the fragment sets no title,
     * starts no search and ignores taps.
     */
    private int category = -1;

    /**
     * Both branches pop the back stack, so the more button leaves the page the same way the back
     * button does.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentHelper.popBackStack(getActivity());
            }
            else if (view == moreButton) {
                FragmentHelper.popBackStack(getActivity());
            }
        }
    };

    /**
     * Must be set before onEnterAnimationEnd, which reads query to decide whether to search at
     * all.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Must be set before onCreateView, because setBackgroundAndTitle reads it once when the view
     * is first built.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindListeners();
            // Besides the base-class work, onViewsReady here sets the white background and the
            // category title through setBackgroundAndTitle.
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView() {
        // The shared list layout hides its header unless a fragment shows it; here the header and
        // the more button, drawn with the search icon, are made visible.
        contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);

        pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
        // Rows are separated by a gray line px1 high.
        pullListView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        pullListView.getRefreshableView().setDividerHeight(resources.getDimensionPixelSize(R.dimen.px1));
    }

    @Override
    public void bindListeners() {
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first row
                position = position - 1;
                // Example: a tap on the fourth row arrives as position 3 and becomes index 2, and
                // a tap on the header row becomes -1 and is ignored.
                if (position < 0) return;
                if (category == 0) {
                    // Each category checks its own results list, so a tap before the results
                    // arrive, or on a row past the end of the list, does nothing.
                    if (artists == null || artists.size() == 0) return;
                    if (position >= artists.size()) return;
                    RhapsodyArtist artist = artists.get(position);
                    ArtistInfoFragment fragment = new ArtistInfoFragment();
                    fragment.setArtist(artist);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
                else if (category == 1) {
                    if (tracks == null || tracks.size() == 0) return;
                    if (position >= tracks.size()) return;
                    RhapsodyTrack track = tracks.get(position);
                    // A track with no album opens nothing; otherwise the album page gets the
                    // track's album plus the track's id as its selected track.
                    if (track.album == null) return;
                    RhapsodyAlbumFragment fragment = new RhapsodyAlbumFragment();
                    fragment.setSelectedTrackId(track.id);
                    fragment.setAlbum(track.album);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
                else if (category == 2) {
                    if (albums == null || albums.size() == 0) return;
                    if (position >= albums.size()) return;
                    RhapsodyAlbum album = albums.get(position);
                    RhapsodyAlbumFragment fragment = new RhapsodyAlbumFragment();
                    fragment.setAlbum(album);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
                else if (category == 3) {
                    if (playlists == null || playlists.size() == 0) return;
                    if (position >= playlists.size()) return;
                    RhapsodyPlaylist playlist = playlists.get(position);
                    RhapsodyPlaylistFragment fragment = new RhapsodyPlaylistFragment();
                    fragment.setPlaylist(playlist);
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void onViewsReady() {
        // The base-class work runs first, then this fragment's background and title.
        super.onViewsReady();

        setBackgroundAndTitle();
    }

    private void setBackgroundAndTitle() {
        // The background is set to opaque white.
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));

        // Any category outside 0 to 3 leaves the title text as the layout has it.
        if (category == 0) {
            titleView.setText(resources.getString(R.string.more_artists));
        }
        else if (category == 1) {
            titleView.setText(resources.getString(R.string.more_tracks));
        }
        else if (category == 2) {
            titleView.setText(resources.getString(R.string.more_albums));
        }
        else if (category == 3) {
            titleView.setText(resources.getString(R.string.more_playlists));
        }
    }

    /**
     * Only the base-class work runs here; loading is started from onEnterAnimationEnd instead.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // A null or empty query shows no loading indicator and starts no search.
        if (StringUtils.isEmpty(query)) {
            return;
        }

        String msg = resources.getString(R.string.loading);
        showLoading(msg, true, 5000);

        // The search starts 150 ms later on handler. category is read when the runnable runs,
        // not when it is posted, so a category set in between still takes effect. Values outside 0
        // to 3 start no search.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each branch passes the same number as category, so values 0 to 3 reach
                // loadRhapsodyItems unchanged.
                if (category == 0) {
                    loadRhapsodyItems(0, query);
                }
                else if (category == 1) {
                    loadRhapsodyItems(1, query);
                }
                else if (category == 2) {
                    loadRhapsodyItems(2, query);
                }
                else if (category == 3) {
                    loadRhapsodyItems(3, query);
                }
            }
        }, 150);
    }

    /**
     * Maps the category number to the type string that ListLoadCallback.onSuccess matches on; any
     * other number returns before the loading indicator is shown.
     */
    private void loadRhapsodyItems(int category, String query) {
        String type;
        if (category == 0) {
            type = "artist";
        }
        else if (category == 1) {
            type = "track";
        }
        else if (category == 2) {
            type = "album";
        }
        else if (category == 3) {
            type = "playlist";
        }
        else {
            type = null;
        }

        if (StringUtils.isEmpty(type)) {
            return;
        }

        String msg = resources.getString(R.string.loading);
        // The loading indicator is shown here again with the same arguments as in
        // onEnterAnimationEnd.
        showLoading(msg, true, 5000);

        // One callback is created and then reused for later searches from this fragment.
        if (null == loadCallback) {
            loadCallback = new ListLoadCallback();
        }

        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into plus signs, so "rock band" is sent as "rock+band".
        RhapsodyApi.search(100, URLEncoder.encode(query), type, loadCallback);
    }

    ListLoadCallback loadCallback = null;
    /**
     * Dispatches on the type string returned with the results, not on the category field.
     */
    class ListLoadCallback implements SearchResultCallback {

        @Override
        public void onSuccess(List list, String type, String q) {
            // The loading indicator is hidden first, whatever the outcome.
            WAApplication.instance.showLoading(getActivity(), false, null);

            if (type.equals("artist")) {
                // The raw list is stored without a type check, even when it is null or empty; in
                // that case no adapter is set and the list keeps what it showed before.
                RhapsodyListFragment2.this.artists = list;
                if (RhapsodyListFragment2.this.artists == null || RhapsodyListFragment2.this.artists.size() <= 0) return;
                // A new adapter is made for each result, replacing whatever adapter the list had.
                artistAdapter = new ArtistAdapter(RhapsodyListFragment2.this);
                artistAdapter.setArtists(artists);
                pullListView.setAdapter(artistAdapter);
            }
            else if (type.equals("track")) {
                RhapsodyListFragment2.this.tracks = list;
                if (RhapsodyListFragment2.this.tracks == null || RhapsodyListFragment2.this.tracks.size() <= 0) return;
                trackAdapter = new RhapsodySearchAdapter(RhapsodyListFragment2.this);
                trackAdapter.setTracks(tracks);
                pullListView.setAdapter(trackAdapter);
            }
            else if (type.equals("album")) {
                RhapsodyListFragment2.this.albums = list;
                if (RhapsodyListFragment2.this.albums == null || RhapsodyListFragment2.this.albums.size() <= 0) return;
                albumAdapter = new AlbumAdapter2(RhapsodyListFragment2.this);
                albumAdapter.setAlbums(albums);
                pullListView.setAdapter(albumAdapter);
            }
            else if (type.equals("playlist")) {
                RhapsodyListFragment2.this.playlists = list;
                if (RhapsodyListFragment2.this.playlists == null || RhapsodyListFragment2.this.playlists.size() <= 0) return;
                playlistAdapter = new PlaylistsAdapter(RhapsodyListFragment2.this);
                playlistAdapter.setPlaylists(playlists);
                pullListView.setAdapter(playlistAdapter);
            }
        }

        @Override
        public void onFailure(Throwable t, String type) {
            // A failure only hides the loading indicator: there is no retry and no empty message,
            // and the list keeps its current contents.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first, then this fragment checks for a hide message.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            final MessageMenuObject refreshObject = (MessageMenuObject) data;
            // On a fragment-hide message the track rows are redrawn on handler. Other categories
            // are not refreshed.
            if (refreshObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both conditions are read when the runnable runs, so a category change or
                        // an adapter created in between is seen.
                        if (category == 1 && trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
