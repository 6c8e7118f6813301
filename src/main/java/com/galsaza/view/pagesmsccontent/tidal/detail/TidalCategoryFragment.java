/*
 * Shows one menu section of TIDAL as a two-column grid with up to three tabs. setItems must run
 * before the view is created: it keeps the entries that offer the requested type and gives each
 * one its own list in tabData. loadPage fetches the next page for the current tab through
 * TidalDataLoader and appends it to that tab's list, and requestPending allows only one request at
 * a time. Switching tabs shows cached items or starts a load, pulling up loads more, and a tap
 * opens TidalDetailFragment. Callbacks are applied through the handler and may belong to a tab
 * that is no longer shown.
 */
package com.galsaza.view.pagesmsccontent.tidal.detail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.tidal.TidalDataLoader;
import com.galsaza.adapter.tidal.TidalSquareGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.tidal.TidalBaseFragment;
import com.galsaza.view.pagesmsccontent.tidal.search.TidalSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * All playlists or albums of one section type, one tab per menu entry that has them (up to
 * three), 50 per page; an entry opens its detail page.
 */
public class TidalCategoryFragment extends TidalBaseFragment {

    /** Menu the entries belong to; subclasses of other menus change it. */
    protected String category = "genres";

    private String title = "";
    private String type = "";
    /**
     * tabItems.get(i) is matched by index with tabData.get(i), which holds the items loaded so far
     * for that entry.
     */
    private List<TiDalMainBaseItem> tabItems = new ArrayList<TiDalMainBaseItem>();
    private List<List<TiDalTracksBaseItem>> tabData = new ArrayList<List<TiDalTracksBaseItem>>();
    /**
     * The index into tabItems and tabData of the tab being shown.
     */
    private int currentTab = 0;
    /**
     * True while a page request is out; loadPage returns at once while it is set.
     */
    private boolean requestPending = false;

    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    private LinearLayout tabLayout = null;
    private RadioGroup tabGroup = null;
    /**
     * There are only three buttons, so any entries after the third in tabItems cannot be selected.
     */
    private RadioButton[] tabButtons = new RadioButton[3];
    private TidalSquareGridAdapter adapter = null;
    private Resources resources = null;
    /**
     * A Handler created this way is bound to the looper of the thread that creates the fragment,
     * and the loader callbacks post their work to it.
     */
    private Handler handler = new Handler();

    /** Keeps the entries that have the type ("playlists" or "albums"). */
    public void setItems(List<TiDalMainBaseItem> list, String title, String type) {
        this.title = title;
        this.type = type;
        tabItems.clear();
        // A null list leaves no tabs, and onActivityCreated then shows the empty view instead of
        // loading.
        if (list == null) {
            return;
        }
        // For example, type "albums" with three entries of which only the second has hasAlbums
        // keeps one entry, so one tab and a hidden tab bar.
        for (TiDalMainBaseItem item : list) {
            if ((type.equals("playlists") && item.hasPlaylists) || (type.equals("albums") && item.hasAlbums)) {
                tabItems.add(item);
            }
        }
        for (int i = 0; i < tabItems.size(); i++) {
            tabData.add(new ArrayList<TiDalTracksBaseItem>());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_whatsnew_gridview_tracks, null);
        } else {
            // A reused view is detached from its old parent first, because an Android view can
            // have only one parent.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        // Views are looked up and listeners bound again on every call, also for a reused view.
        initView();
        bindListeners();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page of the first tab; with no entries only the empty view is shown.
        if (tabItems.size() > 0) {
            loadPage();
        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        tabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        tabGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        tabButtons[0] = (RadioButton) contentView.findViewById(R.id.radio_one);
        tabButtons[1] = (RadioButton) contentView.findViewById(R.id.radio_two);
        tabButtons[2] = (RadioButton) contentView.findViewById(R.id.radio_three);
        for (int i = 0; i < tabButtons.length; i++) {
            // Buttons past the number of entries are hidden; for example, two entries show
            // radio_one and radio_two.
            tabButtons[i].setVisibility(i < tabItems.size() ? View.VISIBLE : View.GONE);
            if (i < tabItems.size()) {
                tabButtons[i].setText(tabItems.get(i).name);
            }
        }
        // The tab bar appears only with two or more entries.
        tabLayout.setVisibility(tabItems.size() > 1 ? View.VISIBLE : View.GONE);
        ptrGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        ptrGridView.getRefreshableView().setNumColumns(2);
        titleView.setText(title);
        // The empty view carries the load-failure text and starts hidden; showItems and the
        // callbacks switch it on when a tab has no items.
        setEmptyText(contentView, resources.getString(R.string.Load_fail));
        setEmptyVisible(false);
        adapter = new TidalSquareGridAdapter(getActivity(), type, -1);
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
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, new TidalSearchFragment(), true);
            }
        });
        // Pulling down does nothing here; pulling up fetches the next page of the current tab.
        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadPage();
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < tabButtons.length; i++) {
                    // The index check ignores a checked button that has no matching entry.
                    if (tabButtons[i].getId() == checkedId && i < tabItems.size()) {
                        currentTab = i;
                        // An empty tab first gets its empty list in the adapter, which clears the
                        // previous tab's items from the grid, and then loads; a tab with items is
                        // shown from its list without a request.
                        if (tabData.get(i).isEmpty()) {
                            adapter.setTracks(tabData.get(i));
                            adapter.notifyDataSetChanged();
                            loadPage();
                        } else {
                            showItems();
                        }
                    }
                }
            }
        });
        ptrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the current tab's list directly, which is the list the adapter
                // was last given.
                TiDalTracksBaseItem item = tabData.get(currentTab).get(position);
                if (type.equals("albums")) {
                    // Album entries are converted, and song_id is copied into album_id, before the
                    // detail page receives them.
                    item = TiDalTracksBaseItem.covert2TracksBaseItem(item);
                    item.album_id = item.song_id;
                }
                TidalDetailFragment fragment = new TidalDetailFragment();
                fragment.setItem(item, type);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    private void showItems() {
        adapter.setTracks(tabData.get(currentTab));
        adapter.notifyDataSetChanged();
        // The empty view follows the current tab, so it shows for a tab whose loads have returned
        // nothing.
        setEmptyVisible(tabData.get(currentTab).isEmpty());
    }

    /** The next 50 entries of the current tab. */
    private void loadPage() {
        // A second call while a request is out is dropped; the callbacks below catch up on an
        // empty current tab.
        if (requestPending) {
            return;
        }
        requestPending = true;
        // The tab is captured so the result is stored for the tab that asked for it, even if the
        // user switches tabs before it arrives.
        final int tab = currentTab;
        // The image size string depends on the type and is passed to the loader unchanged.
        String size = type.equals("playlists") ? "320x214" : "160x160";
        TidalDataLoader.loadSection(category, tabItems.get(tab).path, type, size,
                tabData.get(tab).size(), 50, new TidalDataLoader.TidalTracksCallback() {
                    @Override
                    public void onTracksLoaded(String keystring, int totalnum, final List<TiDalTracksBaseItem> listTracks) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared first, so the loadPage call further down in this
                                // callback is not dropped.
                                requestPending = false;
                                ptrGridView.onRefreshComplete();
                                if (listTracks != null) {
                                    tabData.get(tab).addAll(listTracks);
                                }
                                // Only the tab being shown is redrawn; if another tab is now
                                // current and still empty, its first page is loaded, because its
                                // own load was dropped while this request was out.
                                if (tab == currentTab) {
                                    showItems();
                                } else if (tabData.get(currentTab).isEmpty()) {
                                    loadPage();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestPending = false;
                                ptrGridView.onRefreshComplete();
                                // Items loaded before the error are kept, and the empty view is
                                // shown when the requesting tab has none.
                                setEmptyVisible(tabData.get(tab).isEmpty());
                                // The same catch-up as on success: a current tab left empty while
                                // this request was out is loaded now.
                                if (tab != currentTab && tabData.get(currentTab).isEmpty()) {
                                    loadPage();
                                }
                            }
                        });
                    }
                });
    }
}
