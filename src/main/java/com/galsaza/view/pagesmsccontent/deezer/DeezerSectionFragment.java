/*
 * Shows the parts of a section document as list rows and opens a matching list page for each
 * tapped row. The address comes from setEntry (the entry's url or link) or from setSectionLink,
 * and onResume fetches it once through DeezerEntryService with a SectionCallback that retries
 * failures. show takes the parts found by AlbumsFragment.itemsOf and fills the adapter. When the
 * page was opened by link only, show also takes the title from the loaded document. pageFor picks
 * the next fragment from keywords in a part's type, id and address.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.adapter.deezer.DeezerEntryListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

/**
 * Page of an artist (or any section document): its parts (top tracks, albums, related artists,
 * playlists ...) as rows, each opening the matching list page.
 */
public class DeezerSectionFragment extends DeezerBaseFragment {
    /**
     * Set only through setEntry; it stays null when the page is opened by link, which lets show
     * title the page from the document.
     */
    private DeezerEntry entry = null;
    /**
     * Address fetched in onResume; null or empty means nothing is loaded.
     */
    private String address = null;
    private DeezerEntryListAdapter adapter;
    private SectionCallback callback = null;

    /**
     * Null is ignored. The address is copied now, so a change to the entry's url or link after
     * this call is not seen.
     */
    public void setEntry(DeezerEntry entry) {
        if (entry == null) return;
        this.entry = entry;
        address = AlbumsFragment.addressOf(entry);
    }

    /** Section given only by its address ("Go to artist"). */
    public void setSectionLink(String link) {
        // Does not touch entry; when entry is null, the title comes from the loaded document.
        address = link;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so a return from a part's page reuses the rows already loaded.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void initView() {
        contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.vtitle)).setText(entry == null || entry.title == null ? "" : entry.title.toUpperCase());
        contentView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });
        ptrListView = (PTRListView) contentView.findViewById(R.id.vlist);
        adapter = new DeezerEntryListAdapter();
        ptrListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                DeezerEntry part = items.get(position);
                if (part != null) {
                    replaceFragment(getActivity(), R.id.vfrag, pageFor(part), true);
                }
            }
        });
    }

    /** The list page for a part, chosen by the kind its type, id or address names. */
    static DeezerBaseFragment pageFor(DeezerEntry part) {
        // Type, id and address are joined and lower-cased so that one keyword search covers all
        // three; a null field becomes the text "null", which matches none of the keywords.
        String kind = (part.type + " " + part.id + " " + AlbumsFragment.addressOf(part)).toLowerCase();
        String title = part.title == null ? "" : part.title.toUpperCase();
        // Order matters: "tracks" is checked first, so an id such as "album_tracks" opens a track
        // list, not an album grid. A part that matches no keyword opens another section page.
        if (kind.contains("tracks")) {
            DeezerTracksFragment frag = new DeezerTracksFragment();
            // The tracks and artists pages need setShowHeader; AlbumsFragment and
            // PlaylistsFragment show their header because a non-empty title is set.
            frag.setShowHeader(true);
            frag.setTitle(title);
            frag.setEntry(part);
            return frag;
        } else if (kind.contains("albums")) {
            AlbumsFragment frag = new AlbumsFragment();
            frag.setTitle(title);
            frag.setEntry(part);
            return frag;
        } else if (kind.contains("artists")) {
            DeezerArtistsFragment frag = new DeezerArtistsFragment();
            frag.setShowHeader(true);
            frag.setTitle(title);
            frag.setContent(part);
            return frag;
        } else if (kind.contains("playlists")) {
            PlaylistsFragment frag = new PlaylistsFragment();
            frag.setTitle(title);
            frag.setEntry(part);
            return frag;
        }
        DeezerSectionFragment frag = new DeezerSectionFragment();
        frag.setEntry(part);
        return frag;
    }

    @Override
    public void onViewsReady() {
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list has no pull actions; the parts come in one document.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only once: it is skipped when there is no address or when rows are already shown.
        if (StringUtils.isEmpty(address) || adapter.getCount() > 0) return;
        if (callback == null) callback = new SectionCallback();
        showLoadingMessage(resources.getString(R.string.loading), true, 15000);
        // The direct return of fetchEntry is passed on too; show ignores a null one, because
        // itemsOf(null) is null, and the callback fills the list.
        show(DeezerEntryService.fetchEntry(address, callback));
    }

    private void show(DeezerEntry result) {
        List<DeezerEntry> parts = AlbumsFragment.itemsOf(result);
        // A document without parts leaves the list and the loading message as they are; onSuccess
        // then shows the empty view and hides loading itself.
        if (parts == null) return;
        if (entry == null && result.title != null) {
            ((TextView) contentView.findViewById(R.id.vtitle)).setText(result.title.toUpperCase());
        }
        adapter.setItems(parts);
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    class SectionCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) return;
            failureCount = 0;
            show(result);
            // The empty view appears only if no rows were set, for example when the document had
            // no parts.
            showEmptyView(contentView, adapter.getCount() == 0, resources.getString(R.string.no_results));
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onError(Throwable error) {
            failureCount++;
            // At most three retries of the address, four attempts in all; the fourth failure
            // resets the count, hides loading and calls checkDeezerUser.
            if (failureCount <= 3) {
                DeezerEntryService.fetchEntry(address, this);
            } else {
                failureCount = 0;
                WAApplication.instance.showLoading(getActivity(), false, null);
                checkDeezerUser(null);
            }
        }
    }
}
