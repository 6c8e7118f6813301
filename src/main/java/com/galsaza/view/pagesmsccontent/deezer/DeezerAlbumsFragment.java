/*
 * Shows a two-column grid section of Deezer albums with a title and a "more" button, filled from a
 * DeezerEntry. setHeader and setEntry must be called before the view is created, because initView
 * reads them only once. onResume then fetches the albums by the entry's link while the grid is
 * still empty. The value fetchEntry returns at once and any later AlbumsFetchCallback success both
 * go through updateAlbums, which fills the adapter and shows or hides the section. Tapping the
 * button opens the full AlbumsFragment, and tapping an album opens DeezerAlbumDetailFragment.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.deezer.DeezerAlbumGridAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.ExpendGridView;

import java.util.List;

/**
 * 专辑列表
 */
public class DeezerAlbumsFragment extends DeezerBaseFragment {
    // data
    private String title = "";
    private String moreText = "";
    private DeezerEntry entry = null;

    // UI
    private LinearLayout genreLayout = null;
    private Button moreButton = null;
    private ExpendGridView albumsGrid = null;
    private DeezerAlbumGridAdapter adapter = null;
    private TextView titleView = null;

    public DeezerAlbumsFragment() {

    }

    public void setHeader(String title, String moreText) {
        this.title = title;
        this.moreText = moreText;
    }

    public void setEntry(DeezerEntry entry) {
        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is built once and then reused; this override does not call the LoadingFragment
        // one, so no progress wrapper surrounds it.
        if (contentView2 == null) {
            contentView2 = inflater.inflate(R.layout.deezer_part_albums, null);
            // initView must run before bindListeners, which uses moreButton, albumsGrid and
            // adapter created there.
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView2;
    }

    @Override
    public void initView() {
        titleView = (TextView) contentView2.findViewById(R.id.txt_albums);
        titleView.setText(title);

        genreLayout = (LinearLayout) contentView2.findViewById(R.id.layout_genre_albums);
        genreLayout.setVisibility(View.GONE);

        moreButton = (Button) contentView2.findViewById(R.id.btn_albums);
        // Example: a moreText of "See all" gives the label "See all >".
        moreButton.setText(moreText + " >");

        albumsGrid = (ExpendGridView) contentView2.findViewById(R.id.vgrid_albums);
        albumsGrid.setNumColumns(2);
        albumsGrid.setHorizontalSpacing(DeezerConfig.px20Width);
        albumsGrid.setVerticalSpacing(0);
        albumsGrid.setPadding(DeezerConfig.px20Height, 0, DeezerConfig.px20Height, 0);

        adapter = new DeezerAlbumGridAdapter(this);
        adapter.setDisplayMode(4);
        albumsGrid.setAdapter(adapter);

        // Initial items are shown only when the entry already carries a non-empty list; otherwise
        // the grid stays empty until onResume fetches.
        if (entry != null && entry.content != null && entry.content.entries != null
                && entry.content.entries.size() > 0) {
            adapter.setItems(entry.content.entries);
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                // The full list page gets load-more enabled, the upper-cased title and the current
                // entry, which after updateAlbums is the fetched one.
                AlbumsFragment fragment = new AlbumsFragment();
                fragment.setLoadMoreEnabled(true);
                fragment.setTitle(title.toUpperCase());
                fragment.setEntry(entry);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(moreClickListener);

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's own list, the same list the grid is drawing.
                List<DeezerEntry> entries = (List<DeezerEntry>) (adapter.getItems());
                DeezerEntry current = entries.get(position);

                DeezerAlbumDetailFragment listFrag = new DeezerAlbumDetailFragment();
                listFrag.setEntry(current);
                replaceFragment(getActivity(), R.id.vfrag, listFrag, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (entry == null) {
            return;
        }

        // A fetch happens only while the adapter is empty, so returning to this page with albums
        // already loaded reuses them and just reveals the section.
        if ((adapter.getItems() == null || adapter.getItems().size() == 0)) {
            // The section stays hidden until updateAlbums receives at least one album.
            genreLayout.setVisibility(View.GONE);
            AlbumsFetchCallback albumsCallback = new AlbumsFetchCallback();
            DeezerEntry albumsEntry = DeezerEntryService.fetchEntry(entry.link, albumsCallback);
            // Whatever fetchEntry returns at once is applied now, and the callback may apply a
            // later result.
            updateAlbums(albumsEntry, true);
        } else {
            genreLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateAlbums(DeezerEntry albumsEntry, boolean silent) {
        if (albumsEntry != null && albumsEntry.content != null
                && albumsEntry.content.entries != null && albumsEntry.content.entries.size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
            // The fetched entry replaces the current one, so later retries and the "more" page use
            // its link.
            entry = albumsEntry;
            List<DeezerEntry> subEntries = entry.content.entries;

            adapter.setItems(subEntries);
        } else {
            // A null or empty result hides the whole section rather than showing an empty grid.
            genreLayout.setVisibility(View.GONE);
        }
    }

    class AlbumsFetchCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
        /**
         * Counts errors on this callback; each onResume that fetches makes a new callback, and so
         * starts a fresh count.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry t) {
            // A null success is ignored and leaves retryCount as it is.
            if (t == null) {
                return;
            }
            retryCount = 0;
            updateAlbums(t, false);
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;

            // Errors 1 to 3 refetch with the current entry.link, and the 4th logs and calls
            // checkDeezerUser. The count is not reset there, so any later error on this callback
            // also takes that branch.
            if(retryCount <= 3) {
                DeezerEntryService.fetchEntry(entry.link, this);
            } else {
                DebugLog.logVerbose("Deezer", "DeezerAlbumsFrag中获取albumsEntry失败超过3次");
                checkDeezerUser(null);
            }
        }
    }

    @Override
    public void onViewsReady() {
    }
}
