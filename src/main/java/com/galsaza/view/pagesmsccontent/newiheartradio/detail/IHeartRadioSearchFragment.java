/*
 * Runs an iHeartRadio search screen with four result kinds: stations, artists, songs and podcasts.
 * Each kind has its own result list, last answered query and lazily made callback. A query picked
 * in the history popup goes to search(), which shows the cached list when that kind's stored query
 * matches, or else asks IHeartRadioApi for the first 50 rows. A pull up from the end asks for the
 * next 50 from the current list size. Two mirrored tab bars set searchType, which every callback
 * checks before storing rows. Tapping a row opens options with like buttons set from favorites,
 * and playing it starts queue playback or opens a podcast page.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.adapter.iheartradio.SearchResultsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.FileEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.SearchArtist;
import com.galsaza.model.newiheartradio.model.SearchPodcast;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;
import com.galsaza.model.newiheartradio.model.StationDetail;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.view.dialog.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

/**
 * Depends on BaseIHeartRadioFragment for contentView, listView, resources, handler, optionsPopup
 * and the add, fetch and delete callbacks, and overrides its addFavorite and onLocalOption8 hooks
 * for search rows.
 */
public class IHeartRadioSearchFragment extends BaseIHeartRadioFragment
{
    private final int pageSize = 50;
    /**
     * History popup that supplies every new query; bindListeners attaches its selection listener
     * and onPause dismisses it.
     */
    private SearchHistoryPopup searchSelector;
    private RadioGroup topRadioGroup;
    private RadioGroup stickyRadioGroup;
    /**
     * Account info for the current device, read again on every onResume. Page loads do nothing
     * while it is null, and a customRadio value of "0" stops non-station rows from playing.
     */
    NIHeartRadioGetUserInfoItem radioUserInfo;
    /**
     * Tab bar from the fragment layout, kept GONE until the list scrolls past its headers, and
     * then shown as the pinned bar.
     */
    private View topTabBar;
    /**
     * Second list header holding the same four tabs; it stays INVISIBLE until the first search
     * sets stickyVisible.
     */
    private View stickyTabBar;
    /**
     * First list header; a tap opens the history popup, and its search_key text shows the current
     * query.
     */
    private View searchHeaderView;

    /**
     * Rows for each kind: replaced by a first page, extended by follow-on pages, and set to null
     * when a first page comes back empty.
     */
    List<SearchStation> stationResults;
    List<SearchArtist> artistResults;
    List<SearchSong> trackResults;
    List<SearchPodcast> talkShowResults;
    private Button backButton;
    private Button moreButton;
    private TextView titleText;
    private TextView searchHintText;
    private TextView searchKeyText;
    /**
     * The adapter gets display type 0 while a first page is outstanding, then 1 to 4 for stations,
     * artists, songs and podcasts, which is one more than searchType.
     */
    SearchResultsAdapter resultAdapter = null;
    /**
     * 0 stations, 1 artists, 2 songs, 3 podcasts; both tab bars write it, and each callback drops
     * responses that do not match it.
     */
    private int searchType = 0;
    /**
     * Last text passed to search(); tab switches and follow-on pages reuse it. It starts empty,
     * before any query is chosen.
     */
    private String currentQuery = "";
    /**
     * Query that the matching results list belongs to. Each callback sets it when a response
     * arrives while its tab is shown, and search() skips the request when it equals the new query.
     */
    private String stationQuery = "";
    private String artistQuery = "";
    private String trackQuery = "";
    private String talkShowQuery = "";
    /**
     * Turns true on the first search and is never reset, so the header tab bar can only appear
     * once a query exists.
     */
    private boolean stickyVisible = false;
    /**
     * Each callback is created on its first use and then reused for both first pages and follow-on
     * pages of its kind.
     */
    StationSearchCallback stationCallback = null;
    ArtistSearchCallback artistCallback = null;
    TrackSearchCallback trackCallback = null;
    TalkShowSearchCallback talkShowCallback = null;

    public IHeartRadioSearchFragment() {
    }

    /**
     * Inflates and wires the views only once. When the view is requested again, the same
     * contentView is returned, so headers and listeners are not added a second time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_niheartradio_search, null);
            initView();
            bindListeners();
            // initView must run before bindListeners, because the listeners use the popup, the
            // header view and the adapter that initView creates.
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void initView() {
        backButton = ((Button) contentView.findViewById(R.id.vback));

        titleText = ((TextView)contentView.findViewById(R.id.vtitle));
        // Title is the two resource strings joined by a space and upper-cased.
        titleText.setText((resources.getString(R.string.iHeartRadio) + " " + resources.getString(R.string.Search)).toUpperCase());
        moreButton = ((Button) contentView.findViewById(R.id.vmore));
        // The right-hand title button has no use here; INVISIBLE hides it but keeps its space in
        // the bar.
        moreButton.setEnabled(false);
        moreButton.setVisibility(View.INVISIBLE);

        searchHintText = ((TextView)contentView.findViewById(R.id.search_hint));
        searchHintText.setTextColor(resources.getColor(R.color.white));


        listView = ((PTRListView) contentView.findViewById(R.id.vlist));

        this.topTabBar = contentView.findViewById(R.id.include_5_radiobutton);
        this.topTabBar.setVisibility(View.GONE);
        // Children 0 to 3 get labels in the same order that the change listeners map radio_one to
        // radio_four onto searchType 0 to 3, and onto the other group's child index.
        this.topRadioGroup = ((RadioGroup)contentView.findViewById(R.id.radiogroup));
        ((RadioButton)this.topRadioGroup.getChildAt(0)).setText(this.resources.getString(R.string.Stations));
        ((RadioButton)this.topRadioGroup.getChildAt(1)).setText(this.resources.getString(R.string.Artists));
        ((RadioButton)this.topRadioGroup.getChildAt(2)).setText(this.resources.getString(R.string.Songs));
        ((RadioButton)this.topRadioGroup.getChildAt(3)).setText(this.resources.getString(R.string.Podcasts));

        // Inflated without a parent, because ListView.addHeaderView attaches it below.
        searchHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_header, null);
        searchKeyText = ((TextView)searchHeaderView.findViewById(R.id.search_key));
        // Placeholder text until search() replaces it with the query in black.
        searchKeyText.setText(this.resources.getString(R.string.Create_Artist_Radio_or_Search_for_Station));
        listView.getRefreshableView().addHeaderView(searchHeaderView);

        this.stickyTabBar = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_5_radiobtns, null);
        this.stickyRadioGroup = ((RadioGroup)this.stickyTabBar.findViewById(R.id.radiogroup));
        ((RadioButton)this.stickyRadioGroup.getChildAt(0)).setText(this.resources.getString(R.string.Stations));
        ((RadioButton)this.stickyRadioGroup.getChildAt(1)).setText(this.resources.getString(R.string.Artists));
        ((RadioButton)this.stickyRadioGroup.getChildAt(2)).setText(this.resources.getString(R.string.Songs));
        ((RadioButton)this.stickyRadioGroup.getChildAt(3)).setText(this.resources.getString(R.string.Podcasts));
        // INVISIBLE rather than GONE, so the header keeps its height and the list does not shift
        // when onScroll reveals it.
        this.stickyTabBar.setVisibility(View.INVISIBLE);

        // Both headers are added before setAdapter. Older ListView versions reject addHeaderView
        // after an adapter is set, and this order puts the search header at position 0 and the tab
        // bar at position 1.
        listView.getRefreshableView().addHeaderView(this.stickyTabBar);
        this.resultAdapter = new SearchResultsAdapter(this);
        listView.setAdapter(resultAdapter);

        initSearchSelector();
    }

    private void initSearchSelector() {
        // Built here, not in bindListeners, so that setListener there has an instance to attach
        // to.
        this.searchSelector = new SearchHistoryPopup(getActivity(), "iheartradio_search");
        this.searchSelector.setHint(resources.getString(R.string.Create_Artist_Radio_or_Search_for_Station));
        this.searchSelector.setColors(resources.getColor(R.color.black), resources.getColor(R.color.white));
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                FragmentHelper.popBackStack(getActivity());
            }
        });
        searchHeaderView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                searchSelector.showAnchored(v);
            }
        });
        // A chosen history entry starts a new search in the current tab.
        searchSelector.setListener(new SearchHistoryPopup.HistorySelectListener()
        {
            @Override
            public void onItemSelected(FileEntry searchItem) {
                // Choosing the query already shown does nothing, so results are not reloaded. Any
                // other query clears all four stored queries, so every tab fetches again instead
                // of reusing lists from an earlier search.
                if (currentQuery.equals(searchItem.name)) {
                    return;
                }
                stationQuery = "";
                artistQuery = "";
                trackQuery = "";
                talkShowQuery = "";

                search(searchItem.name);
            }
        });
        listenScroll();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            // Loads the next page of the current result type
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without account info no page request is sent.
                if (radioUserInfo == null) {
                    return;
                }
                if (searchType == 0) {
                    // With no rows there is nothing to page past, so only the pull indicator is
                    // reset, on the handler.
                    if ((stationResults == null) || (stationResults.size() == 0)) {
                        completeRefresh();
                        return;
                    }
                    // The offset is the count of rows already held: after a first page of 50 rows,
                    // this asks for rows from offset 50, 50 at a time. The true argument, where
                    // search() passes false, marks a follow-on page.
                    int offset = stationResults.size();
                    if (stationCallback == null) {
                        stationCallback = new StationSearchCallback();
                    }
                    // Uses currentQuery, so follow-on pages always extend the last searched text.
                    IHeartRadioApi.searchStations(radioUserInfo, currentQuery, offset, 50, true, stationCallback);
                } else if (searchType == 1) {
                    if ((artistResults == null) || (artistResults.size() == 0)) {
                        completeRefresh();
                        return;
                    }
                    int offset = artistResults.size();
                    if (artistCallback == null) {
                        artistCallback = new ArtistSearchCallback();
                    }
                    IHeartRadioApi.searchArtists(radioUserInfo, currentQuery, offset, 50, true, artistCallback);
                } else if (searchType == 2) {
                    if ((trackResults == null) || (trackResults.size() == 0)) {
                        completeRefresh();
                        return;
                    }
                    int offset = trackResults.size();
                    if (trackCallback == null) {
                        trackCallback = new TrackSearchCallback();
                    }
                    IHeartRadioApi.searchSongs(radioUserInfo, currentQuery, offset, 50, true, trackCallback);
                } else if (searchType == 3) {
                    if ((talkShowResults == null) || (talkShowResults.size() == 0)) {
                        completeRefresh();
                        return;
                    }
                    int offset = talkShowResults.size();
                    if (talkShowCallback == null) {
                        talkShowCallback = new TalkShowSearchCallback();
                    }
                    IHeartRadioApi.searchPodcasts(radioUserInfo, currentQuery, offset, 50, true, talkShowCallback);
                } else {
                    completeRefresh();
                }
            }

            // Left empty: onResume sets the mode to PULL_FROM_END, so only the pull-up path is
            // used.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int childId) {
                // Each branch sets searchType and checks the sticky bar's child at the same index,
                // keeping both bars on the same tab.
                if (childId == R.id.radio_one)
                {
                    IHeartRadioSearchFragment.this.searchType = 0;
                    ((RadioButton)IHeartRadioSearchFragment.this.stickyRadioGroup.getChildAt(0)).setChecked(true);
                }
                else if (childId == R.id.radio_two)
                {
                    IHeartRadioSearchFragment.this.searchType = 1;
                    ((RadioButton)IHeartRadioSearchFragment.this.stickyRadioGroup.getChildAt(1)).setChecked(true);
                }
                else if (childId == R.id.radio_three)
                {
                    IHeartRadioSearchFragment.this.searchType = 2;
                    ((RadioButton)IHeartRadioSearchFragment.this.stickyRadioGroup.getChildAt(2)).setChecked(true);
                }
                else if (childId == R.id.radio_four)
                {
                    IHeartRadioSearchFragment.this.searchType = 3;
                    ((RadioButton)IHeartRadioSearchFragment.this.stickyRadioGroup.getChildAt(3)).setChecked(true);
                }
                // The current query is repeated in the new tab. Before any search it is empty,
                // which equals the empty stored query, so search() takes its cached branch and
                // shows the no-results view without a request.
                search(currentQuery);
            }
        });
        // Mirror of the top group's listener: it sets searchType from the checked id and checks
        // the top bar's matching child.
        this.stickyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int childId) {
                if (childId == R.id.radio_one)
                {
                    IHeartRadioSearchFragment.this.searchType = 0;
                    ((RadioButton)IHeartRadioSearchFragment.this.topRadioGroup.getChildAt(0)).setChecked(true);
                }
                else if (childId == R.id.radio_two)
                {
                    IHeartRadioSearchFragment.this.searchType = 1;
                    ((RadioButton)IHeartRadioSearchFragment.this.topRadioGroup.getChildAt(1)).setChecked(true);
                }
                else if (childId == R.id.radio_three)
                {
                    IHeartRadioSearchFragment.this.searchType = 2;
                    ((RadioButton)IHeartRadioSearchFragment.this.topRadioGroup.getChildAt(2)).setChecked(true);
                }
                else if (childId == R.id.radio_four)
                {
                    IHeartRadioSearchFragment.this.searchType = 3;
                    ((RadioButton)IHeartRadioSearchFragment.this.topRadioGroup.getChildAt(3)).setChecked(true);
                }
                search(currentQuery);
            }
        });
        if (this.resultAdapter != null) {
            // Play taps go to playSearchResult, which starts playback; row taps go to
            // displayAlbumAt, which opens the options popup. Both receive the adapter's current
            // list and the row position.
            this.resultAdapter.setOnItemPlayListener(new ItemPlayListener()
            {
                @Override
                public void onItemPlay(int position, List items) {
                    IHeartRadioSearchFragment.this.playSearchResult(position, items);
                }
            });
            this.resultAdapter.setOnItemClickListener(new AdapterItemClickListener()
            {
                @Override
                public void onItemClick(int position, List items) {
                    IHeartRadioSearchFragment.this.displayAlbumAt(position, items);
                }
            });
        }
    }

    private void listenScroll() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            // Shows the pinned tab bar once the header tab bar has scrolled out of view
            @Override
            public void onScroll(AbsListView listView, int firstItem, int visibleCount, int totalCount) {
                // The search header and the tab bar header are added first in initView, so a first
                // visible index of 2 or more means both have scrolled past.
                if (firstItem >= 2) {
                    topTabBar.setVisibility(View.VISIBLE);
                    stickyTabBar.setVisibility(View.INVISIBLE);
                } else {
                    topTabBar.setVisibility(View.GONE);
                    // Back near the top, the header tab bar only reappears after a query exists.
                    // Before that it stays INVISIBLE.
                    if (stickyVisible) {
                        stickyTabBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onViewsReady() {
        applyBackground();
    }

    private void applyBackground() {
        contentView.setBackgroundColor(resources.getColor(R.color.black));
    }

    /**
     * Dismisses the history popup so it does not stay on screen over whatever replaces this
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if ((this.searchSelector != null) && (this.searchSelector.isShowing())) {
            this.searchSelector.dismiss();
        }
    }

    /**
     * Refreshes the pull mode and the account info each time the fragment comes back, since either
     * may have changed while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);

        // Looked up by the inherited deviceUuid, so the account follows the device this fragment
        // was opened for.
        this.radioUserInfo = IHeartAccountStore.getInstance().getUserInfo(this.deviceUuid);
    }

    /**
     * Posts onRefreshComplete to the handler so the pull indicator is reset from the handler's
     * thread.
     */
    private void completeRefresh() {
        this.handler.post(new Runnable()
        {
            @Override
            public void run() {
                IHeartRadioSearchFragment.this.listView.onRefreshComplete();
            }
        });
    }

    /**
     * Shows q and a loader with a 15 second limit, then serves the current tab's results from
     * cache or sends a first-page request. Results that arrive later are shown by the matching
     * callback.
     */
    private void search(final String q) {
        showLoading(resources.getString(R.string.Searching) + "'" + q + "'", true, 15000L);
        // From here on, scrolling back to the top shows the header tab bar.
        this.stickyVisible = true;
        this.searchKeyText.setText(q);
        this.searchKeyText.setTextColor(resources.getColor(R.color.black));
        this.searchHintText.setVisibility(View.GONE);
        // Stored before branching, so tab switches and follow-on pages use q even if this request
        // fails.
        this.currentQuery = q;
        if (this.searchType == 0) {
            // Results for this query are already loaded
            if (this.stationQuery.equals(q)) {
                // No request is made on this path, so the loader shown above is hidden at once.
                WAApplication.instance.showLoading(getActivity(), false, null);
                this.resultAdapter.setDisplayType(1);
                if ((this.stationResults == null) || (this.stationResults.size() == 0)) {
                    this.resultAdapter.setStations(null);
                    // The format string takes q, so the empty message names the text that found
                    // nothing.
                    showEmptyView(contentView, true, String.format(this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
                } else {
                    this.resultAdapter.setStations(this.stationResults);
                    showEmptyView(contentView, false, null);
                }
                return;
            }
            // The first request for stations creates the callback that follow-on pages reuse.
            if (this.stationCallback == null) {
                this.stationCallback = new StationSearchCallback();
            }
            // Type 0 stays set while the request is outstanding; StationSearchCallback switches it
            // to 1 when rows arrive.
            this.resultAdapter.setDisplayType(0);
            // Jumps to the top so a fresh result list is not shown from the old scroll position.
            this.listView.getRefreshableView().setSelection(0);
            // First page: offset 0, 50 rows, and false because nothing is being appended.
            IHeartRadioApi.searchStations(this.radioUserInfo, q, 0, 50, false, this.stationCallback);
        } else if (this.searchType == 1) {
            // Same cached-or-request flow as stations, with display type 2 and the artist list.
            if (this.artistQuery.equals(q)) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                this.resultAdapter.setDisplayType(2);
                if ((this.artistResults == null) || (this.artistResults.size() == 0))
                {
                    this.resultAdapter.setArtists(null);
                    showEmptyView(contentView, true, String.format(this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
                }
                else
                {
                    this.resultAdapter.setArtists(this.artistResults);
                    showEmptyView(contentView, false, null);
                }
                return;
            }
            if (this.artistCallback == null)
            {
                this.artistCallback = new ArtistSearchCallback();
            }
            this.resultAdapter.setDisplayType(0);
            this.listView.getRefreshableView().setSelection(0);

            IHeartRadioApi.searchArtists(this.radioUserInfo, q, 0, 50, false, this.artistCallback);
        } else if (this.searchType == 2) {
            // Same flow for songs, with display type 3.
            if (this.trackQuery.equals(q)) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                this.resultAdapter.setDisplayType(3);
                if ((this.trackResults == null) || (this.trackResults.size() == 0))
                {
                    this.resultAdapter.setSongs(null);
                    showEmptyView(contentView, true, String.format(this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
                }
                else
                {
                    this.resultAdapter.setSongs(this.trackResults);
                    showEmptyView(contentView, false, null);
                }
                return;
            }
            if (this.trackCallback == null) {
                this.trackCallback = new TrackSearchCallback();
            }
            this.resultAdapter.setDisplayType(0);
            this.listView.getRefreshableView().setSelection(0);

            IHeartRadioApi.searchSongs(this.radioUserInfo, q, 0, 50, false, this.trackCallback);
        } else if (this.searchType == 3) {
            // Same flow for podcasts, with display type 4.
            if (this.talkShowQuery.equals(q)) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                this.resultAdapter.setDisplayType(4);
                if ((this.talkShowResults == null) || (this.talkShowResults.size() == 0))
                {
                    this.resultAdapter.setPodcasts(null);
                    showEmptyView(contentView, true, String.format(this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
                }
                else
                {
                    this.resultAdapter.setPodcasts(this.talkShowResults);
                    showEmptyView(contentView, false, null);
                }
                return;
            }
            if (this.talkShowCallback == null) {
                this.talkShowCallback = new TalkShowSearchCallback();
            }
            this.resultAdapter.setDisplayType(0);
            this.listView.getRefreshableView().setSelection(0);

            IHeartRadioApi.searchPodcasts(this.radioUserInfo, q, 0, 50, false, this.talkShowCallback);
        } else {
            // Any other searchType sends no request, so only the loader is hidden.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Converts the whole visible list to album info, so the options popup can step through the
     * same rows, and opens it on the tapped row.
     */
    private void displayAlbumAt(int position, List items) {
        List temp = new ArrayList();
        // Rows of the four search classes are converted in order; rows of any other class are
        // skipped.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if ((item instanceof SearchStation)) {
                temp.add(IHeartRadioAlbumInfo.convert((SearchStation)item));
            } else if ((item instanceof SearchArtist)) {
                temp.add(IHeartRadioAlbumInfo.convert((SearchArtist)item));
            } else if ((item instanceof SearchSong)) {
                temp.add(IHeartRadioAlbumInfo.convert((SearchSong)item));
            } else if ((item instanceof SearchPodcast)) {
                temp.add(IHeartRadioAlbumInfo.convert((SearchPodcast)item));
            }
        }
        setAlbums(temp, position);
        // The preset option is shown only when the checker reports the current device as an Hmdx
        // device.
        boolean hmdx = DeviceProjectChecker.getInstance().isHmdxDevice(WAApplication.instance.currentDevice);
        setPresetVisible(hmdx);
        // The like buttons are set from cached favorites at once, then set again when
        // loadUserRadios gets a fresh list.
        SearchItemKey target = toSearchItem(items.get(position));
        updateLikeButtons(target);
        loadUserRadios(target);

        showOptionsAt(contentView);
    }

    /**
     * Builds the key that updateLikeButtons compares with favorites. It returns null for null
     * input or for classes other than the four search types.
     */
    private SearchItemKey toSearchItem(Object item) {
        if (item == null) {
            return null;
        }
        SearchItemKey target = new SearchItemKey();
        if ((item instanceof SearchStation)) {
            target.itemId = ((SearchStation)item).id;
            target.itemType = "LIVE";
        } else if ((item instanceof SearchArtist)) {
            target.itemId = ((SearchArtist)item).id;
            target.itemType = "ARTIST";
        } else if ((item instanceof SearchSong)) {
            // Songs are keyed by their artist id, not their track id, so a song counts as liked
            // when a station seeded by its artist is a favorite.
            target.itemId = ((SearchSong)item).artistId;
            target.itemType = "TRACK";
        } else if ((item instanceof SearchPodcast)) {
            target.itemId = ((SearchPodcast)item).id;
            target.itemType = "TALK_SHOW";
        } else {
            return null;
        }
        return target;
    }

    /**
     * Shows option 8, which onLocalOption8 handles as a delete, when the item is already a
     * favorite, and option 3 otherwise. The two are always set opposite to each other.
     */
    private void updateLikeButtons(SearchItemKey target) {
        List<FavoriteStation> list = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
        boolean liked = false;
        // With no cached favorites nothing can match, so only the add side is shown.
        if ((list == null) || (list.size() == 0)) {
            setOption8Visible(false);
            setOption3Visible(true);
            return;
        }
        // The loop stops at the first match. For example, an artist with id 42 matches a favorite
        // whose seedType contains "ARTIST" in any case and whose seedArtistId is 42. A station
        // matches on id when the type contains "LR" or "DL", and a podcast needs a type containing
        // "CT", compared as is, plus the same seedShowId.
        for (int i = 0; i < list.size(); i++) {
            FavoriteStation temp = (FavoriteStation)list.get(i);

            // Matches the item against a saved station of the same kind
            liked = ((target.itemType.equals("LIVE")) && ((temp.type.toUpperCase().contains("LR")) || (temp.type.toUpperCase().contains("DL"))) && (target.itemId.equals(temp.id))) || ((target.itemType.equals("ARTIST")) && (temp.seedType.toUpperCase().contains("ARTIST")) && (target.itemId.equals(temp.seedArtistId))) || ((target.itemType.equals("TRACK")) && (temp.seedType.toUpperCase().contains("ARTIST")) && (target.itemId.equals(temp.seedArtistId))) || ((target.itemType.equals("TALK_SHOW")) && (temp.type.contains("CT")) && (target.itemId.equals(temp.seedShowId)));
            if (liked) {
                break;
            }
        }
        setOption8Visible(liked);
        setOption3Visible(!liked);
    }

    /**
     * Asks for up to 999 favorites from offset 0. The button state is then rebuilt from the cached
     * list, not from the stations argument.
     */
    private void loadUserRadios(final SearchItemKey target) {
        IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, new IHeartRadioApi.ListCallback() {
            @Override
            public void onResult(List stations, boolean more) {
                // If the popup was dismissed before the answer came, it is left closed instead of
                // being reopened.
                if ((optionsPopup != null) && (!optionsPopup.isShowing())) {
                    return;
                }
                updateLikeButtons(target);
                showOptionsAt(contentView);
            }

            // On error the buttons keep the state set from the cache in displayAlbumAt.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public void addFavorite() {
        if (!isActive()) {
            return;
        }
        AlbumInfo info = optionsPopup.albums.get(optionsPopup.position);
        if ((info == null) || (!(info instanceof IHeartRadioAlbumInfo))) {
            return;
        }
        // Loader with a 5 second limit; the callbacks are expected to hide it sooner.
        showLoading(resources.getString(R.string.Adding), true, 5000L);
        IHeartRadioAlbumInfo radioInfo = (IHeartRadioAlbumInfo)info;
        if (radioInfo.SearchStationItem != null) {
            if (this.addCallback == null) {
                this.addCallback = new BaseIHeartRadioFragment.AddCallback();
            }
            IHeartRadioApi.addToFavorites(radioInfo.SearchStationItem.id, this.addCallback);
        } else if (radioInfo.SearchArtistItem != null) {
            if (this.fetchCallback == null) {
                this.fetchCallback = new BaseIHeartRadioFragment.FetchCallback();
            }
            IHeartRadioApi.getRadioStationId(radioInfo.SearchArtistItem.id, null, null, this.fetchCallback);
        } else if (radioInfo.SearchSongItem != null) {
            if (this.fetchCallback == null) {
                this.fetchCallback = new BaseIHeartRadioFragment.FetchCallback();
            }
            IHeartRadioApi.getRadioStationId(radioInfo.SearchSongItem.artistId, null, null, this.fetchCallback);
        } else {
            // Podcast rows and empty album info reach this branch, which sends no request and only
            // hides the loader.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void onLocalOption8() {
        if (!isActive()) {
            return;
        }
        AlbumInfo info = optionsPopup.albums.get(optionsPopup.position);
        if ((info == null) || (!(info instanceof IHeartRadioAlbumInfo))) {
            return;
        }
        showLoading(resources.getString(R.string.Deleting____), true, 5000L);
        IHeartRadioAlbumInfo radioInfo = (IHeartRadioAlbumInfo)info;
        if (this.deleteCallback == null) {
            this.deleteCallback = new BaseIHeartRadioFragment.DeleteCallback();
        }

        if (radioInfo.SearchStationItem != null) {
            IHeartRadioApi.deleteStation("LR", radioInfo.SearchStationItem.id, this.deleteCallback);
        } else if (radioInfo.SearchArtistItem != null) {
            // Artist and song favorites are found through findArtistId, which takes the artist id;
            // songs use their artistId, as toSearchItem does.
            IHeartRadioApi.deleteStation("CR", findArtistId(radioInfo.SearchArtistItem.id), this.deleteCallback);
        } else if (radioInfo.SearchSongItem != null) {
            IHeartRadioApi.deleteStation("CR", findArtistId(radioInfo.SearchSongItem.artistId), this.deleteCallback);
        } else if (radioInfo.SearchPodcastItem != null) {
            IHeartRadioApi.deleteStation("CT", radioInfo.SearchPodcastItem.id, this.deleteCallback);
        }
    }

    /**
     * Plays the row at position for the current tab. Rows whose class does not fit the tab are
     * ignored.
     */
    private void playSearchResult(int position, List items) {
        String itemUrl = null;
        String itemName = null;
        Object item = items.get(position);
        // With customRadio "0", every tab but stations, podcasts included, shows the
        // explicit-content dialog instead of playing.
        if ((this.radioUserInfo != null) && (this.radioUserInfo.customRadio.equals("0")) && (this.searchType != 0))
        {
            showOptionDialog(resources.getString(R.string.Explicit_Content_Restricted), resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options), resources.getString(R.string.Cancel), resources.getString(R.string.Options));
            return;
        }
        if (this.searchType == 0) {
            if (!(item instanceof SearchStation)) {
                return;
            }
            SearchStation station = (SearchStation)item;
            itemName = station.name;
            itemUrl = String.format(IHeartRadioUrls.getLiveStationUrlFormat(), new Object[] { station.id });
            // If this station is already playing, only the tab changes; playback is not restarted.
            if (isStationPlaying(station.id))
            {
                switchToContentTab(false);
                return;
            }

        }
        else if (this.searchType == 1) {
            if (!(item instanceof SearchArtist)) {
                return;
            }
            SearchArtist artist = (SearchArtist)item;
            itemName = artist.name;
            itemUrl = String.format(IHeartRadioUrls.getCustomStationUrlFormat(), new Object[] { artist.id });
            if (isStationPlaying(artist.id))
            {
                switchToContentTab(false);
                return;
            }
        }
        else if (this.searchType == 2) {
            if (!(item instanceof SearchSong)) {
                return;
            }
            SearchSong song = (SearchSong)item;
            itemName = song.title;
            // Songs use trackId both to build the URL and to check current playback.
            itemUrl = String.format(IHeartRadioUrls.trackUrlFormat(), new Object[] { song.trackId });
            if (isStationPlaying(song.trackId))
            {
                switchToContentTab(false);
                return;
            }
        }
        else if (this.searchType == 3) {
            if (!(item instanceof SearchPodcast)) {
                return;
            }
            SearchPodcast podcast = (SearchPodcast)item;
            // Podcasts are not queued here. A StationDetail is built from the row's id, title and
            // description and handed to a PodcastDetailFragment that replaces this one in
            // R.id.vfrag.
            StationDetail detail = new StationDetail();
            detail.id = podcast.id;
            detail.title = podcast.title;
            detail.description = podcast.description;
            PodcastDetailFragment frag = new PodcastDetailFragment();
            frag.setStation(detail);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
            return;
        }

        // Source item for the queue: its name is the row's name or title, and searchUrl is the URL
        // built above for the row.
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        source.name = itemName;
        source.source = "iHeartRadio";
        source.searchUrl = itemUrl;
        source.disabled = false;
        source.quality = "0";
        source.visible = false;

        // The album list holds one new AlbumInfo, and index 0 selects it, so the source item
        // decides what plays.
        PlaylistQueueController.playAlbumList(source, Arrays.asList(new AlbumInfo[] { new AlbumInfo() }), 0);
        switchToContentTab(true);
    }

    /**
     * When the observed message says a fragment was hidden, the adapter redraws its rows on the
     * handler.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (((data instanceof MessageMenuObject)) && (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)) {
            this.handler.post(new Runnable()
            {
                @Override
                public void run() {
                    if (IHeartRadioSearchFragment.this.resultAdapter != null) {
                        IHeartRadioSearchFragment.this.resultAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Item id plus one of the type tags LIVE, ARTIST, TRACK or TALK_SHOW, as set by toSearchItem.
     */
    class SearchItemKey {
        public String itemId;
        public String itemType;

        SearchItemKey() {
        }
    }

    /**
     * Shared pattern for all four callbacks: drop the response if the user has moved to another
     * tab, else record the query, then append, replace or clear the list. The list is pushed to the
     * adapter on the UI handler.
     */
    class TalkShowSearchCallback implements IHeartRadioApi.KeyedListCallback<SearchPodcast, String>
    {
        TalkShowSearchCallback()
        {
        }

        @Override
        public void onResult(String q, List<SearchPodcast> items, boolean append)
        {
            // Another tab is active now, so only the loader is hidden; neither the rows nor the
            // query are stored, and coming back to this tab asks again.
            if (IHeartRadioSearchFragment.this.searchType != 3) {
                WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                return;
            }
            // The query is stored even when the answer is empty. A later search() for the same
            // text then shows the empty view without asking again.
            IHeartRadioSearchFragment.this.talkShowQuery = q;
            if (append) {
                // An empty follow-on page leaves the list unchanged and only shows a "No more"
                // toast.
                if ((items == null) || (items.size() == 0)) {
                    WAApplication.instance.showToast(IHeartRadioSearchFragment.this.getActivity(), true, IHeartRadioSearchFragment.this.resources.getString(R.string.No_more));
                }
                else {
                    // Appends to the list that the first page set.
                    IHeartRadioSearchFragment.this.talkShowResults.addAll(items);
                }
            }
            else if ((items == null) || (items.size() == 0))
            {
                // Null, not an empty list, so search() and the pull-up handler both treat this
                // kind as having no rows.
                IHeartRadioSearchFragment.this.talkShowResults = null;
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, true, String.format(IHeartRadioSearchFragment.this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
            }
            else
            {
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, false, null);
                IHeartRadioSearchFragment.this.talkShowResults = items;
            }
            // The pull indicator, the adapter's type and rows, and the loader are all updated in
            // one task posted to the handler.
            IHeartRadioSearchFragment.this.handler.post(new Runnable()
            {
                @Override
                public void run() {
                    IHeartRadioSearchFragment.this.listView.onRefreshComplete();
                    IHeartRadioSearchFragment.this.resultAdapter.setDisplayType(4);
                    IHeartRadioSearchFragment.this.resultAdapter.setPodcasts(IHeartRadioSearchFragment.this.talkShowResults);
                    WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                }
            });
        }

        /**
         * The stored query is left as it was, so the next search() for this tab sends the request
         * again.
         */
        @Override
        public void onError(String q, Throwable error)
        {
            IHeartRadioSearchFragment.this.listView.onRefreshComplete();
            WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
        }
    }

    class TrackSearchCallback
            implements IHeartRadioApi.KeyedListCallback<SearchSong, String> {
        TrackSearchCallback() {
        }

        /**
         * Same flow as the podcast callback for songs, using searchType 2, trackQuery,
         * trackResults and display type 3.
         */
        @Override
        public void onResult(String q, List<SearchSong> items, boolean append) {
            if (IHeartRadioSearchFragment.this.searchType != 2) {
                WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                return;
            }
            IHeartRadioSearchFragment.this.trackQuery = q;
            // An empty follow-on page only shows the "No more" toast; a non-empty one is appended
            // to trackResults.
            if (append) {
                if ((items == null) || (items.size() == 0))
                    WAApplication.instance.showToast(IHeartRadioSearchFragment.this.getActivity(), true, IHeartRadioSearchFragment.this.resources.getString(R.string.No_more));
                else {
                    IHeartRadioSearchFragment.this.trackResults.addAll(items);
                }
            }
            else if ((items == null) || (items.size() == 0))
            {
                IHeartRadioSearchFragment.this.trackResults = null;
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, true, String.format(IHeartRadioSearchFragment.this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
            }
            else
            {
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, false, null);
                IHeartRadioSearchFragment.this.trackResults = items;
            }
            // Posts the song rows and display type 3 to the adapter, and hides the pull indicator
            // and the loader.
            IHeartRadioSearchFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    IHeartRadioSearchFragment.this.listView.onRefreshComplete();
                    IHeartRadioSearchFragment.this.resultAdapter.setDisplayType(3);
                    IHeartRadioSearchFragment.this.resultAdapter.setSongs(IHeartRadioSearchFragment.this.trackResults);
                    WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                }
            });
        }

        /**
         * Errors do not touch trackQuery or trackResults; only the indicator and the loader are
         * reset.
         */
        @Override
        public void onError(String q, Throwable error)
        {
            IHeartRadioSearchFragment.this.listView.onRefreshComplete();
            WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
        }
    }

    class ArtistSearchCallback implements IHeartRadioApi.KeyedListCallback<SearchArtist, String>
    {
        ArtistSearchCallback()
        {
        }

        /**
         * Same flow for artists, using searchType 1, artistQuery, artistResults and display type
         * 2.
         */
        @Override
        public void onResult(String q, List<SearchArtist> items, boolean append)
        {
            if (IHeartRadioSearchFragment.this.searchType != 1) {
                WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                return;
            }
            IHeartRadioSearchFragment.this.artistQuery = q;
            if (append) {
                if ((items == null) || (items.size() == 0))
                    WAApplication.instance.showToast(IHeartRadioSearchFragment.this.getActivity(), true, IHeartRadioSearchFragment.this.resources.getString(R.string.No_more));
                else {
                    IHeartRadioSearchFragment.this.artistResults.addAll(items);
                }
            }
            else if ((items == null) || (items.size() == 0))
            {
                // An empty first page clears the artist rows and shows the no-results message with
                // q.
                IHeartRadioSearchFragment.this.artistResults = null;
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, true, String.format(IHeartRadioSearchFragment.this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
            }
            else
            {
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, false, null);
                IHeartRadioSearchFragment.this.artistResults = items;
            }
            IHeartRadioSearchFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    IHeartRadioSearchFragment.this.listView.onRefreshComplete();
                    IHeartRadioSearchFragment.this.resultAdapter.setDisplayType(2);
                    IHeartRadioSearchFragment.this.resultAdapter.setArtists(IHeartRadioSearchFragment.this.artistResults);
                    WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                }
            });
        }

        /**
         * Errors do not touch artistQuery, so the next search() for this tab sends the request
         * again.
         */
        @Override
        public void onError(String q, Throwable error)
        {
            IHeartRadioSearchFragment.this.listView.onRefreshComplete();
            WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
        }
    }

    class StationSearchCallback implements IHeartRadioApi.KeyedListCallback<SearchStation, String>
    {
        StationSearchCallback()
        {
        }

        /**
         * Same flow for stations, using searchType 0, stationQuery, stationResults and display
         * type 1.
         */
        @Override
        public void onResult(String q, List<SearchStation> items, boolean append)
        {
            if (searchType != 0) {
                WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                return;
            }
            IHeartRadioSearchFragment.this.stationQuery = q;
            if (append) {
                if ((items == null) || (items.size() == 0))
                    WAApplication.instance.showToast(IHeartRadioSearchFragment.this.getActivity(), true, IHeartRadioSearchFragment.this.resources.getString(R.string.No_more));
                else {
                    IHeartRadioSearchFragment.this.stationResults.addAll(items);
                }
            }
            else if ((items == null) || (items.size() == 0))
            {
                // An empty first page sets stationResults to null, which also makes later pull-ups
                // stop without a request.
                IHeartRadioSearchFragment.this.stationResults = null;
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, true, String.format(IHeartRadioSearchFragment.this.resources.getString(R.string.No_results_for__Check_your_spelling_or_try_another_Search), q));
            }
            else
            {
                IHeartRadioSearchFragment.this.showEmptyView(IHeartRadioSearchFragment.this.contentView, false, null);
                IHeartRadioSearchFragment.this.stationResults = items;
            }
            IHeartRadioSearchFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    IHeartRadioSearchFragment.this.listView.onRefreshComplete();
                    IHeartRadioSearchFragment.this.resultAdapter.setDisplayType(1);
                    IHeartRadioSearchFragment.this.resultAdapter.setStations(IHeartRadioSearchFragment.this.stationResults);
                    WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
                }
            });
        }

        /**
         * Errors only reset the pull indicator and hide the loader; stored station rows and query
         * are kept.
         */
        @Override
        public void onError(String q, Throwable error)
        {
            IHeartRadioSearchFragment.this.listView.onRefreshComplete();
            WAApplication.instance.showLoading(IHeartRadioSearchFragment.this.getActivity(), false, null);
        }
    }
}
