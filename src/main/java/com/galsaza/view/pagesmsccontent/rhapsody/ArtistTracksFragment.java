/*
 * Lists an artist's tracks in a pull-to-refresh list and plays them on the speaker. The view is
 * built once and kept in contentView. onActivityCreated shows tracks passed in through setTracks,
 * or else calls loadTracks and applies the result through the handler. A tap builds a queue source
 * from queueName and queueUrl and hands all tracks, converted to AlbumInfo, to
 * PlaylistQueueController, starting at the tapped one. loadTracks, queueUrl and queueName are the
 * hooks subclasses override to list other tracks, as RhapsodyTracksFragment does.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.adapter.rhapsody.RhapsodyBaseAdapter;
import com.galsaza.adapter.rhapsody.TrackAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlaylistQueueController;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of an artist (loaded when none were given): a tap plays them from there, the
 * options button opens the track menu.
 */
public class ArtistTracksFragment extends RhapsodyContentFragment {

    private RhapsodyArtist artist = null;
    /**
     * The list that is both shown and played from; it is set from outside or replaced by the
     * loaded result, and protected so subclasses can reach it.
     */
    protected List<RhapsodyTrack> tracks = null;
    private TrackAdapter adapter = null;

    public void setArtist(RhapsodyArtist artist) {
        this.artist = artist;
    }

    public void setTracks(List<RhapsodyTrack> tracks) {
        this.tracks = tracks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are set up only on the first call; later calls return the same view
        // with its adapter and data intact.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindListeners();
        }
        return contentView;
    }

    @Override
    public void initView() {
        contentView.findViewById(R.id.vheader).setVisibility(View.GONE);
        pullListView = (PTRListView) contentView.findViewById(R.id.vlist);
        adapter = new TrackAdapter(this);
        pullListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        // A tap on the header row gives playFrom the index -1, which it rejects.
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header is the first row
                playFrom(position - 1);
            }
        });
        // The options button prepares the inherited track menu for the tapped track: it passes all
        // tracks as albums with the tapped index, refreshes and loads the track and favorite
        // states, and updates the play state.
        adapter.setListener(new RhapsodyBaseAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<RhapsodyTrack> list) {
                setAlbums(toAlbums(list), position);
                refreshTrackButtons(list.get(position));
                loadTrackStatus(list.get(position));
                refreshFavoriteButtons(list.get(position));
                loadFavoriteStatus(list.get(position));
                updatePlayMediumState();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tracks handed in through setTracks are shown without any request; a null or empty list
        // triggers a load instead.
        if (tracks != null && tracks.size() > 0) {
            adapter.setTracks(tracks);
        } else {
            // The loading indicator is cleared again in both callbacks below.
            showLoading(resources.getString(R.string.loading), true, 5000);
            loadTracks(new DataCallback<RhapsodyTrack>() {
                @Override
                public void onSuccess(final List<RhapsodyTrack> list) {
                    // Results are posted to handler so the adapter and views are changed on the
                    // handler's thread, not on the thread that runs the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(null, false, 0);
                            // Storing the result keeps playFrom in step with what the adapter
                            // shows; a null result leaves tracks null, and playFrom then ignores
                            // taps.
                            tracks = list;
                            adapter.setTracks(list);
                            showEmptyView(contentView, list == null || list.isEmpty(), resources.getString(R.string.No_Result));
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(null, false, 0);
                            // A failure leaves the adapter as it was and shows the load-failure
                            // text in the empty view.
                            showEmptyView(contentView, true, resources.getString(R.string.load_fail));
                        }
                    });
                }
            });
        }
    }

    /** Asks for the tracks shown. */
    protected void loadTracks(DataCallback<RhapsodyTrack> callback) {
        // With no artist, no request is made and neither callback runs.
        if (artist != null) {
            // Asks for the first page: 100 tracks from offset 0.
            RhapsodyApi.getArtistTracksPaged(artist.id, 100, 0, callback);
        }
    }

    /** The URL the speaker takes the played tracks from. */
    protected String queueUrl() {
        // Fills the paged URL pattern with the artist id, the API key, 100 and 0, the same limit
        // and offset as loadTracks; a missing artist gives an empty id.
        return String.format(RhapsodyUrls.artistTracksPagedUrl(), artist == null ? "" : artist.id, RhapsodyUrls.API_KEY, 100, 0);
    }

    protected String queueName() {
        return artist == null ? "" : artist.name;
    }

    /**
     * Converts each track in order, so an index in the track list is the same index in the queue.
     */
    private static List<AlbumInfo> toAlbums(List<RhapsodyTrack> list) {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (RhapsodyTrack track : list) {
            albums.add(RhapsodyAlbumInfo.convert(track));
        }
        return albums;
    }

    private void playFrom(int position) {
        // A tap is ignored when the subscription check fails, when nothing is loaded, or when the
        // index is out of range, such as -1 from the header row.
        if (isSubscriptionInvalid() || tracks == null || position < 0 || position >= tracks.size()) {
            return;
        }
        // Describes the queue source: its display name, the service name "Rhapsody" and the URL
        // that the queue's tracks come from.
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase item =
                new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        item.name = queueName();
        item.source = "Rhapsody";
        item.searchUrl = queueUrl();
        item.disabled = false;
        // Queues every track and starts at position; for example, a tap on list row 3 gives
        // position 2, which plays the third track.
        PlaylistQueueController.playAlbumList(item, toAlbums(tracks), position);
        switchToMusicPage(true);
    }
}
