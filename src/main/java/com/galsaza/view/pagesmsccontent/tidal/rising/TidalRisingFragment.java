/*
 * Shows the Tidal rising screen. It first loads a list of main categories, then sends one section
 * request each for the first category that has playlists, albums or tracks. Once every expected
 * response, success or error, has been counted, it builds the playlist, album and track sections
 * into the mixed adapter. Taps on sections, items and more links open deeper fragments, and taps
 * on tracks open the options menu or start the play queue. The request counters, the three item
 * lists and the handler are shared by the callbacks, and onCreateView must set up the views before
 * onActivityCreated starts the load.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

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

/**
 * Also an Observer, so update can redraw the list when a fragment-hide message arrives.
 */
public class TidalRisingFragment extends TidalBaseFragment implements Observer {
    private Button backButton = null, moreButton = null;
    private TextView titleView = null;

    /**
     * Handler that posts loading-spinner changes and adapter updates; onDestroy clears everything
     * still pending on it.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    /**
     * Per instance, and both counters are reset before each set of section requests. A section
     * list is built once completedRequests reaches expectedRequests.
     */
    private volatile int expectedRequests = 0;
    private volatile int completedRequests = 0;
    /**
     * Each section list stays null until its request returns a non-empty list, and only non-null
     * lists become sections or keep the empty text hidden.
     */
    private List<TiDalTracksBaseItem> playlistItems = null;
    private List<TiDalTracksBaseItem> albumItems = null;
    private List<TiDalTracksBaseItem> trackItems = null;
    /**
     * Category list from loadRising, kept so the section fragments and the track play path can
     * look up categories.
     */
    private List<TiDalMainBaseItem> mainItems = null;

    private ImageLoader imageLoader = null;
    private ListView listView = null;
    private TidalMixedSectionAdapter contentAdapter = null;
    /**
     * Static, so it is shared by every instance; it is the offset of each section request and of
     * the playback search URL, always paired with a page size of 50.
     */
    private static int startIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (contentView == null) {
            // Inflated only on the first call; later calls reuse the same view and the loaded
            // data.
            contentView = inflater.inflate(R.layout.frag_tidal_rising_main, null);
        } else {
            // A reused view may still be attached to its old container, and it must be detached
            // before it can be returned and added again.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }

        // initView must come first, because bindListeners attaches listeners to the buttons and
        // the adapter it creates.
        initView();
        bindListeners();
        onViewsReady();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has set resources, which loadMainData needs for
        // the wait message.
        loadMainData();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);

        // The right-hand button is shown as a search icon and opens the search fragment in
        // clickListener.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        titleView.setText(resources.getString(R.string.TIDAL_Rising).toUpperCase());

        listView = (ListView) contentView.findViewById(R.id.vlist);

        // The empty text is set to the load-failure message but stays hidden until a load comes
        // back with nothing.
        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setEmptyVisible(false);

        imageLoader = new ImageLoader(getActivity());
        contentAdapter = new TidalMixedSectionAdapter(getActivity());
        contentAdapter.setImageLoader(imageLoader);
        listView.setAdapter(contentAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        contentAdapter.setClickListener(new TidalMixedSectionAdapter.SectionClickListener() {
            @Override
            public void onSectionClick(int index, TidalWhatsNewMainItem item) {
                // The list fragment gets the whole category list, the screen title and the type of
                // the tapped section.
                TidalWhatsNewListFragment frag = new TidalWhatsNewListFragment();
                frag.setItems(mainItems, titleView.getText().toString(), item.mTrackType);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
            }

            @Override
            public void onTypeClick(int index, String type) {
                TidalDetailFragment frag = new TidalDetailFragment();
                // A blank item is used for any type other than playlists or albums.
                TiDalTracksBaseItem pItem = new TiDalTracksBaseItem();
                if (type.equals("playlists")) {
                    pItem = playlistItems.get(index);
                } else if (type.equals("albums")) {
                    // Album items are converted, and their song_id is copied into album_id so the
                    // detail fragment can open the album.
                    pItem = TiDalTracksBaseItem.covert2TracksBaseItem(albumItems.get(index));
                    pItem.album_id = pItem.song_id;
                }
                frag.setItem(pItem, type);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        contentAdapter.setEventListener(new TidalMixedSectionAdapter.SectionEventListener() {
            @Override
            public void onSectionMore(int index, TidalWhatsNewMainItem item) {
                TidalWhatsNewTracksFragment frag = new TidalWhatsNewTracksFragment();
                frag.setItems(mainItems, titleView.getText().toString(), item.mTrackType);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
            }

            @Override
            public void onTrackClick(int index, List<TiDalTracksBaseItem> list) {
                if (list == null || list.size() <= 0) return;
                int count = list.size();
                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                for (int i = 0; i < count; i++) {
                    // Conversions that return null are dropped, so albums may be shorter than
                    // list.
                    AlbumInfo pItem = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                    if (pItem != null) albums.add(pItem);
                }

                // The converted tracks and the tapped index feed the options menu, with option 0
                // hidden and options 6 and 7 shown.
                setAlbums(albums, index);
                setOption0Visible(false);
                refreshFavoriteVisibility();

                setOption6Visible(true);
                setOption7Visible(true);
                showOptionsAt(listView);
            }

            @Override
            public void onTypeClick(int index, String type) {
                // Plays the whole stored tracks section, not just the tapped row, starting at
                // index.
                if (trackItems == null || trackItems.size() <= 0) return;
                int count = trackItems.size();
                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                for (int i = 0; i < count; i++) {
                    AlbumInfo pItem = TiDalTracksBaseItem.covert2AlbumInfo(trackItems.get(i));
                    if (pItem != null) albums.add(pItem);
                }

                String name = titleView.getText().toString();
                boolean matchOk = false;
                int findex = -1;
                // Picks the first category with hasTracks, the same one requestSections used for
                // the track request, so the URL matches the loaded list.
                for (int i = 0; i < mainItems.size(); i++) {
                    TiDalMainBaseItem bItem = mainItems.get(i);
                    if (bItem != null) {
                        if (bItem.hasTracks) {
                            matchOk = true;
                            findex = i;
                            break;
                        }
                    }
                }

                // If no category has tracks, nothing is played.
                if (!matchOk) return;
                TiDalMainBaseItem bItem = mainItems.get(findex);
                if (bItem == null) return;

                // The URL uses the same paging as the section request (startIndex, 50) and is
                // stored on the source item as searchUrl.
                String url = TidalUrlBuilder.buildUrl("rising", bItem.path, type, startIndex, 50);
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase iItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                // The queue source is named after the title view text, which initView set to the
                // upper-cased rising title.
                iItem.name = name;
                iItem.source = "Tidal";
                iItem.searchUrl = url;
                iItem.disabled = false;
                PlaylistQueueController.playAlbumList(iItem, albums, index);

                // When hosted by MusicContentPagersActivity, the indicator switches to tab 2 after
                // playback starts.
                if (getActivity() != null && (getActivity() instanceof MusicContentPagersActivity)) {
                    ((MusicContentPagersActivity) getActivity()).selectIndicatorTab(2);
                }
                refreshPlayControlDelayed();
            }
        });
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons are matched by identity against the views found in initView.
            if (v == backButton) {
                FragmentHelper.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalSearchFragment searchFrag = new TidalSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, searchFrag, true);
            }
        }
    };

    private void loadMainData() {
        // The spinner is shown, and a timed runnable hides it after 20 seconds even if no callback
        // does.
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000L);
        setEmptyVisible(false);
        // The load is posted to the handler instead of called directly, so it starts on a later
        // turn of the handler's queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TidalDataLoader.loadRising(mainCallback);
            }
        });
    }

    TidalDataLoader.TidalListCallback mainCallback = new TidalDataLoader.TidalListCallback() {
        @Override
        public void onListLoaded(List<TiDalMainBaseItem> list) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            // A non-empty category list is stored and the section requests are sent, with the
            // spinner left on until the sections are shown.
            if (list != null && list.size() > 0) {
                setEmptyVisible(false);
                mainItems = list;
                requestSections(list);
            } else {
                // An empty or null category list ends the load at once and shows the failure text.
                WAApplication.instance.showLoading(getActivity(), false, null);
                setEmptyVisible(true);
            }

        }

        @Override
        public void onError(Throwable error) {
            if (handler == null) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                return;
            }
            // On error, the empty text is shown only if the adapter has nothing, so an earlier
            // result stays visible.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (contentAdapter == null) return;
                    if (contentAdapter.getItems() != null && contentAdapter.getItems().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    private void requestSections(List<TiDalMainBaseItem> list) {
        if (list == null || list.size() <= 0) return;

        int count = list.size();
        boolean hasFavo = false, hasAlbum = false, hasTracks = false;
        int favoIndex = -1, albumIndex = -1, trackIndex = -1;
        // The counters are reset on the same monitor as countCompleted, so a late increment cannot
        // mix with the reset.
        synchronized (this) {
            expectedRequests = 0;
            completedRequests = 0;
        }
        // Each type is taken from its first category only. For example, A with playlists and
        // albums and B with tracks give favoIndex 0, albumIndex 0, trackIndex 1 and three expected
        // requests.
        for (int i = 0; i < count; i++) {
            TiDalMainBaseItem item = list.get(i);
            if (item == null) continue;
            if (!hasFavo) {
                if (item.hasPlaylists) {
                    hasFavo = true;
                    favoIndex = i;
                    expectedRequests++;
                }
            }
            if (!hasAlbum) {
                if (item.hasAlbums) {
                    hasAlbum = true;
                    albumIndex = i;
                    expectedRequests++;
                }
            }
            if (!hasTracks) {
                if (item.hasTracks) {
                    hasTracks = true;
                    trackIndex = i;
                    expectedRequests++;
                }
            }
        }

        // All requests share tracksCallback, and the type string sent here comes back as path to
        // route the result. If no flag was set, no request is sent and nothing is built, leaving
        // the spinner to the 20-second timeout.
        if (hasFavo)
            TidalDataLoader.loadSection("rising", list.get(favoIndex).path, "playlists", "320x214", startIndex, 50, tracksCallback);

        if (hasAlbum)
            TidalDataLoader.loadSection("rising", list.get(albumIndex).path, "albums", "160x160", startIndex, 50, tracksCallback);

        if (hasTracks)
            TidalDataLoader.loadSection("rising", list.get(trackIndex).path, "tracks", "320x320", startIndex, 50, tracksCallback);
    }

    TidalDataLoader.TidalTracksCallback tracksCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String path, int fetchIndex, List<TiDalTracksBaseItem> list) {
            // Counted before any other check, so every response moves the completion count
            // forward.
            countCompleted();
            if (handler == null) return;
            if (list != null && list.size() > 0) {
                setEmptyVisible(false);
                // The path picks which section list the response fills. A path of any other value
                // is counted but stored nowhere.
                if (path.equals("playlists")) {
                    playlistItems = list;
                } else if (path.equals("albums")) {
                    albumItems = list;
                } else if (path.equals("tracks")) {
                    trackItems = list;
                }

            } else {
                // An empty response hides the spinner but shows the empty text only if no section
                // has data yet.
                WAApplication.instance.showLoading(getActivity(), false, null);
                setEmptyVisible(playlistItems == null && albumItems == null && trackItems == null);
            }
            // The list is built only after the last expected response. For example, with three
            // requests it waits until the count reaches 3, whatever the last result holds.
            if (completedRequests >= expectedRequests) {
                buildWhatsNewList();
            }
        }

        @Override
        public void onError(Throwable error) {
            // The spinner is hidden at once, even if other requests are still pending.
            WAApplication.instance.showLoading(getActivity(), false, null);
            // A failed request still counts toward completion, and the last one starts the build.
            countCompleted();
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setEmptyVisible(playlistItems == null && albumItems == null && trackItems == null);
                }
            });
            // The completion check runs directly, not inside the posted runnable, so the build can
            // start before the empty text is updated.
            if (completedRequests >= expectedRequests) {
                buildWhatsNewList();
            }
        }
    };

    /**
     * Synchronized on the fragment, the same lock as the reset in requestSections, so two
     * responses counted at once are both counted.
     */
    private synchronized void countCompleted() {
        completedRequests++;
    }

    /**
     * Sections are always ordered playlists, albums, tracks, and any list that is still null is
     * left out.
     */
    private void buildWhatsNewList() {
        final List<TidalWhatsNewMainItem> sections = new ArrayList<TidalWhatsNewMainItem>();
        if (playlistItems != null) {
            TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
            item.mShowNum = 2;
            item.mTrackType = "playlists";
            // Items are added into the section's own mCurrList rather than the section taking the
            // loaded list.
            item.mCurrList.addAll(playlistItems);
            sections.add(item);
        }

        if (albumItems != null) {
            TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
            item.mShowNum = 2;
            item.mTrackType = "albums";
            item.mCurrList.addAll(albumItems);
            sections.add(item);
        }

        if (trackItems != null) {
            TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
            item.mShowNum = 10;
            item.mTrackType = "tracks";
            item.mCurrList.addAll(trackItems);
            sections.add(item);
        }
        // Called from a callback, so the adapter update is handed to showWhatsNew to be posted.
        showWhatsNew(sections);
    }

    private void showWhatsNew(final List<TidalWhatsNewMainItem> sections) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is replaced and refreshed inside the posted runnable, and the
                // spinner is hidden only after that.
                contentAdapter.setItems(sections);
                contentAdapter.notifyDataSetChanged();
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first, and only a fragment-hide message then triggers
        // a redraw.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuType msgType = ((MessageMenuObject) data).getType();
            if (msgType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                if (contentAdapter == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a redraw is posted, since the data is unchanged and the adapter
                        // needs to update what it shows.
                        contentAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending runnable, including the 20-second spinner timeout and any queued
        // adapter updates, so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
