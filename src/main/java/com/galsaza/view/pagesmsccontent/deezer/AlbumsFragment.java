/*
 * Shows a two-column grid of album entries and opens each one's track page on tap. onResume fills
 * the grid only while it is empty: from the lists already inside the entry when itemsOf finds one,
 * otherwise by loading the entry's address. Every load, first page or next, goes through load,
 * which records requestUrl and answers into one shared PageCallback. That callback retries
 * failures and hands results to show, which replaces or appends the adapter's items and replaces
 * entry, so nextOf reads the next link of the newest page.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.adapter.deezer.DeezerAlbumGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid page of albums (charts, "see all" of a genre, the user's library). The entry's own items
 * are shown, or its document is loaded; a pull at the end loads the next page. A title makes it a
 * full page with a header.
 */
public class AlbumsFragment extends DeezerBaseFragment {
    /**
     * The document shown; show replaces it with each loaded page, so after a pull it holds the
     * newest page rather than the first.
     */
    protected DeezerEntry entry = null;
    /**
     * Empty means no header (see showsHeader); setTitle ignores null, so this is never null.
     */
    protected String title = "";
    protected DeezerAlbumGridAdapter adapter;
    /**
     * Address of the latest load, reused by PageCallback.onError when it retries.
     */
    private String requestUrl = "";
    /**
     * Created on the first load and reused, so its failure count carries across loads until a
     * success or the fourth failure resets it.
     */
    private PageCallback pageCallback = null;

    /**
     * Null is ignored and keeps any entry already set.
     */
    public void setEntry(DeezerEntry entry) {
        if (entry != null) this.entry = entry;
    }

    public void setTitle(String title) {
        if (title != null) this.title = title;
    }

    /**
     * Read by initView, so the header is set up only if a non-empty title was given before the
     * view was created; PlaylistsFragment overrides this.
     */
    protected boolean showsHeader() {
        return title.length() > 0;
    }

    /** The entries listed in a document, whichever section holds them. */
    static List<DeezerEntry> itemsOf(DeezerEntry e) {
        // Sections are tried in the order data, content, page, group, children, and in each the
        // lists list, entries, items, children; the first non-empty list wins. For example, an
        // empty data.list and a filled content.items give content.items. Empty lists count as
        // absent, so a document with none yields null, which show treats as no results.
        if (e == null) return null;
        for (DeezerEntry.Section s : new DeezerEntry.Section[]{e.data, e.content, e.page, e.group, e.children}) {
            if (s == null) continue;
            for (List<DeezerEntry> l : Arrays.asList(s.list, s.entries, s.items, s.children)) {
                if (l != null && l.size() > 0) return l;
            }
        }
        return null;
    }

    /** Address of the next page of a document, or null. */
    static String nextOf(DeezerEntry e) {
        if (e == null) return null;
        // page.next.href is preferred over data.paging.next; an empty address counts as none,
        // which ends paging.
        if (e.page != null && e.page.next != null && !StringUtils.isEmpty(e.page.next.href)) return e.page.next.href;
        if (e.data != null && e.data.paging != null && !StringUtils.isEmpty(e.data.paging.next)) return e.data.paging.next;
        return null;
    }

    /**
     * url unless it is empty, then link: url "" and link "x" give "x". e must not be null.
     */
    static String addressOf(DeezerEntry e) {
        return StringUtils.isEmpty(e.url) ? e.link : e.url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so coming back from the back stack reuses it with
        // its listeners and items. initView must run before bindListeners, which uses the grid and
        // adapter that initView creates.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void initView() {
        // The header, its search button and its back button are set up only for a titled page;
        // otherwise the grid is shown without them.
        if (showsHeader()) {
            contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.vtitle)).setText(title);
            View more = contentView.findViewById(R.id.vmore);
            more.setBackgroundResource(R.drawable.select_icon_favorite_search);
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(getActivity(), R.id.vfrag, new DeezerMoreFragment(), true);
                }
            });
            contentView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHelper.popBackStack(getActivity());
                }
            });
        }
        ptrGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        ptrGridView.getRefreshableView().setHorizontalSpacing(DeezerConfig.px20Width);
        ptrGridView.getRefreshableView().setVerticalSpacing(0);
        ptrGridView.getRefreshableView().setNumColumns(2);
        ptrGridView.setPadding(DeezerConfig.px20Height, 0, DeezerConfig.px20Height, 0);
        adapter = new DeezerAlbumGridAdapter(this);
        ptrGridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up reads the next link of the newest page; when there is none, the
                // indicator is simply closed.
                String next = nextOf(entry);
                if (next == null) {
                    stopRefresh();
                    return;
                }
                load(next, true);
            }
        });
        ptrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItems().get(position));
            }
        });
        ptrGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a one-item album list for the options popup, fills the menu from the
                // item's own actions and then shows the popup over this page.
                List<DeezerEntry> items = adapter.getItems();
                DeezerEntry item = items.get(position);
                List<AlbumInfo> list = Arrays.asList(DeezerAlbumInfo.convert(item));
                setAlbums(list, 0);
                updateMenuForEntries(item.actions);
                setItemsVisible(false, 5, 6, 7);
                fetchEntryInfo(items, position);
                showOptionsAt(contentView);
                // Returning true consumes the long press, so the tap listener does not also open
                // the album.
                return true;
            }
        });
    }

    /** Opens a tapped album: its tracks. */
    protected void open(DeezerEntry item) {
        DeezerAlbumDetailFragment frag = new DeezerAlbumDetailFragment();
        frag.setEntry(item);
        replaceFragment(getActivity(), R.id.vfrag, frag, true);
    }

    @Override
    public void onViewsReady() {
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ptrGridView.setJustScrolling(false);
        // Pull from the end is offered only when the inherited loadMoreEnabled flag is set;
        // pull-down is never offered, and its handler above is empty.
        ptrGridView.setMode(loadMoreEnabled ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while the grid is empty, so returning to the page does not reload; with a null
        // entry the grid stays blank.
        if (entry == null || (adapter.getItems() != null && adapter.getItems().size() > 0)) return;
        // An entry that already carries its items is shown without any request.
        if (itemsOf(entry) != null) {
            show(entry, false);
        } else {
            showLoadingMessage(resources.getString(R.string.loading), true, 15000);
            load(addressOf(entry), false);
        }
    }

    private void load(String url, boolean more) {
        if (pageCallback == null) pageCallback = new PageCallback();
        requestUrl = url;
        // When loadEntry returns an entry at once, a first page is shown immediately; for a next
        // page, only the callback's result is used.
        DeezerEntry kept = DeezerEntryService.loadEntry(url, more, pageCallback);
        if (kept != null && !more) show(kept, false);
    }

    private void stopRefresh() {
        // Posted through handler rather than called directly, so the indicator closes on the
        // handler's thread after the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ptrGridView.onRefreshComplete();
            }
        });
    }

    /** more: the result is the next page and is appended. */
    protected void show(DeezerEntry result, boolean more) {
        // The page just shown becomes entry, which is what nextOf reads on the next pull.
        entry = result;
        List<DeezerEntry> items = itemsOf(result);
        if (more) {
            if (items == null) {
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.No_more));
            } else {
                // A copy of the current items with the new page added is set, so the adapter
                // receives a new list instead of its own list changed in place.
                List<DeezerEntry> all = new ArrayList<>(adapter.getItems() == null ? new ArrayList<DeezerEntry>() : adapter.getItems());
                all.addAll(items);
                adapter.setItems(all);
            }
        } else {
            adapter.setItems(items);
            // The empty view is shown only when the page had no items.
            showEmptyView(contentView, items == null, resources.getString(R.string.no_results));
        }
        // The loading message is hidden in every branch.
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    class PageCallback implements DeezerEntryService.LoadCallback<DeezerEntry> {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry result, boolean more) {
            if (result == null) return;
            failureCount = 0;
            stopRefresh();
            show(result, more);
        }

        @Override
        public void onError(Throwable error, boolean more) {
            // At most three retries of requestUrl, four attempts in all: counts 1 to 3 retry, and
            // count 4 resets to 0, closes the indicator and loading, and calls checkDeezerUser.
            failureCount++;
            if (failureCount <= 3) {
                DeezerEntryService.loadEntry(requestUrl, more, this);
            } else {
                failureCount = 0;
                stopRefresh();
                WAApplication.instance.showLoading(getActivity(), false, null);
                checkDeezerUser(null);
            }
        }
    }
}
