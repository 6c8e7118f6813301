/*
 * Shows one Tidal genre-like entry as up to three sections (playlists, albums, tracks), each
 * loaded by its own TidalDataLoader request. setMainItem must be called before the view is
 * created, because initView and onActivityCreated read mainItem. onActivityCreated then starts the
 * requests, and every answer or error runs through loadCallback, which counts replies. Once as
 * many replies have arrived as requests were started, showWhatsNewList builds the section list and
 * hands it to the adapter through the handler. Clicks on sections either open other fragments on
 * R.id.vfrag or queue tracks for playback through PlaylistQueueController.
 */
package com.galsaza.view.pagesmsccontent.tidal.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalDataLoader.TidalTracksCallback;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TidalMixedSectionAdapter;
import com.galsaza.adapter.tidal.TidalMixedSectionAdapter.SectionClickListener;
import com.galsaza.adapter.tidal.TidalMixedSectionAdapter.SectionEventListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TidalWhatsNewFragment extends TidalBaseFragment implements Observer {

    private Button backButton = null, moreButton = null;
    private TextView titleText = null;
    private Resources resources = null;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; adapter
     * updates, error handling and the hide-loading fallback all run through it.
     */
    private Handler handler = new Handler();
    /**
     * Fallback that hides the loading indicator 20 seconds after a load starts, in case no reply
     * arrives; onDestroy removes it so it cannot run after the fragment is gone.
     */
    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    /**
     * Each list holds the last non-empty reply of its type and stays null until one arrives;
     * showWhatsNewList leaves out any section whose list is null.
     */
    private List<TiDalTracksBaseItem> playlistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;
    /**
     * Supplies the title, the request path and the hasPlaylists, hasAlbums and hasTracks flags
     * that decide which requests are made.
     */
    private TiDalMainBaseItem mainItem = null;
    private ImageLoader imageLoader = null;
    private ListView listView = null;
    private TidalMixedSectionAdapter adapter = null;
    // the sections are shown once as many requests have answered as were started
    private volatile int expectedResults = 0;
    /**
     * Only incremented through countResult, which is synchronized.
     */
    private volatile int receivedResults = 0;
    /**
     * Static, so it is shared by every instance; this class never assigns it, so every request and
     * the play-queue URL use offset 0.
     */
    private static int startIndex = 0;

    /**
     * A null argument is ignored, so any item set earlier stays in place.
     */
    public void setMainItem(TiDalMainBaseItem mainItem) {
        if (mainItem == null) {
            return;
        }

        this.mainItem = mainItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending hide-loading fallback so it does not call getActivity on a destroyed
        // fragment.
        handler.removeCallbacks(hideLoadingRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation, for example when returning from the back stack, the inflated view is
        // reused; it is detached from its old parent first, because a view with a parent cannot be
        // added to another container.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tab_tidal_whatsnew, null);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        // initView must run before bindListeners, because bindListeners puts listeners on the
        // buttons and adapter that initView creates.
        initView();
        bindListeners();
        onViewsReady();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a main item nothing is requested, and the Load_fail text set in initView is
        // shown instead.
        if (mainItem != null) {
            loadWhatsNew();
        } else {
            this.setEmptyVisible(true);
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleText = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        // The more button starts hidden; if it is shown, its click opens TidalSearchFragment.
        moreButton.setVisibility(View.GONE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        listView = (ListView) contentView.findViewById(R.id.vlist);
        if (mainItem != null) {
            titleText.setText(mainItem.name);
        }
        this.setEmptyText(contentView, resources.getString(R.string.Load_fail));
        // The failure text stays hidden until a reply arrives empty or with an error.
        this.setEmptyVisible(false);
        imageLoader = new ImageLoader(getActivity());
        // A new adapter is created on every onCreateView, so sections from an earlier view are
        // only shown again after a new load fills it.
        adapter = new TidalMixedSectionAdapter(this.getActivity());
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // onTypeClick opens a detail fragment for one tile: playlists are passed unchanged, albums
        // are converted and get album_id copied from song_id, and any other type passes a fresh
        // empty item.
        adapter.setClickListener(new SectionClickListener() {

            @Override
            public void onTypeClick(int index, String trackType) {
                TidalDetailFragment fragInfo = new TidalDetailFragment();
                TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                if (trackType.equals("playlists")) {
                    item = playlistItems.get(index);
                } else if (trackType.equals("albums")) {
                    TiDalTracksBaseItem info = albumItems.get(index);
                    item = TiDalTracksBaseItem.covert2TracksBaseItem(info);
                    item.album_id = item.song_id;
                }
                fragInfo.setItem(item, trackType);
                FragmentHelper.addFragment(TidalWhatsNewFragment.this.getActivity(), R.id.vfrag, fragInfo, true);
            }

            @Override
            public void onSectionClick(int index, final TidalWhatsNewMainItem item) {
                TidalCategoryFragment fragInfo = new TidalCategoryFragment();
                // The category fragment gets a one-element list holding mainItem, the current
                // title and the clicked section's type; the index is not used.
                fragInfo.setItems(Arrays.asList(mainItem), titleText.getText().toString(), item.mTrackType);
                FragmentHelper.addFragment(TidalWhatsNewFragment.this.getActivity(), R.id.vfrag, fragInfo, true);
            }
        });
        adapter.setEventListener(new SectionEventListener() {

            @Override
            public void onTypeClick(int index, String trackType) {
                // The play action always uses trackItems, whatever type the adapter reports, and
                // does nothing until a tracks reply has filled it.
                List<TiDalTracksBaseItem> subItems = trackItems;
                if (subItems == null || subItems.size() <= 0) {
                    return;
                }

                int subCnt = subItems.size();
                List<AlbumInfo> dbItems = new ArrayList<AlbumInfo>();
                for (int i = 0; i < subCnt; i++) {
                    TiDalTracksBaseItem subItem = subItems.get(i);
                    // Items that do not convert are left out of the queue, so dbItems can be
                    // shorter than trackItems.
                    AlbumInfo dbItem = TiDalTracksBaseItem.covert2AlbumInfo(subItem);
                    if (dbItem != null) {
                        dbItems.add(dbItem);
                    }
                }
                String cateName = titleText.getText().toString();
                // Describes the play source with the same path, offset and page size of 50 that
                // loadWhatsNew uses for its requests.
                String sourceUrl = TidalUrlBuilder.buildUrl("genres", mainItem.path, trackType, startIndex, 50);
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = cateName;
                sourceItem.source = "Tidal";
                sourceItem.searchUrl = sourceUrl;
                sourceItem.disabled = false;
                // The queue starts at the clicked index, for example index 3 of a 50-track list
                // plays the fourth converted item.
                PlaylistQueueController.playAlbumList(sourceItem, dbItems, index);
                // Tab 2 is selected only when the host is MusicContentPagersActivity; other hosts
                // are left unchanged.
                if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).selectIndicatorTab(2);
                }
                refreshPlayControlDelayed();
            }

            @Override
            public void onSectionMore(int index, final TidalWhatsNewMainItem item) {
                // Same navigation as onSectionClick, but into GenreTracksFragment.
                GenreTracksFragment fragInfo = new GenreTracksFragment();
                fragInfo.setItems(Arrays.asList(mainItem), titleText.getText().toString(), item.mTrackType);
                FragmentHelper.addFragment(TidalWhatsNewFragment.this.getActivity(), R.id.vfrag, fragInfo, true);
            }

            @Override
            public void onTrackClick(int index, List<TiDalTracksBaseItem> rootTracks) {
                // rootTracks comes from the adapter rather than from trackItems; once converted,
                // the tracks become the options menu's albums, with option 0 hidden, options 6 and
                // 7 shown, and the menu anchored to the list.
                if (rootTracks == null || rootTracks.size() <= 0) {
                    return;
                }

                int subCnt = rootTracks.size();
                List<AlbumInfo> dbItems = new ArrayList<AlbumInfo>();
                for (int i = 0; i < subCnt; i++) {
                    TiDalTracksBaseItem subItem = rootTracks.get(i);
                    AlbumInfo dbItem = TiDalTracksBaseItem.covert2AlbumInfo(subItem);
                    if (dbItem != null) {
                        dbItems.add(dbItem);
                    }
                }

                setAlbums(dbItems, index);
                setOption0Visible(false);
                refreshFavoriteVisibility();
                setOption6Visible(true);
                setOption7Visible(true);
                showOptionsAt(listView);
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The click is matched by view identity, so only the two buttons wired in
            // bindListeners have an effect.
            if (view == backButton) {
                FragmentHelper.popBackStack(TidalWhatsNewFragment.this.getActivity());
            } else if (view == moreButton) {
                TidalSearchFragment fragInfo = new TidalSearchFragment();
                FragmentHelper.addFragment(TidalWhatsNewFragment.this.getActivity(), R.id.vfrag, fragInfo, true);
            }
        }
    };

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    private void loadWhatsNew() {
        if (mainItem == null) {
            return;
        }
        // Any earlier fallback is removed before a new one is posted, so repeated loads leave only
        // one pending 20-second hide.
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        handler.removeCallbacks(hideLoadingRunnable);
        handler.postDelayed(hideLoadingRunnable, 20000);
        setEmptyVisible(false);
        boolean isPlaylist = false, isAlbum = false, isTrack = false;
        // The reset is done under the same lock as countResult, so a late increment from an
        // earlier load cannot interleave with it.
        synchronized (this) {
            expectedResults = 0;
            receivedResults = 0;
        }
        // All expected counts are added before the first request starts, so an early reply cannot
        // see received reach expected too soon. For example, with playlists and tracks flagged,
        // expected is 2 and the sections appear after the second reply. With no flag set, no
        // request is made, and the indicator stays until the 20-second fallback hides it.
        if (mainItem.hasPlaylists) {
            expectedResults += 1;
            isPlaylist = true;
        }
        if (mainItem.hasAlbums) {
            expectedResults += 1;
            isAlbum = true;
        }
        if (mainItem.hasTracks) {
            expectedResults += 1;
            isTrack = true;
        }
        if (isPlaylist) {
            // Each type asks for the first 50 items with its own image size string; all three
            // share loadCallback, which tells them apart by the type argument.
            TidalDataLoader.loadSection("genres", mainItem.path,
                    "playlists", "320x214",
                    startIndex, 50, loadCallback);
        }
        if (isAlbum) {
            TidalDataLoader.loadSection("genres", mainItem.path,
                    "albums", "160x160",
                    startIndex, 50, loadCallback);
        }
        if (isTrack) {
            TidalDataLoader.loadSection("genres", mainItem.path,
                    "tracks", "320x320",
                    startIndex, 50, loadCallback);
        }
    }

    private void showWhatsNewList() {
        // Sections are built in a fixed order (playlists, albums, tracks), showing 4, 4 and 10
        // entries; the current lists are copied into each section's mCurrList.
        List<TidalWhatsNewMainItem> items = new ArrayList<TidalWhatsNewMainItem>();
        // playlist
        if (playlistItems != null) {
            TidalWhatsNewMainItem listItem = new TidalWhatsNewMainItem();
            listItem.mShowNum = 4;
            listItem.mTrackType = "playlists";
            listItem.mCurrList.addAll(playlistItems);
            items.add(listItem);
        }

        // album
        if (albumItems != null) {
            TidalWhatsNewMainItem listItem = new TidalWhatsNewMainItem();
            listItem.mShowNum = 4;
            listItem.mTrackType = "albums";
            listItem.mCurrList.addAll(albumItems);
            items.add(listItem);
        }

        // songs
        if (trackItems != null) {
            TidalWhatsNewMainItem listItem = new TidalWhatsNewMainItem();
            listItem.mShowNum = 10;
            listItem.mTrackType = "tracks";
            listItem.mCurrList.addAll(trackItems);
            items.add(listItem);
        }
        updateAdapter(items);
    }

    private void updateAdapter(final List<TidalWhatsNewMainItem> items) {
        if (handler == null) {
            return;
        }
        // The adapter is changed and notified only inside the posted runnable, on the handler's
        // looper, and not on the callback's thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    TidalTracksCallback loadCallback = new TidalTracksCallback() {

        @Override
        public void onTracksLoaded(String type, int totalSize, List<TiDalTracksBaseItem> items) {
            // The reply is counted before the completion checks, so the last reply sees
            // receivedResults equal to expectedResults.
            countResult();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            // An empty answer leaves that type's list unchanged, and still builds the sections
            // when it is the last answer.
            if (items == null || items.size() <= 0) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The empty text shows only while no type has delivered items.
                setEmptyVisible(playlistItems == null && albumItems == null && trackItems == null);
                if (receivedResults >= expectedResults) {
                    showWhatsNewList();
                }
                return;
            }
            setEmptyVisible(false);
            // A type string other than the three known ones is counted but not stored.
            if (type.equals("playlists")) {
                playlistItems = items;
            } else if (type.equals("albums")) {
                albumItems = items;
            } else if (type.equals("tracks")) {
                trackItems = items;
            }
            if (receivedResults >= expectedResults) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                showWhatsNewList();
            }
        }

        @Override
        public void onError(Throwable error) {
            // An error counts as a reply, so one failed request does not stop the other sections
            // from appearing.
            countResult();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            // The error path sets the empty text (hidden if the adapter already shows sections,
            // shown otherwise) and builds the sections when it is the last answer.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(playlistItems == null && albumItems == null && trackItems == null);
                    }
                }
            });
            if (receivedResults >= expectedResults) {
                showWhatsNewList();
            }
        }
    };

    /**
     * Synchronized on the fragment so increments from replies on different threads are not lost.
     */
    private synchronized void countResult() {
        receivedResults += 1;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            MessageMenuType ty = msgObj.getType();
            if (ty == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
