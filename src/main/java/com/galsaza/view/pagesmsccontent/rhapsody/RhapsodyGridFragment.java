/*
 * Shows featured albums as covers in a two-column pull-to-refresh grid and opens an album page
 * when one is tapped. onCreateView inflates the layout once and keeps it in contentView, and
 * initView attaches an AlbumAdapter before bindListeners adds the tap handler. onActivityCreated
 * hands a list already held in albums straight to the adapter; otherwise it shows a loading
 * indicator and calls RhapsodyApi.getFeaturedAlbums with GridLoadCallback. That callback retries
 * failed requests, shows an empty message after three failures in a row, and on success stores the
 * list in albums, which the tap handler later indexes.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

public class RhapsodyGridFragment extends RhapsodyContentFragment {

    private List<RhapsodyAlbum> albums = null;
    private AlbumAdapter gridAdapter = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only while contentView is null, so initView, bindListeners and
        // onViewsReady run once per fragment instance, and later calls return the same view with
        // the same adapter and listeners.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindListeners();
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView() {
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) contentView.findViewById(R.id.emtpy_textview);

        pullGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
        // Two columns with px20 between them and px20 padding on the left and right edges give the
        // grid even margins, and rows touch with no vertical spacing.
        pullGridView.getRefreshableView().setNumColumns(2);
        pullGridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.px20));
        pullGridView.getRefreshableView().setVerticalSpacing(0);
        pullGridView.setPadding(resources.getDimensionPixelSize(R.dimen.px20), 0, resources.getDimensionPixelSize(R.dimen.px20), 0);
        gridAdapter = new AlbumAdapter(this);
        // The adapter is set to draw covers without titles.
        gridAdapter.setShowTitle(false);
        gridAdapter.setCoverVisible(true);
        pullGridView.setAdapter(gridAdapter);
    }

    @Override
    public void bindListeners() {
        pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                RhapsodyAlbumFragment fragment = new RhapsodyAlbumFragment();
                // The grid position indexes albums directly, without the header offset that the
                // list fragments subtract.
                fragment.setAlbum(albums.get(position));
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A request is made only when no albums are held; a non-empty list is given back to the
        // adapter with no network call.
        if (this.albums == null || this.albums.size() == 0) {
            String msg = resources.getString(R.string.loading);
            showLoading(msg, true, 5000);

            // A single callback instance is reused, so its failureCount carries over between the
            // first request and every retry.
            if (null == loadCallback) {
                loadCallback = new GridLoadCallback();
            }

            RhapsodyApi.getFeaturedAlbums(100, 0, loadCallback);
        }
        else {
            gridAdapter.setAlbums(albums);
        }
    }

    GridLoadCallback loadCallback = null;
    class GridLoadCallback implements DataCallback<RhapsodyAlbum> {
        /**
         * Counts consecutive failed requests and is reset to zero by each success.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(List<RhapsodyAlbum> datum) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            failureCount = 0;
            showEmptyState(false, null);
            albums = datum;
            gridAdapter.setAlbums(albums);
        }

        @Override
        public void onFailure(Throwable t) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Traced: the first and second failures leave the count at 1 and 2 and request again,
            // and the third reaches 3 and shows the empty state with no further request, so one
            // load makes at most three requests.
            failureCount++;
            // give up after three consecutive failures
            if (failureCount >= 3) {
                String emptyMsg = resources.getString(R.string.no_results);
                showEmptyState(true, emptyMsg);
                return;
            }

            // loadCallback normally already holds this same instance, so the retry keeps the
            // running count instead of starting a fresh one.
            if (loadCallback == null) {
                loadCallback = new GridLoadCallback();
            }
            RhapsodyApi.getFeaturedAlbums(100, 0, loadCallback);
        }
    }

    /**
     * The body is empty and does not call super, so onCreateView runs no base-class
     * onViewsReady work in this fragment.
     */
    @Override
    public void onViewsReady() {
    }

    /**
     * show true makes the empty layout visible with the given text, and false hides it with GONE
     * so it takes no space.
     */
    private void showEmptyState(boolean show, String text) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(text);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
