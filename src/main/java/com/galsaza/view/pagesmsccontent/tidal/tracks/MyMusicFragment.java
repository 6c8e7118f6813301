/*
 * Shows the user's favourite playlists and albums in a two-column grid, with one tab for each. The
 * two lists are static, so every instance shares them; null means not loaded, and
 * onActivityCreated fetches only the lists still missing. Each load goes through TidalDataLoader
 * with a callback that posts back to this fragment's handler, which stores the list and refreshes
 * the grid. The checked tab sets showAlbums, and that flag picks the list both for display and for
 * item clicks. Observer messages reload one of the two lists.
 */
package com.galsaza.view.pagesmsccontent.tidal.tracks;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.adapter.tidal.TidalSquareGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;

import java.util.List;
import java.util.Observable;

/**
 * TIDAL My Music: the user's favourite playlists and albums (kept here once loaded, also by the
 * home page); a changed list is loaded again.
 */
public class MyMusicFragment extends TidalBaseFragment {

    /**
     * Null means not loaded yet, which is not the same as an empty list: only a loaded empty list
     * shows the No_Result text.
     */
    public static List<TiDalTracksBaseItem> playlistItems = null;
    public static List<TiDalTracksBaseItem> albumItems = null;

    /**
     * False shows playlists and true shows albums; showItems and the item click both read it, so
     * the grid and the clicked entry come from the same list.
     */
    private boolean showAlbums = false;
    private Button backButton = null;
    private TextView titleView = null;
    private RadioGroup tabGroup = null;
    private RadioButton playlistsTab = null;
    private RadioButton albumsTab = null;
    private TidalSquareGridAdapter adapter = null;
    /**
     * Bound to the Looper of the thread that constructs the fragment; load results are posted
     * through it so the lists and the adapter change on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls; when it is reused it is first removed from its old
        // parent, since a view can have only one parent and adding it again would throw.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        // Runs on every call, so a new adapter is made each time; showItems in onActivityCreated
        // fills it again.
        initView();
        bindListeners();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached lists appear at once, and only null lists are fetched, so returning to the page
        // does not reload what is already held.
        showItems();
        if (playlistItems == null) {
            loadPlaylists();
        }
        if (albumItems == null) {
            loadAlbums();
        }
    }

    @Override
    public void initView() {
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        contentView.findViewById(R.id.vmore).setVisibility(View.GONE);
        ((LinearLayout) contentView.findViewById(R.id.tabhost_layout)).setVisibility(View.VISIBLE);
        tabGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        playlistsTab = (RadioButton) contentView.findViewById(R.id.radio_one);
        albumsTab = (RadioButton) contentView.findViewById(R.id.radio_two);
        contentView.findViewById(R.id.radio_three).setVisibility(View.GONE);
        playlistsTab.setText(R.string.Playlists);
        albumsTab.setText(R.string.Albums);
        titleView.setText(R.string.My_Music);
        ptrGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        ptrGridView.getRefreshableView().setNumColumns(2);
        setEmptyText(contentView, WAApplication.instance.getResources().getString(R.string.No_Result));
        adapter = new TidalSquareGridAdapter(getActivity(), "", -1);
        ptrGridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the albums tab, including -1 when the group is
                // cleared, shows playlists.
                showAlbums = checkedId == albumsTab.getId();
                showItems();
            }
        });
        ptrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the list now on show, which is the list showItems handed to the
                // adapter.
                List<TiDalTracksBaseItem> items = showAlbums ? albumItems : playlistItems;
                TiDalTracksBaseItem item = items.get(position);
                TidalTracksDetailFragment fragment = new TidalTracksDetailFragment();
                fragment.setSource(item, showAlbums ? "albums" : "playlists", false);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    private void showItems() {
        List<TiDalTracksBaseItem> items = showAlbums ? albumItems : playlistItems;
        adapter.setTracks(items);
        adapter.notifyDataSetChanged();
        // Example: a null list (still loading) hides the empty text, and a loaded list with no
        // entries shows it.
        setEmptyVisible(items != null && items.isEmpty());
    }

    /**
     * The albums flag decides which static list the result replaces; both loads use this one
     * factory.
     */
    private TidalDataLoader.TidalTracksCallback loadCallback(final boolean albums) {
        return new TidalDataLoader.TidalTracksCallback() {
            @Override
            public void onTracksLoaded(String keystring, int totalnum, final List<TiDalTracksBaseItem> listTracks) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (albums) {
                            // Stored even when this fragment has no view, so a later opening of
                            // the page shows it without loading; the grid is refreshed only once
                            // initView has made the adapter.
                            albumItems = listTracks;
                        } else {
                            playlistItems = listTracks;
                        }
                        if (adapter != null) {
                            showItems();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    private void loadPlaylists() {
        TiDalGetUserInfoItem user = TidalSessionManager.getInstance().getUserInfo();
        TidalDataLoader.loadFavoritePlaylists(user.userId, "playlists", user.sessionId, "320x214", 0, 9999, loadCallback(false));
    }

    private void loadAlbums() {
        TiDalGetUserInfoItem user = TidalSessionManager.getInstance().getUserInfo();
        TidalDataLoader.loadFavorites(user.userId, "albums", user.sessionId, "160x160", 0, 9999, loadCallback(true));
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only these two message types start a reload; any other data goes only to the base class.
        // The old list stays on screen until the new one arrives.
        if (data instanceof MessageItem) {
            MessageType type = ((MessageItem) data).getType();
            if (type == MessageType.Type_My_Music_Playlists) {
                loadPlaylists();
            } else if (type == MessageType.Type_My_Music_Album) {
                loadAlbums();
            }
        }
    }
}
