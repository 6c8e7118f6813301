/*
 * Runs a search screen that queries a remote music catalogue for four kinds of result (artists,
 * tracks, albums, playlists) and shows them in one pull-to-refresh list. Two mirrored tab strips
 * set selectedType from 0 to 3, which picks the cached list, the paging counters, the
 * TidalDataLoader call and the callback used. Each search method checks the shared loading flag,
 * handles a changed or blank keyword, shows a wait prompt and requests the next page of 50 from
 * the loaded count. Each callback appends its page and hands the whole list to the adapter through
 * uiHandler. Pulling up at the list end fetches the next page, and choosing a history entry clears
 * everything and starts again.
 */
package com.galsaza.view.pagesmsccontent.tidal.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.tidal.TidalSearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.FileEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.dialog.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.tracks.ArtistDetailFragment;
import com.galsaza.view.pagesmsccontent.tidal.tracks.TidalTracksDetailFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also an Observer: update passes each message to the base class and, on a fragment-hide menu
 * message, redraws the result rows.
 */
public class TidalSearchFragment extends TidalBaseFragment implements Observer {
    private Button backButton;
    private TextView titleView;
    private TextView emptyHint;
    private Button moreButton = null;
    private TextView searchMsgView;
    private RelativeLayout searchBox;
    /**
     * topTabLayout is the tab strip from the fragment layout, pinned above the list;
     * headerTabLayout sits inside headerTabView, which is added to the list as its second header
     * row.
     */
    private LinearLayout topTabLayout;
    private LinearLayout headerTabLayout;
    private View headerTabView;
    private SearchHistoryPopup searchHistoryPopup;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment. The loader callbacks post their UI work through it, and onDestroy drops every
     * pending post.
     */
    private Handler uiHandler;
    private Resources resources;
    /**
     * True from onCreate until the first onActivityCreated. It tells first creation apart from
     * reuse of the retained contentView, so the adapter is made and the first search starts only
     * once per fragment instance.
     */
    private boolean initialSearch = false;
    private RadioGroup headerRadioGroup;
    private RadioGroup topRadioGroup;
    private RadioButton radioArtists, radioTracks, radioAlbums, radioPlaylists;
    /**
     * 0 artists, 1 tracks, 2 albums, 3 playlists. It is also the child index used to keep both
     * radio groups on the same tab.
     */
    private int selectedType;
    /**
     * Set just before a request and cleared by the callbacks or by showNoMoreResults. While it is
     * true, every search method returns at once, so only one request of any type is in flight.
     */
    private boolean loading = false;
    private final int pageSize = 50;
    /**
     * For each type, total is the count reported by the last callback and loaded is the number of
     * items received so far; loaded is also the offset of the next request. Example: total 120,
     * pages give loaded 50, 100, then 120, and the next pull shows the no-more toast instead of
     * requesting.
     */
    private int artistsTotal = 0;
    private int artistsLoaded = 0;
    private int tracksTotal = 0;
    private int tracksLoaded = 0;
    private int albumsTotal = 0;
    private int albumsLoaded = 0;
    private int playlistsTotal = 0;
    private int playlistsLoaded = 0;

    /**
     * Last searched text. Each search method compares its argument with it to tell a new search
     * from a next-page request on the same keyword.
     */
    private String keyword = "";

    /**
     * Read from resources in initView and shown as a toast when a search is asked for with a blank
     * keyword.
     */
    private String emptyKeywordWarning = "";

    /**
     * Per-type result caches, null until the first successful callback. That callback keeps the
     * loader's list object itself, and later pages are appended with addAll. clearResults empties
     * them in place rather than nulling them.
     */
    private List<TiDalTracksBaseItem> artistList = null;
    private List<TiDalTracksBaseItem> trackList = null;
    private List<TiDalTracksBaseItem> albumList = null;
    private List<TiDalTracksBaseItem> playlistList = null;

    /**
     * Released on pause and before every search request.
     */
    private ImageLoader imageLoader = null;

    public TidalSearchFragment() {
        uiHandler = new Handler();
        resources = null;
        headerTabView = null;
        headerRadioGroup = null;
        topRadioGroup = null;
        radioArtists = radioTracks = radioAlbums = radioPlaylists = null;
        selectedType = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView, the callbacks and showNoMoreResults all read strings and colours from this, so
        // it must be set before onCreateView runs.
        resources = WAApplication.instance.getResources();
        // Opened from the search box; its onItemSelected listener, set in bindListeners, starts a
        // fresh search.
        searchHistoryPopup = new SearchHistoryPopup(getActivity(), "tidal_search");
        searchHistoryPopup.setColors(resources.getColor(R.color.white), resources.getColor(R.color.blue_txt_normal));
        initialSearch = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView comes from the base class and outlives the view. On first creation initView
        // must run before bindListeners, because bindListeners uses the views that initView looks
        // up.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_search_main, null);

            initView();

            bindListeners();
        } else {
            // A reused view is still attached to its old parent, and Android refuses to add a view
            // that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) parent.removeView(contentView);
        }

        // Runs on every call, whether the view was just built or reused.
        onViewsReady();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view is kept across view re-creations, and so is its adapter with the results.
        if (initialSearch) {
            // Both header views were added in initView before this call, so the ListView wraps
            // this adapter in a HeaderViewListAdapter; getResultAdapter unwraps it.
            ptrListView.setAdapter(createAdapter());
        }

        // On a later re-creation the list still holds the earlier results, so it is only made
        // visible and no search starts.
        if (!initialSearch) {
            ptrListView.setVisibility(View.VISIBLE);
            return;
        }

        // The first automatic search is for artists, because tab 0 is selected by default; it runs
        // only when the keyword has non-blank text.
        if (keyword != null && keyword.trim().length() > 0) {
            keyword = keyword.trim();
            searchArtists(keyword);
        }

        initialSearch = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.imageLoader != null) {
            this.imageLoader.release();
        }

        // Dismisses the history popup if it is still open when the screen pauses.
        if ((searchHistoryPopup != null) && searchHistoryPopup.isShowing()) {
            searchHistoryPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the same pull mode and loading text colour as initView again each time the
        // fragment resumes.
        if (ptrListView != null) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ptrListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
            ptrListView.setJustScrolling(false);
        }
    }

    @Override
    public void initView() {
        // Needs resources from onCreate and contentView from onCreateView.
        emptyKeywordWarning = resources.getString(R.string.Please_enter_a_key);

        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        emptyHint = (TextView) contentView.findViewById(R.id.vemptyHint);

        topTabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        topRadioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);

        radioArtists = (RadioButton) contentView.findViewById(R.id.radio_one);
        radioTracks = (RadioButton) contentView.findViewById(R.id.radio_two);
        radioAlbums = (RadioButton) contentView.findViewById(R.id.radio_three);
        radioPlaylists = (RadioButton) contentView.findViewById(R.id.radio_four);

        radioArtists.setText(resources.getString(R.string.Artists).toUpperCase());
        radioTracks.setText(resources.getString(R.string.Tracks).toUpperCase());
        radioAlbums.setText(resources.getString(R.string.Albums).toUpperCase());
        radioPlaylists.setText(resources.getString(R.string.Playlists).toUpperCase());

        searchMsgView = (TextView) contentView.findViewById(R.id.vsearch_msg);

        moreButton = (Button) (contentView.findViewById(R.id.vmore));
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);

        ptrListView = (PTRListView) contentView.findViewById(R.id.vlist);
        // Universal Image Loader's PauseOnScrollListener pauses image loading while the list
        // scrolls and while it flings (the two true flags).
        ptrListView.setOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));

        // Only a pull past the last row triggers onRefresh, which is how the next page is
        // requested.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrListView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
        ptrListView.getRefreshableView().setScrollingCacheEnabled(false);

        // The message is chosen by whether the Wi-Fi radio is switched on, read once when the view
        // is built. When it is on, a two-line prompt is shown with a grey second line; when it is
        // off, a not-available message is shown.
        WifiManager wm = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        boolean available = wm.isWifiEnabled();
        if (available) {
            searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s",
                    resources.getString(R.string.Find_your_favorite_music), "<font color=#999999>" + resources.getString(R.string.search_for_artists_tracks_albums_playlists) + "</font>")));
            Drawable top = getResources().getDrawable(R.drawable.icon_available_search);
            // setCompoundDrawables uses the drawable's own bounds, unlike the WithIntrinsicBounds
            // variant, so without setBounds the icon would be drawn at zero size.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, top, null, null);
        } else {
            searchMsgView.setText(resources.getString(R.string.Search_not_available__mobile_is_not_connected_the_network));
            Drawable top = getResources().getDrawable(R.drawable.icon_not_available_search);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            searchMsgView.setCompoundDrawables(null, top, null, null);
        }

        // The search box is list header 0 and scrolls with the results. Tapping it opens the
        // history popup.
        View searchContainer = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        Button searchButton = (Button) searchContainer.findViewById(R.id.vearch_btn);
        searchButton.setText(resources.getString(R.string.Search).toLowerCase());

        searchBox = (RelativeLayout) searchContainer.findViewById(R.id.vsearch_box);

        ptrListView.getRefreshableView().addHeaderView(searchContainer);

        // header tab layout
        headerTabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_4_radiobtns, null);
        headerTabLayout = (LinearLayout) headerTabView.findViewById(R.id.tabhost_layout);
        headerRadioGroup = (RadioGroup) headerTabView.findViewById(R.id.radiogroup);

        ((RadioButton) headerRadioGroup.getChildAt(0)).setText(resources.getString(R.string.Artists).toUpperCase());
        ((RadioButton) headerRadioGroup.getChildAt(1)).setText(resources.getString(R.string.Tracks).toUpperCase());
        ((RadioButton) headerRadioGroup.getChildAt(2)).setText(resources.getString(R.string.Albums).toUpperCase());
        ((RadioButton) headerRadioGroup.getChildAt(3)).setText(resources.getString(R.string.Playlists).toUpperCase());

        headerTabLayout.setVisibility(View.GONE);
        ptrListView.getRefreshableView().addHeaderView(headerTabView);
        // Hidden at first; onVisibleRangeChanged shows it once both header rows have scrolled
        // away.
        topTabLayout.setVisibility(View.GONE);

        emptyHint.setVisibility(View.GONE);

        imageLoader = new ImageLoader(getActivity());

        titleView.setText((resources.getString(R.string.Tidal) + " " + resources.getString(R.string.Search)).toUpperCase());
    }

    @Override
    public void bindListeners() {
        // Back pops this fragment off the stack through FragmentHelper.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragmentHelper.popBackStack(getActivity());
            }
        });

        // Checking the same index in the other group mirrors the choice. A RadioButton that is
        // already checked does not report again, so the echo stops once both groups agree.
        headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
                RadioButton rb = (RadioButton) topRadioGroup.getChildAt(selectedType);
                if (rb != null) {
                    rb.setChecked(true);
                }
            }
        });

        topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectTab(checkedId);
                RadioButton rb = (RadioButton) headerRadioGroup.getChildAt(selectedType);
                if (rb != null) {
                    rb.setChecked(true);
                }
            }
        });

        // A history pick starts a new search: the image loader is released, the header tabs are
        // shown, and every list and loaded counter is reset before the current tab searches the
        // chosen name. Totals are left as they were, but with loaded at 0 the no-more check can
        // only pass when the total is also 0, which it excludes, so the first page is always
        // requested.
        searchHistoryPopup.setListener(new SearchHistoryPopup.HistorySelectListener() {

            @Override
            public void onItemSelected(FileEntry item) {
                if (imageLoader != null) {
                    imageLoader.release();
                }

                headerTabLayout.setVisibility(View.VISIBLE);

                clearResults();

                if (selectedType == 0) {
                    searchArtists(item.name);
                } else if (1 == selectedType) {
                    searchTracks(item.name);
                } else if (2 == selectedType) {
                    searchAlbums(item.name);
                } else if (3 == selectedType) {
                    searchPlaylists(item.name);
                }

            }
        });

        searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View item) {
                searchHistoryPopup.showAnchored(item);
            }
        });

        // Pulling from the end re-runs the current tab's search with the unchanged keyword. No
        // clearing happens, so the request starts at that type's loaded count and returns the next
        // page.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (selectedType == 0) {
                    searchArtists(keyword);
                } else if (1 == selectedType) {
                    searchTracks(keyword);
                } else if (2 == selectedType) {
                    searchAlbums(keyword);
                } else if (3 == selectedType) {
                    searchPlaylists(keyword);
                }
            }
        });

        // Positions 0 and 1 are the two header rows. While either is the first visible row the
        // in-list tabs may be on screen, so the pinned copy is hidden; from position 2 onward it
        // is shown.
        ptrListView.getRefreshableView().setOnScrollListener(new VisibleItemScrollListener() {

            @Override
            public void onScrollStateChange(AbsListView view, int scrollState) {
                TidalSearchAdapter adapter = getResultAdapter();

                if (adapter == null) {
                    return;
                }
            }

            @Override
            public void onItemVisible(AbsListView view, int itemPosition) {
                loadItemIcon(itemPosition);
            }

            @Override
            public void onVisibleRangeChanged(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (0 == firstVisible || 1 == firstVisible) {
                    topTabLayout.setVisibility(View.GONE);
                } else {
                    topTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Finds the icon view for a row by its position tag, under the view id that belongs to the
     * current tab, then reads the matching item. It returns early when there is no adapter or no
     * view, and any exception from the item lookup, such as an index out of range, is swallowed.
     */
    private void loadItemIcon(int position) {
        TidalSearchAdapter adapter = getResultAdapter();
        if (adapter == null) {
            return;
        }

        ImageView iconView = null;

        if (selectedType == 0) {
            iconView = findImageViewByTag(ptrListView, Integer.valueOf(position), R.id.vicon1);
        } else if (selectedType == 1) {
            iconView = findImageViewByTag(ptrListView, Integer.valueOf(position), R.id.vicon2);
        } else if (selectedType == 2) {
            iconView = findImageViewByTag(ptrListView, Integer.valueOf(position), R.id.vicon3);
        } else if (selectedType == 3) {
            iconView = findImageViewByTag(ptrListView, Integer.valueOf(position), R.id.vicon4);
        }

        if (iconView == null) {
            return;
        }

        TiDalTracksBaseItem item = null;
        try {
            item = adapter.getItems().get(position);
        } catch (Exception e) {

        }
    }

    /**
     * Maps the checked button id to a type. A non-empty cached list is shown again with no
     * request. Otherwise the list scrolls to the top and that type is searched with the current
     * keyword, starting at its loaded count. Example: opening Albums for the first time finds
     * albumList null and requests offset 0.
     */
    private void selectTab(int checkedId) {
        if (checkedId == radioArtists.getId()) {
            selectedType = 0;
            if (artistList != null && artistList.size() > 0) {
                showResults(selectedType, artistList);
            } else {
                ptrListView.getRefreshableView().setSelection(0);
                searchArtists(keyword);
            }
        } else if (checkedId == radioTracks.getId()) {
            selectedType = 1;
            if (trackList != null && trackList.size() > 0) {
                showResults(selectedType, trackList);
            } else {
                ptrListView.getRefreshableView().setSelection(0);
                searchTracks(keyword);
            }
        } else if (checkedId == radioAlbums.getId()) {
            selectedType = 2;
            if (albumList != null && albumList.size() > 0) {
                showResults(selectedType, albumList);
            } else {
                ptrListView.getRefreshableView().setSelection(0);
                searchAlbums(keyword);
            }
        } else if (checkedId == radioPlaylists.getId()) {
            selectedType = 3;
            if (playlistList != null && playlistList.size() > 0) {
                showResults(selectedType, playlistList);
            } else {
                ptrListView.getRefreshableView().setSelection(0);
                searchPlaylists(keyword);
            }
        }
    }

    private void releaseImageLoader() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }

    /**
     * The step order matters: the loading check drops calls while a request is running, and a
     * blank keyword returns before loading is set, so the flag is never left on.
     */
    private void searchArtists(final String keyword) {
        if (loading)
            return;

        releaseImageLoader();

        // A new keyword is stored, and a clear of the adapter's current items is posted to the UI
        // thread so the old rows disappear.
        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;

            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ptrListView == null) {
                        return;
                    }
                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    if (adapter.getItems() != null) {
                        adapter.getItems().clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // A blank keyword ends any pull in progress (posted to the UI thread) and shows a warning
        // toast. No request is made.
        if (this.keyword.trim().length() == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();
                }
            });

            WAApplication.instance.showToast(this.getActivity(), true, emptyKeywordWarning);
            return;
        }

        // Set here on the calling thread, before anything is shown, so a second call made
        // meanwhile is dropped.
        loading = true;

        ptrListView.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);

        String prompt = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(this.getActivity(), true, prompt);

        // Hides the wait prompt after 15 * 1000 ms = 15 seconds even if no callback hides it
        // sooner.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
            }
        }, 15 * 1000);

        // Runs after the prompt is shown. showNoMoreResults drops every pending post on uiHandler,
        // including the 15-second hide just posted, and hides the prompt itself.
        if (artistsTotal == artistsLoaded && artistsTotal != 0) {
            showNoMoreResults();
            return;
        }

        // Asks for up to pageSize items from offset artistsLoaded. Example: loaded 50, total 120
        // gives offset 50 and limit 50; the callback then raises loaded to 100. The type and size
        // strings are passed as they stand.
        TidalDataLoader.searchArtists(this.keyword, "artists", "160x107", artistsLoaded, pageSize, artistsCallback);
    }

    private void searchTracks(final String keyword) {
        // Unlike searchArtists, this hides the empty hint first, even when the loading check then
        // returns. The rest follows the same steps with the track counters.
        emptyHint.setVisibility(View.GONE);
        if (loading)
            return;

        releaseImageLoader();

        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;

            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ptrListView == null) {
                        return;
                    }
                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    if (adapter.getItems() != null) {
                        adapter.getItems().clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (this.keyword.trim().length() == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();
                }
            });

            WAApplication.instance.showToast(this.getActivity(), true, emptyKeywordWarning);
            return;
        }

        loading = true;

        ptrListView.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);

        String prompt = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(this.getActivity(), true, prompt);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
            }
        }, 15 * 1000);

        if (tracksTotal == tracksLoaded && tracksTotal != 0) {
            showNoMoreResults();
            return;
        }

        // tracksLoaded is the offset, so repeated pulls walk through the result set 50 at a time.
        TidalDataLoader.searchTracks(this.keyword, "tracks", "320x320", tracksLoaded, pageSize, tracksCallback);
    }

    private void searchAlbums(final String keyword) {
        // Same steps as searchTracks, using the album counters and albumsCallback.
        emptyHint.setVisibility(View.GONE);
        if (loading)
            return;

        releaseImageLoader();

        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ptrListView == null) {
                        return;
                    }
                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    if (adapter.getItems() != null) {
                        adapter.getItems().clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (this.keyword.trim().length() == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();
                }
            });

            WAApplication.instance.showToast(this.getActivity(), true, emptyKeywordWarning);
            return;
        }

        loading = true;

        ptrListView.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);

        String prompt = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(this.getActivity(), true, prompt);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
            }
        }, 15 * 1000);

        if (albumsTotal == albumsLoaded && albumsTotal != 0) {
            showNoMoreResults();
            return;
        }

        TidalDataLoader.searchAlbums(this.keyword, "albums", "320x320", albumsLoaded, pageSize, albumsCallback);
    }

    private void searchPlaylists(final String keyword) {
        // Same steps as searchTracks, using the playlist counters and playlistsCallback.
        emptyHint.setVisibility(View.GONE);
        if (loading)
            return;

        releaseImageLoader();

        if (!keyword.equals(this.keyword)) {
            this.keyword = keyword;
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ptrListView == null) {
                        return;
                    }
                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    if (adapter.getItems() != null) {
                        adapter.getItems().clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (this.keyword.trim().length() == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();
                }
            });

            WAApplication.instance.showToast(this.getActivity(), true, emptyKeywordWarning);
            return;
        }

        loading = true;

        ptrListView.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);

        String prompt = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(this.getActivity(), true, prompt);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
            }
        }, 15 * 1000);

        if (playlistsTotal == playlistsLoaded && playlistsTotal != 0) {
            showNoMoreResults();
            return;
        }

        // Playlists are fetched through searchPlaylists.
        TidalDataLoader.searchPlaylists(this.keyword, "playlists", "160x107", playlistsLoaded, pageSize, playlistsCallback);
    }

    /**
     * Drops every pending post on uiHandler, then posts one step that hides the prompt, shows the
     * no-more toast, clears loading and ends the pull.
     */
    private void showNoMoreResults() {
        this.uiHandler.removeCallbacksAndMessages(null);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
                WAApplication.instance.showToast(TidalSearchFragment.this.getActivity(), true, resources.getString(R.string.No_more));
                loading = false;
                ptrListView.onRefreshComplete();
            }
        });
    }

    /**
     * The item-click action depends on selectedType at click time. Artists open a detail page,
     * tracks start playback of the whole result list, and albums and playlists open a track-detail
     * page.
     */
    private TidalSearchAdapter createAdapter() {
        TidalSearchAdapter adapter = new TidalSearchAdapter(this.getActivity());

        adapter.setOnItemClickListener(new TidalSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<TiDalTracksBaseItem> items) {
                TidalSearchAdapter adapter = getResultAdapter();
                if (adapter == null) {
                    return;
                }

                TiDalTracksBaseItem item = items.get(position);

                if (selectedType == 0) {
                    // A TiDalMainBaseItem is built from the row's artist name and singer id, and
                    // the detail fragment is added into the vfrag container through
                    // FragmentHelper.
                    ArtistDetailFragment fragment = new ArtistDetailFragment();
                    TiDalMainBaseItem artist = new TiDalMainBaseItem();
                    artist.name = item.artist;
                    artist.id = item.Singer_ID;
                    fragment.setArtist(artist, "artists");

                    FragmentHelper.addFragment(TidalSearchFragment.this.getActivity(), R.id.vfrag, fragment, true);
                    return;
                }

                if (selectedType == 1) {
                    // Every loaded track row is converted to AlbumInfo, skipping rows that convert
                    // to null, so playback gets the whole list as its queue and starts at the
                    // clicked position.
                    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                    for (int i = 0, size = items.size(); i < size; ++i) {
                        AlbumInfo ai = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
                        if (null != ai) {
                            albums.add(ai);
                        }
                    }

                    AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(item);
                    // The queue source records the clicked track's title, a fixed source label and
                    // a URL built from the track's song id, tracksLoaded and its track field. That
                    // source is passed to PlaylistQueueController with the list.
                    String url = TidalUrlBuilder.buildUrl("tracks", album.song_id + "", tracksLoaded, album.track);
                    org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase currentSourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                    currentSourceItem.name = album.title;
                    currentSourceItem.source = "Tidal";
                    currentSourceItem.searchUrl = url;
                    currentSourceItem.disabled = false;
                    PlaylistQueueController.playAlbumList(currentSourceItem, albums, position);

                    // Selects indicator tab 2 only when the host activity is a
                    // MusicContentPagersActivity; the play controls are then refreshed after a
                    // delay.
                    if (TidalSearchFragment.this.getActivity() != null && TidalSearchFragment.this.getActivity() instanceof MusicContentPagersActivity) {
                        MusicContentPagersActivity mainAct = (MusicContentPagersActivity) TidalSearchFragment.this.getActivity();
                        mainAct.selectIndicatorTab(2);
                    }

                    refreshPlayControlDelayed();

                    return;
                }

                if (selectedType == 2) {
                    TidalTracksDetailFragment fragment = new TidalTracksDetailFragment();
                    // Album rows are converted with covert2TracksBaseItem before being handed
                    // over; playlist rows below are passed as they are.
                    fragment.setSource(TiDalTracksBaseItem.covert2TracksBaseItem(item), "albums", false);

                    FragmentHelper.addFragment(TidalSearchFragment.this.getActivity(), R.id.vfrag, fragment, true);
                    return;
                }

                if (selectedType == 3) {
                    TidalTracksDetailFragment fragment = new TidalTracksDetailFragment();
                    fragment.setSource(item, "playlists", false);

                    FragmentHelper.addFragment(TidalSearchFragment.this.getActivity(), R.id.vfrag, fragment, true);
                    return;
                }
            }
        });

        // The more button converts all rows to AlbumInfo, hands them and the position to the
        // base-class options menu, sets which options are visible, and shows the menu anchored to
        // the list. Null or empty input returns early.
        adapter.setOnMoreClickListener(new TidalSearchAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<TiDalTracksBaseItem> items) {
                if (items == null || items.size() <= 0) {
                    return;
                }

                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                for (int i = 0, size = items.size(); i < size; ++i) {
                    AlbumInfo ai = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
                    if (null != ai) {
                        albums.add(ai);
                    }
                }

                setAlbums(albums, position);

                setOption0Visible(false);
                refreshFavoriteVisibility();

                setOption6Visible(true);
                setOption7Visible(true);

                updateAppendEnabled();

                showOptionsAt(ptrListView);
            }
        });

        return adapter;
    }

    /**
     * Returns null when there is no list or no adapter: a null getAdapter fails the instanceof
     * test, and casting null gives null. Any adapter that is neither a header wrapper nor a
     * TidalSearchAdapter would throw ClassCastException.
     */
    private TidalSearchAdapter getResultAdapter() {
        if (ptrListView == null) {
            return null;
        }

        TidalSearchAdapter adapter = ptrListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter ? (TidalSearchAdapter) ((HeaderViewListAdapter) ptrListView.getRefreshableView().getAdapter()).getWrappedAdapter()
                : (TidalSearchAdapter) ptrListView.getRefreshableView().getAdapter();

        return adapter;
    }

    /**
     * Shows the empty hint for a null or empty list, then switches the adapter to this type's
     * layout and gives it the list.
     */
    private void showResults(int type, final List<TiDalTracksBaseItem> items) {
        TidalSearchAdapter adapter = getResultAdapter();
        if (adapter == null) {
            return;
        }

        if (items == null || items.size() <= 0) {
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
        }
        adapter.setDisplayMode(type);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets each loaded counter to 0 and empties each cache in place, so the next callback
     * appends to the same emptied list objects. The adapter's current items are also cleared.
     */
    private void clearResults() {
        artistsLoaded = 0;
        tracksLoaded = 0;
        albumsLoaded = 0;
        playlistsLoaded = 0;

        if (artistList != null) {
            artistList.clear();
        }

        if (trackList != null) {
            trackList.clear();
        }

        if (albumList != null) {
            albumList.clear();
        }

        if (playlistList != null) {
            playlistList.clear();
        }

        if (ptrListView == null) {
            return;
        }
        TidalSearchAdapter adapter = getResultAdapter();
        if (adapter == null) {
            return;
        }

        if (adapter.getItems() != null) {
            adapter.getItems().clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Counters and the cache are updated on the thread the loader calls back on; view changes are
     * posted through uiHandler. count becomes the total used by the no-more check.
     */
    TidalDataLoader.TidalTracksCallback artistsCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String url, int count, final List<TiDalTracksBaseItem> newArtists) {
            artistsTotal = count;
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);

            loading = false;
            // A null page adds 0. If the first page is null, artistList stays null and the next
            // non-null page is adopted.
            artistsLoaded += (newArtists != null) ? newArtists.size() : 0;

            if (artistList == null) {
                artistList = newArtists;
            } else {
                if (newArtists != null)
                    artistList.addAll(newArtists);
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();

                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    List<TiDalTracksBaseItem> items = artistList;
                    if (items != null && items.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    // Makes the tab header row visible and shows artist layout (mode 0) with the
                    // whole accumulated list, not just the new page.
                    headerTabView.setVisibility(View.VISIBLE);
                    adapter.setDisplayMode(0);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // On failure the counters stay unchanged, so the next pull asks for the same offset again.
        // loading is cleared only inside the posted step, so searches are still dropped until it
        // runs. The cached artists are shown again, and any exception while doing so is swallowed.
        @Override
        public void onError(final Throwable ex) {
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);

                    ptrListView.onRefreshComplete();

                    if (artistList != null && artistList.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    loading = false;

                    try {
                        WAApplication.instance.showToast(TidalSearchFragment.this.getActivity(), true, resources.getString(R.string.Failed));
                        TidalSearchAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }

                        adapter.setDisplayMode(0);
                        adapter.setItems(artistList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * Same flow as the artist callback, for playlists in display mode 3.
     */
    final TidalDataLoader.TidalTracksCallback playlistsCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String url, int count, final List<TiDalTracksBaseItem> newPlaylists) {
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);

            loading = false;
            playlistsTotal = count;
            playlistsLoaded += (newPlaylists != null) ? newPlaylists.size() : 0;

            if (playlistList == null) {
                playlistList = newPlaylists;
            } else {
                if (newPlaylists != null)
                    playlistList.addAll(newPlaylists);
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();

                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    List<TiDalTracksBaseItem> items = playlistList;

                    headerTabView.setVisibility(View.VISIBLE);

                    if (items != null && items.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    adapter.setDisplayMode(3);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(final Throwable ex) {
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);

            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);

                    ptrListView.onRefreshComplete();

                    // Shows the hint only for an empty cache; unlike the artist error path, it
                    // never hides it.
                    if (playlistList == null || playlistList.size() <= 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    loading = false;

                    try {
                        WAApplication.instance.showToast(TidalSearchFragment.this.getActivity(), true, resources.getString(R.string.Failed));
                        TidalSearchAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }

                        adapter.setDisplayMode(3);
                        adapter.setItems(playlistList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * Same flow as the artist callback, for tracks in display mode 1. Its posted step hides the
     * wait prompt a second time after updating the list.
     */
    final TidalDataLoader.TidalTracksCallback tracksCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String url, int count, final List<TiDalTracksBaseItem> newTracks) {
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);

            loading = false;
            tracksTotal = count;
            tracksLoaded += (newTracks != null) ? newTracks.size() : 0;

            if (trackList == null) {
                trackList = newTracks;
            } else {
                if (newTracks != null)
                    trackList.addAll(newTracks);
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();

                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    List<TiDalTracksBaseItem> items = trackList;

                    headerTabView.setVisibility(View.VISIBLE);

                    if (items != null && items.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    adapter.setDisplayMode(1);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                    WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(final Throwable ex) {
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);

                    ptrListView.onRefreshComplete();

                    // The hint is shown only when no tracks are cached; an already visible hint is
                    // left as it is.
                    if (trackList == null || trackList.size() <= 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    loading = false;

                    try {
                        WAApplication.instance.showToast(TidalSearchFragment.this.getActivity(), true, resources.getString(R.string.Failed));
                        TidalSearchAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }

                        adapter.setDisplayMode(1);
                        adapter.setItems(trackList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * Same flow as the artist callback, for albums in display mode 2.
     */
    final TidalDataLoader.TidalTracksCallback albumsCallback = new TidalDataLoader.TidalTracksCallback() {
        @Override
        public void onTracksLoaded(String url, int count, final List<TiDalTracksBaseItem> newAlbums) {
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);

            loading = false;
            albumsTotal = count;
            albumsLoaded += (newAlbums != null) ? newAlbums.size() : 0;

            if (albumList == null) {
                albumList = newAlbums;
            } else {
                if (newAlbums != null)
                    albumList.addAll(newAlbums);
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshComplete();

                    TidalSearchAdapter adapter = getResultAdapter();
                    if (adapter == null) {
                        return;
                    }

                    List<TiDalTracksBaseItem> items = albumList;
                    if (items != null && items.size() > 0) {
                        emptyHint.setVisibility(View.GONE);
                    } else {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    headerTabView.setVisibility(View.VISIBLE);
                    adapter.setDisplayMode(2);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError(final Throwable ex) {
            WAApplication.instance.showLoading(TidalSearchFragment.this.getActivity(), false, null);
            if (uiHandler == null) {
                return;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.setVisibility(View.VISIBLE);
                    searchMsgView.setVisibility(View.GONE);

                    ptrListView.onRefreshComplete();

                    // The hint is shown only when no albums are cached; the cached albums are
                    // shown again below.
                    if (albumList == null || albumList.size() <= 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }

                    loading = false;

                    try {
                        WAApplication.instance.showToast(TidalSearchFragment.this.getActivity(), true, resources.getString(R.string.Failed));
                        TidalSearchAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }

                        adapter.setDisplayMode(2);
                        adapter.setItems(albumList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    /**
     * Called at the end of every onCreateView; this fragment does nothing there.
     */
    @Override
    public void onViewsReady() {

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // A fragment-hide menu message posts a notifyDataSetChanged so the visible rows redraw. It
        // is skipped when there is no list or adapter.
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ptrListView == null) {
                            return;
                        }
                        TidalSearchAdapter adapter = getResultAdapter();
                        if (adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all pending posts, including the 15-second prompt hides and queued result updates,
        // so none of them runs after the fragment is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
