/*
 * Lets the user pick one of their own Tidal playlists and add the track from the launching intent
 * to it. Each resume clears both cached lists and starts a chain: loadFavoritePlaylists runs
 * first, then loadUserPlaylists. The two results are merged, filtered to entries whose mtype is
 * "USER", and shown. Tapping a row records its position and item and fetches that playlist's ETag.
 * The ETag callback then issues addTracks, and either outcome hides the loading indicator, shows a
 * toast and closes the screen.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.adapter.tidal.TidalPlaylistAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumEntry;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TabTidalMgtActivity extends Activity {

    private Button backButton = null;
    private TextView titleView = null;
    private ListView listView = null;
    private TextView emptyView = null;

    List<AlbumEntry> cachedItems = null;
    /**
     * Read from the "ADD_TO_PLAYLIST" intent extra in initViews; addTrackCallback takes the
     * song_id of this object as the track to add.
     */
    AlbumInfo albumInfo = null;

    private TiDalGetUserInfoItem userInfo = null;
    private TidalPlaylistAdapter2 adapter = null;
    private Handler handler = new Handler();
    private ImageLoader imageLoader = null;

    /**
     * Result of the first load stage. It is merged ahead of playlistTracks whenever the list is
     * rebuilt.
     */
    private List<TiDalTracksBaseItem> userPlaylists = null;
    /**
     * Result of the second load stage, loadUserPlaylists. It is appended after userPlaylists
     * before filtering.
     */
    private List<TiDalTracksBaseItem> playlistTracks = null;

    private Resources resources = null;

    /**
     * Only set here, so fetchETag always receives 0 as its offset.
     */
    private int offset = 0;
    /**
     * Index of the tapped row in the filtered list. addTrackCallback also passes it to addTracks
     * as the index argument.
     */
    private int selectedPosition = 0;
    private TiDalTracksBaseItem selectedItem = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabtidal_add2playlist);
        // initViews must run before bindListeners, because the listeners use the buttons, list and
        // adapter that it assigns.
        initViews();
        bindListeners();
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both lists are cleared before reloading, so the merge below uses only data from this
        // resume and not from an earlier visit.
        userPlaylists = null;
        playlistTracks = null;
        loadPlaylists("playlists");
    }

    public void initViews() {
        this.resources = WAApplication.instance.getResources();

        backButton = (Button) this.findViewById(R.id.vback);
        titleView = (TextView) this.findViewById(R.id.vtitle);
        listView = (ListView) this.findViewById(R.id.vlist);
        emptyView = (TextView) this.findViewById(R.id.vempty);

        // Upper-cases whatever title text the layout supplies.
        titleView.setText(titleView.getText().toString().trim().toUpperCase());

        // addTrackCallback reads song_id from this object, so the launching intent must carry this
        // extra before a row is tapped.
        albumInfo = (AlbumInfo) this.getIntent().getSerializableExtra("ADD_TO_PLAYLIST");

        adapter = new TidalPlaylistAdapter2(this.getApplicationContext());
        // Both loadPlaylists and addTrackCallback read userId and sessionId from this object, so a
        // session must already be saved when the screen opens.
        userInfo = TidalSessionManager.getInstance().getUserInfo();
        imageLoader = new ImageLoader(this.getApplicationContext());
    }

    public void setupData() {

    }
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { finish(); } });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(adapter == null) return;
                TabTidalMgtActivity.this.selectedPosition = i;
                // The adapter holds the list last passed to showItems, which is already filtered,
                // so i indexes that filtered list.
                selectedItem = (TiDalTracksBaseItem) adapter.getItems().get(i);
                addSelectedToPlaylist();
            }
        });
    }

    /**
     * Second step of adding a track. It receives the ETag that fetchETag produced for the selected
     * playlist and forwards it to addTracks. The track id is sent as a string, so a song_id of 123
     * becomes "123".
     */
    TidalDataLoader.TidalStringCallback addTrackCallback = new TidalDataLoader.TidalStringCallback() {

        @Override
        public void onResult(String etag) {
            String trackId =  "" + albumInfo.song_id;
            int index = selectedPosition;
            String sessionId = userInfo.sessionId;

            TidalDataLoader.addTracks(
                    ((TiDalPlaylistsTracksItem)selectedItem).uuid,
                    trackId, index, sessionId, etag, addResultCallback);
        }

        @Override
        public void onError(Throwable throwable) {
            // A failed ETag fetch ends the flow the same way a failed add does: hide loading, show
            // the failure toast and close.
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(
                            TabTidalMgtActivity.this, false, null);
                    WAApplication.instance.showToast(
                            TabTidalMgtActivity.this, true,
                            resources.getString(R.string.Added_failed));
                    finish();
                }
            });
        }
    };

    /**
     * Final step of adding a track. Success and error differ only in the toast text, and both
     * close the activity.
     */
    private TidalDataLoader.TidalStringCallback addResultCallback = new TidalDataLoader.TidalStringCallback() {
        @Override
        public void onResult(String result) {
            if(handler == null) return;
            handler.post(new Runnable() {
                @Override public void run() {
                    WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                    WAApplication.instance.showToast(TabTidalMgtActivity.this, true, resources.getString(R.string.Added_successfully));
                    finish();
                }
            });
        }

        @Override
        public void onError(Throwable error) {
            if(handler == null) return;
            handler.post(new Runnable() {
                @Override public void run() {
                    WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                    WAApplication.instance.showToast(TabTidalMgtActivity.this, true, resources.getString(R.string.Added_failed));
                    finish();
                }
            });
        }
    };

    private void addSelectedToPlaylist() {
        // The delayed post below hides the indicator after 15000 ms even if no callback ever
        // arrives; it stays queued on the handler after a callback has already hidden it.
        WAApplication.instance.showLoading(this, true, resources.getString(R.string.Please_wait));

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            }
        }, 15000);

        // The selected row is cast to TiDalPlaylistsTracksItem for its uuid. The flow continues in
        // addTrackCallback.
        TidalDataLoader.fetchETag(
                "playlists",
                ((TiDalPlaylistsTracksItem)selectedItem).uuid,
                offset,
                selectedItem.track,
                addTrackCallback);
    }

    /**
     * Starts the two-stage load. detailType reaches playlistsCallback as lcuType and is forwarded
     * to the second stage.
     */
    private void loadPlaylists(String detailType) {
        WAApplication.instance.showLoading(this, true, WAApplication.instance.getResources().getString(R.string.Please_wait));

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            }
        }, 15000);

        // Hidden while loading; the callbacks show it again only when there is nothing to list.
        emptyView.setVisibility(View.GONE);

        TidalDataLoader.loadFavoritePlaylists(
                userInfo.userId,
                detailType,
                userInfo.sessionId, "320x214", 0, 20,
                playlistsCallback);
    }

    /**
     * First-stage callback. On success it stores the items and chains straight into
     * loadUserPlaylists. On error it shows whatever userPlaylists already holds, or shows the
     * empty view and still attempts the second stage with "playlists".
     */
    TidalDataLoader.TidalTracksCallback playlistsCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String lcuType, int page, List<TiDalTracksBaseItem> items) {
            userPlaylists = items;

            TidalDataLoader.loadUserPlaylists(
                    userInfo.userId, userInfo.sessionId,
                    lcuType, "320x214",
                    tracksCallback);
        }

        @Override
        public void onError(Throwable throwable) {
            if(handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(userPlaylists != null && userPlaylists.size() > 0) {

                        List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
                        items.addAll(userPlaylists);
                        if (playlistTracks != null) {
                            items.addAll(playlistTracks);
                        }

                        items = filterUserPlaylists(items);
                        showItems(items);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        TidalDataLoader.loadUserPlaylists(
                                userInfo.userId, userInfo.sessionId,
                                "playlists", "320x214",
                                tracksCallback);
                    }
                }
            });
        }
    };

    /**
     * Second-stage callback. It merges userPlaylists first and playlistTracks after, then filters
     * and shows the result. For example, 3 first-stage entries and 2 second-stage entries give a
     * 5-item list before filtering.
     */
    TidalDataLoader.TidalTracksCallback tracksCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String lcuType, int page, List<TiDalTracksBaseItem> items) {
            // The list is built if either stage returned entries. Otherwise the empty view is
            // shown, and because showItems is not reached, the loading indicator is hidden here.
            if((items != null && items.size() > 0) || (userPlaylists != null && userPlaylists.size() > 0)) {
                emptyView.setVisibility(View.GONE);
                playlistTracks = items;

                List<TiDalTracksBaseItem> list = new ArrayList<>();
                if (userPlaylists != null) {
                    list.addAll(userPlaylists);
                }
                if (playlistTracks != null) {
                    list.addAll(playlistTracks);
                }

                // Filtering can leave an empty list. showItems still installs it, and the empty
                // view stays hidden in that case.
                list = filterUserPlaylists(list);
                showItems(list);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if(handler == null) return;
            handler.post(new Runnable() {
                 @Override
                 public void run() {
                     // On error the list is rebuilt from whatever userPlaylists and playlistTracks
                     // currently hold, rather than from this call's result.
                     if((userPlaylists != null && userPlaylists.size() > 0) || (userPlaylists != null && userPlaylists.size() > 0) ) {
                         List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
                         items.addAll(userPlaylists);
                         if (playlistTracks != null) {
                             items.addAll(playlistTracks);
                         }

                         items = filterUserPlaylists(items);
                         showItems(items);
                     } else {
                         WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                         emptyView.setVisibility(View.VISIBLE);
                     }
                 }
             });
         }
     };

    /**
     * Keeps entries whose mtype equals "USER" ignoring case, for example "user" or "User", and
     * drops every other value while preserving order. A null list returns null. Every element is
     * cast to TiDalPlaylistsTracksItem, and its mtype is dereferenced.
     */
    private List<TiDalTracksBaseItem> filterUserPlaylists(List<TiDalTracksBaseItem> items) {
        if(items == null) return null;
        List<TiDalTracksBaseItem> filteredItems = new ArrayList<TiDalTracksBaseItem>();
        TiDalTracksBaseItem baseItem;
        TiDalPlaylistsTracksItem tracksItem;
        for(int i = 0, size = items.size(); i < size; i++) {
            baseItem = items.get(i);
            tracksItem = (TiDalPlaylistsTracksItem)baseItem;
            if(tracksItem.mtype.toUpperCase().equals("USER".toUpperCase())) {
                filteredItems.add(baseItem);
            }
        }
        return filteredItems;
    }

    /**
     * Both early returns still hide the loading indicator so it does not stay up. The real update
     * is posted to the handler, where loading is hidden, the items are set and the adapter is
     * attached to the list.
     */
    private void showItems(final List<TiDalTracksBaseItem> items) {
        if(adapter == null) {
            WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            return;
        }
        if(handler == null) {
            WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // setAdapter is called on every refresh, so the first load also attaches the
                // adapter that was created in initViews.
                listView.setAdapter(adapter);
            }
        });
    }
}
