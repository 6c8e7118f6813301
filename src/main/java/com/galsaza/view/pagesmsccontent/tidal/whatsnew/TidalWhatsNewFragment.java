/*
 * Builds a "what's new" screen from a two-stage load. On each resume it shows a loading indicator
 * with a 20-second timeout and requests the featured main list. From that list it requests at most
 * one playlist section, one album section and one track section. Responses land in the playlists,
 * albums and tracks fields and are counted against expectedCount; once that count is reached,
 * buildSections wraps each loaded list in a section item and showSections hands them to the
 * adapter on the handler's thread. The adapter's listeners then read mainItems and the stored
 * lists to open detail, search and per-type pages, play the track list, or open the options menu
 * for a track.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatsnew;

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
import com.galsaza.action.tidal.TidalDataLoader.TidalListCallback;
import com.galsaza.action.tidal.TidalDataLoader.TidalTracksCallback;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TidalMixedSectionAdapter;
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
import com.galsaza.view.pagesmsccontent.tidal.detail.TidalDetailFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TidalWhatsNewFragment extends TidalBaseFragment implements Observer {

    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    /**
     * Fallback that hides the loading indicator if no completion path has done so; requestWhatsNew
     * schedules it 20 000 ms after showing the indicator.
     */
    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Each list stays null until a non-empty response for its type arrives, and buildSections and
     * the empty-text checks treat null as not loaded. They are not cleared before a new request,
     * so lists from an earlier load still count if a later request fails.
     */
    private List<TiDalTracksBaseItem> playlists = null;
    private List<TiDalTracksBaseItem> albums = null;
    private List<TiDalTracksBaseItem> tracks = null;
    /**
     * Set only from a non-empty featured main list; onSectionClick, onSectionMore and the play
     * handler read it to build their pages and the queue URL.
     */
    private List<TiDalMainBaseItem> mainItems = null;

    /**
     * pageStart is static, so every instance of this fragment shares it. The counters are per
     * instance and reset before each set of section requests. expectedCount rises once per section
     * request and receivedCount once per response.
     */
    private static int pageStart = 0;
    private volatile int expectedCount = 0;
    private volatile int receivedCount = 0;

    private Resources resources = null;
    private ImageLoader imageLoader = null;

    private ListView listView = null;
    private TidalMixedSectionAdapter adapter = null;

    /**
     * Shared by both header buttons: back pops the fragment stack, and the search-icon button adds
     * a new TidalSearchFragment into the R.id.vfrag container.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (view == moreButton) {
                TidalSearchFragment searchFrag = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, searchFrag, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created, and a reused view must first be
        // detached from its old parent, because Android throws IllegalStateException when a view
        // that already has a parent is added to another.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tab_tidal_whatsnew, null);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }

        // These run on every onCreateView, including when the view is reused, so initView creates
        // a fresh ImageLoader and adapter each time and bindListeners attaches listeners to that
        // new adapter.
        initView(); // 初始化界面和数据
        bindListeners(); // 处理界面控件事件
        onViewsReady(); // 数据加载and展示

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first, so coming back from a page added on top
        // fetches the main list and sections again.
        requestWhatsNew();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending timeout so it does not run while paused; it does not hide an indicator
        // that is already showing.
        handler.removeCallbacks(hideLoadingRunnable);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        listView = (ListView) contentView.findViewById(R.id.vlist);

        // This title text is reused as the prefix of the page titles built in onSectionClick and
        // onSectionMore, and as the queue source name when playing.
        titleView.setText(resources.getString(R.string.What_is_New).toUpperCase());
        setEmptyText(contentView, resources.getString(R.string.Load_fail));

        // The empty text stays hidden until a load fails or returns nothing.
        setEmptyVisible(false);

        imageLoader = new ImageLoader(getActivity());
        adapter = new TidalMixedSectionAdapter(getActivity());
        adapter.setImageLoader(imageLoader);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        adapter.setClickListener(new TidalMixedSectionAdapter.SectionClickListener() {
            @Override
            public void onTypeClick(int position, String albumsOrPlaylists) {
                TidalDetailFragment pageFrag = new TidalDetailFragment();
                TiDalTracksBaseItem firstItem = new TiDalTracksBaseItem();
                if (albumsOrPlaylists.equals("playlists")) {
                    firstItem = playlists.get(position);
                } else {
                    if (albumsOrPlaylists.equals("albums")) {
                        // Album entries are converted to the tracks item form, and their song_id
                        // is copied into album_id for the detail page.
                        firstItem = TiDalTracksBaseItem.covert2TracksBaseItem(albums.get(position));
                        firstItem.album_id = firstItem.song_id;

                    }
                }
                pageFrag.setItem(firstItem, albumsOrPlaylists);

                FragmentHelper.addFragment(getActivity(), R.id.vfrag, pageFrag, true);
            }

            @Override
            public void onSectionClick(int position, TidalWhatsNewMainItem mainWhatsnewItem) {
                TidalWhatsNewDetailFragment pageFrag = new TidalWhatsNewDetailFragment();
                String type = mainWhatsnewItem.mTrackType;
                // Capitalises the first letter: for mTrackType "albums", typeEdit is "Albums", and
                // the page title becomes the header title plus ": Albums". The type must be
                // non-empty for substring(0, 1).
                String typeEdit = type.substring(0, 1).toUpperCase()
                        + type.substring(1);
                pageFrag.setItems(mainItems, titleView.getText().toString()
                        + ": " + typeEdit, mainWhatsnewItem.mTrackType);

                FragmentHelper.addFragment(getActivity(), R.id.vfrag, pageFrag,
                        true);
            }
        });

        adapter.setEventListener(new TidalMixedSectionAdapter.SectionEventListener() {
            @Override
            public void onTypeClick(int position, String type) {
                // Plays the stored tracks list whatever type is passed; the type only goes into
                // the queue's search URL. Items whose AlbumInfo conversion returns null are
                // skipped.
                List<TiDalTracksBaseItem> albumList = tracks;
                if (albumList == null || albumList.size() <= 0)
                    return;
                int num = albumList.size();
                List<AlbumInfo> aList = new ArrayList<AlbumInfo>();
                for (int i = 0; i < num; i++) {
                    AlbumInfo area = TiDalTracksBaseItem.covert2AlbumInfo(albumList.get(i));
                    if (area == null)
                        continue;
                    aList.add(area);
                }

                String pageTitle = titleView.getText().toString();

                String path = null;
                boolean hasPath = false;
                int mainItemIndex = 0;
                // find the first main menu entry that provides tracks
                for (int i = 0; i < mainItems.size(); i++) {
                    TiDalMainBaseItem item = mainItems.get(i);
                    if (item != null && item.hasTracks) {
                        mainItemIndex = i;
                        hasPath = true;
                        break;
                    }
                }
                // Without a main entry that has tracks, no URL can be built, so nothing is played.
                if (hasPath == false)
                    return;

                TiDalMainBaseItem mainItem = mainItems.get(mainItemIndex);
                if (mainItem == null)
                    return;
                // Uses the same page start and page size of 50 as the tracks section request, so
                // the queue source points at the same page of results.
                path = TidalUrlBuilder.buildUrl("featured", mainItem.path, type, pageStart, 50);

                // Describes where the queue came from: named by the page title, marked with source
                // "Tidal", and enabled.
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = pageTitle;
                sourceItem.source = "Tidal";
                sourceItem.searchUrl = path;
                sourceItem.disabled = false;

                // The queue starts at position within the converted list.
                PlaylistQueueController.playAlbumList(sourceItem, aList, position);

                if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).selectIndicatorTab(2); // 跳转到正在播放页面
                }

                refreshPlayControlDelayed();
            }

            @Override
            public void onSectionMore(int position, TidalWhatsNewMainItem mainWhatsnewItem) {
                TidalWhatsNewTracksFragment pageFrag = new TidalWhatsNewTracksFragment();
                String type = mainWhatsnewItem.mTrackType;
                // Same title derivation as onSectionClick, but this opens the per-type tracks page
                // instead of the detail page.
                String typeEdit = type.substring(0, 1).toUpperCase()
                        + type.substring(1);
                pageFrag.setItems(mainItems, titleView.getText().toString()
                        + ": " + typeEdit, mainWhatsnewItem.mTrackType);

                FragmentHelper.addFragment(getActivity(), R.id.vfrag, pageFrag,
                        true);
            }

            @Override
            public void onTrackClick(int position, List<TiDalTracksBaseItem> trackList) {
                // With a null or empty track list there is nothing to act on, so no menu opens.
                if (trackList == null || trackList.size() <= 0)
                    return;
                int num = trackList.size();
                List<AlbumInfo> aList = new ArrayList<AlbumInfo>();
                for (int i = 0; i < num; i++) {
                    AlbumInfo area = TiDalTracksBaseItem.covert2AlbumInfo(trackList.get(i));
                    if (area == null)
                        continue;
                    aList.add(area);
                }

                // Hands the converted list and the clicked position to the base class, then sets
                // which options show before opening the menu anchored to the list view.
                setAlbums(aList, position);
                setOption0Visible(false);
                refreshFavoriteVisibility();
                setOption6Visible(true);
                setOption7Visible(true);
                updateAppendEnabled();
                showOptionsAt(listView);
            }
        });
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    private void requestWhatsNew() {
        // The indicator stays up until sections are shown, a load ends empty or with an error, or
        // the timeout runs.
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        // Removing before posting keeps at most one timeout queued when onResume runs repeatedly.
        handler.removeCallbacks(hideLoadingRunnable);
        handler.postDelayed(hideLoadingRunnable, 20 * 1000);

        setEmptyVisible(false);

        TidalDataLoader.loadFeatured(mainCallback);
    }

    TidalListCallback mainCallback = new TidalListCallback() {

        @Override
        public void onListLoaded(final List<TiDalMainBaseItem> result) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (result != null && result.size() > 0) {
                        setEmptyVisible(false);
                        mainItems = result;
                        loadFeaturedSections(result);
                    } else {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setEmptyVisible(true);
                    }
                }
            });
        }

        @Override
        public void onError(Throwable ex) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (adapter == null)
                        return;

                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Example: for main items A (playlists and albums), B (tracks) and C (tracks), playlists and
     * albums are requested with A's path, tracks with B's path, and expectedCount ends at 3.
     */
    private void loadFeaturedSections(List<TiDalMainBaseItem> items) {
        if (items == null || items.size() <= 0)
            return;

        int num = items.size();

        boolean hasPlaylists = false;
        int path_pl_index = 0;

        boolean hasAlbums = false;
        int path_al_index = 0;

        boolean hasTracks = false;
        int path_tr_index = 0;
        // expectedCount is fully counted before the first loadSection call, so no response can
        // compare receivedCount against a partial total.
        synchronized (this) {
            expectedCount = 0;
            receivedCount = 0;
        }

        for (int i = 0; i < num; i++) {
            TiDalMainBaseItem item = items.get(i);
            if (item != null) {
                if (hasPlaylists == false && item.hasPlaylists) {
                    hasPlaylists = true;
                    path_pl_index = i;
                    expectedCount++;
                }

                if (hasAlbums == false && item.hasAlbums) {
                    hasAlbums = true;
                    path_al_index = i;
                    expectedCount++;
                }

                if (hasTracks == false && item.hasTracks) {
                    hasTracks = true;
                    path_tr_index = i;
                    expectedCount++;
                }
            }
        }

        if (hasPlaylists) {
            TiDalMainBaseItem item = items.get(path_pl_index);
            // Each type is requested from index pageStart with a page size of 50 and its own size
            // string. All three share tracksCallback, which tells them apart by path_type.
            TidalDataLoader.loadSection("featured", item.path, "playlists", "320x214", pageStart, 50, tracksCallback);
        }

        if (hasAlbums) {
            TiDalMainBaseItem item = items.get(path_al_index);
            TidalDataLoader.loadSection("featured", item.path, "albums", "160x160", pageStart, 50, tracksCallback);
        }

        if (hasTracks) {
            TiDalMainBaseItem item = items.get(path_tr_index);
            TidalDataLoader.loadSection("featured", item.path, "tracks", "320x320", pageStart, 50, tracksCallback);
        }

    }

    TidalTracksCallback tracksCallback = new TidalTracksCallback() {

        @Override
        public void onTracksLoaded(String path_type, int position, final List<TiDalTracksBaseItem> result) {
            countReceived();
            if (handler == null)
                return;

            if (result != null && result.size() > 0) {
                setEmptyVisible(false);
                // These path_type values match the type strings passed to loadSection, and unknown
                // values store nothing.
                if (path_type.equals("playlists")) {
                    playlists = result;
                } else if (path_type.equals("albums")) {
                    albums = result;
                } else if (path_type.equals("tracks")) {
                    tracks = result;
                }

                // Sections are built when the last expected response arrives; an earlier one only
                // stores its list.
                if (receivedCount >= expectedCount) {
                    buildSections();
                }
            } else if (receivedCount >= expectedCount
                    && (playlists != null || albums != null || tracks != null)) {
                buildSections();
            } else {
                // An empty result hides the loading indicator and shows the empty text, unless
                // another section has loaded, without building sections.
                WAApplication.instance.showLoading(getActivity(), false, null);
                setEmptyVisible(playlists == null && albums == null && tracks == null);
            }
        }

        @Override
        public void onError(Throwable ex) {
            // A failed request also counts as received, so the remaining responses can still reach
            // expectedCount. If this is the last response and another type has loaded, sections
            // are built from those lists.
            countReceived();
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (receivedCount >= expectedCount
                            && (playlists != null || albums != null || tracks != null)) {
                        buildSections();
                        return;
                    }
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    setEmptyVisible(playlists == null && albums == null && tracks == null);
                }
            });
        }
    };

    /**
     * Synchronized so that responses arriving on different threads cannot lose an increment.
     */
    private synchronized void countReceived() {
        receivedCount++;
    }

    private void buildSections() {
        // Sections are always ordered playlists, albums, tracks, whatever order the responses
        // arrived in. Example: with playlists and tracks loaded and albums null, two sections
        // result, playlists showing 4 items and tracks showing 10.
        List<TidalWhatsNewMainItem> mWhatsNewItemList = new ArrayList<TidalWhatsNewMainItem>();

        if (playlists != null) {
            TidalWhatsNewMainItem mSinglePlaylist = new TidalWhatsNewMainItem();
            mSinglePlaylist.mShowNum = 4;
            mSinglePlaylist.mTrackType = "playlists";
            // addAll fills the section's own list, so a later reassignment of the playlists field
            // does not change this section.
            mSinglePlaylist.mCurrList.addAll(playlists);
            mWhatsNewItemList.add(mSinglePlaylist);
        }

        if (albums != null) {
            TidalWhatsNewMainItem mSingleAlbum = new TidalWhatsNewMainItem();
            mSingleAlbum.mShowNum = 4;
            mSingleAlbum.mTrackType = "albums";
            mSingleAlbum.mCurrList.addAll(albums);
            mWhatsNewItemList.add(mSingleAlbum);
        }

        if (tracks != null) {
            TidalWhatsNewMainItem mSingleTracks = new TidalWhatsNewMainItem();
            mSingleTracks.mShowNum = 10;
            mSingleTracks.mTrackType = "tracks";
            mSingleTracks.mCurrList.addAll(tracks);
            mWhatsNewItemList.add(mSingleTracks);
        }

        showSections(mWhatsNewItemList);
    }

    private void showSections(final List<TidalWhatsNewMainItem> listSection) {
        if (handler == null)
            return;

        // Posted because buildSections can be reached directly from onTracksLoaded; the indicator
        // is hidden only after the adapter holds the new sections.
        handler.post(new Runnable() {
            @Override
            public void run() {

                adapter.setItems(listSection);
                adapter.notifyDataSetChanged();
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;

            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                if (adapter == null)
                    return;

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
