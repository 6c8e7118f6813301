/*
 * Lists the programs of an entry and sends a tapped one to the speaker's play queue by its
 * address. onResume fills the list once: directly from the entry's own lists when
 * AlbumsFragment.itemsOf finds any. Otherwise it fetches the entry's address with a
 * ProgramsCallback, which retries failures before handing over to checkDeezerUser. The header
 * shows the given title, or the entry's upper-cased title when none was given.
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
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Arrays;
import java.util.List;

/**
 * Deezer programs (mixes): a list of radio-like programs; tapping one lets the speaker play it
 * from its address, as the flow row does.
 */
public class ProgramsFragment extends DeezerBaseFragment {
    private DeezerEntry entry = null;
    private String title = "";
    private DeezerEntryListAdapter adapter;
    private ProgramsCallback callback = null;

    public void setEntry(DeezerEntry entry) {
        // Null is ignored and keeps any entry already set.
        if (entry != null) this.entry = entry;
    }

    public void setTitle(String title) {
        if (title != null) this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // A non-empty title wins; with no title and no entry, the header stays blank.
        String text = title.length() > 0 || entry == null ? title : entry.title.toUpperCase();
        ((TextView) contentView.findViewById(R.id.vtitle)).setText(text);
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
                DeezerEntry program = items.get(position);
                if (program == null) return;
                // The queue gets a source holding the program's name and address, and a single
                // empty AlbumInfo started at index 0; the source's name and searchUrl are the only
                // program data passed.
                SourceItemBase source = new SourceItemBase();
                source.name = program.title;
                source.source = "Deezer";
                source.searchUrl = AlbumsFragment.addressOf(program);
                PlaylistQueueController.playAlbumList(source, Arrays.asList(new AlbumInfo()), 0);
                showPageLoading(true);
            }
        });
    }

    @Override
    public void onViewsReady() {
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list has no pull actions; all programs come in one document.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while the list is empty, so returning to the page does not reload.
        if (entry == null || adapter.getCount() > 0) return;
        List<DeezerEntry> items = AlbumsFragment.itemsOf(entry);
        // An entry that already carries its programs is shown without a loading message or
        // request.
        if (items != null) {
            adapter.setItems(items);
            return;
        }
        if (callback == null) callback = new ProgramsCallback();
        showLoadingMessage(resources.getString(R.string.loading), true, 15000);
        // The return value is not used here; only the callback fills the list.
        DeezerEntryService.fetchEntry(AlbumsFragment.addressOf(entry), callback);
    }

    class ProgramsCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) return;
            failureCount = 0;
            List<DeezerEntry> items = AlbumsFragment.itemsOf(result);
            adapter.setItems(items);
            // The empty view is shown only when the document had no programs.
            showEmptyView(contentView, items == null, resources.getString(R.string.no_results));
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onError(Throwable error) {
            failureCount++;
            // At most three retries of the entry's address, four attempts in all; the fourth
            // failure resets the count, hides loading and calls checkDeezerUser.
            if (failureCount <= 3) {
                DeezerEntryService.fetchEntry(AlbumsFragment.addressOf(entry), this);
            } else {
                failureCount = 0;
                WAApplication.instance.showLoading(getActivity(), false, null);
                checkDeezerUser(null);
            }
        }
    }
}
